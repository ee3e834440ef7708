/*
 * Lists banks in a RecyclerView, one row per element of the supplied list, showing each bank's
 * logo loaded by Glide and its alias, with row backgrounds alternating by position.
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

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.BankListData;
import com.smart.mdcardealer.view.RoundImageView;

import java.util.List;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.ViewHolder> {

    private Activity mActivity;
    private List<BankListData.DataBean> dataBeans;

    public BankListAdapter(Activity activity, List<BankListData.DataBean> dataBeans) {
        this.mActivity = activity;
        this.dataBeans = dataBeans;
    }

    @Override
    public int getItemCount() {
        // The list is stored as given rather than copied, so the count follows whatever the
        // caller's list holds when the RecyclerView asks.
        return dataBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BankListData.DataBean bankData = dataBeans.get(position);
        Glide.with(mActivity).load(bankData.getCard_logo_url()).into(holder.iv_bank_icon);
        holder.tv_bank_name.setText(bankData.getCard_alias());
        // Even positions get white and odd ones get home_bg; for example, position 3 gives 3 % 2
        // == 1, so home_bg. Both branches set a color, so a recycled row never keeps its previous
        // background.
        if (position % 2 == 0) {
            holder.ll_bank.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
        } else {
            holder.ll_bank.setBackgroundColor(mActivity.getResources().getColor(R.color.home_bg));
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_list_item, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_bank_name;
        private RoundImageView iv_bank_icon;
        private LinearLayout ll_bank;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The bank name view has the id tv_bank in the layout, not tv_bank_name.
            tv_bank_name = itemView.findViewById(R.id.tv_bank);
            iv_bank_icon = itemView.findViewById(R.id.iv_bank_icon);
            ll_bank = itemView.findViewById(R.id.ll_bank);
        }
    }


}
