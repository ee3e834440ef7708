/*
 * Lists used-car deal records page by page, filtered by region and brand, with a skeleton
 * placeholder until the first page arrives. onCreate injects the views, registers with EventBus,
 * sets up the list and the load-more footer, reads the cached region list and requests page 1
 * through loadRecords. Responses arrive as ResultEvents on the main thread and go to showRecords,
 * which replaces or appends depending on the loadingMore flag. Choosing a region in the picker or
 * a brand in the sort screen resets page to 1 and loadingMore to false before reloading. Pulling
 * up the footer increments page and sets loadingMore.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.RecordAdapter;
import com.smart.mdcardealer.data.AddressData;
import com.smart.mdcardealer.data.SellDetailData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.sort.SortActivity;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.widget.AddressPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecordActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.lt_region)
    private LinearLayout regionLayout;
    @ViewInject(R.id.tv_region)
    private TextView regionText;
    @ViewInject(R.id.lt_brand)
    private LinearLayout brandLayout;
    @ViewInject(R.id.tv_brand)
    private TextView brandText;

    @ViewInject(R.id.rf_bid_record_lay)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.rlv_bid_record)
    private RecyclerView recyclerView;
    @ViewInject(R.id.rl_sell_empty)
    private RelativeLayout emptyView;


    private Gson gson;

    private SkeletonScreen skeletonScreen;
    private RecordAdapter adapter;
    /**
     * Replaced by a first page and extended by each later page, so it follows the pages given to
     * the adapter.
     */
    private List<SellDetailData.DataBean> records;
    /**
     * Null until a cached address list is parsed; region clicks are ignored while it is null.
     */
    private List<AddressData.RegionsBean> regions;
    private AddressPicker addressPicker;
    private String loginToken;
    /**
     * Both start null; region is sent with every request, and brand is only the label shown for
     * the chosen brand.
     */
    private String region,brand;

    /**
     * City names in the same order as regions, handed to the address picker.
     */
    private ArrayList<String> cityNames;
    /**
     * -1 means no brand has been chosen, and loadRecords then sends an empty brand value instead
     * of an id.
     */
    private int brandId = -1;
    /**
     * 1-based page number sent with each request for ten records.
     */
    private int page = 1;
    /**
     * True when the latest request was a load-more; showRecords uses it to decide between
     * appending and replacing, and onEventMainThread uses it to decide whether to hide the
     * skeleton.
     */
    private boolean loadingMore = false;

    /**
     * Rebuilds cityNames from the cached JSON, so three regions give three city names in the same
     * order and picker positions line up with regions.
     */
    private void parseRegions(String result){

        AddressData addressData = gson.fromJson(result,AddressData.class);
        regions = addressData.getRegions();
        cityNames.clear();
        for (int i = 0;i < regions.size();i++){
            cityNames.add(regions.get(i).getCity_name());
        }

    }

    private void showRecords(String result) {
        SellDetailData sellData = gson.fromJson(result,SellDetailData.class);

        // The adapter receives the same flag. The empty view is updated only for a first page, so
        // an empty later page leaves it as it was.
        adapter.setNewData(sellData.getData(),loadingMore);
        if (!loadingMore) {
            records = sellData.getData();
            if (records.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }else{
            // This local list hides the field of the same name; this.records is the list being
            // extended.
            List<SellDetailData.DataBean> records = sellData.getData();
            this.records.addAll(records);
        }
    }

    /**
     * Always asks for ten records of the current page; the two branches differ only in the brand
     * value, which is empty when brandId is -1 and the id otherwise.
     */
    private void loadRecords(){
        if (brandId == -1) {
            HttpRequest.post(this, "https://api.cardealer.example/muc/customer_android/v1/deal_page_used_car_list/", "token", loginToken,
                    "size", 10, "page", page,"brand","", "region", region);

        }else{
            HttpRequest.post(this, "https://api.cardealer.example/muc/customer_android/v1/deal_page_used_car_list/", "token", loginToken,
                    "size", 10, "page", page,"brand",brandId, "region", region);
        }
    }

    /**
     * 地址选择器
     */
    private void showRegionPicker(){
        // Choosing a city starts a new query from page 1 with that region, keeping the current
        // brand.
        addressPicker = new AddressPicker(this, value -> {
            regionText.setText(value);
            region = value;
            loadingMore = false;
            page = 1;
            loadRecords();
        },cityNames);
        addressPicker.setIsLoop(false);
        // Opens on the region chosen before, or on the first city if none has been chosen yet.
        addressPicker.show(ValidateUtil.isEmpty(region) ? cityNames.get(0) : region);
    }


    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecordAdapter(this);
        recyclerView.setAdapter(adapter);

        // The skeleton wraps the real adapter and shows item_skeleton_record placeholder rows
        // until hide() is called on the first-page response.
        RecyclerViewSkeletonScreen.Builder skeletonScreenBuilder = Skeleton.bind(recyclerView);
        skeletonScreenBuilder.adapter(adapter);
        skeletonScreenBuilder.load(R.layout.item_skeleton_record)
                .shimmer(false)
                .color(R.color.colorSkeleton);
        skeletonScreen = skeletonScreenBuilder.show();
    }


    /**
     * cityNames is created even when nothing is cached, so parseRegions and the picker always have
     * a list; regions stays null in that case.
     */
    private void loadAddressList(){
        cityNames = new ArrayList<>();
        String address = SharedPrefsUtil.getValue(this,"address_list","");
        if (!ValidateUtil.isEmpty(address)){
            parseRegions(address);
        }
    }


    private void initView(){
        backButton.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);

        // Pull-to-refresh is off; only the footer's load-more fetches further pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // page moves forward before the request is sent, for example from 1 to 2 on the first
            // pull.
            page ++;
            loadingMore = true;
            loadRecords();
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used when the brand row opens SortActivity; only a RESULT_OK
        // reply changes the filter and restarts from page 1.
        if (requestCode == 1002 && resultCode == RESULT_OK){
            loadingMore = false;
            page = 1;
            // requireNonNull throws if the reply has no extras; the brand label and brandId are
            // read from the same extras.
            brand = Objects.requireNonNull(data.getExtras()).getString("brand");
            brandId = data.getExtras().getInt("brandId");
            LogUtils.e("brandId", brandId + "");
            brandText.setText(brand);
            loadRecords();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.tv_back:
                finish();
                break;

            case R.id.lt_region:
                if (regions != null) {
                    showRegionPicker();
                }
                break;

            case R.id.lt_brand:

                // The from extra tells SortActivity which screen opened it; the chosen brand comes
                // back in onActivityResult.
                Intent intent = new Intent(RecordActivity.this, SortActivity.class);
                intent.putExtra("from","recordActivity");
                startActivityForResult(intent,1002);
                break;

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_record);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson();
        loginToken = SharedPrefsUtil.getValue(this,"login_token","");



        // initView and initRecyclerView run before loadRecords, so the footer, adapter and
        // skeleton exist when the response arrives.
        initView();
        initRecyclerView();
        loadAddressList();
        loadRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event){

        String result = event.getResult();
        // Only list responses are handled. finishRefreshing stops any footer animation first, and
        // the skeleton is hidden only after a first-page response. A failed request closes the
        // screen, even during a load-more.
        if (event.getTag().equals("https://api.cardealer.example/muc/customer_android/v1/deal_page_used_car_list/")){
            finishRefreshing();
            if (!loadingMore) {
                skeletonScreen.hide();
            }
            if (!result.equals("postError")) {
                showRecords(result);
            }else{
                finish();
            }
        }

    }

    /**
     * Stops whichever animation is running, refresh first, otherwise load-more; when neither is
     * running it does nothing.
     */
    public void finishRefreshing(){

        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }else if (refreshLayout.isLoading()){
            refreshLayout.finishLoadMore();
        }

    }

}
