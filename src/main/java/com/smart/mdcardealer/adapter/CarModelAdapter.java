/*
 * Lists car models grouped by model year, with a year label above the first model of each year.
 * Taps are reported by position to a listener set by the caller, and setNewData replaces the whole
 * list on each call.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CarModelData;
import com.smart.mdcardealer.data.MessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型车系
 */
public class CarModelAdapter extends RecyclerView.Adapter<CarModelAdapter.ViewHolder> {

    private MessageData messageData;

    private List<CarModelData.ResBean.ResultBean> resultBeans;

    private Activity mActivity;

    public CarModelAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        resultBeans = new ArrayList<>();
    }


    /**
     * 返回年款与给定年款相同的第一个条目位置，没有则返回-1
     */
    private int getPositionToYear(String time) {
        // Returns the first row with this year, so for years 2020, 2020, 2021 the label shows at
        // rows 0 and 2. If one year's rows are not adjacent, its later rows get no label.
        for (int i = 0; i < resultBeans.size(); i++) {
            if (resultBeans.get(i).getYear().equals(time)) {
                return i;
            }
        }
        return -1;
    }

    private String getYear(int position) {
        return resultBeans.get(position).getYear();
    }


    @Override
    public int getItemCount() {
        return resultBeans.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_series, tv_cate;
        private LinearLayout ll_model;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_cate = itemView.findViewById(R.id.tv_cate);
            tv_series = itemView.findViewById(R.id.tv_series);
            ll_model = itemView.findViewById(R.id.ll_model);//点击控件
        }
    }


    //***************************************数据处理*******************************************

    public void setNewData(List<CarModelData.ResBean.ResultBean> data) {
        // Clears before adding, so each call shows only the given models.
        resultBeans.clear();
        resultBeans.addAll(data);

        notifyDataSetChanged();
    }


    //***************************************条目点击*******************************************
    private ItemClickListener onRecItemClickListener;

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }


    //***************************************创建ViewHolder*******************************************


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CarModelData.ResBean.ResultBean resultBean = resultBeans.get(position);
        holder.tv_series.setText(resultBean.getName());
        holder.ll_model.setOnClickListener(view -> {
                    // The listener must be set before a row is tapped; position is the value
                    // captured at bind time.
                    onRecItemClickListener.onItemClick(position);
                }
        );
        if (position == getPositionToYear(getYear(position))) {//年款显示
            holder.tv_cate.setVisibility(View.VISIBLE);
            // The label text is the year followed by 款.
            holder.tv_cate.setText(resultBean.getYear() + "款");
        } else {
            holder.tv_cate.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_model, parent, false);
        return new ViewHolder(itemView);
    }


}
