/*
 * Shows a grid of delivery photos followed by one add tile, which opens a picture selector for up
 * to three images. setNewData replaces the photo list and rebuilds paths, a parallel list that
 * holds, for each photo, its local path or else its URL. Tapping a photo opens BigImageActivity
 * with that list and the tapped index, and the delete icon reports the index to the
 * CarRemoveListener. The picker result goes back to mActivity rather than to this adapter.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BigImageActivity;
import com.smart.mdcardealer.listener.CarRemoveListener;
import com.smart.mdcardealer.data.PublishPicData;
import com.smart.mdcardealer.utils.GlideEngine;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;

public class DeliveryUpdatePicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types from getItemViewType; onCreateViewHolder picks a layout from them.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    private Activity mActivity;
    private ArrayList<PublishPicData> datas;
    /**
     * Same order and length as datas after setNewData, so a photo's position is also its index in
     * the list that the full-screen viewer receives.
     */
    private ArrayList<String> paths;
    private CarRemoveListener removeListener = null;

    public DeliveryUpdatePicAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();
        paths = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // One more than the photo count, for the add tile at the end; with no photos the grid
        // shows only that tile.
        return datas.size()+ 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, e.g. with 2 photos the count is 3, so positions 0 and 1
        // are photos and position 2 is the add tile.
        if (getItemCount() == position+1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof PhotoViewHolder) {
            String path = datas.get(position).getPath();
            String url = datas.get(position).getUrl();

            // Prefer the local path; fall back to the uploaded URL
            RequestBuilder<Drawable> builder = Glide.with(mActivity).load(ValidateUtil.isEmpty(path) ? url : path)
                    .error(mActivity.getResources().getDrawable(R.drawable.default_store_img))
                    .placeholder(mActivity.getResources().getDrawable(R.drawable.default_store_img));
            builder.into(((PhotoViewHolder) holder).iv_advice);
            ((PhotoViewHolder) holder).iv_advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, BigImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", paths);
                    bundle.putInt("position", position);
                    intent.putExtra("type", "remote");
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });
            ((PhotoViewHolder) holder).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports only the index; removing the photo and reloading the list through
                    // setNewData is left to the listener. The listener has to be set before a
                    // delete icon is tapped.
                    removeListener.onCarRemoveClick(position);
                }
            });
        } else if (holder instanceof FootViewHolder) {

            ((FootViewHolder) holder).iv_memberAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the gallery for images only, multiple selection capped at 3, with
                    // preview and the system camera enabled. forResult(188) starts it for a
                    // result, so the selection comes back to mActivity's onActivityResult with
                    // request code 188.
                    PictureSelector.create(mActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .theme(R.style.picture_default_style)
                            .isWeChatStyle(false)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .maxSelectNum(3)
                            .maxVideoSelectNum(0)
                            .isPreviewImage(true)
                            .isPreviewVideo(true)
                            .isWithVideoImage(false)
                            .isMaxSelectEnabledMask(true)
                            .imageSpanCount(4)
                            .isCamera(true)
                            .isGif(false)
                            .isUseCustomCamera(false)
                            .recordVideoSecond(30)
                            .selectionData(null)
                            .setLanguage(0)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .forResult(188);

                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pic_preview_item, parent, false);
            return new PhotoViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bp_delivery_add_item, parent, false);
            return new FootViewHolder(view);
        }

        return null;
    }

    public void setCarRemoveListener(CarRemoveListener listener) {
        this.removeListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(ArrayList<PublishPicData> data, boolean isScroll) {
        datas.clear();
        datas.addAll(data);
        if (isScroll){
            notifyDataSetChanged();
        }
        // Rebuilt after every load, with the same path-or-URL choice used when binding, so the
        // viewer shows the same image as the thumbnail.
        paths.clear();
        for (int i = 0; i < datas.size(); i++){
            paths.add(ValidateUtil.isEmpty(datas.get(i).getPath()) ? datas.get(i).getUrl() : datas.get(i).getPath());
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_advice;
        private ImageView iv_delete;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_advice = itemView.findViewById(R.id.iv_advice);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_memberAdd;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_memberAdd = itemView.findViewById(R.id.iv_memberAdd);
        }
    }
}
