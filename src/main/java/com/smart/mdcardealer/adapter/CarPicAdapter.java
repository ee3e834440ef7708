/*
 * Shows a car's photos in a RecyclerView, and a tap opens BigImageActivity with every photo URL
 * and the tapped index. The adapter keeps a reference to the caller's list rather than a copy, so
 * the caller must notify the adapter after changing that list.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BigImageActivity;
import com.smart.mdcardealer.data.CarDetailData;

import java.util.ArrayList;
import java.util.List;

public class CarPicAdapter extends RecyclerView.Adapter<CarPicAdapter.ViewHolder> {
    private Activity mActivity;
    private List<CarDetailData.DataBean.CarImageBean> imagesBeans;

    public CarPicAdapter(Activity mActivity, List<CarDetailData.DataBean.CarImageBean> imagesBeans) {
        this.mActivity = mActivity;
        this.imagesBeans = imagesBeans;
    }

    /**
     * Rebuilds the URL list in adapter order on each tap, so "position" points at the same photo
     * in the viewer; for example, tapping the third of five photos sends five URLs and position 2.
     */
    private void goNext(int position) {
        //跳转到BigImageActivity查看大图
        ArrayList rightPaths = new ArrayList();
        for (int i = 0; i < imagesBeans.size(); i++) {
            rightPaths.add(imagesBeans.get(i).getUrl());
        }

        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle data = new Bundle();

        // ArrayList is Serializable, so the whole URL list can travel in the bundle.
        data.putSerializable("list", rightPaths);
        data.putInt("position", position);//点击的图片在所有图片中的位置

        // Passed next to the bundle extras, in the same intent.
        intent.putExtra("type", "remote");
        intent.putExtras(data);

        mActivity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return imagesBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CarPicAdapter.ViewHolder holder, int position) {
        Glide.with(mActivity).asBitmap().load(imagesBeans.get(position).getUrl())
                .placeholder(2131165349) // 占位图
                .error(2131165349)       // 错误占位图
                .into(holder.iv_pic);

        // Captures the position from bind time for the viewer's start index.
        holder.iv_pic.setOnClickListener(view -> goNext(position));
    }

    @NonNull
    @Override
    public CarPicAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427481, parent, false);
        return new CarPicAdapter.ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
