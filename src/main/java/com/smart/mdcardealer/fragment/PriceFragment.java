/*
 * Shows a dialog anchored to the bottom of the screen, with a ViewPager of pages built in
 * initViews. The arguments give the type and either a car id or a record id. These, together with
 * the account balance and frozen amount, are kept in static fields that other classes read through
 * the static getters. onStart shows a cached bank-card reply at once, then requests a fresh one;
 * that reply arrives as a ResultEvent, is cached and parsed, and AuctionOfferPage is told to
 * refresh its balance. MsgEvents on the EventBus move the pager or close the dialog.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.MPagerAdapter;
import com.smart.mdcardealer.dialog.AuctionOfferPage;
import com.smart.mdcardealer.dialog.BasePage;
import com.smart.mdcardealer.dialog.OfferDialog;
import com.smart.mdcardealer.dialog.PayTypePage;
import com.smart.mdcardealer.dialog.ReasonDialog;
import com.smart.mdcardealer.data.BankCarData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.WrapContentViewPager2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriceFragment extends DialogFragment {
    /**
     * These fields are static, so they are shared by every instance, and a value this dialog does
     * not set keeps what an earlier one stored.
     */
    private static String type;//传过来的类型
    private static String balance;//账户余额
    private static String frozenAmount;//冻结金额
    /**
     * Set only when type is empty or "setPrice".
     */
    private static int carId;
    /**
     * Set only when type is "changePrice".
     */
    private static int recordId;

    private Activity activity;
    private ArrayList<BasePage> pages;
    private WrapContentViewPager2 viewPager;
    private Gson gson;

    public static int getCarId() {
        return carId;
    }

    public static String getFrozenAmount() {
        return frozenAmount;
    }

    public static String getBalance() {
        return balance;
    }

    public static int getRecordId() {
        return recordId;
    }

    public static String getType() {
        return type;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, covering both subscriber methods below.
        EventBus.getDefault().register(this);
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_price, container, false);
        Bundle bundle = getArguments();
        // The arguments must be present here. An empty type or "setPrice" reads car_id,
        // "changePrice" reads record_id, and any other type reads neither, leaving the static ids
        // as they were.
        type = bundle.getString("type");
        if (!ValidateUtil.isEmpty(type) && !type.equals("setPrice")) {
            if (type.equals("changePrice")) {//获取recordId
                recordId = bundle.getInt("record_id");
            }
        } else {//获取carId
            carId = bundle.getInt("car_id");
        }
        activity = getActivity();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // The tag is the request URL posted in onStart, so only the bank-card list reply passes,
        // and a "postError" result leaves the cached value alone.
        if (tag.equals("https://api.vehicle-market.example/muc/v6/cardealers/android/v2/cust_bank_card_list/") && !result.equals("postError")) {
            // Caching the raw reply lets the next onStart show a balance before the network
            // answers.
            SharedPrefsUtil.putValue(activity, "bank_money", result);
            parseBankData(result);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(MsgEvent event) {
        String tag = event.getTag();
        if (tag.equals("dismissDialog")) {
            ValidateUtil.backgroundAlpha(activity, 1f);
            dismiss();
        } else if (tag.equals("change_pager")) {
            // The message must hold an Integer. The index depends on the pages added in initViews:
            // with type "changePrice" index 1 is OfferDialog, otherwise index 1 is
            // AuctionOfferPage.
            int position = (int) event.getMsg();
            viewPager.setCurrentItem(position, true);
            viewPager.resetHeight(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is available here because the dialog exists by onStart. The window becomes a
        // full-width panel at the bottom, as high as its content, with a transparent background
        // and no dimming.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        //获取银行卡列表信息，展示账号余额
        String bankResult = SharedPrefsUtil.getValue(activity, "bank_money", "");
        if (!ValidateUtil.isEmpty(bankResult)) {
            parseBankData(bankResult);
        }
        // Posted on every onStart; the reply is delivered later through onEventMainThread, not
        // returned here.
        HttpRequest.post(activity, "https://api.vehicle-market.example/muc/v6/cardealers/android/v2/cust_bank_card_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
    }

    private void initViews(View view) {
        viewPager = (WrapContentViewPager2) view.findViewById(R.id.price_viewPager2);
        pages = new ArrayList<>();
        // The optional ReasonDialog page comes first and shifts every other page's index by one.
        if ((type != null) && (type.equals("changePrice"))) {
            pages.add(new ReasonDialog(activity));
        }
        pages.add(new OfferDialog(activity));
        pages.add(new AuctionOfferPage(activity));
        pages.add(new PayTypePage(activity));
        // Keeps two pages on each side of the current one built, so with three pages all of them
        // stay built.
        viewPager.setOffscreenPageLimit(2);
        MPagerAdapter pagerAdapter = new MPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollble(false);
    }

    private void parseBankData(String result) {
        BankCarData bankCarData = gson.fromJson(result, BankCarData.class);
        balance = bankCarData.getBalance();
        frozenAmount = bankCarData.getFrozen_amount();
        // Runs after both static fields are set, so anything read through getBalance and
        // getFrozenAmount during this refresh sees the new values.
        AuctionOfferPage.refreshBalance();
    }
}
