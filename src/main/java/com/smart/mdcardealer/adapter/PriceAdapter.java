/*
 * Shows two groups of bids as one list: first-list rows take positions 0 to n-1 and second-list
 * rows follow. Each row shows a name and a formatted price. A winning bid gets an icon, a
 * highlighted background and, where it applies, a locked-as-winner note with the deal time. A bid
 * with a replacement reason is greyed and shows that reason. A divider labelled with
 * auction_minute is drawn under the last first-list row when both lists have entries. Both lists
 * are held as passed in by the caller.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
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
import com.smart.mdcardealer.data.PriceListData;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.List;

public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.ViewHolder> {
    private Activity mActivity;
    private List<PriceListData.DataBean.FirstLiatBean> firstListBeans;
    private List<PriceListData.DataBean.SecondListBean> secondListBeans;
    /**
     * Used only in the divider text.
     */
    private String auction_minute;

    public PriceAdapter(Activity mActivity, List<PriceListData.DataBean.FirstLiatBean> firstListBeans, List<PriceListData.DataBean.SecondListBean> secondListBeans,String auction_minute){
        this.mActivity=mActivity;
        this.firstListBeans=firstListBeans;
        this.secondListBeans=secondListBeans;
        this.auction_minute=auction_minute;
    }

    /**
     * Returns true as soon as any first-list entry has a non-empty replacement reason; the second
     * list is not checked. The scan repeats on each call, once per bound first-list winner.
     */
    private boolean hasReplace(){
        for (int i = 0; i < firstListBeans.size(); i++) {
            //存在有被替换的
            if (!ValidateUtil.isEmpty(firstListBeans.get(i).getReplace_reason())){
                return true;
            }
        }
        return false;
    }
    public int getItemCount() {
        // For example, 3 first-list and 2 second-list bids give 5 rows.
        return firstListBeans.size()+secondListBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Positions below the first list's size map straight into it.
        if (position<firstListBeans.size()){

            PriceListData.DataBean.FirstLiatBean dataBean=firstListBeans.get(position);
            holder.tv_winner.setText(dataBean.getName());
            holder.tv_winner_price.setText(ValidateUtil.getPrice(dataBean.getPrice()));
            // A replaced bid is greyed and shows its reason. Otherwise the colours captured from
            // the layout are restored, which undoes grey left on a recycled holder.
            if (!ValidateUtil.isEmpty(dataBean.getReplace_reason())){//存在被替换的信息
                holder.tv_desc.setVisibility(View.VISIBLE);
                holder.tv_desc.setText(dataBean.getReplace_reason());
                holder.tv_desc.setTextColor(mActivity.getResources().getColor(R.color.color3));
                holder.tv_winner.setTextColor(mActivity.getResources().getColor(R.color.color3));
                holder.tv_winner_price.setTextColor(Color.parseColor("#FFBDAB"));
            }else {
                holder.tv_desc.setVisibility(View.GONE);
                holder.tv_winner.setTextColor(holder.winnerColors);
                holder.tv_winner_price.setTextColor(holder.winnerPriceColors);
            }
            if (dataBean.isIs_owner()){//是中标的
                holder.iv_winner.setVisibility(View.VISIBLE);
                holder.ll_price.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_price_winner));
                // A first-list winner shows the lock note only if some first-list bid was
                // replaced. Because this runs after the reason check, the note replaces that row's
                // own reason text.
                if (hasReplace()){
                    //锁定为中标
                    holder.tv_desc.setVisibility(View.VISIBLE);
                    holder.tv_desc.setText(dataBean.getDeal_time()+"  "+ "锁定为中标");
                    holder.tv_desc.setTextColor(mActivity.getResources().getColor(R.color.color12));
                }

            }else {
                // Non-winner rows clear only the background and icon; tv_desc keeps whatever the
                // reason check above set.
                holder.ll_price.setBackground(null);
                holder.iv_winner.setVisibility(View.GONE);
            }

        }else {

            // Second-list rows are offset by the first list's size; with 3 first-list bids,
            // position 4 reads second-list index 1.
            PriceListData.DataBean.SecondListBean dataBean=secondListBeans.get(position-firstListBeans.size());
            holder.tv_winner.setText(dataBean.getName());
            holder.tv_winner_price.setText(ValidateUtil.getPrice(dataBean.getPrice()));

            // Unlike the first list, a second-list winner always shows the lock note, whether or
            // not anything was replaced.
            if (dataBean.isIs_owner()){//是中标的
                holder.iv_winner.setVisibility(View.VISIBLE);
                holder.ll_price.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_price_winner));
                //锁定为中标
                holder.tv_desc.setVisibility(View.VISIBLE);
                holder.tv_desc.setText(dataBean.getDeal_time()+"  "+ "锁定为中标");
                holder.tv_desc.setTextColor(mActivity.getResources().getColor(R.color.color12));

            }else {
                holder.ll_price.setBackground(null);
                holder.iv_winner.setVisibility(View.GONE);
                // Hidden here so a recycled row does not keep an old note; the reason check below
                // may show it again.
                holder.tv_desc.setVisibility(View.GONE);
            }
            // This check runs after the winner block, so a replace reason has the final say over
            // tv_desc on second-list rows.
            if (!ValidateUtil.isEmpty(dataBean.getReplace_reason())){//存在被替换的信息
                holder.tv_desc.setVisibility(View.VISIBLE);
                holder.tv_desc.setText(dataBean.getReplace_reason());
                holder.tv_desc.setTextColor(mActivity.getResources().getColor(R.color.color3));
                holder.tv_winner.setTextColor(mActivity.getResources().getColor(R.color.color3));
                holder.tv_winner_price.setTextColor(Color.parseColor("#FFBDAB"));
            }else {
                // Restores the layout's own colours so grey from an earlier replaced row does not
                // linger.
                holder.tv_winner.setTextColor(holder.winnerColors);
                holder.tv_winner_price.setTextColor(holder.winnerPriceColors);
            }
        }

        // divider after the last item of the first list
        if (firstListBeans.size()>0 && secondListBeans.size()>0 && position==firstListBeans.size()-1){
            // With 3 first-list bids and at least one second-list bid, the divider appears under
            // position 2, so it marks where the first group ends.
            holder.ll_view.setVisibility(View.VISIBLE);
            holder.tv_line.setText(auction_minute+"分钟分界线");
        }else {
            // Every other row hides the divider explicitly, because recycled holders may have
            // shown it before.
            holder.ll_view.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_list, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_winner;
        TextView tv_winner_price;
        ImageView iv_winner;
        LinearLayout ll_price;
        TextView tv_desc;
        TextView tv_line;
        LinearLayout ll_view;
        /**
         * Captured right after inflation, before any bind changes them, so they hold the layout's
         * default colours that non-replaced rows restore.
         */
        ColorStateList winnerColors;
        ColorStateList winnerPriceColors;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_winner=itemView.findViewById(R.id.tv_winner);
            tv_winner_price=itemView.findViewById(R.id.tv_winner_price);
            iv_winner=itemView.findViewById(R.id.iv_winner);
            ll_price=itemView.findViewById(R.id.ll_price);
            tv_desc=itemView.findViewById(R.id.tv_desc);
            tv_line=itemView.findViewById(R.id.tv_line);
            ll_view=itemView.findViewById(R.id.ll_view);
            winnerColors=tv_winner.getTextColors();
            winnerPriceColors=tv_winner_price.getTextColors();
        }
    }
}
