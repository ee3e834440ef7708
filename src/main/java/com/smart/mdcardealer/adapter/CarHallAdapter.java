/*
 * Lists purchase requests. Each row shows the car brand and series, a price range, a note, the
 * region and the elapsed time. It also shows either an offer button or the dealer's own quote with
 * a cancel option. Tapping offer opens an input dialog that limits the amount, given in units of
 * ten thousand yuan, to two decimals and a 0.05 to 999 range, then posts it to the add-quotation
 * URL. Cancelling posts the stored quotation id to the cancel-quotation URL. postForJson sends
 * both requests through xUtils, with the login token in a header and everything else in a JSON
 * body. On success it updates the row's price and quotation id and redraws, using the adapter
 * position as the row key.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.PurchaseListData;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CarHallAdapter extends RecyclerView.Adapter<CarHallAdapter.ViewHolder> {

    private ItemClickListener onRecItemClickListener = null;
    private Activity mActivity;
    /**
     * Backing rows. A non-empty price on an item means the dealer has already quoted, and the row
     * switches to the own-quote view.
     */
    private List<PurchaseListData.DataBean> datas;
    private PurchaseListData purchaseListData;
    private String price;

    public CarHallAdapter(Activity activity){
        mActivity = activity;
        datas = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Overloads Object.notify by name only; its parameters differ, so it has nothing to do with
     * monitors. The host calls it after an outside event. "quotationSuc" removes the row,
     * "cancelQuotation" clears the row's price so the offer button comes back, and any other state
     * does nothing.
     */
    public void notify(int position, String state){
        if (state.equals("quotationSuc")){
            datas.remove(position);
            notifyDataSetChanged();
        }else if (state.equals("cancelQuotation")){
            datas.get(position).setPrice(null);
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the quote-entry dialog for one row. The commit button starts dimmed and disabled, and
     * the text watcher below enables it only while the field is not empty.
     */
    private void showDialog(int position){
        View view = LayoutInflater.from(mActivity).inflate(2131427479, null);
        ImageView iv_exit = view.findViewById(R.id.iv_exit);
        EditText et_reason = view.findViewById(R.id.et_reason);
        Button btn_commit = view.findViewById(R.id.btn_commit);
        btn_commit.setAlpha(0.5f);
        btn_commit.setEnabled(false);

        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(mActivity).create();
        alertDialog.setView(view);
        alertDialog.show();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes(); // 获取Dialog的布局参数
        // Sets the dialog to 90% of the display width, so a 1080-pixel-wide display gives a
        // 972-pixel dialog.
        params.width = (int) (d.getWidth() * 0.9);
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        iv_exit.setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });
        et_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit is checked against the decimal and range rules before the button state
                // is updated. posDot > 0 means a dot somewhere after the first character. A
                // leading dot falls to the last branch, where parsing "." throws and is caught.
                String temp = editable.toString();

                int posDot = temp.indexOf(".");

                if (posDot > 0) {
                    // With more than two decimals, only the third decimal digit is deleted, so
                    // "1.234" becomes "1.23". Changing the Editable here calls this watcher again
                    // with the shorter text.
                    if (temp.length() - posDot - 1 > 2) { // 如果.后面的位数大于2，则截取
                        editable.delete(posDot + 3, posDot + 4);
                    }else if (temp.length() - posDot - 1 == 2){
                        if (Double.parseDouble(editable.toString()) < 0.05){
                            UIUtils.showToast(mActivity, "出价范围为0.05～999万元");
                            editable.clear();
                        }
                    }else {
                        try {
                            if (Double.parseDouble(editable.toString()) > 999) {
                                UIUtils.showToast(mActivity, "出价范围为0.05～999万元");
                                temp = temp.substring(0, temp.length() - 1);
                                et_reason.setText(temp);
                                et_reason.setSelection(temp.length());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else {
                    // Text without a dot follows the same maximum rule, so "1000" becomes "100".
                    // Empty text or a lone "." fails to parse, and the exception is caught and
                    // printed.
                    try {
                        if (Double.parseDouble(editable.toString()) > 999) {
                            UIUtils.showToast(mActivity, "出价范围为0.05～999万元");
                            temp = temp.substring(0, temp.length() - 1);
                            et_reason.setText(temp);
                            et_reason.setSelection(temp.length());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Reads the Editable after any trimming above, so the button state follows the
                // final text.
                if (editable.length() > 0) {
                    btn_commit.setAlpha(1);
                    btn_commit.setEnabled(true);
                } else {
                    btn_commit.setAlpha(0.5f);
                    btn_commit.setEnabled(false);
                }
            }
        });
        btn_commit.setOnClickListener(view1 -> {
            String reason = et_reason.getText().toString().trim();
            // A lone "." is refused here, before parsing.
            if (!ValidateUtil.isEmpty(reason) && !".".equals(reason)){
                // If parseOffer returns null, this returns before the dialog is dismissed, so it
                // stays open. Otherwise the amount times 10000 must come back from get0point as a
                // string that parses as an int, so an input of 12.35 is sent as 123500 together
                // with the token and purchase id.
                BigDecimal offer = ValidateUtil.parseOffer(mActivity, reason);
                if (offer == null) {
                    return;
                }
                // 报价以万元输入，按元提交
                postForJson(mActivity, position, "https://api.dealer.example/muc/v6/cardealers/b2b/android/add_quotation/",
                        "token", SharedPrefsUtil.getValue(mActivity, "login_token",""),
                        "purchase_id", datas.get(position).getId(),
                        "price", Integer.parseInt(ValidateUtil.get0point(offer.multiply(new BigDecimal("10000")))));
                // The dialog closes as soon as the request is sent. The outcome is shown later by
                // postForJson's callback.
                alertDialog.dismiss();
            }else {
                UIUtils.showToast(mActivity, "请输入报价");
            }
        });
    }

    /**
     * Asks for confirmation. OK posts the row's my_quotation_id with the token to the
     * cancel-quotation URL, and the dialog is 80% of the display width.
     */
    private void showConfirmDialog(int position){
        View view = View.inflate(mActivity, 2131427467, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        tv_title.setText("是否取消报价");

        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setView(view);

        dialog.show();

        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取Dialog的布局参数
        params.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tv_cancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        tv_ok.setOnClickListener(view1 -> {
            postForJson(mActivity, position, "https://api.dealer.example/muc/v6/cardealers/b2b/android/cancel_quotation/",
                    "token", SharedPrefsUtil.getValue(mActivity, "login_token", ""),
                    "quotation_id", datas.get(position).getMy_quotation_id());
            dialog.dismiss();
        });
    }

    /**
     * params is a flat list of key and value pairs. For example ("token", t, "purchase_id", 7)
     * gives a token header t and the body {"purchase_id":7}. Keys must be Strings, and the token
     * value must be a String because of the casts. An odd count would index past the end of the
     * array. The app version name is always sent as a header.
     */
    public void postForJson(Activity activity, int position, String url, Object... params){
        RequestParams params_ = new RequestParams(url);
        params_.setHeader("version", GetVersionUtils.getVersionName(activity));
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        // 参数按键值对传入，token放请求头，其余放JSON请求体
        for (int i = 0; i < params.length; i+=2){
            // Only the "token" key goes to a header. Every other pair goes into the HashMap, where
            // a repeated key keeps its last value.
            if (params[i].equals("token")){
                params_.setHeader((String) params[i], (String) params[i+1]);
            }else {
                map.put((String) params[i], params[i+1]);
            }
        }

        String jsonResult = gson.toJson(map);
        LogUtils.e("jsonResult", jsonResult);
        params_.setBodyContent(jsonResult);
        params_.setConnectTimeout(8000);
        x.http().post(params_, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.getInt("errcode");
                    // errcode 0 means success. The URL passed in decides which row update runs, so
                    // it must match the compared string exactly. A nonzero errcode passes the raw
                    // response to CodeUtils.code.
                    if (errcode == 0){
                        if (url.equals("https://api.dealer.example/muc/v6/cardealers/b2b/android/add_quotation/")){
                            UIUtils.showToast(mActivity, "报价成功");
                            // The data field is read as a string and parsed again. Its id and
                            // price are stored on the row, so a later cancel can send that id, and
                            // the next bind shows the own-quote view.
                            String data = jsonObject.getString("data");
                            JSONObject jsonObject1 = new JSONObject(data);
                            int id = jsonObject1.getInt("id");
                            String price = jsonObject1.getString("price");
                            datas.get(position).setMy_quotation_id(id);
                            datas.get(position).setPrice(price);
                            notifyDataSetChanged();
                        }else if (url.equals("https://api.dealer.example/muc/v6/cardealers/b2b/android/cancel_quotation/")){
                            // Clearing the price brings back the offer button when the row binds
                            // again.
                            datas.get(position).setPrice(null);
                            notifyDataSetChanged();
                        }
                    }else {
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are logged, and the exception text goes to CodeUtils.code.
                ex.printStackTrace();
                LogUtils.e("error", ex.getMessage());
                CodeUtils.code(activity, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Clears the rows unless isLoadMore is true, then appends the page, so the first page replaces
     * the list and later pages extend it. Keeps the latest response in purchaseListData.
     */
    public void setNewData(PurchaseListData purchaseListData, boolean isLoadMore){
        this.purchaseListData = purchaseListData;
        if (!isLoadMore){
            datas.clear();
        }
        datas.addAll(purchaseListData.getData());
        notifyDataSetChanged();
    }


    public void setOnRecItemClickListener(ItemClickListener listener) {
        onRecItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PurchaseListData.DataBean data = datas.get(position);
        holder.tv_car_series.setText(data.getCar_brand() + "-" + data.getCar_series());
        // Shows the price range as min～max, with each end formatted by getPrice.
        holder.tv_price.setText(ValidateUtil.getPrice(data.getMin_price()) + "～" + ValidateUtil.getPrice(data.getMax_price()));
        holder.tv_note.setText(data.getDescribe());
        holder.tv_address.setText(data.getRegion());
        holder.tv_time.setText(ValidateUtil.getTime(data.getTimer(), data.getCreate_time()));
        // The quoted and unquoted views are both set on every bind because holders are recycled.
        // Without that, an earlier row's own-quote panel could show on an unquoted row.
        if (!ValidateUtil.isEmpty(data.getPrice())){
            holder.rl_offer.setVisibility(View.VISIBLE);
            holder.tv_offer.setVisibility(View.GONE);
            holder.tv_my_price.setText(ValidateUtil.getPrice(data.getPrice()));
        }else {
            holder.rl_offer.setVisibility(View.GONE);
            holder.tv_offer.setVisibility(View.VISIBLE);
        }

        holder.tv_call.setOnClickListener(view -> {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + data.getMobile()));
            mActivity.startActivity(intent);
        });

        // The position captured at bind time is the one the dialogs, and then postForJson, use to
        // find and update the row.
        holder.tv_offer.setOnClickListener(view -> {
            showDialog(position);
        });

        holder.tv_cancel_offer.setOnClickListener(view -> {
            showConfirmDialog(position);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427543, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tv_car_series;
        TextView tv_call;
        TextView tv_price;
        TextView tv_note;
        TextView tv_address;
        TextView tv_time;
        TextView tv_offer;
        TextView tv_my_price;
        TextView tv_cancel_offer;
        RelativeLayout rl_offer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_car_series = itemView.findViewById(R.id.tv_car_series);
            tv_call = itemView.findViewById(R.id.tv_call);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_note = itemView.findViewById(R.id.tv_note);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_offer = itemView.findViewById(R.id.tv_offer);
            tv_my_price = itemView.findViewById(R.id.tv_my_price);
            tv_cancel_offer = itemView.findViewById(R.id.tv_cancel_offer);
            rl_offer = itemView.findViewById(R.id.rl_offer);
        }
    }
}
