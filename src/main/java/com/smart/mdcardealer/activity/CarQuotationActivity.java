/*
 * Shows the dealer's quotations in pages of ten, loaded once on open and extended by pulling up to
 * load more. Requests go through HttpRequest, and replies arrive as ResultEvent posts on the main
 * thread, keyed by request URL. The refresh listeners set page and isLoadMore before each request.
 * The reply handler reads them to decide whether the new rows are appended or replace the list,
 * and only a replacing reply updates the empty view.
 */
package com.smart.mdcardealer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarQuotationAdapter;
import com.smart.mdcardealer.data.CarQuotationData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.SpacesItemDecoration;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

public class CarQuotationActivity extends BaseActivity implements ItemClickListener {

    @ViewInject(2131231791)
    private TextView backButton;

    @ViewInject(2131232040)
    private TextView titleView;

    @ViewInject(R.id.ord_EmptyLayout)
    private RelativeLayout emptyLayout;

    @ViewInject(R.id.ord_EmptyText)
    private TextView emptyText;

    @ViewInject(R.id.quoRefreshLayout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.quoRecyclerView)
    private RecyclerView recyclerView;

    private String token;

    private Gson gson;

    /**
     * Page number counted from 1; incremented before each load-more request and reset to 1 by the
     * refresh listener.
     */
    private int page = 1;

    /**
     * Read when the reply arrives. When true, rows are appended. When false, they replace the list
     * and the empty view is updated.
     */
    private boolean isLoadMore = false;

    /**
     * Holds every row received so far, kept in step with what the adapter is given.
     */
    private List<CarQuotationData.DataBean> quotationList;

    private CarQuotationAdapter adapter;

    /**
     * Despite its name, posts the token, the current page and a page size of 10; the reply comes
     * back tagged with this URL.
     */
    private void requestPhonePermission() {
        HttpRequest.postForJson(this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/my_quotation/", "token", token, "page", page, "size", 10);
    }

    /**
     * Ends whichever animation is running, refresh or load-more, and dismisses the shared progress
     * dialog if it is showing. It is called on every quotation reply, errors included, so the
     * spinner never stays stuck.
     */
    private void finishRefreshLayout() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }
    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(6);
        recyclerView.addItemDecoration(decoration);
        adapter = new CarQuotationAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // Pull-down refresh is turned off, so data arrives only from the initial request and
        // load-more. The refresh listener set below does not run while refresh is disabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            page = 1;
            isLoadMore = false;
            requestPhonePermission();
        });
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            page++;
            isLoadMore = true;
            requestPhonePermission();
        });
        requestPhonePermission();
    }

    private void initView() {
        titleView.setText("我的报价");
        backButton.setOnClickListener((v -> {
            finish();
        }));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_car_quotation);
        org.xutils.x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        initData();
    }

    @Override
    public void onItemClick(int position) {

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
        // The layout is finished before the error check so a failed page still stops the spinner;
        // on error the current list is left as it was.
        if (tag.equals("https://api.dealer.example/muc/v6/cardealers/b2b/android/my_quotation/")) {
            finishRefreshLayout();
            if (!result.equals("postError")) {
                showQuotationList(result);
            }
        } else if (tag.equals("https://api.dealer.example/muc/v6/cardealers/b2b/android/cancel_quotation/")) {
            // Shows only a success toast; the list is not reloaded here.
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "取消报价成功");
            }
        }
    }

    /**
     * Parses the page and passes isLoadMore to the adapter to append or replace. On load-more the
     * rows are added to quotationList, which takes the first page as-is when it is still null. An
     * empty extra page changes nothing visible. On a first page, zero rows hide the list and show
     * the empty text; any rows do the reverse.
     */
    private void showQuotationList(String result) {
        CarQuotationData carQuotationData = gson.fromJson(result, CarQuotationData.class);
        adapter.setNewData(carQuotationData, isLoadMore);
        if (isLoadMore) {
            List<CarQuotationData.DataBean> moreList = carQuotationData.getData();
            if (quotationList == null) {
                quotationList = moreList;
            } else {
                quotationList.addAll(moreList);
            }
        } else {
            quotationList = carQuotationData.getData();
            if (quotationList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                emptyText.setText("暂无报价");
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
