/*
 * Lists buyers' car requests with brand and series, budget range, note, region, posting time, a
 * red dot for unseen quotes and the quote count. Pages arrive through setNewData, which replaces
 * the list or appends to it. Taps on a row or on its quote count both go to the same item listener
 * by position. The call button opens the phone dialer with the request's mobile number.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.smart.mdcardealer.data.CarNeedListData;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆需求列表Adapter
 */

public class CarNeedAdapter extends RecyclerView.Adapter<CarNeedAdapter.ViewHolder> {

    private List<CarNeedListData.DataBean> datas;
    private CarNeedListData carNeedListData;
    private Activity mActivity;


    public CarNeedAdapter(Activity mActivity) {
        this.mActivity = mActivity;

        datas = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        //车系车型
        TextView tv_car_series;
        TextView tv_price;//预算
        TextView tv_note; //备注
        TextView tv_address;//所在地区
        TextView tv_time; //发布时间
        LinearLayout ll_car_need;//条目
        TextView tv_call;//呼叫
        TextView tv_offer;//x个报价
        ImageView iv_state;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //车系车型
            tv_car_series = itemView.findViewById(R.id.tv_car_series);
            //呼叫
            tv_call = itemView.findViewById(R.id.tv_call);
            //预算
            tv_price = itemView.findViewById(R.id.tv_price);
            //备注
            tv_note = itemView.findViewById(R.id.tv_note);
            //所在地区
            tv_address = itemView.findViewById(R.id.tv_address);
            //发布时间
            tv_time = itemView.findViewById(R.id.tv_time);
            //条目
            ll_car_need = itemView.findViewById(R.id.ll_car_need);
            //x个报价
            tv_offer = itemView.findViewById(R.id.tv_offer);
            iv_state = itemView.findViewById(R.id.iv_state);
        }
    }


    //***************************************数据处理*******************************************

    public void setNewData(CarNeedListData data, boolean isLoadMore) {
        this.carNeedListData = data;
        // A fresh load clears the list; a load-more appends the page after the existing rows.
        if (!isLoadMore) {
            this.datas.clear();
        }
        this.datas.addAll(data.getData());
        notifyDataSetChanged();
    }


    //***************************************条目点击*******************************************
    private ItemClickListener onRecItemClickListener = null;

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CarNeedListData.DataBean data = datas.get(position);

        holder.tv_car_series.setText(data.getCar_brand() + "-" + data.getCar_series());//车系
        // The budget is shown as min～max, each end formatted by ValidateUtil.getPrice.
        holder.tv_price.setText(ValidateUtil.getPrice(data.getMin_price()) + "～" + ValidateUtil.getPrice(data.getMax_price()));
        holder.tv_note.setText(data.getDescribe());
        holder.tv_address.setText(data.getRegion());
        holder.tv_time.setText(ValidateUtil.getTime(data.getTimer(), data.getCreate_time()));
        //true 则新消息不显示红点 false 显示红点
        if (!data.isLast_quotation_view()) {
            // The red dot shows while the latest quotation has not been viewed.
            holder.iv_state.setVisibility(View.VISIBLE);
        } else {
            holder.iv_state.setVisibility(View.GONE);
        }

        // An empty quotation count shows the no-quote text instead of a number.
        if (!ValidateUtil.isEmpty(data.getQuotation_num())) {
            holder.tv_offer.setText(data.getQuotation_num() + "个报价");
        } else {
            holder.tv_offer.setText("暂无报价");
        }


        // The listener must be set before a tap; this row and the offer text report the same
        // bind-time position.
        holder.ll_car_need.setOnClickListener(view -> {
            onRecItemClickListener.onItemClick(position);
        });

        holder.tv_call.setOnClickListener(view -> {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.getMobile()));
            mActivity.startActivity(intent);

        });

        holder.tv_offer.setOnClickListener(view -> {
            onRecItemClickListener.onItemClick(position);
        });

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_needs, parent, false);
        return new ViewHolder(view);
    }


}
