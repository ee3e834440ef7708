/*
 * Shows a user's paged account records, filtered by a list type taken from the host activity's
 * intent, and opens a bill screen for a tapped record. The first page is drawn at once from a
 * cached copy behind a skeleton placeholder while a fresh request is sent; the reply arrives as an
 * EventBus ResultEvent tagged with the request URL. loadingMore decides whether a reply replaces
 * the list, which is then cached, or is appended to it, and records is kept in step with the
 * adapter so positions match. Any failed request closes the host activity.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MoneyBillActivity;
import com.smart.mdcardealer.adapter.MoneyDetailAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.MoneyDetailData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoneyBanlanceFragment extends BaseFragment implements ItemClickListener{

    private Activity activity;
    private SkeletonScreen skeletonScreen;

    private Gson gson;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MoneyDetailAdapter adapter;
    private RelativeLayout emptyLayout;
    private String token;
    // 列表类型
    private String listType;
    /**
     * Rows matching the adapter, read by onItemClick; set by the first showDetails call, which
     * load-more relies on before it appends.
     */
    private List<MoneyDetailData.DataBean> records;

    private View rootView;

    /**
     * 1-based page sent with size 10; only load-more increments it, since refresh is disabled.
     */
    private int page = 1;
    private boolean loadingMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // Both callers (MoneyActivity, MessageDetailActivity) hand the list type over as this extra.
        listType = activity.getIntent().getStringExtra("list_type");
        gson = new Gson();

        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_with_recycler_view, container, false);

        // Read once per view creation; a token that changes later is not picked up until the view
        // is created again.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");

        initViews();
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, MoneyBillActivity.class);
        intent.putExtra("id", records.get(position).getId());

        startActivity(intent);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MoneyDetailAdapter(activity);
        recyclerView.setAdapter(adapter);

        adapter.setOnRecItemClickListener(this);

        // 设置骨架屏
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.recycler_money_detail_item_sf);
        builder.shimmer(false);
        builder.color(R.color.grey_300);
        skeletonScreen = builder.show();

        // A copy cached by showDetails is shown before the network reply, which then replaces it.
        String data = SharedPrefsUtil.getValue(activity, "money_detail", "");
        if (!ValidateUtil.isEmpty(data)) {
            showDetails(data);
        }

        HttpRequest.postForJson(activity, "https://api.dealer.example/muc/v6/cardealers/android/v2/cust_account_records/",
                "token", token, "size", 10, "page", page, "list_type", listType);
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.money_recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        // Pull-to-refresh is turned off, so the list only grows through load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));     //设置 Footer 为 经典样式

        refreshLayout.setOnLoadMoreListener((com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) refreshLayout -> {
            page++;
            loadingMore = true;

            LogUtils.e("page", "" + page);
            HttpRequest.postForJson(activity, "https://api.dealer.example/muc/v6/cardealers/android/v2/cust_account_records/",
                    "token", token, "size", 10, "page", page, "list_type", listType);
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event){
        String tag = event.getTag();
        String value = event.getResult();

        switch (tag) {
            case "https://api.dealer.example/muc/v6/cardealers/android/v2/cust_account_records/":

                finishRefreshing();

                // Load-more replies leave the skeleton alone, because it was already hidden by the
                // first-page reply.
                if (!loadingMore) {
                    // 请求后隐藏骨架屏
                    skeletonScreen.hide();
                }

                if (!value.equals("postError")) {
                    showDetails(value);
                }else {
                    // A failure on any page, load-more included, closes the host activity.
                    activity.finish();
                }

                break;
        }
    }

    private void showDetails(String data){
        MoneyDetailData moneyDetailData = gson.fromJson(data, MoneyDetailData.class);

        adapter.setNewData(moneyDetailData, loadingMore);
        if (!loadingMore){
            // Only first-page data is cached, so the cached copy never includes appended pages.
            SharedPrefsUtil.putValue(activity, "money_detail", data);

            records = moneyDetailData.getData();

            // The empty view depends only on the first page, so an empty load-more page keeps the
            // current rows.
            if (records.size() < 1){
                emptyLayout.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setVisibility(View.GONE);
            }
        }else {

            List<MoneyDetailData.DataBean> newList = moneyDetailData.getData();
            records.addAll(newList);
        }
    }

    /**
     * Stops whichever indicator is running; only load-more can be active here.
     */
    public void finishRefreshing(){
        if (refreshLayout.isRefreshing()){
            refreshLayout.finishRefresh();
        }else if (refreshLayout.isLoading()){
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
