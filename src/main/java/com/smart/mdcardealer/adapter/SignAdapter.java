/*
 * Lists cars with their contract and its signing stage, and drives the actions each stage allows.
 * onBindViewHolder chooses the status label, the contract-type label and which of the look and
 * sign buttons to show from the row's status and contract type. It then wires clicks that either
 * pass the row position to the item listener or send a request. For a signed sales contract, the
 * sign button opens a dialog of payee details: post sends the request and showDialog builds the
 * dialog. The dialog's three text views are kept in fields, so post's success callback can fill
 * them and each copy button can put its value on the clipboard.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.ContractData;
import com.smart.mdcardealer.data.SignData;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SignAdapter extends RecyclerView.Adapter<SignAdapter.ViewHolder> {

    private List<SignData.DataBean> carList;
    private Activity mActivity;
    private SignData signData;
    private ItemClickListener onRecItemClickListener = null;
    private String tag;
    /**
     * The payee dialog most recently opened; onError dismisses it when the details cannot be
     * loaded.
     */
    private AlertDialog dialog;
    /**
     * These three views are assigned by showDialog and written by post's success callback; each
     * new dialog replaces them, so a reply always fills the most recently opened dialog.
     */
    private TextView tv_name;
    private TextView tv_bank;
    private TextView tv_account;

    public SignAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        carList = new ArrayList<>();
    }

    /**
     * Builds the payee dialog from the dialog_sign layout and stores its name, bank and account
     * views in fields for post's callback.
     */
    private void showDialog() {
        View view_two = View.inflate(mActivity, R.layout.dialog_sign, null);
        tv_name = view_two.findViewById(R.id.tv_name);
        TextView tv_copy1 = view_two.findViewById(R.id.tv_copy1);
        tv_bank = view_two.findViewById(R.id.tv_bank);
        TextView tv_copy2 = view_two.findViewById(R.id.tv_copy2);
        tv_account = view_two.findViewById(R.id.tv_account);
        TextView tv_copy3 = view_two.findViewById(R.id.tv_copy3);
        Button btn_cancle = view_two.findViewById(R.id.btn_cancel);
        dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setView(view_two);//创建自定义样式dialog
        dialog.show();
        // The dialog width is 90% of the screen width, truncated to an int: a 1080-pixel-wide
        // display gives a 972-pixel dialog.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(params);
        // A transparent window background leaves the dialog_sign layout's own background as the
        // only visible one.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btn_cancle.setOnClickListener(view -> {
            dialog.dismiss();
        });
        // Each copy button copies the text its view holds at tap time, so it copies the loaded
        // value once the reply has arrived, then shows the 复制成功 (copied) toast.
        tv_copy1.setOnClickListener(view -> {
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Name", tv_name.getText().toString());
            cm.setPrimaryClip(mClipData);
            UIUtils.showToast(mActivity, "复制成功");
        });
        tv_copy2.setOnClickListener(view -> {
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Bank", tv_bank.getText().toString());
            cm.setPrimaryClip(mClipData);
            UIUtils.showToast(mActivity, "复制成功");
        });
        tv_copy3.setOnClickListener(view -> {
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Account", tv_account.getText().toString());
            cm.setPrimaryClip(mClipData);
            UIUtils.showToast(mActivity, "复制成功");
        });
    }
    @Override
    public int getItemCount() {
        return carList.size();
    }




    /**
     * Sends a JSON POST whose body is built from alternating key/value arguments, then fills the
     * payee dialog from the reply. obj must have even length and String keys. The key "token" is
     * sent as a request header instead of a body field.
     */
    public void post(Activity ctx, String uri, Object... obj) {
        RequestParams params = new RequestParams(uri);
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();//用来装载该参数
        //根据传递过来的参数，进行map的加载
        for (int i = 0; i < obj.length; i += 2) {
            // For example ("token", t, "used_car_id", 7, "contract_type", 2) sends header token=t
            // and body {"used_car_id":7,"contract_type":2}; HashMap gives no fixed key order in
            // the JSON.
            if (obj[i].equals("token")) {
                params.setHeader((String) obj[i], (String) obj[i + 1]);
            } else {
                map.put((String) obj[i], obj[i + 1]);
            }
        }
        String jsonResult = gson.toJson(map);
        LogUtils.e("jsonResult", jsonResult);
        params.setBodyContent(gson.toJson(map));//表示传入一个JSON对象
        params.setConnectTimeout(8000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("result",result);
                // The payee name, bank and account are read from the nested trade information.
                // Each one falls back to 未知 ("unknown") when ValidateUtil reports it empty.
                ContractData contractData =gson.fromJson(result,ContractData.class);
                String credited_account_holder =contractData.getData().getSource().getIn_params().getTrade_information().getCredited_account_holder();
                if (!ValidateUtil.isEmpty(credited_account_holder)){
                    tv_name.setText(credited_account_holder);
                }else {
                    tv_name.setText("未知");
                }
                String credited_bank_name=contractData.getData().getSource().getIn_params().getTrade_information().getCredited_bank_name();
                if (!ValidateUtil.isEmpty(credited_bank_name)){
                    tv_bank.setText(credited_bank_name);
                }else {
                    tv_bank.setText("未知");
                }
                String credited_account=contractData.getData().getSource().getIn_params().getTrade_information().getCredited_account();
                if (!ValidateUtil.isEmpty(credited_account)){
                    tv_account.setText(credited_account);
                }else {
                    tv_account.setText("未知");
                }

            }

            // A failed request closes the dialog opened by showDialog and shows a 加载失败 (load
            // failed) toast.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                UIUtils.showToast(mActivity, "加载失败");
                LogUtils.e("Throwable", ex.getMessage().toString() + "");
            }

            // A cancelled request only prints the stack trace and shows the failure toast; the
            // dialog stays open.
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                UIUtils.showToast(mActivity, "加载失败");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * isLoad true appends the page to carList; false clears it first. signData.getData() must not
     * be null, because addAll reads it directly.
     */
    public void setNewData(SignData signData, boolean isLoad) {
        this.signData = signData;

        if (!isLoad) {
            carList.clear();
        }
        carList.addAll(signData.getData());

        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull SignAdapter.ViewHolder holder, int position) {
        SignData.DataBean carBean = carList.get(position);

        holder.tv_carDesc.setMaxLines(2);
        holder.tv_carDesc.setText(carBean.getCar_attrs());
        // Summary line: the first four characters of the registration time (the year), the mileage
        // passed through ValidateUtil.getValue followed by 万公里 (ten-thousand km), and the emission
        // value, separated by bars.
        holder.tv_carYear.setText((carBean.getRegister_time()).substring(0, 4) + "年 | " + ValidateUtil.getValue(carBean.getMile()) + "万公里 | " + carBean.getExhaust_emission());

        // The logo shows the default image both while it loads and if it fails, and is cropped to
        // 20-pixel rounded corners.
        Glide.with(mActivity).asBitmap().load(carBean.getCar_logo()).placeholder(R.drawable.img_default).error(R.drawable.img_default).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(holder.iv_carPic);
        holder.tv_price.setText(carBean.getPrice() + "元");
        // status selects the row layout: 1 waits for the store to sign, 2 waits for the
        // administrator, 3 is fully signed. contract_type 2 is labelled a sales contract and 3 a
        // delivery contract.
        int status = carBean.getStatus();
        switch (status) {
            case 1://待门店签约
                holder.tv_car_state.setText("待门店签约");
                holder.tv_look.setVisibility(View.GONE);
                holder.tv_sign.setVisibility(View.GONE);
                if (carBean.getContract_type() == 2) {
                    holder.tv_contract_type.setText("销售合同");
                } else if (carBean.getContract_type() == 3) {
                    holder.tv_contract_type.setText("交车合同");
                }
                break;
            case 2://待管理员签约
                // The isAdmin flag in shared preferences decides who gets the sign button. An
                // administrator sees 待您签约 with a 去签约 (go sign) button; anyone else sees only the
                // waiting label.
                if (SharedPrefsUtil.getBooleanValue(mActivity, "isAdmin", false)) {//点击跳转签约
                    holder.tv_car_state.setText("待您签约");
                    holder.tv_look.setVisibility(View.GONE);
                    holder.tv_sign.setVisibility(View.VISIBLE);
                    holder.tv_sign.setText("去签约");
                } else {
                    holder.tv_car_state.setText("待管理员签约");
                    holder.tv_look.setVisibility(View.GONE);
                    holder.tv_sign.setVisibility(View.GONE);
                }
                if (carBean.getContract_type() == 2) {
                    holder.tv_contract_type.setText("销售合同");
                } else if (carBean.getContract_type() == 3) {
                    holder.tv_contract_type.setText("交车合同");
                }
                break;
            case 3://合同签约完成
                // Takes the first ten characters of the upload time (the date part) followed by 签约
                // (signed).
                holder.tv_car_state.setText(String.format("%s签约", (carBean.getContracts_upload_time()).substring(0, 10)));
                holder.tv_look.setVisibility(View.VISIBLE);
                holder.tv_look.setText("查看合同");
                holder.tv_sign.setText("收款信息");
                // Only a sales contract offers the 收款信息 (payment info) button; a delivery contract
                // hides it.
                if (carBean.getContract_type() == 2) {
                    holder.tv_contract_type.setText("销售合同");
                    holder.tv_sign.setVisibility(View.VISIBLE);
                } else if (carBean.getContract_type() == 3) {
                    holder.tv_contract_type.setText("交车合同");
                    holder.tv_sign.setVisibility(View.GONE);
                }
                break;
        }
        //点击车辆
        holder.ll_car.setOnClickListener(view -> {
            // The listener receives the position captured at bind time; nothing happens if no
            // listener is set.
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });
        //预览合同
        holder.tv_look.setOnClickListener(view -> {
            // The preview goes through the shared HttpRequest helper, with the stored login token,
            // car id and contract type as alternating key/value arguments.
            HttpRequest.post(mActivity, "https://api.service.example/muc/v6/cardealers/android/v1/contract_preview/", "token", SharedPrefsUtil.getValue(mActivity, "login_token", ""), "used_car_id", carBean.getUsed_car_id(), "contract_type", carBean.getContract_type());
        });
        //门店签约&&收款信息
        holder.tv_sign.setOnClickListener(view -> {
            // status is the value captured when the row was bound, so the action matches the row's
            // labels: 2 requests a signing link, 3 loads the payee details.
            if (status == 2) {
                carBean.getUsed_car_id();
                HttpRequest.post(mActivity, "https://api.service.example/muc/v6/cardealers/android/v1/get_sign_url/", "token", SharedPrefsUtil.getValue(mActivity, "login_token", ""), "used_car_id", carBean.getUsed_car_id(), "contract_type", carBean.getContract_type());
            } else if (status == 3) {
                //请求网络信息
                post(mActivity, "https://api.service.example/muc/v6/cardealers/android/v1/get_contract_info/", "token", SharedPrefsUtil.getValue(mActivity, "login_token", ""), "used_car_id", carBean.getUsed_car_id(), "contract_type", carBean.getContract_type());
                // The dialog opens right after the request is queued. The success callback then
                // fills its fields, or onError closes it.
                showDialog();
            }

        });
    }


    @NonNull
    @Override
    public SignAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sign, parent, false);
        SignAdapter.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_car_state;
        private final TextView tv_carNumber;
        private final TextView tv_carYear;
        private final RoundCornerImageView iv_carPic;
        private final TextView tv_price;
        private final EllipsizxingTextView tv_carDesc;
        private final TextView tv_look;
        private final TextView tv_sign;
        private final TextView tv_contract_type;
        private final LinearLayout ll_car;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_car_state = itemView.findViewById(R.id.tv_car_sate);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_look = itemView.findViewById(R.id.tv_look);
            tv_sign = itemView.findViewById(R.id.tv_sign);
            tv_contract_type = itemView.findViewById(R.id.tv_contract_type);
        }
    }
}
