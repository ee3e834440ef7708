/*
 * Shows the feedback photos held in a list the caller passes in, followed by an add tile whenever
 * fewer than three photos are held. The list is shared with the caller rather than copied, so a
 * delete made here changes the caller's list as well. Tapping a photo opens BigImageActivity with
 * the whole list and the tapped index. The add tile opens a multi-select image picker whose result
 * goes back to mActivity under request code 188, so this adapter never adds photos itself.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BigImageActivity;
import com.smart.mdcardealer.utils.GlideEngine;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;

public class FeedBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final static int TYPE_ITEM = 0;
    final static int TYPE_FOOTER = 1;
    /**
     * The caller's own list, stored without copying, so removals below also change it.
     */
    private ArrayList<String> datas;
    private Activity mActivity;

    public FeedBackAdapter(Activity activity, ArrayList<String> datas) {
        mActivity = activity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // One extra row is reserved for the add tile until three photos are held. For example, 2
        // photos give 3 rows and 3 photos give 3 rows.
        if (datas.size() < 3) {
            return datas.size() + 1;
        } else
            return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the footer, and only while under three photos. With 2 photos,
        // position 2 is the footer and positions 0 and 1 are photos.
        if (datas.size() < 3 && getItemCount() == (position + 1)) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof PhotoViewHolder) {
            // The footer is always last, so a photo row's position indexes datas directly.
            Glide.with(mActivity).load(datas.get(position)).into(((PhotoViewHolder) holder).iv_advice);

            ((PhotoViewHolder) holder).iv_advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(mActivity, BigImageActivity.class);
                    Bundle args = new Bundle();
                    // The viewer receives every photo plus the tapped index so it can open on that
                    // image.
                    args.putSerializable("list", datas);
                    args.putInt("position", position);
                    intent1.putExtra("type", "remote");
                    intent1.putExtras(args);
                    mActivity.startActivity(intent1);
                }
            });
            ((PhotoViewHolder) holder).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A full refresh rebinds every row, so the position captured by each listener
                    // matches the shortened list. It also brings back the add tile once the count
                    // drops below three.
                    datas.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).iv_memberAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PictureSelector.create(mActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .theme(R.style.picture_default_style)
                            .isWeChatStyle(false)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .maxSelectNum(3 - datas.size())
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
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .forResult(188);
                }
            });
        }
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback, parent, false);
            return new PhotoViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_footer, parent, false);
            return new FootViewHolder(view);
        }
        // getItemViewType returns only the two handled types, so this is not reached by rows of
        // this adapter.
        return null;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_advice;
        private ImageView iv_delete;

        public PhotoViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            iv_advice = itemView.findViewById(R.id.iv_advice);
            iv_delete = itemView.findViewById(R.id.iv_close);
        }
    }

    /**
     * Holds the add tile shown after the photos.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_memberAdd;


        public FootViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            iv_memberAdd = itemView.findViewById(R.id.iv_memberAdd);

        }
    }
}
