/*
 * Lists the dealer's cars with status "INSTOCK" in pages of 10. initData shows a skeleton
 * placeholder over the list and posts page 1; each reply comes back through EventBus, stops the
 * refresh footer and the progress dialog, and is either shown or, on failure, closes the screen.
 * Pulling up requests the next page, and showGarageList replaces the data for the first page but
 * appends later ones, steered by isLoadingMore and garageItems.
 */
package com.smart.mdcardealer.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarGarageAdapter;
import com.smart.mdcardealer.data.GarageData2;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName: CarGarageActivity
 * @Description: 已上架车辆列表界面
 */
public class CarGarageActivity extends BaseActivity {
    /**
     * 添加注解之后初始化控件
     */
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.car_garage_refresh_layout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.car_garage_rv)
    private RecyclerView garageRecyclerView;
    @ViewInject(R.id.empty_list_layout)
    private RelativeLayout emptyLayout;

    private SkeletonScreen skeletonScreen;
    private CarGarageAdapter garageAdapter;
    private GarageData2 garageData;
    private Gson gson;
    private String loginToken;
    /**
     * Page most recently requested; starts at 1 and is raised before each load-more request.
     */
    private int pageNumber = 1;
    /**
     * Items from the first page with later pages appended; null until the first reply, and the
     * load-more listener does nothing while it is null.
     */
    private List<GarageData2.DataBean> garageItems;
    /**
     * Set to true on the first load-more and never cleared, so from then on every reply is
     * appended and the skeleton is not hidden again.
     */
    private boolean isLoadingMore = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_car_garage);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 方法名称：onEventMainThread
     * 功能描述：http请求返回的消息，可以是后台返回，也可以是请求失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        // 得到传过来的url
        String tag = resultEvent.getTag();
        // 得到传过来的字符串
        String result = resultEvent.getResult();
        switch (tag) {
            case "https://api.dealer.example/muc/v6/cardealers/b2b/android/my_garage_list/": //车辆列表
                // Runs for both success and failure so the load-more footer and any progress
                // dialog stop.
                finishRefreshLayout();
                if (!isLoadingMore)
                    skeletonScreen.hide();
                // "postError" is the failure string delivered in place of a body; on failure the
                // screen is closed instead of showing an error.
                if (!result.equals("postError")) {
                    showGarageList(result);
                } else {
                    finish();
                }
                break;
        }
    }

    private void initView() {
        titleView.setText("我的车库");
        backView.setOnClickListener(v -> finish());
        refreshLayout.setEnableRefresh(false); //禁止加载刷新
        refreshLayout.setEnableLoadMore(true); //允许加载更多
        refreshLayout.setRefreshFooter(new ClassicsFooter(this)); //加载更多动画
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Before the first page arrives there is nothing to append to, so the footer is
                // stopped without a request.
                if (garageItems == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                pageNumber++;
                isLoadingMore = true;
                // Same parameters as the first request except the incremented page.
                HttpRequest.postForJson(CarGarageActivity.this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", loginToken, "status", "INSTOCK", "size", "10", "page", pageNumber + "");
            }
        });
    }

    private void finishRefreshLayout() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(); // 停止刷新动画
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(); // 停止加载更多动画
        }
        // ProgressUtils keeps the dialog in a static field; it is dismissed here whenever it is
        // showing.
        AlertDialog progressDialog = ProgressUtils.progressDialog;
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        garageRecyclerView.setLayoutManager(manager);
        garageAdapter = new CarGarageAdapter(this);
        garageRecyclerView.setAdapter(garageAdapter);
        // The skeleton is bound to the list with the real adapter and shows item_skeleton rows
        // until the first reply hides it.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(garageRecyclerView);
        builder.adapter(garageAdapter);
        builder.load(R.layout.item_skeleton);
        builder.shimmer(false);
        builder.color(R.color.shimmer_color);
        skeletonScreen = builder.show();
        HttpRequest.post(this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", loginToken, "status", "INSTOCK", "size", "10", "page", pageNumber + "");
    }

    /**
     * @Description: 使用Gson解析车库列表数据
     */
    private void showGarageList(String result) {
        garageData = gson.fromJson(result, GarageData2.class);
        // The adapter gets the whole page plus the flag telling it whether to append.
        garageAdapter.setNewData(garageData, isLoadingMore);
        if (!isLoadingMore) {
            garageItems = garageData.getData();
            // The empty placeholder is decided only by the first page; an empty later page changes
            // nothing.
            if (garageItems.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            List<GarageData2.DataBean> garageItems2 = garageData.getData();
            garageItems.addAll(garageItems2);
        }
    }
}
