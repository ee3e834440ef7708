/*
 * Shows a paged, region-filtered list of purchase requests with pull-to-refresh and load-more,
 * plus a badge for new quotations. Requests go out through HttpRequest.postForJson, and results
 * come back later as ResultEvents on EventBus, tagged with the request URL, so onEventMainThread
 * picks a branch by that tag. page, loadingMore and region are shared state: refresh, load-more
 * and a city choice set them before calling requestPhonePermission, and the reply handler reads
 * loadingMore to choose between replacing and appending. Each onStart registers with EventBus and
 * sends the dashboard request and the list request with the current page and region; onStop
 * unregisters.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarHallAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.PurchaseListData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.sort.SortCityActivity;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.SpacesItemDecoration;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarHallActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.title_view)
    private TextView titleView;
    @ViewInject(R.id.city_text)
    private TextView cityText;
    @ViewInject(R.id.search_edit)
    private EditText searchEdit;
    @ViewInject(R.id.send_purchase_layout)
    private RelativeLayout sendPurchaseLayout;
    @ViewInject(R.id.quotation_layout)
    private LinearLayout quotationLayout;
    @ViewInject(R.id.need_layout)
    private LinearLayout needLayout;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.new_quotation_badge)
    private TextView newQuotationBadge;

    private Gson gson;
    private String token;

    /**
     * 1-based page index sent with every list request; reset to 1 by refresh and by a city change,
     * and incremented by load-more.
     */
    private int page = 1;
    /**
     * Set true by load-more and false by refresh or a city change; only read when a reply arrives,
     * so it describes the most recent request sent.
     */
    private boolean loadingMore = false;
    private CarHallAdapter adapter;
    /**
     * Region sent with list requests until a city is chosen; also handed to the search screen.
     */
    private String region = "全国";
    /**
     * Set from the first page of each replace-mode reply, with later load-more pages appended to
     * it; the adapter gets its data separately through setNewData.
     */
    private List<PurchaseListData.DataBean> purchaseList;

    /**
     * True between onResume and onPause; list replies that arrive outside this window are dropped,
     * so neither the list nor the refresh indicators change.
     */
    private boolean resumed;

    /**
     * Posts token, region, page and a page size of 10 to the purchase-list URL and returns at
     * once; the reply arrives as a ResultEvent tagged with that same URL.
     */
    private void requestPhonePermission() {

        HttpRequest.postForJson(CarHallActivity.this, "https://api.autotrade.example/muc/v6/cardealers/b2b/android/get_purchase/",
                "token", token, "region", region, "page", page, "size", 10);

    }

    /**
     * Ends whichever gesture is active, checking refresh before load-more so only one finish call
     * is made, then dismisses the progress dialog held statically in ProgressUtils if it is
     * showing. Called for every list reply received while resumed, failures included, so the
     * indicators stop even when the request fails.
     */
    private void finishRefreshLayout() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        if (ProgressUtils.progressDialog != null) {
            if (ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
            }
        }
    }

    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(6);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new CarHallAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from the first page in replace mode.
                page = 1;
                loadingMore = false;
                requestPhonePermission();
            }
        });
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            // The page is advanced before the request so the request carries the next page: after
            // page 1 has loaded, load-more asks for page 2.
            page++;
            loadingMore = true;
            requestPhonePermission();
        });
    }

    private void initView() {
        titleView.setText("求购大厅");

        backButton.setOnClickListener(this);
        cityText.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        sendPurchaseLayout.setOnClickListener(this);
        quotationLayout.setOnClickListener(this);
        needLayout.setOnClickListener(this);
    }

    /**
     * Dispatches by view id; the search screen receives the current region under the "address"
     * extra, and the city picker is told where it was opened from through the "from" extra.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.city_text:
                Intent chooseCityIntent = new Intent(CarHallActivity.this, SortCityActivity.class);
                chooseCityIntent.putExtra("from", "CarHallActivity");
                startActivity(chooseCityIntent);
                break;
            case R.id.search_edit:
                Intent intent = new Intent(CarHallActivity.this, SearchPurchaseActivity.class);
                intent.putExtra("address", region);
                startActivity(intent);
                break;
            case R.id.send_purchase_layout:
                Intent sendIntent = new Intent(CarHallActivity.this, SendPurchaseActivity.class);
                startActivity(sendIntent);
                break;
            case R.id.quotation_layout:
                Intent quotationIntent = new Intent(CarHallActivity.this, CarQuotationActivity.class);
                startActivity(quotationIntent);
                break;
            case R.id.need_layout:
                Intent needIntent = new Intent(CarHallActivity.this, CarNeedActivity.class);
                startActivity(needIntent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_car_hall);
        // Fills the @ViewInject fields; it must run after setContentView and before initView and
        // initData, which dereference those views.
        x.view().inject(CarHallActivity.this);

        gson = new Gson();

        // Falls back to an empty token when none is stored, and that value is sent as-is.
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        // onCreate runs before onStart, so the adapter built here exists before the first reply
        // can arrive.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String type = event.getTag();
        String result = event.getResult();
        if (type.equals("https://api.autotrade.example/muc/v6/cardealers/b2b/android/get_purchase/")) {
            if (resumed) {
                finishRefreshLayout();
                // "postError" marks a failed request; on failure the list and the empty-view state
                // stay as they were.
                if (!result.equals("postError")) {

                    PurchaseListData purchaseListData = gson.fromJson(result, PurchaseListData.class);
                    // The adapter receives the whole response plus the mode flag and decides on
                    // its own whether to append or replace.
                    adapter.setNewData(purchaseListData, loadingMore);
                    if (!loadingMore) {
                        purchaseList = purchaseListData.getData();
                        // An empty first page swaps the refresh layout for the empty layout; any
                        // non-empty first page swaps them back.
                        if (purchaseList.size() < 1) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        List<PurchaseListData.DataBean> purchaseList2 = purchaseListData.getData();
                        // Load-more pages are appended to the list kept from the first page.
                        purchaseList.addAll(purchaseList2);
                    }
                }
            }
        } else if (type.equals("https://api.autotrade.example/muc/v6/cardealers/b2b/android/dashboard/")) {
            // Dashboard reply: the badge shows only when data.new_quotation parses to a positive
            // integer, so "3" shows it and "0" hides it; an empty data field, an empty count, or a
            // JSONException (for example a missing key) all hide it.
            if (!result.equals("postError")) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String data = jsonObject.getString("data");
                    if (!ValidateUtil.isEmpty(data)) {
                        JSONObject jsonObject2 = new JSONObject(data);
                        String new_quotation = jsonObject2.getString("new_quotation");
                        if (!ValidateUtil.isEmpty(new_quotation)) {
                            if (Integer.parseInt(new_quotation) > 0) {
                                newQuotationBadge.setVisibility(View.VISIBLE);
                            } else {
                                newQuotationBadge.setVisibility(View.GONE);
                            }
                        } else {
                            newQuotationBadge.setVisibility(View.GONE);
                        }
                    } else {
                        newQuotationBadge.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    newQuotationBadge.setVisibility(View.GONE);
                }

            }
        }
    }

    //获取城市名称
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // A "carHallChoose" event carries the chosen region as its message; paging resets and page
        // 1 is requested for the new region, and events with any other tag are ignored.
        Object msg = event.getMsg();
        if (event.getTag().equals("carHallChoose")) {
            loadingMore = false;
            page = 1;
            region = (String) msg;
            cityText.setText(region);
            requestPhonePermission();
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on list replies are ignored until the next onResume.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events posted while the
        // activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
        HttpRequest.postForJson(CarHallActivity.this, "https://api.autotrade.example/muc/v6/cardealers/b2b/android/dashboard/",
                "token", token);
        requestPhonePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
