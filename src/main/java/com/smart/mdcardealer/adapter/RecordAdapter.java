/*
 * Lists sale records from SellDetailData rows in item_record views. setNewData replaces or appends
 * the records and refreshes the whole list. onBindViewHolder then copies each record's attributes,
 * its final price with a ¥ prefix, its region and its date note straight into four TextViews.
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
import com.smart.mdcardealer.data.SellDetailData;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
    private Activity mActivity;
    private List<SellDetailData.DataBean> datas;
    public RecordAdapter(Activity activity) {
        mActivity = activity;
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * isLoadMore false clears the list before adding, so a refresh replaces the rows while a
     * further page is appended after them; dataBeans must not be null.
     */
    public void setNewData(List<SellDetailData.DataBean> dataBeans,boolean isLoadMore) {
        if (!isLoadMore) {
            datas.clear();
        }
        datas.addAll(dataBeans);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SellDetailData.DataBean bean = datas.get(position);
        holder.tv_desc.setText(bean.getCar_attrs());
        // The price is shown as stored, only prefixed: a final price of 12.5 reads "¥12.5".
        holder.tv_price.setText("¥" + bean.getFinal_price());
        holder.tv_region.setText(bean.getRegion());
        holder.tv_time.setText(bean.getDate_note());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new ViewHolder(v);
    }


    /**
     * Holds the four TextViews, which are looked up once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_desc, tv_price, tv_region, tv_time;


        public ViewHolder(View itemView) {
            super(itemView);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_region = itemView.findViewById(R.id.tv_region);
            tv_time = itemView.findViewById(R.id.tv_time);
        }


    }
}
