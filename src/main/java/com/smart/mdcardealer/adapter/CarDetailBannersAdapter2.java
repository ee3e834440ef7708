/*
 * Supplies dealer car photos to the youth banner library and shows each one in one of two views
 * depending on its shape. Each page loads the photo as a bitmap through Glide into a custom
 * ImageViewTarget. When the bitmap arrives, MediaUtils.isLongImg decides from its width and height
 * whether the zoomable SubsamplingScaleImageView or the plain ImageView is shown, and the other is
 * hidden. Taps on either view go to goNext, which opens BigImageActivity with every photo URL, the
 * tapped position and a type of remote.
 */
package com.smart.mdcardealer.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BigImageActivity;
import com.smart.mdcardealer.data.CarDetailDealerData;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarDetailBannersAdapter2 extends BannerAdapter<CarDetailDealerData.DataBean.CarImageBean, CarDetailBannersAdapter2.BannerViewHolder> {
    private AppCompatActivity mActivity;
    private ArrayList<String> imagePaths;
    private View view;
    List<CarDetailDealerData.DataBean.CarImageBean> mDatas;

    public CarDetailBannersAdapter2(AppCompatActivity activity, List<CarDetailDealerData.DataBean.CarImageBean> list) {
        super(list);
        this.mActivity = activity;
        this.mDatas = list;
    }

    private void goNext(int position) {
        imagePaths = new ArrayList<>();
        // Uses getUrl without the resize query, so the full viewer gets the plain addresses while
        // the banner loads resized ones.
        for (int i = 0; i < mDatas.size(); i++) {
            imagePaths.add(mDatas.get(i).getUrl());
        }
        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", imagePaths);
        bundle.putInt("position", position);
        intent.putExtra("type", "remote");
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    public void onBindView(BannerViewHolder holder, CarDetailDealerData.DataBean.CarImageBean data, int position, int size) {

        RequestBuilder viewU = Glide.with(mActivity)
                .asBitmap()
                .load(data.getUrl() + "?x-oss-process=image/resize,p_50");

        // Both views get the same listener because only one of them ends up visible, depending on
        // the image shape found later in setResource.
        holder.imageView.setOnClickListener(v -> goNext(position));
        holder.long_image.setOnClickListener(v -> goNext(position));

        // setResource is where the loaded bitmap lands; it is overridden so the bitmap goes to
        // whichever view matches its shape rather than always to imageView.
        viewU.into(new ImageViewTarget<Bitmap>(holder.imageView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // A null resource leaves both views' visibility and content unchanged.
                if (resource != null) {
                    boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    // Visibility is set on every load, so a recycled page that showed a long image
                    // switches back to imageView when the new photo is not long.
                    holder.long_image.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                    holder.imageView.setVisibility(!isLongImg ? View.VISIBLE : View.GONE);
                    if (isLongImg) {
                        // Enables quick scale, pinch zoom and panning so the long image can be
                        // explored, with a 100 ms double-tap zoom animation.
                        holder.long_image.setQuickScaleEnabled(true);
                        holder.long_image.setZoomEnabled(true);
                        holder.long_image.setPanEnabled(true);
                        holder.long_image.setDoubleTapZoomDuration(100);
                        holder.long_image.setMinimumScaleType(2);
                        holder.long_image.setDoubleTapZoomDpi(2);
                        // cachedBitmap hands the already decoded bitmap to the view instead of
                        // having it load the image again from a source.
                        holder.long_image.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        holder.imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.item_cover_zhuan, parent, false);
        return new BannerViewHolder(view);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        SubsamplingScaleImageView long_image;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            long_image = itemView.findViewById(R.id.long_image);
        }
    }
}
