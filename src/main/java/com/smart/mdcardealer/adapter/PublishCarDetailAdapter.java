/*
 * Lists every photo of a shared list with no cap, followed by one add/limit footer cell, inside
 * the sheet opened from PublishCarAdapter. The list is the object passed to the constructor, the
 * same one the grid holds, so removals here change the grid's data, and the drag callback built in
 * showPicDialog reorders it. Taps open BigImageActivity over all paths, deletes post a
 * "remove_pic_detail" MsgEvent, and the footer opens PictureSelector with the grid's settings.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.language.LanguageConfig;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BigImageActivity;
import com.smart.mdcardealer.data.PublishPicData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.GlideEngine;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PublishCarDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity mActivity;
    /**
     * Held by reference, not copied; every holder of the same list sees each removal.
     */
    private ArrayList<PublishPicData> datas;
    /**
     * Package-private type codes with the same values as PublishCarAdapter's, which the sheet's
     * drag callback tests against.
     */
    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;
    /**
     * Reused buffer, cleared and refilled from datas on each photo tap.
     */
    private ArrayList<String> paths;

    public PublishCarDetailAdapter(Activity mActivity, ArrayList<PublishPicData> datas) {
        this.mActivity = mActivity;
        this.datas = datas;
        paths = new ArrayList<>();
    }

    /**
     * One cell per photo plus the footer: 12 photos give 13 cells, and an empty list gives just
     * the footer.
     */
    @Override
    public int getItemCount() {
        return datas.size() + 1;

    }

    @Override
    public int getItemViewType(int position) {
        //最后一个位置显示添加按钮
        if (getItemCount() == position + 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PhotoViewHolder) {
            // The first photo gets the iv_mainPic badge, as in the grid.
            if (position == 0) {
                ((PhotoViewHolder) holder).iv_mainPic.setVisibility(View.VISIBLE);
            } else {
                ((PhotoViewHolder) holder).iv_mainPic.setVisibility(View.GONE);
            }

            ((PhotoViewHolder) holder).iv_delete.setVisibility(View.VISIBLE);

            // Photo cells run from 0 to size-1, so this index always names a photo.
            Glide.with(mActivity)
                    .load(datas.get(position).getPath())
                    .into(((PhotoViewHolder)holder).iv_advice);

            ((PhotoViewHolder) holder).iv_advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Paths are rebuilt at tap time from the list's current order; the viewer
                    // opens at the index captured when this cell was bound.
                    paths.clear();
                    for (int i = 0; i < datas.size(); i++) {
                        paths.add(datas.get(i).getPath());
                    }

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
                public void onClick(View view) {
                    // The event carries the index before removal. The list is the grid adapter's
                    // own, which the screen refills from its photos on this event, so it is
                    // removed from first: removed after, a second photo would go from the grid
                    // and the sheet. A full refresh is needed because later cells' captured
                    // positions shift.
                    datas.remove(position);
                    EventBus.getDefault().post(new MsgEvent(position, "remove_pic_detail"));
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof FootViewHolder) {
            // Uses the same 20-photo limit as the grid: below it the add button shows, at or above
            // it the ll_desc block.
            if (datas.size() < 20) {
                ((FootViewHolder) holder).iv_memberAdd.setVisibility(View.VISIBLE);
                ((FootViewHolder) holder).ll_desc.setVisibility(View.GONE);
            } else {
                ((FootViewHolder) holder).iv_memberAdd.setVisibility(View.GONE);
                ((FootViewHolder) holder).ll_desc.setVisibility(View.VISIBLE);
            }

            ((FootViewHolder) holder).iv_memberAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same picker setup as the grid's footer; the result returns to mActivity
                    // under PictureConfig.CHOOSE_REQUEST.
                    PictureSelector.create(mActivity).openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .theme(R.style.picture_white_style)
                            .isWeChatStyle(false)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .maxSelectNum(9)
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
                            .setLanguage(LanguageConfig.CHINESE)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // getItemViewType produces only 0 and 1; any other value returns null.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic, parent, false);
            return new PublishCarDetailAdapter.PhotoViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer, parent, false);
            return new PublishCarDetailAdapter.FootViewHolder(view);
        } else {
            return null;
        }

    }

    /**
     * Footer cell views, found in item_footer.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_memberAdd;
        private LinearLayout ll_desc;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_memberAdd = itemView.findViewById(R.id.iv_memberAdd);
            ll_desc = itemView.findViewById(R.id.ll_desc);
        }
    }

    /**
     * Photo cell views from item_pic, the same layout the grid uses.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_advice;
        private ImageView iv_delete;
        private TextView tv_more;
        private View view;
        private ImageView iv_mainPic;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_advice = itemView.findViewById(R.id.iv_advice);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            tv_more = itemView.findViewById(R.id.tv_more);
            view = itemView.findViewById(R.id.view);
            iv_mainPic = itemView.findViewById(R.id.iv_mainPic);
        }
    }
}
