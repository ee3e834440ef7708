/*
 * Shows seller quotations from a CarQuotationDetailData response in a RecyclerView using the
 * item_dealer row layout, with per-row dial, hide-toggle and deal actions. setNewData filters the
 * response into datas by a mode value: 1 keeps items that are hidden, 2 keeps items whose own
 * status is not 2, and any other value adds nothing. The stored mode also decides in
 * onBindViewHolder whether the bottom action row appears. Hide toggles set SessionManager.hidden
 * and post the new flag, and the deal action confirms through a dialog before posting.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CarQuotationDetailData;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CarNeedDetailAdapter2 extends RecyclerView.Adapter<CarNeedDetailAdapter2.ViewHolder>{
    private ItemClickListener onRecItemClickListener = null;
    /**
     * Stores the latest response given to setNewData; binding reads only from datas.
     */
    private CarQuotationDetailData carQuotationDetailData;
    //数据源
    private List<CarQuotationDetailData.DataBean> datas;
    private Activity mActivity;
    /**
     * Mode stored by setNewData; 1 makes onBindViewHolder show the bottom action row, and every
     * other value, including the initial 0, hides it.
     */
    private int status;

    public CarNeedDetailAdapter2(Activity mActivity){
        this.mActivity = mActivity;
        this.datas = new ArrayList<>(0);
    }

    /**
     * Confirm dialog for a deal: Cancel only closes it, and Confirm posts the token and quotation
     * id to the purchase_deal endpoint, then closes it.
     */
    private void showConfirmDialog(int position) {

        View view = View.inflate(mActivity, R.layout.dialog_common, null);
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        TextView tvCancel = view.findViewById(R.id.dialog_cancel);
        TextView tvConfirm = view.findViewById(R.id.dialog_confirm);

        tvTitle.setText("是否选择成交");

        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setView(view);
        dialog.show();

        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Sets the width to 80% of the display, cut to an int: a 720 px display gives 576 px. The
        // attributes are changed after show(), on the visible window.
        lp.width = (int)(display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        // An alpha of 0 in the color makes the window background invisible behind the custom
        // layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        tvConfirm.setOnClickListener(v -> {
            HttpRequest.postForJson(mActivity, "https://api.dealer-service.example/muc/v6/cardealers/b2b/android/purchase_deal/",
                    "token", SharedPrefsUtil.getValue(mActivity, "login_token",""), "quotation_id", datas.get(position).getId());
            dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    public void setNewData(CarQuotationDetailData carQuotationDetailData, boolean isLoadMore, int status){
        this.carQuotationDetailData = carQuotationDetailData;
        this.status = status;
        // Without isLoadMore the old rows are dropped first; with it, the filtered new items are
        // added after the existing ones.
        if(!isLoadMore){
            datas.clear();
        }

        // Mode 1 takes only items whose isHidden() is true.
        if(status == 1){
            for(int i=0; i<carQuotationDetailData.getData().size(); i++){
                if(carQuotationDetailData.getData().get(i).isHidden()){
                    datas.add(carQuotationDetailData.getData().get(i));
                }
            }
        }else if (status == 2){
            // Mode 2 takes every item whose getStatus() is anything but 2.
            for(int i=0; i<carQuotationDetailData.getData().size(); i++){
                if(carQuotationDetailData.getData().get(i).getStatus() != 2){
                    datas.add(carQuotationDetailData.getData().get(i));
                }
            }
        }

        // Called even when no branch matched, so a replace with an unknown mode leaves the list
        // empty on screen.
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener)
    {
        this.onRecItemClickListener = onRecItemClickListener;
    }


    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_price;
        TextView tv_call;
        TextView tv_dealer;
        TextView tv_address;
        TextView tv_time;
        TextView tv_hide;
        TextView tv_deal;
        LinearLayout ll_bottom;

        public ViewHolder(@NonNull View view) {
            super(view);
            tv_price = view.findViewById(R.id.tv_price);
            tv_call = view.findViewById(R.id.tv_call);
            tv_dealer = view.findViewById(R.id.tv_dealer);
            tv_address = view.findViewById(R.id.tv_address);
            tv_time = view.findViewById(R.id.tv_time);
            tv_hide = view.findViewById(R.id.tv_hide);
            tv_deal = view.findViewById(R.id.tv_deal);
            ll_bottom = view.findViewById(R.id.ll_bottom);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached; RecyclerView adds the
        // row when it places it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dealer, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Set on every bind in both branches, since a recycled holder keeps whatever visibility it
        // had before.
        if(status == 1){
            holder.ll_bottom.setVisibility(View.VISIBLE);
        }else {
            holder.ll_bottom.setVisibility(View.GONE);
        }
        CarQuotationDetailData.DataBean dataBean = datas.get(position);

        // The price text comes from ValidateUtil.getPrice applied to the item's raw price.
        holder.tv_price.setText(ValidateUtil.getPrice(dataBean.getPrice()));
        holder.tv_time.setText(dataBean.getCreate_time());

        holder.tv_dealer.setText(dataBean.getSeller_company());


        // All three of text, color and frame are set in both branches so recycled rows always
        // match this item's hidden flag.
        if(dataBean.isHidden()){
            holder.tv_hide.setText("取消隐藏");
            holder.tv_hide.setTextColor(mActivity.getResources().getColor(R.color.colorRed2));
            holder.tv_hide.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_frame_red2));
        }else {
            holder.tv_hide.setText("隐藏");
            holder.tv_hide.setTextColor(mActivity.getResources().getColor(R.color.colorHintText));
            holder.tv_hide.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_frame_gray));
        }


        holder.tv_call.setOnClickListener(view -> {
            // The seller's mobile number is put into a "tel:" URI for the dialer to show; nothing
            // is dialed automatically.
            Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse("tel:" + dataBean.getSeller_mobile()));
            mActivity.startActivity(intent);
        });


        // The posted "hidden" value is the inverse of dataBean.isHidden(), and
        // SessionManager.hidden is set to that same value before the request.
        holder.tv_hide.setOnClickListener(view -> {
            if(dataBean.isHidden()){ //取消隐藏
                SessionManager.hidden = false;
                HttpRequest.postForJson(mActivity, "https://api.dealer-service.example/muc/v6/cardealers/b2b/android/hidden_quotation/",
                        "token", SharedPrefsUtil.getValue(mActivity, "login_token",""), "quotation_id", dataBean.getId(),
                        "hidden", false);
            }else { //隐藏
                SessionManager.hidden = true;
                HttpRequest.postForJson(mActivity, "https://api.dealer-service.example/muc/v6/cardealers/b2b/android/hidden_quotation/",
                        "token", SharedPrefsUtil.getValue(mActivity, "login_token",""), "quotation_id", dataBean.getId(),
                        "hidden", true);
            }

        });

        holder.tv_deal.setOnClickListener(view -> {
            // Passes the bind-time position, which showConfirmDialog uses to look up the quotation
            // id when Confirm is pressed.
            showConfirmDialog(position);
        });
    }

}
