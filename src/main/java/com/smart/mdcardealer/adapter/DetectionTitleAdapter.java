/*
 * Shows a horizontal row of detection category titles, each with an optional count badge, and
 * highlights the one at selectPosition. The host loads titles with setNewData and moves the
 * highlight with setSelectPosition. Both calls redraw every row, and bind compares each holder's
 * adapter position to the selection. Taps on a title go to the ItemClickListener. The highlight
 * does not move by itself on a tap; the host moves it through setSelectPosition.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.DetectionMsgData;

import java.util.ArrayList;
import java.util.List;

public class DetectionTitleAdapter extends RecyclerView.Adapter<DetectionTitleAdapter.ViewHolder> {
    private Activity mActivity;
    private List<DetectionMsgData> datas;
    private ItemClickListener onRecItemClickListener = null;
    private String tag;
    /**
     * Starts at 0, so after the first load the first title is highlighted.
     */
    private int selectPosition = 0;

    public DetectionTitleAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(List<DetectionMsgData> data) {
        this.datas.clear();
        this.datas.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DetectionMsgData data = datas.get(position);
        holder.tv_title.setText(data.getDetectionMsg());
        // The badge is shown only for a count above zero; zero or a negative count hides it, so a
        // recycled row does not keep an old number.
        if (data.getDetectionMsgCount() > 0){
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.tv_num.setText("" + data.getDetectionMsgCount());
        }else {
            holder.tv_num.setVisibility(View.GONE);
        }
        // The listener has to be set before any title is tapped, because it is called without a
        // check.
        holder.tv_title.setOnClickListener(view -> onRecItemClickListener.onItemClick(position));
        holder.bind();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bp_detection_title_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Each title takes 1/4.6 of the screen width
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        // A worked case for the fixed width: on a 1080-pixel-wide screen, 1080 / 4.6 is about
        // 234.8, and the int cast gives a width of 234 pixels. About four and a half titles are
        // visible, which suggests more titles to the side.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (screenWidth / 4.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_num;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_num = itemView.findViewById(R.id.tv_num);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        public void bind() {
            // Restyles both branches each time, selected in orange on its highlight background and
            // unselected in black on the grey background, so a holder recycled from the selected
            // row loses its highlight.
            if (getAdapterPosition() == getSelectPosition()) {
                tv_title.setTextColor(Color.parseColor("#FFFF7D21"));
                tv_title.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_ff7d21_select));
            } else {
                tv_title.setTextColor(mActivity.getResources().getColor(R.color.normal_black));
                tv_title.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_f6f6f6));
            }

        }

    }

}
