/*
 * Builds the payment-method page of the same paged dialog: a list of balance, WeChat, Alipay and
 * bank card, plus a back arrow and an add-bank-card row. BasePage runs initView before initData,
 * so payTypeList exists by the time initData fills it. Picking an item marks it selected, pushes
 * the matching tag into AuctionOfferPage's static views and posts change_pager with 1. An
 * AuctionOfferPage must already have built its views for that call to work.
 */
package com.smart.mdcardealer.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.AddBankCardActivity;
import com.smart.mdcardealer.adapter.PayTypeAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.PayTypeData;
import com.smart.mdcardealer.event.MsgEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PayTypePage extends BasePage implements View.OnClickListener {

    private List<PayTypeData> payTypes;

    private ImageView backButton;

    private RecyclerView payTypeList;

    private RelativeLayout addBankLayout;

    public PayTypePage(Activity activity) {
        super(activity);
    }

    @Override
    public void initData() {
        super.initData();
        //初始化支付方式列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        payTypeList.setLayoutManager(layoutManager);

        // List order must match onItemClick below: positions 0 to 3 must stay balance, WeChat,
        // Alipay, bank card, or the wrong tag reaches showPayType.
        payTypes = new ArrayList<>();
        PayTypeData payTypeData1 = new PayTypeData();
        payTypeData1.setTypeIcon("yue");
        payTypeData1.setTypeName("账户余额");
        payTypes.add(payTypeData1);
        PayTypeData payTypeData2 = new PayTypeData();
        payTypeData2.setTypeIcon("vx");
        payTypeData2.setTypeName("微信支付");
        payTypes.add(payTypeData2);
        PayTypeData payTypeData3 = new PayTypeData();
        payTypeData3.setTypeIcon("zhi");
        payTypeData3.setTypeName("支付宝支付");
        payTypes.add(payTypeData3);
        PayTypeData payTypeData4 = new PayTypeData();
        payTypeData4.setTypeIcon("bank");
        payTypeData4.setTypeName("银行卡支付");
        payTypes.add(payTypeData4);
        final PayTypeAdapter adapter = new PayTypeAdapter(activity,payTypes,"choose");
        payTypeList.setAdapter(adapter);
        adapter.setOnRecItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                adapter.setSelectPosition(pos);
                // notifyDataSetChanged rebinds every row, including the one that was selected
                // before.
                adapter.notifyDataSetChanged();
                if(pos == 0){
                    AuctionOfferPage.showPayType("yuePay");
                }else if(pos == 1){
                    AuctionOfferPage.showPayType("wxPay");
                }else if(pos == 2){
                    AuctionOfferPage.showPayType("zhiPay");
                }else if(pos == 3){
                    AuctionOfferPage.showPayType("bankPay");
                }
                // Posts the same event as the back arrow, so choosing a method also leaves this
                // page.
                EventBus.getDefault().post(new MsgEvent(1,"change_pager"));
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        rootView = View.inflate(activity, R.layout.dialog_paytype, null);

        // Same aop_back id as on the offer page, but it is looked up in this page's own layout, so
        // the two back arrows are separate views.
        backButton = (ImageView) rootView.findViewById(R.id.aop_back);
        payTypeList = (RecyclerView) rootView.findViewById(R.id.paytype_list);
        addBankLayout = (RelativeLayout) rootView.findViewById(R.id.add_bank_card);

        backButton.setOnClickListener(this);
        addBankLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aop_back:
                // Uses 1 here, while AuctionOfferPage's back arrow posts 0.
                EventBus.getDefault().post(new MsgEvent(1,"change_pager"));
                break;
            case R.id.add_bank_card:
                Intent intent = new Intent(activity, AddBankCardActivity.class);
                // Opens the add-card screen without changing the dialog's page or reloading the
                // list.
                activity.startActivity(intent);
                break;
        }
    }
}
