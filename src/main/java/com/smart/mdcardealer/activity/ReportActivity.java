/*
 * Fetches and lists the report entries for one used car. onCreate reads the car id from the
 * intent, registers for events and posts the id with the login token; the reply comes back as a
 * ResultEvent on the main thread, and on success showReportList parses it into ReportData and
 * binds its list of strings to a ReportAdapter.
 */
package com.smart.mdcardealer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.ReportAdapter;
import com.smart.mdcardealer.data.ReportData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReportActivity extends BaseActivity{

    @ViewInject(R.id.rv_report)
    private RecyclerView reportList;
    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.toolbar_title)
    private TextView titleView;

    private Gson gson;
    private int carId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_report);
        x.view().inject(this);
        // Registered before initData sends the request, so the reply can be received, and
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Defaults to -1 when the launching intent has no car_id; that value is still posted as
        // used_car_id.
        carId = getIntent().getIntExtra("car_id",-1);
        gson = new Gson();

        initView();
        initData();
    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        reportList.setLayoutManager(layoutManager);
        HttpRequest.post(this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/get_credit_report/","token",SharedPrefsUtil.getValue(this,"login_token",""),
                "used_car_id",carId);
    }

    private void initView() {
        titleView.setText("车况报告");
        backButton.setOnClickListener(v -> finish());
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
        // Only replies tagged with the credit report endpoint are handled; on postError no adapter
        // is set, so the list stays empty.
        if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/android/v2/get_credit_report/")) {
            if (!result.equals("postError")){
                showReportList(result);
            }
        }
    }

    private void showReportList(String result) {
        // Each successful reply builds a new adapter from the string list and replaces any adapter
        // set before.
        ReportData reportData = gson.fromJson(result, ReportData.class);
        List<String> list = reportData.getData();
        ReportAdapter adapter = new ReportAdapter(this,list);
        reportList.setAdapter(adapter);
    }

}
