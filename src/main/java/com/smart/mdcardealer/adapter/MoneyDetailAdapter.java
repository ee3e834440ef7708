/*
 * Lists money-detail records in a RecyclerView, building each row from one DataBean. A row shows
 * the record type, a time cut to ten characters, a signed and colored amount, a colored status, an
 * optional car number, and an icon chosen by which car id is present. setNewData replaces or
 * appends the backing list and refreshes every row. Each row's container passes clicks by position
 * to the listener set with setOnRecItemClickListener.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.smart.mdcardealer.data.MoneyDetailData;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class MoneyDetailAdapter extends RecyclerView.Adapter<MoneyDetailAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Backing rows. Only setNewData changes them, and getItemCount reports their size.
     */
    private List<MoneyDetailData.DataBean> datas;
    private MoneyDetailData moneyDetailData;
    private ItemClickListener onRecItemClickListener;

    public MoneyDetailAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String status = datas.get(position).getStatus();
        holder.tv_type.setText(datas.get(position).getRecord_type());
        // A time longer than 10 characters is cut to its first 10, so a 19-character timestamp
        // keeps only its first 10 characters. Shorter values are shown whole.
        holder.tv_time.setText(datas.get(position).getCreate_time().length()>10?
                datas.get(position).getCreate_time().substring(0,10):datas.get(position).getCreate_time());
        // With no record_mode, the sign comes from the status. A status containing "定金被扣除" adds a
        // leading "-"; otherwise the amount string is shown as it is. Both cases use
        // rv_value_color.
        if (ValidateUtil.isEmpty(datas.get(position).getRecord_mode())) {
            holder.tv_money.setTextColor(mActivity.getResources().getColor(R.color.rv_value_color));
            if (!ValidateUtil.isEmpty(status) && status.contains("定金被扣除")){
                holder.tv_money.setText("-"+ datas.get(position).getAmount());
            }else {
                holder.tv_money.setText(datas.get(position).getAmount());
            }
        } else {
            // A record_mode of "增加" prefixes "+" and uses #FBAF3C. A record_mode of "减少" prefixes
            // "-" and uses rv_value_color.
            if (datas.get(position).getRecord_mode().equals("增加")) {
                holder.tv_money.setText("+" + datas.get(position).getAmount());
                holder.tv_money.setTextColor(Color.parseColor("#FBAF3C"));
            } else if (datas.get(position).getRecord_mode().equals("减少")) {
                holder.tv_money.setText("-" + datas.get(position).getAmount());
                holder.tv_money.setTextColor(mActivity.getResources().getColor(R.color.rv_value_color));
            }

        }
        // The raw status text is shown unchanged. Only its color and icon depend on the checks
        // below.
        holder.tv_state.setText(status);

        // The branches are tested in order, and the first matching substring wins. A status
        // containing both "审核中" and "已减免" is therefore styled as "审核中". Every branch sets the
        // compound drawables, so a reused row loses an icon from an earlier item unless this
        // branch adds one.
        if (!ValidateUtil.isEmpty(status)) {
            if (status.contains("审核中")) {
                holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.tab_text_color_nor));
                holder.tv_state.setCompoundDrawables(null,null,null,null);

            } else if(status.contains("已全额退款")){
                holder.tv_state.setTextColor(Color.parseColor("#ed704e"));
                holder.tv_state.setCompoundDrawables(null,null,null,null);
            }
            else if (status.contains("未退回定金") || status.contains("定金被提取")) {
                holder.tv_state.setTextColor(Color.parseColor("#ed704e"));
                Drawable drawable = mActivity.getResources().getDrawable(2131165519);
                // setCompoundDrawables uses the drawable's existing bounds, so the bounds are set
                // to its minimum size first. Without this step the icon would have empty bounds
                // and would not be drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tv_state.setCompoundDrawables(drawable, null, null, null);
            } else if (status.contains("已减免")) {
                holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.red));
                holder.tv_state.setCompoundDrawables(null,null,null,null);

            } else {
                holder.tv_state.setTextColor(Color.parseColor("#ed704e"));
                holder.tv_state.setCompoundDrawables(null, null, null, null);
            }
        }else {
            holder.tv_state.setCompoundDrawables(null, null, null, null);

        }
        String carId = datas.get(position).getCar_num();
        // A non-empty car number is shown in square brackets, so "A1" becomes "[A1]". When it is
        // empty the view is hidden.
        if (!ValidateUtil.isEmpty(carId)) {
            holder.tv_carId.setVisibility(View.VISIBLE);
            holder.tv_carId.setText("["+carId+"]");
        } else {
            holder.tv_carId.setVisibility(View.GONE);
        }

        // The icon is hidden only when both car ids are empty. When both are present, the
        // used_car_id image is set second, so that is the one shown.
        if (ValidateUtil.isEmpty(datas.get(position).getB2b_car_id())
                && ValidateUtil.isEmpty(datas.get(position).getUsed_car_id())) {
            holder.iv_money_type.setVisibility(View.GONE);
        } else {
            holder.iv_money_type.setVisibility(View.VISIBLE);

            if (!ValidateUtil.isEmpty(datas.get(position).getB2b_car_id())) {
                holder.iv_money_type.setImageResource(2131165952);
            }

            if (!ValidateUtil.isEmpty(datas.get(position).getUsed_car_id())) {
                holder.iv_money_type.setImageResource(2131165805);
            }
        }

        // Passes the position captured at this bind to the listener. The listener field is read
        // when the click happens.
        holder.ll_money_detail.setOnClickListener(v -> {
            onRecItemClickListener.onItemClick(position);
        });
    }

    @NonNull
    @Override
    public MoneyDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows use this one layout, so no view types are needed.
        View itemBuy = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_frozen_money_rv, parent, false);
        ViewHolder vh = new ViewHolder(itemBuy);
        return vh;
    }

    /**
     * A false flag clears the rows before adding the response's data, and a true flag appends to
     * them. The whole list is then refreshed.
     */
    public void setNewData(MoneyDetailData moneyDetailData, boolean flag) {
        this.moneyDetailData = moneyDetailData;
        if (!flag) {
            datas.clear();
        }
        datas.addAll(moneyDetailData.getData());
        notifyDataSetChanged();
    }

    /**
     * Holder that caches the row's child views, so onBindViewHolder only sets their content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_type, tv_time, tv_money, tv_state, tv_carId;
        ImageView iv_money_type;
        LinearLayout ll_money_detail;

        public ViewHolder(View item) {
            super(item);
            tv_type = item.findViewById(R.id.tv_type);
            tv_time = item.findViewById(R.id.tv_time);
            tv_money = item.findViewById(R.id.tv_money);
            tv_state = item.findViewById(R.id.tv_state);
            tv_carId = item.findViewById(R.id.tv_carId);
            iv_money_type = item.findViewById(R.id.iv_money_type);
            ll_money_detail = item.findViewById(R.id.ll_money_detail);
        }
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }
}
