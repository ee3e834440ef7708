/*
 * Shows a list of money entries, each row with a description, a date, a signed amount and, in
 * "frozen" mode, a car number and a badge. setNewData either replaces or extends the held entries
 * from a MoneyFrozenData response and redraws every row. onBindViewHolder reads the entry at each
 * position and fills the cached views of a recycled ViewHolder. A tap on a row's detail layout
 * passes that row's position to the listener given to setOnRecItemClickListener.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.MoneyFrozenData;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class MoneyFrozenListAdapter extends RecyclerView.Adapter<MoneyFrozenListAdapter.ViewHolder> {
    private Activity mActivity;
    private List<MoneyFrozenData.DataBean> datas;
    private MoneyFrozenData moneyDetailData;
    private ItemClickListener onRecItemClickListener;

    /**
     * Mode chosen at construction; only the exact value "frozen" shows the car number and badge.
     */
    private String type;

    public MoneyFrozenListAdapter(Activity mActivity,String type){
        this.mActivity=mActivity;
        datas=new ArrayList<>();
        this.type=type;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * With loadMore false the held rows are cleared first, so a refresh replaces them; with true
     * the new page is appended after them. Either way every row is rebound. Only the latest
     * response object is kept.
     */
    public void setNewData(MoneyFrozenData moneyDetailData, boolean loadMore){
        this.moneyDetailData=moneyDetailData;

        if (!loadMore) {
            datas.clear();
        }
        datas.addAll(moneyDetailData.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        MoneyFrozenData.DataBean item=datas.get(position);
        holder.tv_type.setText(item.getDescribe());
        // Shows at most the first 10 characters of the time value; for example, a 19-character
        // value is cut to 10, and a shorter one is shown unchanged.
        holder.tv_time.setText(item.getTime_node().length()>10?item.getTime_node().substring(0,10):item.getTime_node());
        // A negative amount already carries its minus sign when turned into text, so only zero and
        // positive amounts get a "+" prefix.
        if (item.getAmount()<0){//变为负值了
            holder.tv_money.setTextColor(mActivity.getResources().getColor(R.color.color12));
            holder.tv_money.setText(""+item.getAmount());
        }else {//变为正数了
            holder.tv_money.setTextColor(Color.parseColor("#FFFBAF3C"));
            holder.tv_money.setText("+"+item.getAmount());
        }
        // The isEmpty test runs first, so a null type takes the else branch without reaching
        // equals.
        if (!ValidateUtil.isEmpty(type)&&type.equals("frozen")){
            holder.tv_carId.setText("["+item.getCar_num()+"]");
            // The badge is hidden when neither car id is set.
            if (ValidateUtil.isEmpty(item.getB2b_car_id())&&ValidateUtil.isEmpty(item.getUsed_car_id())){
                holder.iv_money_type.setVisibility(View.GONE);
            }else {
                holder.iv_money_type.setVisibility(View.VISIBLE);
                if (!ValidateUtil.isEmpty(item.getB2b_car_id())){
                    holder.iv_money_type.setImageResource(R.drawable.icon_b);
                }
                // This check runs after the b2b one, so when both ids are set icon_y is the one
                // shown.
                if (!ValidateUtil.isEmpty(item.getUsed_car_id())){
                    holder.iv_money_type.setImageResource(R.drawable.icon_y);
                }
            }
        }else {
            // Both views are reset here because holders are recycled and may still show a car
            // number or badge from an earlier frozen row.
            holder.tv_carId.setText("");
            holder.iv_money_type.setVisibility(View.GONE);
        }

        // The listener must be set before any row is tapped. The position is captured at bind
        // time; setNewData rebinds all rows, so it stays current after data changes.
        holder.ll_money_detail.setOnClickListener(view -> onRecItemClickListener.onItemClick(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_money_desc, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_type;
        TextView tv_time;
        TextView tv_money;
        TextView tv_carId;
        ImageView iv_money_type;
        LinearLayout ll_money_detail;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_type=itemView.findViewById(R.id.tv_type);
            tv_time=itemView.findViewById(R.id.tv_time);
            tv_money=itemView.findViewById(R.id.tv_money);
            tv_carId=itemView.findViewById(R.id.tv_carId);
            iv_money_type=itemView.findViewById(R.id.iv_money_type);
            ll_money_detail=itemView.findViewById(R.id.ll_money_detail);
        }
    }
}
