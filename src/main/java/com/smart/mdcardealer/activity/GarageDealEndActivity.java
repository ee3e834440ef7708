/*
 * Shows the sale record of one car. onCreate reads car_id from the intent and the login token,
 * then posts them to the sold-info endpoint. The reply arrives as a ResultEvent on the main thread
 * and is parsed by showDealInfo into GarageDealEndData, which fills the text views. The parsed
 * object is kept in dealData so the buyer and salesman fields can open the dialer; until a reply
 * is parsed, dealData is null and those taps do nothing.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.GarageDealEndData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.EllipsizxingTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GarageDealEndActivity extends BaseActivity {

    @ViewInject(R.id.back_btn)
    private TextView backButton;//返回按钮
    @ViewInject(R.id.title)
    private TextView titleText;//页面标题

    @ViewInject(R.id.depot_cartitle)
    private EllipsizxingTextView carTitleText;//车源标题
    @ViewInject(R.id.depot_cost)
    private TextView costPriceText;//车成本
    @ViewInject(R.id.depot_type)
    private TextView saleTypeText;//售车类型
    @ViewInject(R.id.depot_price)
    private TextView finalPriceText;//最终车价
    @ViewInject(R.id.deal_buyer_message)
    private TextView buyerText;//经销商电话信息
    @ViewInject(R.id.deal_salesman_name)
    private TextView soldUserText;//销售员姓名和电话
    @ViewInject(R.id.deal_time)
    private TextView soldTimeText;//成交时间
    @ViewInject(R.id.cost_rl)
    private RelativeLayout costPriceLayout;//车成本布局
    @ViewInject(R.id.ll_buyer)
    private RelativeLayout buyerLayout;//购买方信息布局

    private String token;
    private int carId;//车源ID

    private Gson gson;
    private GarageDealEndData dealData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.sale_successful_info);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        // Falls back to -1 when the intent carries no id, and that value is still sent in the
        // request.
        carId = getIntent().getIntExtra("car_id", -1);
        token = SharedPrefsUtil.getValue(this, "login_token", "");

        gson = new Gson();
        //初始化视图
        initView();
        //初始化数据
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // Replies are matched by their request URL. A "postError" result is ignored, leaving the
        // fields empty.
        if (tag.equals("https://api.dealerapp.example/muc/v6/cardealers/b2b/android/sold_info/")) {//车源成交信息
            if (!result.equals("postError")) {//没有超时
                showDealInfo(result);
            }
        }
    }

    private void initData() {
        //车源成交信息
        HttpRequest.post(this, "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/sold_info/", "token", token, "car_id", carId);
    }

    private void initView() {
        backButton.setOnClickListener((v) -> finish());
        titleText.setText("成交信息");

        //拨打电话
        buyerText.setOnClickListener(view -> {
            if (dealData != null) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dealData.getData().getOrder_info().getBuyer_phone())));
            }
        });
        soldUserText.setOnClickListener(view -> {
            if (dealData != null) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dealData.getData().getSold_user_mobile())));
            }
        });
    }

    //解析并显示成交信息
    private void showDealInfo(String result) {
        // Each reply replaces dealData, so the phone taps always use the latest parsed record.
        dealData = gson.fromJson(result, GarageDealEndData.class);

        // Brand, series and model are joined with single spaces.
        carTitleText.setText(String.format("%s %s %s",
                dealData.getData().getCar_info().getBrand(),
                dealData.getData().getCar_info().getSeries(),
                dealData.getData().getCar_info().getModel()));
        //车成本
        if (!ValidateUtil.isEmpty(dealData.getData().getCar_info().getCost_price())) {
            // The cost row is shown only when ValidateUtil finds a cost price. Otherwise it is set
            // to GONE so it takes no space.
            costPriceLayout.setVisibility(View.VISIBLE);
            costPriceText.setText(String.format("%s元", dealData.getData().getCar_info().getCost_price()));
        } else {
            costPriceLayout.setVisibility(View.GONE);
        }

        //售车方式
        if (dealData.getData().getCar_info().getStatus().equals("SOLD-R")) {//零售
            // The status "SOLD-R" is labelled retail and any other status wholesale. The final
            // price is shown with the yuan suffix the same way in both cases.
            saleTypeText.setText("零售");
            finalPriceText.setText(String.format("%s元", dealData.getData().getFinal_price()));
        } else {
            saleTypeText.setText("批发");
            finalPriceText.setText(String.format("%s元", dealData.getData().getFinal_price()));
        }

        //销售员姓名和电话
        soldUserText.setText(dealData.getData().getSold_user_name());
        soldTimeText.setText(dealData.getData().getSold_time());

        //购买方信息
        if (dealData.getData().getOrder_info() != null) {
            // The buyer row appears only when the reply has order info, showing company and name
            // joined by a hyphen.
            buyerLayout.setVisibility(View.VISIBLE);
            buyerText.setText(String.format("%s-%s", dealData.getData().getOrder_info().getBuyer_company_name(), dealData.getData().getOrder_info().getBuyer_name()));
        } else {
            buyerLayout.setVisibility(View.GONE);
        }
    }
}
