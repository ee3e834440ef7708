/*
 * Feeds a banner carousel with an editable car's images. Each page loads one image URL with Glide,
 * and tapping a page opens BigImageActivity on all URLs, starting at that page. The base
 * BannerAdapter receives the list for its own paging, and this class keeps the same reference in
 * mDatas for building the viewer list.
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
import com.smart.mdcardealer.data.EditCarData;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PulishCarDetailBannersAdapter extends BannerAdapter<EditCarData.DataBean.ImagesBean, PulishCarDetailBannersAdapter.BannerViewHolder> {
    /**
     * Holds only the most recently inflated page view; each onCreateHolder call overwrites it.
     */
    private View view;
    private AppCompatActivity mActivity;
    private List<EditCarData.DataBean.ImagesBean> mDatas;
    /**
     * Replaced by a fresh list on every tap.
     */
    private ArrayList<String> imagePaths;

    public PulishCarDetailBannersAdapter(AppCompatActivity mActivity, List<EditCarData.DataBean.ImagesBean> mBeans) {

        //设置数据
        super(mBeans);
        this.mActivity = mActivity;
        this.mDatas = mBeans;
    }


    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.item_pulish_banner, parent, false);
        BannerViewHolder bannerViewHolder = new BannerViewHolder(view);
        return bannerViewHolder;
    }


    @Override
    public void onBindView(BannerViewHolder holder, EditCarData.DataBean.ImagesBean data, int position, int size) {

        Glide.with(holder.itemView)
                .load(data.getImage_url())
                .into(holder.imageView);

        holder.imageView.setOnClickListener(view -> goNext(position));
    }


    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.iv_content);
        }
    }

    /**
     * Collects every URL in list order and starts the viewer with type "remote", opening at the
     * tapped page.
     */
    private void goNext(int position) {
        imagePaths = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            imagePaths.add(mDatas.get(i).getImage_url());
        }
        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", imagePaths);
        bundle.putInt("position", position);
        intent.putExtra("type", "remote");
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
}
