/*
 * Lists the series of one brand and lets the user choose one. The list comes from a POST carrying
 * the saved login token and the brand id from the launching intent. Responses arrive as
 * ResultEvents over EventBus; only those tagged with the series-list URL and not equal to
 * "postError" are parsed with Gson into the list that backs the adapter. Each edit of the search
 * box re-sends the request with a keyword. Choosing a row posts a "car_series" MsgEvent and,
 * unless the caller was SendPurchaseActivity, opens CarModelActivity for that series before
 * closing.
 */
package com.smart.mdcardealer.sort;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BaseActivity;
import com.smart.mdcardealer.adapter.CarSeriesAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CarSeriesData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarSeriesActivity extends BaseActivity implements ItemClickListener {

    @ViewInject(R.id.rv)
    private RecyclerView recyclerView;
    @ViewInject(R.id.searchEdit)
    private ClearEditText searchEdit;
    @ViewInject(R.id.back_button)
    private TextView backButton;

    private CarSeriesAdapter adapter;
    private Gson gson;
    /**
     * It is 0 when the intent has no "brandId" extra, and it is sent with the first load and with
     * every search.
     */
    private int brandId;
    /**
     * Null until a successful response arrives. Row positions from the adapter index into this
     * list.
     */
    private List<CarSeriesData.ResBean.ResultBean> series;
    /**
     * Caller name forwarded by SortActivity. It decides whether a model step follows the series
     * pick.
     */
    private String from;

    private void initView() {
        //点击返回按钮
        backButton.setOnClickListener(v -> finish());
        //使用一个线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CarSeriesAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyWords = s.toString();
                searchSeries(keyWords);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_sort2);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        from = getIntent().getStringExtra("from");
        brandId = getIntent().getIntExtra("brandId", 0);
        // The adapter must exist before any response is handled, so views are set up before the
        // request is sent.
        initView();
        HttpRequest.post(CarSeriesActivity.this, "https://api.vehicles.example/muc/v6/customer/android/v1/series_list/",
                "token", SharedPrefsUtil.getValue(CarSeriesActivity.this, "login_token", ""),
                "brandid", brandId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent result) {
        String tag = result.getTag();
        String obj = result.getResult();
        //车系类
        if (tag.equals("https://api.vehicles.example/muc/v6/customer/android/v1/series_list/")) {
            // A "postError" result keeps the current list; any other body is read as CarSeriesData
            // JSON.
            if (!obj.equals("postError")) {
                CarSeriesData carSeries = gson.fromJson(obj, CarSeriesData.class);
                series = carSeries.getRes().getResult();
                adapter.setNewData(series);
            }
        }

    }

    @Override
    public void onItemClick(int position) {
        String car_series = series.get(position).getName();
        int seriesId = series.get(position).getId();
        MsgEvent msgEvent = new MsgEvent(car_series, "car_series");
        EventBus.getDefault().post(msgEvent);
        // SendPurchaseActivity stops at series level. Every other caller goes on to model
        // selection, and CarModelActivity reads seriesId from this intent.
        if(!from.equals("SendPurchaseActivity")){
            Intent intent = new Intent(CarSeriesActivity.this, CarModelActivity.class);
            intent.putExtra("series", car_series);
            intent.putExtra("seriesId", seriesId);
            startActivity(intent);
        }
        // This screen closes in both cases, so leaving the model screen goes back past it rather
        // than to this list.
        finish();

    }

    //按关键字搜索车系
    private void searchSeries(String keyWords) {
        // Uses the same URL as the first load, so search results come back with the matching tag
        // and replace the list the same way.
        HttpRequest.post(CarSeriesActivity.this, "https://api.vehicles.example/muc/v6/customer/android/v1/series_list/",
                "token", SharedPrefsUtil.getValue(CarSeriesActivity.this, "login_token", ""),
                "brandid", brandId,
                "keyword",keyWords);
    }
}
