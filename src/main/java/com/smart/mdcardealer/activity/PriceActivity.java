/*
 * Lists the bids on one used car. onCreate reads used_car_id from the launching intent, injects
 * the views, registers with EventBus and posts the auction record request with the stored login
 * token. The reply arrives as a ResultEvent tagged with the request URL and is parsed into a first
 * list, a second list and an auction minute value, which together build the adapter. The header
 * link opens TeamsActivity with type price.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.PriceAdapter;
import com.smart.mdcardealer.data.PriceListData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PriceActivity extends BaseActivity {

    @ViewInject(R.id.price_list)
    private RecyclerView priceList;

    @ViewInject(R.id.back_button)
    private TextView backButton;

    @ViewInject(R.id.title_tv)
    private TextView titleText;

    @ViewInject(R.id.all_price_link)
    private TextView allPriceLink;

    /**
     * Defaults to -1 when the intent carries no used_car_id, and that value is sent to the server
     * as is.
     */
    private int usedCarId;
    private Gson gson;




    private void initView() {
        titleText.setText("全部出价");
        backButton.setOnClickListener(view -> finish());
        allPriceLink.setOnClickListener(view -> {
            Intent intent = new Intent(PriceActivity.this, TeamsActivity.class);
            intent.putExtra("type", "price");
            startActivity(intent);
        });
        // Only the layout manager is set here; an adapter is attached once the list reply arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        priceList.setLayoutManager(layoutManager);
    }

    /**
     * The light status bar flag exists from API 23, hence the RequiresApi on this method.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //浅色状态栏，深色图标
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_price);
        // Injection has to follow setContentView so the annotated fields find their views, and
        // registration comes before the request so the reply's event is received.
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        usedCarId = getIntent().getIntExtra("used_car_id", -1);
        initView();
        HttpRequest.post(this,
                "https://api.service.example/muc/v6/cardealers/android/v2/auction_record_list/",
                "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                "used_car_id", usedCarId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();
        // Each reply with this tag builds a new PriceAdapter, which replaces whatever adapter the
        // list had.
        if (tag.equals("https://api.service.example/muc/v6/cardealers/android/v2/auction_record_list/")){
            PriceListData priceListData = gson.fromJson(result, PriceListData.class);
            List<PriceListData.DataBean.FirstLiatBean> firstLiat = priceListData.getData().getFirst_list();
            List<PriceListData.DataBean.SecondListBean> secondList = priceListData.getData().getSecond_list();
            PriceAdapter adapter = new PriceAdapter(this, firstLiat, secondList, priceListData.getData().getAuction_minute());
            priceList.setAdapter(adapter);
        }
    }
}
