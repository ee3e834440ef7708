/*
 * Shows an editable car's server images, one cell per ImagesBean. Each image is loaded by Glide as
 * a bitmap, with the zw drawable shown while loading and on failure. Tapping a cell opens
 * BigImageActivity on every image URL, starting at that cell.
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
import com.bumptech.glide.RequestBuilder;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BigImageActivity;
import com.smart.mdcardealer.data.EditCarData;

import java.util.ArrayList;
import java.util.List;

public class PublishCarPicAdapter extends RecyclerView.Adapter<PublishCarPicAdapter.ViewHolder> {

    private Activity mActivity;
    /**
     * Held by reference; the item count follows the list's current size.
     */
    private List<EditCarData.DataBean.ImagesBean> imagesBeans;

    public PublishCarPicAdapter(Activity mActivity, List<EditCarData.DataBean.ImagesBean> imagesBeans) {
        this.mActivity = mActivity;
        this.imagesBeans = imagesBeans;
    }


    /**
     * Builds the URL list in bean order, so the tapped index points at the same image in the
     * viewer, which receives it as "list" with type "remote".
     */
    private void goNext(int position){
        // 将图片地址放到bannerUrlList中
        List<String> bannerUrlList = new ArrayList<>();
        for (int j = 0; j < imagesBeans.size(); j++) {
            bannerUrlList.add(imagesBeans.get(j).getImage_url());
        }

        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (ArrayList) bannerUrlList);
        bundle.putInt("position",position);
        intent.putExtra("type", "remote");
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        // No footer and no cap: an empty list shows nothing.
        return imagesBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RequestBuilder requestBuilder = Glide.with(mActivity).asBitmap();
        requestBuilder.load(imagesBeans.get(position).getImage_url());
        ((RequestBuilder) ((RequestBuilder) requestBuilder.placeholder(R.drawable.zw)).error(R.drawable.zw)).into(holder.iv_pic);

        // The position bound to this cell becomes the viewer's start page.
        holder.iv_pic.setOnClickListener(view -> goNext( position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_car_pic, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the single image view from item_publish_car_pic.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
