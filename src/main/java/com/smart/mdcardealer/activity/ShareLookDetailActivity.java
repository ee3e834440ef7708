/*
 * Loads one customer's browsing records page by page and feeds them to ShareLookDetilAdapter,
 * which also draws the header from the intent extras. Each request goes out through
 * HttpRequest.postForJson. Its answer comes back as a ResultEvent on the EventBus, matched by the
 * request URL used as the tag. Page 1 is requested in onCreate. Each pull-up increments page and
 * sets isLoadingMore, so the adapter appends the page instead of replacing the list. The EventBus
 * registration runs from onCreate to onDestroy.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.ShareLookDetilAdapter;
import com.smart.mdcardealer.data.ShareLookDetailData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One high-intent customer's browsing records: a header with nick, avatar and 7-day count (from
 * the extras passed by ShareHighIntentionAdapter), then the records, 10 per page.
 */
@SuppressLint("NonConstantResourceId")
public class ShareLookDetailActivity extends BaseActivity {

    /**
     * This URL is also the event tag, so the same string must be passed to postForJson and
     * compared in onEventMainThread.
     */
    private static final String URL_DETAIL = "https://api.dealerhub.example/muc/v6/cardealers/android/v1/share_candidate_user_detail/";

    @ViewInject(R.id.share_look_back)
    private TextView backButton;
    @ViewInject(R.id.share_look_refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.share_look_list)
    private RecyclerView recyclerView;

    private ShareLookDetilAdapter adapter;
    private Gson gson;
    private int userId;
    /**
     * 1-based page number, sent with size 10. It is incremented before each load-more request, so
     * the first pull-up asks for page 2.
     */
    private int page = 1;
    /**
     * Passed to setNewData as the append flag. It is false for the first page, so that page
     * replaces the adapter's data.
     */
    private boolean isLoadingMore = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_share_look_detail);
        // Fills the @ViewInject fields. It must run after setContentView and before any of those
        // views is touched.
        x.view().inject(this);
        // Registered before requestList is first called, so the first answer has a subscriber.
        EventBus.getDefault().register(this);
        gson = new Gson();
        // -1 when the extra is missing, and it is still sent as user_id.
        userId = getIntent().getIntExtra("user_id", -1);
        adapter = new ShareLookDetilAdapter(this, getIntent().getStringExtra("userNick"),
                getIntent().getStringExtra("userIcon"), getIntent().getIntExtra("browsing_count", 0));

        backButton.setOnClickListener(v -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Only pull-up paging is enabled. There is no pull-down refresh, so the first page is
        // never reloaded here.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(layout -> {
            page++;
            isLoadingMore = true;
            requestList();
        });
        requestList();
    }

    private void requestList() {
        // The token comes from the "login_token" pref, or an empty string if it is absent. The
        // parameters follow as alternating key and value arguments.
        HttpRequest.postForJson(this, URL_DETAIL, "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                "user_id", userId, "size", 10, "page", page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // Every registered subscriber receives every ResultEvent, so events with other tags are
        // ignored.
        if (!URL_DETAIL.equals(event.getTag())) {
            return;
        }
        // The footer is stopped before the result is checked, so it stops spinning on failure and
        // on empty pages too.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        String result = event.getResult();
        // "postError" is the marker for a failed request. The screen closes instead of showing a
        // partial list.
        if (result.equals("postError")) {
            UIUtils.showToast(this, "加载失败");
            finish();
            return;
        }
        ShareLookDetailData data = gson.fromJson(result, ShareLookDetailData.class);
        // A page whose data is null adds nothing. For example, when page 4 comes back empty, the
        // footer just stops and pages 1 to 3 stay as they are.
        if (data.getData() != null) {
            adapter.setNewData(data, isLoadingMore);
        }
    }
}
