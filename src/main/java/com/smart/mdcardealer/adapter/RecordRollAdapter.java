/*
 * Builds one-line sale notices from SellScrollData rows for a scrolling list that uses
 * item_record_text. setNewData replaces or appends the rows. onBindViewHolder joins brand, series
 * and date note into a sentence ending with 卖出了 (sold), and shows the final price with a ¥ prefix.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.SellScrollData;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordRollAdapter extends RecyclerView.Adapter<RecordRollAdapter.ViewHolder>  {

    private Activity mActivity;
    private List<SellScrollData.DataBean> datas;

    public RecordRollAdapter(Activity activity) {
        mActivity = activity;
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Same replace-or-append rule as the other adapters: false clears the list first, and true
     * keeps the earlier rows.
     */
    public void setNewData(List<SellScrollData.DataBean> dataBeans, boolean isLoadMore) {
        if (!isLoadMore) {
            datas.clear();
        }
        datas.addAll(dataBeans);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SellScrollData.DataBean bean = datas.get(position);
        StringBuilder sb = new StringBuilder();
        // Brand and series are shown without the part up to the first "-"
        if (!ValidateUtil.isEmpty(bean.getBrand())) {
            // For example, brand "A-Foo" with series "S-Bar" and date note "today" becomes "Foo
            // Bar today卖出了". The value "a-b-c" keeps "b-c", and a value without "-" is used whole.
            // Without a series, the series part and its space are left out.
            if (ValidateUtil.isEmpty(bean.getCar_series())) {
                holder.tv_brand.setText(sb.append(bean.getBrand().contains("-") ? bean.getBrand().substring(bean.getBrand().indexOf("-") + 1) : bean.getBrand()).append(" ").append(bean.getDate_note()).append("卖出了"));
            } else {
                holder.tv_brand.setText(sb.append(bean.getBrand().contains("-") ? bean.getBrand().substring(bean.getBrand().indexOf("-") + 1) : bean.getBrand()).append(" ").append(bean.getCar_series().contains("-") ? bean.getCar_series().substring(bean.getCar_series().indexOf("-") + 1) : bean.getCar_series()).append(" ").append(bean.getDate_note()).append("卖出了"));
            }
        }
        // The price is written even when the brand is empty, in which case tv_brand is not set on
        // this bind.
        holder.tv_price.setText("¥" + bean.getFinal_price());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_text, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_brand, tv_price;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }
}
