/*
 * Shows the images of a CarDetailPersonalData record, one ImageView per image, each loaded from a
 * resized copy of its image_url with img_default as placeholder and error image. Tapping an image
 * calls goNext, which sends the URLs of all images and the tapped index to BigImageActivity.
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
import com.smart.mdcardealer.data.CarDetailPersonalData;

import java.util.ArrayList;
import java.util.List;

public class CarPicPersonalAdapter extends RecyclerView.Adapter<CarPicPersonalAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Kept by reference; getItemCount and each bind read it directly.
     */
    private List<CarDetailPersonalData.DataBean.ImagesBean> imagesBeans;
    public CarPicPersonalAdapter(Activity context,List<CarDetailPersonalData.DataBean.ImagesBean> imagesBeans){
        mActivity = context;
        this.imagesBeans = imagesBeans;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }

    @NonNull
    @Override
    public CarPicPersonalAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_detail_pic,viewGroup,false);
        return new ViewHolder(v);
    }

    /**
     * Rebuilds the full URL list on every tap, without the resize suffix, and passes it with type
     * remote and the start position. E.g. tapping row 1 of 3 opens the second of three images.
     */
    private void goNext(int position){
        ArrayList<String> images = new ArrayList<>();
        for (int j = 0; j < imagesBeans.size(); j++) {
            String url = imagesBeans.get(j).getImage_url();
            images.add(url);
        }
        Intent intent_Browser = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list",images);
        bundle.putInt("position",position);
        intent_Browser.putExtra("type","remote");
        intent_Browser.putExtras(bundle);
        mActivity.startActivity(intent_Browser);
    }

    @Override
    public void onBindViewHolder(@NonNull CarPicPersonalAdapter.ViewHolder holder, int position) {
        RequestBuilder requestBuilder = Glide.with(mActivity).asBitmap();
        // The suffix requests a scaled-down copy from the image server, used only for this list
        // row.
        String imageUri = imagesBeans.get(position).getImage_url()+"?x-oss-process=image/resize,p_50";
        requestBuilder.load(imageUri);
        ((RequestBuilder) ((RequestBuilder) requestBuilder.placeholder(R.drawable.img_default))
                .error(R.drawable.img_default))
                .into(holder.iv_pic);
        holder.iv_pic.setOnClickListener(view -> {
            goNext(position);
        });
    }

    @Override
    public int getItemCount() {
        return imagesBeans.size();
    }
}
