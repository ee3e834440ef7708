/*
 * Shows car series names as a simple list and reports which row was tapped. setNewData replaces
 * the whole list, and onBindViewHolder writes each name and wires the row's click to the
 * registered ItemClickListener with that row's position.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CarSeriesData;
import com.smart.mdcardealer.data.MessageData;
import com.smart.mdcardealer.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CarSeriesAdapter extends RecyclerView.Adapter<CarSeriesAdapter.ViewHolder> {

    private Activity mActivity;
    private ItemClickListener onRecItemClickListener;
    private List<CarSeriesData.ResBean.ResultBean> resultBeans;
    private MessageData messageData;

    public CarSeriesAdapter(Activity activity) {
        this.mActivity = activity;
        resultBeans = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return resultBeans.size();
    }

    /**
     * Copies the given items into the adapter's own list after clearing it, so later changes to
     * the caller's list do not change what is shown; an empty list shows no rows.
     */
    public void setNewData(List<CarSeriesData.ResBean.ResultBean> resultBeans) {
        this.resultBeans.clear();
        this.resultBeans.addAll(resultBeans);
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener listener) {
        this.onRecItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_car_series, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_series;
        private RelativeLayout rl_series;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_series = (TextView) itemView.findViewById(R.id.tv_series);
            rl_series = (RelativeLayout) itemView.findViewById(R.id.rl_series);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CarSeriesData.ResBean.ResultBean resultBean = resultBeans.get(position);

        holder.tv_series.setText(resultBean.getName());
        // The listener is called with no null check, so setOnRecItemClickListener must be called
        // before any row can be tapped.
        holder.rl_series.setOnClickListener(v->onRecItemClickListener.onItemClick(position));


    }
}
