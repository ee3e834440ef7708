/*
 * Lets the user enter an amount, pick one of three payment rows and start a recharge. Submitting
 * posts the amount, the saved login token and a channel type chosen by the row index, then shows a
 * progress dialog. The reply arrives as a ResultEvent on the main thread, which dismisses the
 * dialog and, on success, parses it into RechargeData. startPayment then either opens
 * TeamsActivity with the order's payment URL or sends a GnetePayRequest, using the same
 * selectedPosition the user picked before submitting.
 */
package com.smart.mdcardealer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gnete.upbc.cashier.GnetePayChannel;
import com.gnete.upbc.cashier.GnetePayPlugin;
import com.gnete.upbc.cashier.GnetePayRequest;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.PayTypeAdapter;
import com.smart.mdcardealer.data.PayTypeData;
import com.smart.mdcardealer.data.RechargeData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_amount)
    private EditText amountInput;
    @ViewInject(R.id.rv_paytypes)
    private RecyclerView payTypeList;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;
    @ViewInject(R.id.tv_back)
    private TextView backButton;

    /**
     * Index of the chosen payment row; it starts at 0, so the first row is used if the user never
     * taps, and it decides both the request parameters and how the reply is handled.
     */
    private int selectedPosition = 0;
    private String token;
    private Gson gson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_recharge);
        x.view().inject(this);
        // Registered here and unregistered in onDestroy, so the result handler below only gets
        // events while this screen exists.
        EventBus.getDefault().register(this);
        // Read once; an empty string is sent as the token if none was saved.
        token = SharedPrefsUtil.getValue(this,"login_token","");
        initView();
        initData();
    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        payTypeList.setLayoutManager(layoutManager);
        // Row order matters: positions 0, 1 and 2 are the indexes onClick and startPayment test,
        // so reordering these rows changes which channel is requested.
        List<PayTypeData> list = new ArrayList<>();
        PayTypeData p1 = new PayTypeData();
        p1.setTypeIcon("vx");
        p1.setTypeName("微信支付");
        list.add(p1);
        PayTypeData p2 = new PayTypeData();
        p2.setTypeIcon("zhi");
        p2.setTypeName("支付宝支付");
        list.add(p2);
        PayTypeData p3 = new PayTypeData();
        p3.setTypeIcon("bank");
        p3.setTypeName("银行卡支付");
        list.add(p3);
        PayTypeAdapter adapter = new PayTypeAdapter(this,list,"recharge");
        payTypeList.setAdapter(adapter);
        adapter.setOnRecItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Updates the adapter's highlight and the activity's own copy together, so the
                // visible selection and the value sent on submit stay in step.
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
                selectedPosition = position;
                ValidateUtil.hideKeyboard(RechargeActivity.this);
            }
        });
    }

    private void initView() {
        gson = new Gson();
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                String amount = amountInput.getText().toString().trim();
                // Row 2 asks for channel type 02 with quickPay; rows 0 and 1 share channel type
                // 03, and their exact channel is picked later in startPayment.
                if (selectedPosition ==2){
                    HttpRequest.post(this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/cust_rechrge/","token",token,"amount",amount,
                            "chnl_type","02","assignpay_type","quickPay");
                }else {
                    HttpRequest.post(this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/cust_rechrge/","token",token,"amount",amount,
                            "chnl_type","03");
                }
                // The dialog is later found and dismissed through the static
                // ProgressUtils.progressDialog when the matching reply arrives.
                ProgressUtils.setProgress(this,"正在加载...");
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // The dialog is dismissed whether or not the post failed, and the static reference is
        // nulled so a later check does not dismiss it again.
        if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/android/v2/cust_rechrge/")){
            AlertDialog progressDialog = ProgressUtils.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            // postError marks a failed request; nothing further happens and the user stays on this
            // screen.
            if (!result.equals("postError")){
                startPayment(result);
            }
        }else if(tag.equals("remove")){
            if (result.equals("removeSelf")){
                finish();
            }
        }
    }

    private void startPayment(String result) {
        // The order inside data supplies both the channel URL and, for row 2, the mer_no sent as
        // orderId.
        RechargeData rechargeData = gson.fromJson(result, RechargeData.class);
        String url = rechargeData.getData().getOrder().getChnl_url();
            // Row 2 hands the URL and order number to TeamsActivity with type pay and closes this
            // screen; rows 0 and 1 stay here and pass the URL to the payment plugin.
            if (selectedPosition == 2){
                Intent intent = new Intent(RechargeActivity.this,TeamsActivity.class);
                intent.putExtra("type","pay");
                intent.putExtra("payUrl",url);
                intent.putExtra("orderId",rechargeData.getData().getOrder().getMer_no());
                startActivity(intent);
                finish();
            }else {
                GnetePayRequest request = new GnetePayRequest();
                request.chnlUrl=url;

                // Row 0 maps to WXPAY and row 1 to ALIPAY.
                if (selectedPosition == 0){
                    request.payChannel=GnetePayChannel.WXPAY;//微信支付渠道
                }else if (selectedPosition == 1){
                    request.payChannel=GnetePayChannel.ALIPAY;//支付宝支付渠道
                }else {
                    request.payChannel=GnetePayChannel.CASHIER;//收银台
                }

                GnetePayPlugin.sendPayRequest(RechargeActivity.this, request);
            }
    }

}
