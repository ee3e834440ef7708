/*
 * Shows the records returned by the delivery_car request with status 1, ten per page, with a
 * skeleton placeholder while the first page loads. onCreate registers for events and reads the
 * token. initView sets the title and load-more paging, and initData builds the adapter, shows the
 * skeleton and asks for the first page. Tagged ResultEvents are parsed into deliveryList, which is
 * appended to while isMore is set. A "updateSuc" MsgEvent passes a status update to the adapter,
 * and tapping a row opens a detail screen chosen by the row's sales_mode.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.DeliveryAdapter;
import com.smart.mdcardealer.data.DeliveryData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeliveryActivity extends BaseActivity implements ItemClickListener {
    @ViewInject(2131231589)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.empty)
    private RelativeLayout emptyView;
    @ViewInject(R.id.back_text)
    private TextView backButton;
    @ViewInject(R.id.common_title_text)
    private TextView titleView;

    private int page = 1;
    private boolean isMore = false;
    private Gson gson;
    private String token;
    private List<DeliveryData.DataBean> deliveryList;
    private DeliveryAdapter adapter;
    /**
     * Covers the list until the first reply arrives; load-more replies leave it alone.
     */
    private SkeletonScreen skeletonScreen;
    private DeliveryData deliveryData;

    //结束刷新或加载更多
    private void finishRefreshLayout() {
        // Also dismisses the shared static progress dialog if it is showing, so any reply, success
        // or failure, clears it.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else {
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }
        }
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }
    }

    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DeliveryActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DeliveryAdapter(DeliveryActivity.this, 1);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        // Skeleton shows placeholder rows in the RecyclerView; it is given the adapter so hide()
        // can put the real rows back.
        skeletonScreen = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(2131427603)
                .shimmer(false)
                .color(2131034325)
                .show();
        //请求数据
        HttpRequest.postForJson(DeliveryActivity.this, "https://api.carmarket.example/muc/v6/cardealers/android/v1/delivery_car/",
                "token", token, "status", 1, "size", 10, "page", page);
    }

    private void initView() {
        titleView.setText("交车列表");
        backButton.setOnClickListener((View view) -> {
            finish();
        });
        // Only paging upward is offered; pull-down refresh stays off, so page never goes back to 1
        // on this screen.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(layout -> {
            // The page is moved forward before the request, and isMore makes the reply append to
            // the list.
            page++;
            isMore = true;
            HttpRequest.postForJson(DeliveryActivity.this, "https://api.carmarket.example/muc/v6/cardealers/android/v1/delivery_car/",
                    "token", token, "status", 1, "size", 10, "page", page);
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131427392);
        // Registered before initData sends the first request, so its reply cannot be missed.
        EventBus.getDefault().register(this);
        x.view().inject(this);
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        gson = new Gson();
        initView();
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
        if (tag.equals("https://api.carmarket.example/muc/v6/cardealers/android/v1/delivery_car/")) {
            finishRefreshLayout();//关闭刷新
            // The skeleton is hidden only for a first-page reply.
            if (!isMore) {
                skeletonScreen.hide();
            }
            if (!result.equals("postError")) {
                parseDeliveryData(result);
            } else {
                // A failed request closes the screen after the indicators have been stopped.
                finish();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // sales_mode 1 opens the personal detail screen and 2 the certification one; any other
        // value does nothing. The position indexes deliveryList, which follows the adapter's row
        // order.
        if (deliveryList.get(position).getSales_mode() == 1) {
            Intent intent = new Intent(this, CarDetailPersonalActivity.class);
            intent.putExtra("car_id", deliveryList.get(position).getId());
            startActivity(intent);
        } else if (deliveryList.get(position).getSales_mode() == 2) {
            Intent intent = new Intent(this, CarDetailCertificationActivity.class);
            intent.putExtra("car_id", deliveryList.get(position).getId());
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String tag = event.getTag();
        Object msg = event.getMsg();
        if (tag.equals("updateSuc")) {
            // msg is cast to int, so the event must carry an Integer; any other type throws here.
            adapter.notifyStatus((int) msg);
        }
    }

    //数据解析
    private void parseDeliveryData(String result) {
        deliveryData = gson.fromJson(result, DeliveryData.class);
        // The adapter is updated first; deliveryList is then replaced for a first page, which also
        // switches the empty view, or appended for load-more.
        adapter.setNewData(deliveryData, isMore);
        if (!isMore) {
            deliveryList = deliveryData.getData();
            if (deliveryList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            List<DeliveryData.DataBean> temp = deliveryData.getData();
            deliveryList.addAll(temp);
        }
    }
}
