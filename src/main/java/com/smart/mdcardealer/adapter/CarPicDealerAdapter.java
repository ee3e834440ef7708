/*
 * Shows a car's detail photos in a RecyclerView, choosing for each photo between a plain ImageView
 * and a zoomable SubsamplingScaleImageView. Each bind loads a resized copy of the photo's URL as a
 * bitmap. Once the bitmap arrives, its width and height decide which view is shown. Tapping either
 * view calls goNext, which opens BigImageActivity with every photo URL and the tapped index.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

public class CarPicDealerAdapter extends RecyclerView.Adapter<CarPicDealerAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Kept by reference as passed in; its size is the row count, and each bind indexes into it
     * directly.
     */
    private List<CarDetailDealerData.DataBean.CarImageBean> imagesBeans;

    public CarPicDealerAdapter(Activity context, List<CarDetailDealerData.DataBean.CarImageBean> imagesBeans) {
        mActivity = context;
        this.imagesBeans = imagesBeans;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;
        private SubsamplingScaleImageView long_image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            long_image = itemView.findViewById(R.id.long_image);
        }
    }

    @NonNull
    @Override
    public CarPicDealerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_detail_pic, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Collects the URLs of all photos without the resize suffix used in the list, so the viewer
     * loads full-size images and can page from the given position. E.g. tapping the third of five
     * photos sends five URLs and position 2.
     */
    private void goNext(int position) {
        ArrayList<String> images = new ArrayList<>();
        for (int j = 0; j < imagesBeans.size(); j++) {
            String url = imagesBeans.get(j).getUrl();
            images.add(url);
        }
        Intent intent_Browser = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", images);
        bundle.putInt("position", position);
        intent_Browser.putExtra("type", "remote");
        intent_Browser.putExtras(bundle);
        mActivity.startActivity(intent_Browser);
    }

    @Override
    public void onBindViewHolder(@NonNull CarPicDealerAdapter.ViewHolder holder, int position) {
        RequestBuilder requestBuilder = Glide.with(mActivity).asBitmap();
        // The query suffix asks the image server for a scaled-down copy for the list row.
        String imageUri = imagesBeans.get(position).getUrl() + "?x-oss-process=image/resize,p_50";
        requestBuilder.load(imageUri);

        // long images go into the zoomable view, others into the plain ImageView
        requestBuilder.into(new ImageViewTarget<Bitmap>(holder.iv_pic) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // A null bitmap leaves both views as they were. Otherwise exactly one of the two
                // views is made visible, so a recycled row never shows both.
                if (resource != null) {
                    boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    holder.long_image.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                    holder.iv_pic.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                    if (isLongImg) {
                        // The long-image view gets quick-scale, zoom and pan, with a 100 ms
                        // double-tap zoom.
                        holder.long_image.setQuickScaleEnabled(true);
                        holder.long_image.setZoomEnabled(true);
                        holder.long_image.setPanEnabled(true);
                        holder.long_image.setDoubleTapZoomDuration(100);
                        holder.long_image.setMinimumScaleType(2);
                        holder.long_image.setDoubleTapZoomDpi(2);
                        holder.long_image.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        holder.iv_pic.setImageBitmap(resource);
                    }
                }
            }
        });
        // Both views open the same viewer, since either one may be the visible view for this row.
        holder.iv_pic.setOnClickListener(view -> {
            goNext(position);
        });
        holder.long_image.setOnClickListener(view -> {
            goNext(position);
        });
    }

    @Override
    public int getItemCount() {
        return imagesBeans.size();
    }
}
