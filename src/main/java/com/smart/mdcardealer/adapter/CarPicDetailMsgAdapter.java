/*
 * Shows a car's before-repair photos as rounded thumbnails, loading a resized copy of each image
 * URL with img_default as both placeholder and error image. Tapping a thumbnail calls goNext,
 * which opens BigImageActivity with the URLs of all photos and the tapped index as the starting
 * page.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BigImageActivity;
import com.smart.mdcardealer.data.CarBeforeMsgData;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class CarPicDetailMsgAdapter extends RecyclerView.Adapter<CarPicDetailMsgAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Held by reference as passed in; the row count is its size, and the bind position indexes
     * into it directly.
     */
    private List<CarBeforeMsgData.DataBean.CarImagesBeforeRepairBean> imagesBeans;

    public CarPicDetailMsgAdapter(Activity context, List<CarBeforeMsgData.DataBean.CarImagesBeforeRepairBean> imagesBeans) {
        mActivity = context;
        this.imagesBeans = imagesBeans;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_car_pic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_car_pic = itemView.findViewById(R.id.iv_car_pic);
        }
    }

    @NonNull
    @Override
    public CarPicDetailMsgAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_car_pic, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * The list handed to the viewer uses each image_url without the resize suffix and keeps
     * adapter order, so position lines up with the tapped row. E.g. tapping row 0 of 4 opens the
     * first of four images.
     */
    private void goNext(int position) {
        ArrayList<String> images = new ArrayList<>();
        for (int j = 0; j < imagesBeans.size(); j++) {
            String url = imagesBeans.get(j).getImage_url();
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
    public void onBindViewHolder(@NonNull CarPicDetailMsgAdapter.ViewHolder holder, int position) {
        RequestBuilder requestBuilder = Glide.with(mActivity).asBitmap();

        // The resize query is appended only for the thumbnail shown here.
        String imageUri = imagesBeans.get(position).getImage_url() + "?x-oss-process=image/resize,p_50";
        requestBuilder.load(imageUri);
        ((RequestBuilder) ((RequestBuilder) requestBuilder.placeholder(R.drawable.img_default))
                .error(R.drawable.img_default))
                .into(holder.iv_car_pic);
        holder.iv_car_pic.setOnClickListener(view -> {
            goNext(position);
        });
    }

    @Override
    public int getItemCount() {
        return imagesBeans.size();
    }
}
