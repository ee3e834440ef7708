/*
 * Shows the car models of one series and lets the user pick one. The list comes from a POST
 * carrying the saved login token and the series id from the launching intent. Responses arrive
 * over EventBus as ResultEvents, and only those tagged with the model-list URL are handled; a
 * matching result other than "postError" is parsed with Gson and replaces both the held list and
 * the adapter data. Each edit of the search box re-sends the request with a keyword, so the list
 * follows the text. Picking a row posts a "car_model" MsgEvent with the model name and closes the
 * screen.
 */
package com.smart.mdcardealer.sort;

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
import com.smart.mdcardealer.adapter.CarModelAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CarModelData;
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

public class CarModelActivity extends BaseActivity implements ItemClickListener {

    @ViewInject(R.id.rv)
    private RecyclerView recyclerView;
    @ViewInject(R.id.searchEdit)
    private ClearEditText searchEdit;
    @ViewInject(R.id.back_button)
    private TextView backButton;

    private CarModelAdapter adapter;
    /**
     * Series whose models are listed. It is 0 when the launching intent has no "seriesId" extra,
     * and it is sent with the first load and with every search.
     */
    private int seriesId;
    private Gson gson;
    /**
     * Last successfully parsed model list, null until the first good response. onItemClick indexes
     * it with adapter row positions, so it has to stay the same list handed to the adapter.
     */
    private List<CarModelData.ResBean.ResultBean> models;


    private void initView() {
        //点击返回按钮
        backButton.setOnClickListener(v -> finish());
        //使用一个线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CarModelAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on every edit, clearing the box included, so each keystroke sends its own
            // request; whichever response is handled last decides what the list shows.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyWords = s.toString();
                searchModels(keyWords);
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
        setContentView(R.layout.activity_sort);
        x.view().inject(this);
        // Paired with unregister in onDestroy, so ResultEvents reach this screen only between
        // onCreate and onDestroy.
        EventBus.getDefault().register(this);
        gson = new Gson();


        seriesId = getIntent().getIntExtra("seriesId", 0);
        // initView creates the adapter that the response handler writes into, so it runs before
        // the request is sent.
        initView();

        HttpRequest.post(CarModelActivity.this, "https://api.vehicles.example/muc/v6/customer/android/v1/models_list/",
                "token", SharedPrefsUtil.getValue(CarModelActivity.this, "login_token", ""),
                "series_id", seriesId);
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
        //车模型
        if (tag.equals("https://api.vehicles.example/muc/v6/customer/android/v1/models_list/")) {
            // A "postError" result leaves the current list untouched; any other body is parsed as
            // CarModelData JSON.
            if (!obj.equals("postError")) {
                CarModelData carModel = gson.fromJson(obj, CarModelData.class);
                models = carModel.getRes().getResult();
                adapter.setNewData(models);
            }
        }

    }

    @Override
    public void onItemClick(int position) {
        // Only the name is carried in the event. The kind "car_model" marks it as a model choice,
        // next to the "car_brand" and "car_series" events posted by the other pickers.
        String model = models.get(position).getName();
        models.get(position).getId();
        MsgEvent msgEvent = new MsgEvent(model, "car_model");
        EventBus.getDefault().post(msgEvent);
        finish();
    }

    //按关键字搜索车型
    private void searchModels(String keyWords) {
        // Uses the same URL as the first load, so the response carries the same tag and replaces
        // the list through onEventMainThread in the same way.
        HttpRequest.post(CarModelActivity.this, "https://api.vehicles.example/muc/v6/customer/android/v1/models_list/",
                "token", SharedPrefsUtil.getValue(CarModelActivity.this, "login_token", ""),
                "series_id",seriesId,
                "keyword",keyWords);
    }
}
