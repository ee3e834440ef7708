/*
 * Shows a list of detection items, each with its detail text and a state. Rows whose state is the
 * literal "正常" show an icon in place of the state text. Only rows with any other state pass taps
 * to the registered item-click listener, along with the row position. setNewData replaces the
 * whole backing list and redraws every row, and getItemCount and onBindViewHolder both read that
 * same list.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.DetectionMsgData;
import com.smart.mdcardealer.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CarDetectionDetailAdapter extends RecyclerView.Adapter<CarDetectionDetailAdapter.ViewHolder> {
    private ItemClickListener onRecItemClickListener;
    private Activity mActivity;
    /**
     * The adapter owns this list. It starts empty, so no rows render until setNewData is called.
     */
    private List<DetectionMsgData.DataBean> datas;

    public CarDetectionDetailAdapter(Activity activity){
        mActivity = activity;
        datas = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(List<DetectionMsgData.DataBean> data){
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }


    public void setOnRecItemClickListener(ItemClickListener listener) {
        onRecItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_detection_detail.setText(datas.get(position).getDetectionDetail());
        holder.tv_detection_detail_ques.setText(datas.get(position).getDetectionDetailState());
        // Each branch sets the visibility of both the state text and the icon. Holders are
        // recycled, so an icon shown for an earlier "正常" row must be hidden again when the same
        // holder binds a row in another state.
        if(datas.get(position).getDetectionDetailState().equals("正常")){
            holder.tv_detection_detail_ques.setVisibility(View.GONE);
            holder.iv_detection_detail.setVisibility(View.VISIBLE);
            holder.iv_detection_detail.setImageResource(2131165526);
        } else {
            holder.tv_detection_detail_ques.setVisibility(View.VISIBLE);
            holder.tv_detection_detail_ques.setTextColor(mActivity.getResources().getColor(2131034180));
            holder.iv_detection_detail.setVisibility(View.GONE);
        }
        // The click handler keeps the position from bind time. It applies the same state test as
        // above, so taps on "正常" rows do nothing.
        holder.rl_detection_detail.setOnClickListener(view -> {
            if(!datas.get(position).getDetectionDetailState().equals("正常")){
                onRecItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427541, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rl_detection_detail;
        private TextView tv_detection_detail;
        private TextView tv_detection_detail_ques;
        private LinearLayout ll_detection_detail;
        private ImageView iv_detection_detail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_detection_detail = itemView.findViewById(R.id.rl_detection_detail);
            tv_detection_detail = itemView.findViewById(R.id.tv_detection_detail);
            tv_detection_detail_ques = itemView.findViewById(R.id.tv_detection_detail_ques);
            ll_detection_detail = itemView.findViewById(R.id.ll_detection_detail);
            iv_detection_detail = itemView.findViewById(R.id.iv_detection_detail);
        }
    }
}
