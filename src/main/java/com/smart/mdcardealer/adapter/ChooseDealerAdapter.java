/*
 * Lets the user pick one dealer from a list that ends with one extra footer row, which is itself a
 * choice. The adapter keeps the chosen index in selectPosition, and both holder types check their
 * box only when their adapter position equals it. Tapping a row or checking its box reports the
 * position to the ItemClickListener. selectPosition only changes through setSelectPosition, and
 * checkmarks are refreshed only when rows are bound again.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.DealerPriceData;
import com.smart.mdcardealer.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChooseDealerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0; // 普通Item的View的Type值
    private static final int TYPE_FOOTER = 1;  //底部FootView的Type值
    private Activity mActivity;
    private ItemClickListener onRecItemClickListener;
    private List<DealerPriceData.DataBean> datas;

    /**
     * Index of the chosen row in adapter positions, where datas.size() means the footer; -1
     * selects nothing, so every box is unchecked.
     */
    private int selectPosition = -1;

    public ChooseDealerAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, e.g. 3 dealers give 4 rows with the footer at
        // position 3; an empty list still shows the footer at position 0.
        return datas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == datas.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The old checked-change listener is removed before bind(), so setting the box from
        // selectPosition does not report a tap for this row.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).cb_choose.setOnCheckedChangeListener(null);
            ((ViewHolder) holder).bind();
            DealerPriceData.DataBean dataBean = datas.get(position);
            ((ViewHolder) holder).tv_nick.setText(dataBean.getBuyer_name());
            ((ViewHolder) holder).tv_phone.setText(dataBean.getBuyer_phone());
            ((ViewHolder) holder).tv_dealership.setText(dataBean.getBuyer_company_name());

            ((ViewHolder) holder).tv_connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the dialer with the buyer's phone number filled in; no call is placed
                    // until the user starts it in the dialer.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataBean.getBuyer_phone()));
                    mActivity.startActivity(intent);
                }
            });


            ((ViewHolder) holder).ll_choose.setOnClickListener(v -> {
                // Reports the position first, then checks the box so the row looks chosen at once.
                onRecItemClickListener.onItemClick(position);
                ((ViewHolder) holder).cb_choose.setChecked(true);
            });

            ((ViewHolder) holder).cb_choose.setOnCheckedChangeListener((compoundButton, b) -> {
                // Only a change to checked reports the position; unchecking is ignored.
                if (b) {
                    onRecItemClickListener.onItemClick(position);
                }
            });
        } else if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).cb_choose2.setOnCheckedChangeListener(null);
            ((FootViewHolder) holder).bind();
            ((FootViewHolder) holder).ll_choose2.setOnClickListener(v -> {
                // Same flow for the footer, whose position is always datas.size().
                onRecItemClickListener.onItemClick(position);
                ((FootViewHolder) holder).cb_choose2.setChecked(true);
            });

            ((FootViewHolder) holder).cb_choose2.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    onRecItemClickListener.onItemClick(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only these two types, so the final null return is not reached.
        if (viewType == TYPE_ITEM) {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_choose_dealer, parent, false);
            return new ViewHolder(view1);
        }
        if (viewType == TYPE_FOOTER) {
            View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_choose_dealer_foot, parent, false);
            return new FootViewHolder(view2);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_choose;
        TextView tv_nick;
        TextView tv_phone;
        TextView tv_dealership;
        TextView tv_connect;
        TextView tv_choose;
        RelativeLayout rl_bottom;
        CheckBox cb_choose;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_choose = (LinearLayout) itemView.findViewById(R.id.ll_choose);
            tv_nick = (TextView) itemView.findViewById(R.id.tv_nick);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_dealership = (TextView) itemView.findViewById(R.id.tv_dealership);
            tv_connect = (TextView) itemView.findViewById(R.id.tv_connect);
            tv_choose = (TextView) itemView.findViewById(R.id.tv_choose);
            rl_bottom = (RelativeLayout) itemView.findViewById(R.id.rl_bottom);
            cb_choose = (CheckBox) itemView.findViewById(R.id.cb_choose);
        }

        public void bind() {
            // Compares with the adapter's shared selectPosition, so at most one row or the footer
            // is checked once all rows have been rebound.
            if (getAdapterPosition() == getSelectPosition()) {
                //相等说明点击的是当前view 设置选中
                cb_choose.setChecked(true);
            } else {
                //不相等说明点击的不是当前view 设置未选中
                cb_choose.setChecked(false);
            }
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_choose2;
        LinearLayout ll_choose2;

        FootViewHolder(@NonNull View itemView) {
            super(itemView);
            cb_choose2 = (CheckBox) itemView.findViewById(R.id.cb_choose2);
            ll_choose2 = (LinearLayout) itemView.findViewById(R.id.ll_choose2);
        }

        public void bind() {
            if (getAdapterPosition() == getSelectPosition()) {
                //相等说明点击的是当前view 设置选中
                cb_choose2.setChecked(true);
            } else {
                //不相等说明点击的不是当前view 设置未选中
                cb_choose2.setChecked(false);
            }
        }
    }

    /**
     * Replaces the dealer rows; selectPosition is not changed here, so it keeps pointing at the
     * same index in the new list.
     */
    public void setNewData(List<DealerPriceData.DataBean> dataBeans) {
        this.datas.clear();
        this.datas.addAll(dataBeans);
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener listener) {
        this.onRecItemClickListener = listener;
    }


    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Does not notify the adapter; checkmarks follow the new value only when rows are rebound,
     * e.g. after notifyDataSetChanged().
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

}
