/*
 * Drives a capped photo grid for a publish screen. It keeps its own list of PublishPicData and
 * shows at most eight photos plus a trailing add cell, with a "+N" overlay on the eighth photo
 * when more exist. Tapping a photo opens BigImageActivity over every path. Tapping that overlay
 * opens a bottom sheet whose PublishCarDetailAdapter and drag callback work on this same list
 * object, so reorders and deletes in the sheet change this grid's data. Changes leave through
 * EventBus MsgEvent posts ("move_pic", "remove_pic_simple"), and the add cell starts
 * PictureSelector.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class PublishCarAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate dialogs, load images, start activities and receive the picker's result.
     */
    private Activity mActivity;
    /**
     * The adapter's own photo list. setNewData copies into it, and the sheet's adapter and drag
     * callback mutate this same object.
     */
    private ArrayList<PublishPicData> datas;
    /**
     * Scratch list, cleared and refilled from datas on every photo tap and handed to
     * BigImageActivity as "list".
     */
    private ArrayList<String> paths;
    /**
     * View-type codes: 0 for photo cells, 1 for the add/limit footer cell; the sheet's drag
     * callback compares against these too.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;

    public PublishCarAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        datas = new ArrayList<>();
        paths = new ArrayList<>();
    }

    /**
     * Shows every photo in a three-column grid inside a dialog pinned to the bottom, stretched to
     * the display width, with a transparent window background so only the inflated layout is
     * visible.
     */
    private void showPicDialog() {
        View view = View.inflate(mActivity, R.layout.dialog_show_pic, null);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        final AlertDialog picDialog = new AlertDialog.Builder(mActivity).create();
        picDialog.setView(view);
        picDialog.show();
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = picDialog.getWindow().getAttributes(); //获取对话框当前的参值

        attributes.width = d.getWidth();//设置dialog的宽为屏幕的宽
        attributes.gravity = Gravity.BOTTOM;//下方显示
        picDialog.getWindow().setAttributes(attributes);
        picDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        iv_close.setOnClickListener(v -> picDialog.dismiss());
        recyclerview.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // The sheet adapter gets datas itself, not a copy, so both adapters read and reorder one
        // list.
        PublishCarDetailAdapter publishCarAdapter = new PublishCarDetailAdapter(mActivity, datas);
        recyclerview.setAdapter(publishCarAdapter);
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {


            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Dragging is allowed in all four directions; swipe flags are returned, but
                // isItemViewSwipeEnabled keeps swiping off.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder fromHolder, @NonNull RecyclerView.ViewHolder toHolder) {
                // The footer cell can't be picked up.
                if (fromHolder.getItemViewType() == TYPE_FOOTER) {
                    return false;
                }

                try{
                    int fromPosition = fromHolder.getAdapterPosition();
                    int toPosition = toHolder.getAdapterPosition();
                    // Dropping onto the footer reports success without moving anything, so a photo
                    // never passes the add cell.
                    if (toHolder.getItemViewType() == TYPE_FOOTER) {
                        return true;
                    }

                    // Moves the item by swapping neighbours, which shifts everything in between:
                    // from 1 to 3 swaps (1,2) then (2,3), so [A,B,C,D] becomes [A,C,D,B].
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(datas, i, i + 1);
                        }
                    } else {
                        // Moving up mirrors this: from 3 to 1 swaps (3,2) then (2,1), so [A,B,C,D]
                        // becomes [A,D,B,C].
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(datas, i, i - 1);
                        }
                    }

                    // The sheet animates the move, and listeners receive the whole reordered list
                    // through the "move_pic" event.
                    publishCarAdapter.notifyItemMoved(fromPosition, toPosition);
                    EventBus.getDefault().post(new MsgEvent(datas, "move_pic"));

                }catch (Exception e){
                    e.printStackTrace();
                }

                return true;

            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A long press starts a drag, so no drag handle is needed.
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;//侧滑效果取消
            }


        };
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerview);
    }

    /**
     * Caps the grid at nine cells. Up to eight photos give size+1 (5 photos give 6 cells, the
     * sixth being the footer). Nine or more always give 9, with photos in cells 0–7 and the footer
     * in cell 8.
     */
    @Override
    public int getItemCount() {
        if (datas.size() > 8) {
            return 9;
        } else {
            return datas.size() + 1;
        }

    }


    @Override
    public int getItemViewType(int position) {
        // Under nine photos the footer is whichever cell is last; from nine up, cell 8 is the
        // footer, matching getItemCount.
        if (datas.size() < 9) {
            //最后一个位置显示添加按钮
            if (getItemCount() == position + 1) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        if (position + 1 == 9) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            // Only the first cell shows the iv_mainPic badge.
            if (position == 0) {
                ((PhotoViewHolder) holder).iv_mainPic.setVisibility(View.VISIBLE);
            } else {
                ((PhotoViewHolder) holder).iv_mainPic.setVisibility(View.GONE);
            }

            // When there are more photos than the eight visible ones, cell 7 shows the overflow
            // count: with 12 photos it reads "+4" and the view overlay covers the image.
            if (datas.size() > 8) {
                if (position == 7) {
                    ((PhotoViewHolder) holder).tv_more.setVisibility(View.VISIBLE);
                    ((PhotoViewHolder) holder).tv_more.setText("+" + (datas.size() - 8));
                    ((PhotoViewHolder) holder).view.setVisibility(View.VISIBLE);
                } else {
                    ((PhotoViewHolder) holder).tv_more.setVisibility(View.GONE);
                    ((PhotoViewHolder) holder).view.setVisibility(View.GONE);
                }
            } else {
                ((PhotoViewHolder) holder).tv_more.setVisibility(View.GONE);
                ((PhotoViewHolder) holder).view.setVisibility(View.GONE);
            }

            // Loads the photo at the same index; in capped mode that is one of the first eight.
            if (position < datas.size()) {
                Glide.with(mActivity)
                        .load(datas.get(position).getPath())
                        .into(((PhotoViewHolder) holder).iv_advice);
            }

            ((PhotoViewHolder) holder).iv_advice.setOnClickListener(view -> {
                // On the overflow cell, a tap opens the full sheet instead of the viewer.
                if (datas.size() > 8 && position == 7) {
                    showPicDialog();
                } else {
                    // The viewer receives every path, not only the eight shown, and opens at this
                    // cell's index.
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

            ((PhotoViewHolder) holder).iv_delete.setOnClickListener(view -> {
                // The event carries the index before removal and is posted before the list
                // changes. The full refresh rebinds every cell so the positions captured in these
                // listeners match the shorter list.
                EventBus.getDefault().post(new MsgEvent(position, "remove_pic_simple"));
                datas.remove(position);
                notifyDataSetChanged();
            });

        } else {
            if (holder instanceof FootViewHolder) {
                // Below 20 photos the footer offers the add button; at 20 or more it shows ll_desc
                // instead.
                if (datas.size() < 20) {
                    ((FootViewHolder) holder).iv_memberAdd.setVisibility(View.VISIBLE);
                    ((FootViewHolder) holder).ll_desc.setVisibility(View.GONE);
                } else {
                    ((FootViewHolder) holder).iv_memberAdd.setVisibility(View.GONE);
                    ((FootViewHolder) holder).ll_desc.setVisibility(View.VISIBLE);
                }

                ((FootViewHolder) holder).iv_memberAdd.setOnClickListener(view -> {
                    // Opens the gallery for several images, at most nine per pick, with the camera
                    // allowed and GIFs off; the selection comes back to mActivity under
                    // PictureConfig.CHOOSE_REQUEST.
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
                });

            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType yields only these two types; any other value returns null.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic, parent, false);
            return new PublishCarAdapter.PhotoViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer, parent, false);
            return new PublishCarAdapter.FootViewHolder(view);
        } else {
            return null;
        }

    }

    /**
     * Replaces the contents by copying into datas, so the reference held by an open sheet keeps
     * pointing at the live list. With hasAnimation false nothing is notified, and the caller
     * decides when the grid redraws.
     */
    public void setNewData(ArrayList<PublishPicData> paths, boolean hasAnimation) {
        datas.clear();
        datas.addAll(paths);
        if (hasAnimation) {
            notifyDataSetChanged();
        }
    }

    /**
     * Footer cell: iv_memberAdd is the add button, and ll_desc is the block shown once 20 photos
     * are reached.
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
     * Photo cell: iv_advice shows the image, iv_delete removes it, and tv_more with view form the
     * overflow overlay.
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
