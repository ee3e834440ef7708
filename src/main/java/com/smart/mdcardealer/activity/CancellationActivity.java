/*
 * Shows what still ties the account to the service (balance, cars awaiting confirmation,
 * sub-accounts) and allows unregistering only when the server says so. onCreate injects the views,
 * registers with EventBus, starts the unregister button disabled and posts the login token to the
 * account-check endpoint. The reply arrives as a ResultEvent on the main thread, and
 * showAccountCheck parses it with Gson to fill the three texts and decide the button state. The
 * other rows open related screens.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CheckCancelData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CancellationActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.back_btn_top)
    private TextView backButton;

    @ViewInject(R.id.balance_text)
    private TextView balanceText;

    @ViewInject(R.id.balance_icon)
    private ImageView balanceIcon;

    @ViewInject(R.id.bidding_car_count_text)
    private TextView biddingCarCountText;

    @ViewInject(R.id.sub_account_count_text)
    private TextView subAccountCountText;

    @ViewInject(R.id.personal_manager_layout)
    private RelativeLayout personalManagerLayout;

    @ViewInject(R.id.money_layout)
    private RelativeLayout moneyLayout;

    @ViewInject(R.id.deal_layout)
    private RelativeLayout dealLayout;

    @ViewInject(R.id.unregister_btn)
    private Button unregisterButton;

    private Gson gson;

    /**
     * RequiresApi M matches SYSTEM_UI_FLAG_LIGHT_STATUS_BAR below, which exists from API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setSystemUiVisibility replaces all system UI flags with only the light-status-bar flag,
        // which asks for dark status-bar icons.
        View decorView = getWindow().getDecorView();
        int option=View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);

        setContentView(R.layout.activity_cancellation);

        // Injection must run before initView, because the @ViewInject fields stay null until then.
        // Registering before the request is posted makes sure the reply event finds this
        // subscriber.
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson();
        initView();
        //检查账户数据接口
        HttpRequest.postForJson(
                this,
                "https://api.autotrade.example/muc/v6/b2b/check_account_data/",
                "token",
                SharedPrefsUtil.getValue(this,"login_token","")
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replies are picked out by comparing the event tag with the request URL. A "postError" result
     * is ignored, so on failure the texts keep their layout defaults and the unregister button
     * stays disabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.autotrade.example/muc/v6/b2b/check_account_data/")) {
            if (!result.equals("postError")) {
                showAccountCheck(result);
            }
        }
    }

    // 检查账户数据接口返回
    private void showAccountCheck(String result) {
        // The reply nests two data levels: balance and counts sit in data.data, while the
        // unregister flag sits one level higher in data.
        CheckCancelData data = gson.fromJson(result, CheckCancelData.class);
        String balance = data.getData().getData().getBalance();
        int biddingCarCount = data.getData().getData().getBidding_car_count();
        int subAccountCount = data.getData().getData().getSub_account_count();
        boolean isCanUnregister = data.getData().isIs_can_unregister();
        balanceText.setText("账户余额: ¥" + balance);
        biddingCarCountText.setText("待确认车辆: " + biddingCarCount);
        subAccountCountText.setText("企业子账号: " + subAccountCount);
        // balance arrives as a string. For example, "12.50" shows the icon and "0.00" hides it,
        // and a non-numeric value makes parseDouble throw.
        if (Double.parseDouble(balance) > 0) {
            balanceIcon.setVisibility(View.VISIBLE);
        } else {
            balanceIcon.setVisibility(View.GONE);
        }
        // Matches initView's disabled look (alpha 0.7), so only a true flag lets the click through
        // to the next unregister screen.
        if(isCanUnregister){
            unregisterButton.setAlpha(1);
            unregisterButton.setEnabled(true);
        }else {
            unregisterButton.setAlpha(0.7f);
            unregisterButton.setEnabled(false);
        }
    }

    /**
     * The unregister button starts disabled and half-faded until showAccountCheck decides
     * otherwise.
     */
    public void initView(){
        backButton.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        dealLayout.setOnClickListener(this);
        personalManagerLayout.setOnClickListener(this);
        unregisterButton.setOnClickListener(this);
        unregisterButton.setAlpha(0.7f);
        unregisterButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn_top:
                finish();
                break;
            case R.id.money_layout:
                Intent intent = new Intent(this,MoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.deal_layout:
                Intent intent3 = new Intent(this, DealActivity.class);
                // Passes 1 to DealActivity as the "position" int extra.
                intent3.putExtra("position", 1);
                startActivity(intent3);
                break;
            case R.id.personal_manager_layout:
                Intent intent2 = new Intent(this,PersonalManagerActivity.class);
                startActivity(intent2);
                break;
            case R.id.unregister_btn:
                Intent intent4 = new Intent(this, Cancellation2Activity.class);
                startActivity(intent4);
                break;
        }
    }
}
