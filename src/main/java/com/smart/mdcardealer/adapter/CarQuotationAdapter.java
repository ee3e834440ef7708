/*
 * Lists the dealer's car quotations in a RecyclerView, each row showing a buyer's purchase request
 * together with the dealer's own offered price. setNewData loads or appends a page into the shared
 * datas list, and onBindViewHolder fills a row from it. Each row's buttons either open the phone
 * dialer for the buyer or open a confirmation dialog. Confirming in that dialog sends a cancel
 * request for that quotation and then removes the row from datas.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CarQuotationData;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CarQuotationAdapter extends RecyclerView.Adapter<CarQuotationAdapter.ViewHolder> {

    private Activity mActivity;
    private ItemClickListener onRecItemClickListener = null;
    /**
     * Rows currently shown; grows by whole pages in setNewData and shrinks by one when an offer is
     * cancelled in the dialog.
     */
    private List<CarQuotationData.DataBean> datas;
    private CarQuotationData carQuotationData;

    public CarQuotationAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * When isRefresh is false the list is cleared first, so the page replaces what was shown; when
     * true the page is appended, e.g. 10 rows plus a page of 10 gives 20. The last response object
     * is kept in carQuotationData either way.
     */
    public void setNewData(CarQuotationData carQuotationData, boolean isRefresh) {
        this.carQuotationData = carQuotationData;
        if (!isRefresh) {
            datas.clear();
        }
        datas.addAll(carQuotationData.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener listener) {
        this.onRecItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_car_quotation, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_car_series;
        TextView tv_call;
        TextView tv_price;
        TextView tv_note;
        TextView tv_address;
        TextView tv_time;
        TextView tv_my_price;
        TextView tv_cancel_offer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_car_series = (TextView) itemView.findViewById(R.id.tv_car_series);
            tv_call = (TextView) itemView.findViewById(R.id.tv_call);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_note = (TextView) itemView.findViewById(R.id.tv_note);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_my_price = (TextView) itemView.findViewById(R.id.tv_my_price);
            tv_cancel_offer = (TextView) itemView.findViewById(R.id.tv_cancel_offer);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CarQuotationData.DataBean dataBean = datas.get(position);

        // The row title joins brand and series with a hyphen, so brand A and series S display as
        // "A-S".
        holder.tv_car_series.setText(dataBean.getPurchase_info().getCar_brand() + "-" + dataBean.getPurchase_info().getCar_series());
        // The price range is both bounds formatted by ValidateUtil.getPrice and joined by a
        // full-width tilde.
        holder.tv_price.setText(ValidateUtil.getPrice(dataBean.getPurchase_info().getMin_price()) + "～" + ValidateUtil.getPrice(dataBean.getPurchase_info().getMax_price()));
        holder.tv_note.setText(dataBean.getPurchase_info().getDescribe());
        holder.tv_address.setText(dataBean.getPurchase_info().getRegion());
        holder.tv_time.setText(ValidateUtil.getTime(dataBean.getPurchase_info().getTimer(), dataBean.getCreate_time()));
        holder.tv_my_price.setText(ValidateUtil.getPrice(dataBean.getPrice()));
        // ACTION_DIAL only opens the dialer with the buyer's number filled in; the user still has
        // to place the call.
        holder.tv_call.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataBean.getPurchase_info().getMobile()));
            mActivity.startActivity(intent);
        });


        // The bind-time position is passed on, and the dialog later uses it both to read the
        // quotation id and to pick the row to remove.
        holder.tv_cancel_offer.setOnClickListener(v -> showConfirmDialog(position));


    }


    /**
     * Builds a custom confirm dialog over the activity; its cancel button only closes it, while
     * its confirm button cancels the quotation at position.
     */
    private void showConfirmDialog(int position) {
        View view = View.inflate(mActivity, R.layout.dialog_confirm, null);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        tv_title.setText("是否取消报价");


        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setView(view);
        alertDialog.show();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

        // The width becomes 80% of the display width, e.g. a 1080 px wide display gives an 864 px
        // dialog.
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8);    //宽度为屏幕80%

        alertDialog.getWindow().setAttributes(p);     //设置生效
        // Color value 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));


        tv_cancel.setOnClickListener(v -> alertDialog.dismiss());

        tv_confirm.setOnClickListener(v -> {

            // Sends the saved login token and the quotation id; an empty string is sent as the
            // token if none is stored. The response is not read here.
            HttpRequest.postForJson(mActivity, "https://api.dealer.example/muc/v6/cardealers/b2b/android/cancel_quotation/",
                    "token", SharedPrefsUtil.getValue(mActivity, "login_token", ""),
                    "quotation_id", datas.get(position).getId()
            );

            // The row is dropped locally right after the request is issued and the whole list is
            // redrawn, so every later row moves up one index.
            datas.remove(position);
            notifyDataSetChanged();

            alertDialog.dismiss();
        });

    }


}
