/*
 * Lists the dealer's car-deal orders in a RecyclerView. Every row's labels and status badge follow
 * one status chosen when the adapter is created. Status 1 shows a pending bid, 2 a closed deal and
 * 3 a failed deal. Pages arrive through setNewData. Rows are removed by used-car id through
 * notifyData, and a row-body tap reports its position to the item listener.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.DealData2;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.listener.MarkerListener;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class DealAdapter extends RecyclerView.Adapter<DealAdapter.ViewHolder> {

    /**
     * Rows in display order; the positions reported by row taps index this list.
     */
    private final List<DealData2.DataBean> carList;
    private final Activity mActivity;
    private ItemClickListener onRecItemClickListener = null;
    private MarkerListener dealEndListener = null;
    /**
     * Fixed for the adapter's life, so every row takes the same branch in onBindViewHolder.
     */
    private final int status;
    private String tag;


    public DealAdapter(Activity activity, int status) {
        this.mActivity = activity;
        this.status = status;
        carList = new ArrayList<>();
    }

    @NonNull
    @Override
    public DealAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_deal_order, parent, false);
        return new DealAdapter.ViewHolder(v);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull DealAdapter.ViewHolder holder, final int position) {
        // Fills the fields shared by all statuses: car number, description (at most two lines),
        // and register time with mileage in tens of thousands of kilometres.
        DealData2.DataBean data = carList.get(position);
        holder.tv_carNumber.setText(data.getUsed_car().getCar_num() + "");
        holder.tv_carDesc.setMaxLines(2);
        holder.tv_carDesc.setText(data.getUsed_car().getCar_attrs());
        holder.tv_carYear.setText(data.getUsed_car().getRegister_time() + " | " + ValidateUtil.getValue(data.getUsed_car().getMile()) + "万公里");
        // Loads the logo with 20-pixel rounded corners and shows default_image while loading and
        // when loading fails.
        Glide.with(mActivity)
                .asDrawable()
                .load(data.getUsed_car().getLogo_image())
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image).apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                .into(holder.iv_carPic);

        //跳转车辆详情
        holder.ll_car.setOnClickListener(view -> {
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });
        // Status 1 labels the amount as a bid (出价) and the fee as an estimate, and shows the 待确认
        // ("awaiting confirmation") badge on its own background drawable.
        if (status == 1) {
            holder.tv_price_text.setText("出价：");
            holder.tv_rule.setText("预估服务费：");
            holder.tv_car_state.setText("待确认");
            holder.tv_price.setText(ValidateUtil.getPrice(data.getPrice()));
            holder.tv_car_state.setBackground(mActivity.getResources().getDrawable(R.drawable.my_dingdan_bg3));
            holder.tv_car_state.setTextColor(Color.parseColor("#638DFD"));
        } else if (status == 2) {
            // Status 2 shows 已成交 ("deal closed") with no badge background, hides the upload
            // controls and labels the fee as final.
            holder.tv_car_state.setText("已成交");
            holder.tv_car_state.setBackground(null);
            holder.tv_car_state.setTextColor(mActivity.getResources().getColor(R.color.text_deal_amount));
            holder.tv_upload.setVisibility(View.GONE);
            holder.iv_upload.setVisibility(View.GONE);
            holder.tv_rule.setText("服务费：");
            // A car still in CONFIRM status shows the bid price through ValidateUtil.getPrice. Any
            // other car status shows the final price. String.equals throws NullPointerException if
            // getStatus returns null.
            if (data.getUsed_car().getStatus().equals("CONFIRM")) {
                holder.tv_price_text.setText("出价：");
                holder.tv_price.setText(ValidateUtil.getPrice(data.getPrice()));
            } else {
                holder.tv_price_text.setText("成交价：");
                // The final price is shown as returned with 元 appended, without the getPrice
                // formatting used for bids.
                holder.tv_price.setText(data.getUsed_car().getFinal_price() + "元");
            }
        } else if (status == 3) {
            // Status 3 shows 未成交 ("no deal") and hides the fee line, deposit and upload controls,
            // leaving only the bid amount. Any other status value leaves these views as the layout
            // or a previous binding set them.
            holder.tv_rule.setVisibility(View.GONE);
            holder.tv_deposit.setVisibility(View.GONE);
            holder.tv_price_text.setText("出价：");
            holder.tv_car_state.setText("未成交");
            holder.tv_price.setText(ValidateUtil.getPrice(data.getPrice()));
            holder.tv_car_state.setBackground(null);
            holder.tv_car_state.setTextColor(mActivity.getResources().getColor(R.color.text_price));
            holder.tv_upload.setVisibility(View.GONE);
            holder.iv_upload.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * Replaces the list when hasMore is false and appends the page when it is true, then redraws
     * all rows.
     */
    public void setNewData(DealData2 deal_data, boolean hasMore) {
        if (!hasMore) {
            carList.clear();
        }
        carList.addAll(deal_data.getData());
        notifyDataSetChanged();
    }

    /**
     * The argument is compared with each row's used-car id, not with a list index. Only the first
     * matching row is removed, and an id with no match changes nothing.
     */
    public void notifyData(int position) {
        for (int i = 0; i < carList.size(); i++) {
            if (position == carList.get(i).getUsed_car().getId()) {
                carList.remove(i);
                // Gives the removal animation at the row's index, and return stops the loop so the
                // shifted indices are not scanned further.
                notifyItemRemoved(i);
                return;
            }
        }

    }

    /**
     * Caches every view that onBindViewHolder writes, so each row looks them up once.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll_car;
        private final TextView tv_carNumber;
        private final RoundCornerImageView iv_carPic;
        private final TextView tv_car_state;
        private final TextView tv_upload;
        private final TextView tv_price;
        private final TextView tv_deposit;
        private final ImageView iv_upload;
        private final TextView tv_rule;
        private final TextView tv_price_text;
        private final EllipsizxingTextView tv_carDesc;
        private final TextView tv_carYear;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.ll_car = itemView.findViewById(R.id.ll_car);
            this.tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            this.iv_carPic = itemView.findViewById(R.id.iv_carPic);
            this.tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            this.tv_carYear = itemView.findViewById(R.id.tv_carYear);
            this.tv_car_state = itemView.findViewById(R.id.tv_car_state);
            this.tv_upload = itemView.findViewById(R.id.tv_upload);
            this.tv_price = itemView.findViewById(R.id.tv_price);
            this.tv_deposit = itemView.findViewById(R.id.tv_deposit);
            this.tv_rule = itemView.findViewById(R.id.tv_rule);
            this.iv_upload = itemView.findViewById(R.id.iv_upload);
            this.tv_price_text = itemView.findViewById(R.id.tv_price_text);
        }
    }

    //item 手机端点击事件的接口回调
    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    public void setDealEndListener(MarkerListener dealEndListener) {
        this.dealEndListener = dealEndListener;
    }

}
