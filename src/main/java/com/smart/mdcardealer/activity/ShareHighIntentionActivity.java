/*
 * Lists high-intention customers ten per page, with load-more paging only. initData asks for page
 * 1, and each load-more raises page and marks the screen as appending before asking again. Every
 * reply arrives as a ResultEvent. The footer and any shared progress dialog are closed first; then
 * the list is parsed and passed to the adapter, or on failure the screen closes. The first page
 * decides whether the empty view shows, and later pages are appended to dataList.
 */
package com.smart.mdcardealer.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.ShareHighIntentionAdapter;
import com.smart.mdcardealer.data.ShareHighIntentionData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 高意向客户
 */
public class ShareHighIntentionActivity extends BaseActivity {

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.layout_empty)
    private RelativeLayout layoutEmpty;

    private ShareHighIntentionAdapter adapter;
    private Gson gson;
    private ShareHighIntentionData data;
    private List<ShareHighIntentionData.DataBean> dataList;
    /**
     * The page number sent with each request. It starts at 1 and only grows.
     */
    private int page = 1;
    /**
     * Set on the first load-more and never cleared, so every later reply is treated as an append.
     */
    private boolean isLoadingMore = false;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏字体为黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131427401);
        x.view().inject(this);
        //注册
        EventBus.getDefault().register(this);
        gson = new Gson();
        initView();
        initData();
    }

    /**
     * Stops whichever of refresh or load-more is running, then closes the shared progress dialog
     * if it is showing. It is called for every list reply, success or failure.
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
        String token = SharedPrefsUtil.getValue(this, "login_token", "");
        HttpRequest.postForJson(this, "https://api.dealerhub.example/muc/v6/cardealers/android/v1/share_candidate_user/", "token", token,
                "size", 10, "page", page);
    }

    private void initView() {
        tvTitle.setText("高意向客户");
        tvBack.setOnClickListener((v) -> {
            finish();
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ShareHighIntentionAdapter(this);
        recyclerView.setAdapter(adapter);

        //禁用刷新功能
        refreshLayout.setEnableRefresh(false);
        //启用加载功能
        refreshLayout.setEnableLoadMore(true);
        //设置Footer
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        //监听加载
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            // page is raised before the request is sent. The reply goes through the same handler
            // as the first page, using the same size of 10.
            page++;
            isLoadingMore = true;
            HttpRequest.postForJson(this, "https://api.dealerhub.example/muc/v6/cardealers/android/v1/share_candidate_user/", "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                    "size", 10, "page", page);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String key = event.getTag();
        String api = event.getResult();
        switch (key) {
            case "https://api.dealerhub.example/muc/v6/cardealers/android/v1/share_candidate_user/":
                // A failed request, whether the first page or a later one, shows a toast and
                // closes the screen.
                finishRefreshLayout();
                if (!api.equals("postError")) {
                    showIntentionList(api);
                } else {
                    UIUtils.showToast(this, "加载失败");
                    finish();
                }
                break;

        }
    }

    //解析并显示客户列表
    private void showIntentionList(String result) {
        // Both paths pass the parsed reply to the adapter along with the append flag. dataList
        // keeps the first page's list and has later pages added to it. An empty first page shows
        // the empty view; a later empty page changes nothing here.
        data = gson.fromJson(result, ShareHighIntentionData.class);
        adapter.setNewData(data, isLoadingMore);
        if (!isLoadingMore) {
            dataList = data.getData();
            if (dataList.size() < 1) {
                layoutEmpty.setVisibility(View.VISIBLE);
            } else {
                layoutEmpty.setVisibility(View.GONE);
            }
        } else {
            List<ShareHighIntentionData.DataBean> newList = data.getData();
            dataList.addAll(newList);
        }
    }
}
