/*
 * Shows a grid of detection photo URLs as small thumbnails; tapping one opens BigImageActivity on
 * that index. setNewData copies the same URLs into two lists: datas is used for binding, and
 * picDatas holds the plain URLs that go to the viewer without the resize parameter. The grid
 * redraws only when setNewData is called with isScroll true.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;
import java.util.List;

public class DetectionDetailPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private List<String> datas;
    /**
     * Kept as an ArrayList because Bundle.putSerializable needs a Serializable value, which the
     * List-typed datas field does not guarantee.
     */
    private ArrayList<String> picDatas;

    public DetectionDetailPicAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();
        picDatas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof PhotoViewHolder) {
            // Load a half-size thumbnail through the OSS resize parameter
            RequestBuilder<Drawable> builder = Glide.with(mActivity).load(datas.get(position) + "?x-oss-process=image/resize,p_50");
            // The default image is shown while loading and on any load failure, e.g. a bad URL.
            builder = builder.error(mActivity.getResources().getDrawable(R.drawable.default_store_img)).placeholder(mActivity.getResources().getDrawable(R.drawable.default_store_img));
            builder.into(((PhotoViewHolder) holder).iv_pic);
        }
        ((PhotoViewHolder) holder).iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, BigImageActivity.class);
                Bundle bundle = new Bundle();
                // The viewer gets the original URLs, not the resized ones, so it shows full-size
                // images.
                bundle.putSerializable("list", picDatas);
                bundle.putInt("position", position);
                intent.putExtra("type", "remote");
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bp_detection_pic_item, parent, false);
        return new PhotoViewHolder(view);

    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(List<String> data, boolean isScroll) {
        datas.clear();
        datas.addAll(data);
        picDatas.clear();
        picDatas.addAll(data);
        if (isScroll) {
            notifyDataSetChanged();
        }

    }


    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
