/*
 * Shows detection categories, each row holding a title and a nested two-column grid of that
 * category's detail entries. onBindViewHolder gives every row a fresh GridLayoutManager and a
 * CarDetectionDetailAdapter fed with the category's data list. A tap on a grid entry opens
 * DetectionDescActivity with that entry passed as the Serializable extra data.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.DetectionDescActivity;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.DetectionMsgData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarDetectionAdapter extends RecyclerView.Adapter<CarDetectionAdapter.ViewHolder> {

    private List<DetectionMsgData> datas;
    private Activity mActivity;
    private ItemClickListener onRecItemClickListener;

    public CarDetectionAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(List<DetectionMsgData> records) {
        datas.clear();
        datas.addAll(records);
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onItemClickListener) {
        this.onRecItemClickListener = onItemClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        String detectionMsg = datas.get(position).getDetectionMsg();
        holder.tv_detection.setText(detectionMsg);

        // A new layout manager and detail adapter are created on every bind and replace whatever a
        // recycled row had, so a row never shows another category's entries.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        holder.rv_detection_detail.setLayoutManager(layoutManager);
        CarDetectionDetailAdapter detectionDetailAdapter = new CarDetectionDetailAdapter(mActivity);
        holder.rv_detection_detail.setAdapter(detectionDetailAdapter);
        detectionDetailAdapter.setNewData(datas.get(position).getData());
        detectionDetailAdapter.setOnRecItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent(mActivity, DetectionDescActivity.class);
                // The element at pos in this category's list is cast to Serializable for the
                // extra, so the detail entry type must implement Serializable or the tap throws
                // ClassCastException.
                intent.putExtra("data", (Serializable) datas.get(position).getData().get(pos));
                mActivity.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detection_msg_item, parent, false);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_detection;
        private RecyclerView rv_detection_detail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_detection = itemView.findViewById(R.id.tv_detection);
            rv_detection_detail = itemView.findViewById(R.id.rv_detection_detail);

        }
    }
}
