/*
 * Supplies car detail photos to the youth banner library, loading each photo with Glide as a
 * resized request. Tapping any page collects the URLs of every photo in the list, in order. It
 * then opens BigImageActivity with that list, the tapped position and a type of remote.
 */
package com.smart.mdcardealer.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BigImageActivity;
import com.smart.mdcardealer.data.CarDetailPersonalData;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarDetailBannersAdapter extends BannerAdapter<CarDetailPersonalData.DataBean.ImagesBean, CarDetailBannersAdapter.BannerViewHolder> {
    private AppCompatActivity mActivity;
    private ArrayList<String> imagePaths;
    private View view;
    /**
     * This is the same list handed to the banner superclass; goNext reads it to build the full URL
     * list.
     */
    List<CarDetailPersonalData.DataBean.ImagesBean> mDatas;

    public CarDetailBannersAdapter(AppCompatActivity activity, List<CarDetailPersonalData.DataBean.ImagesBean> list) {
        super(list);
        this.mActivity = activity;
        this.mDatas = list;
    }

    private void goNext(int position) {
        // Rebuilt on every tap, so it reflects mDatas at tap time. It holds the plain URLs,
        // without the resize query used for the banner pages.
        imagePaths = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            imagePaths.add(mDatas.get(i).getImage_url());
        }
        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", imagePaths);
        // The bind-time position is sent next to the full list as the starting index.
        bundle.putInt("position", position);
        intent.putExtra("type", "remote");
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    public void onBindView(BannerViewHolder holder, CarDetailPersonalData.DataBean.ImagesBean data, int position, int size) {
        Glide.with(holder.itemView)
                .load(data.getImage_url() + "?x-oss-process=image/resize,p_50")
                .into(holder.imageView);
        holder.imageView.setOnClickListener(v -> goNext(position));
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.item_cover_zhuan, parent, false);
        return new BannerViewHolder(view);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
