/*
 * Shows a dealer's frozen amounts as a paged list in one of two modes, by flow entry or by car.
 * Each mode has its own refresh layout, RecyclerView and adapter, and both share one empty layout.
 * Requests go out through HttpRequest.postForJson, and results come back as a ResultEvent on the
 * EventBus; the event tag equals the request URL and routes the result to handleResponse.
 * handleResponse parses by the current mode field, so mode, page and isLoadMore must be set before
 * each request is sent. The first flow-page load runs behind a skeleton screen that the matching
 * response hides.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.MoneyFrozenCarAdapter;
import com.smart.mdcardealer.adapter.MoneyFrozenListAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.MoneyFrozenCarData;
import com.smart.mdcardealer.data.MoneyFrozenData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoneyFrozenFragment extends BaseFragment implements ItemClickListener {

    private Activity activity;
    private View rootView;
    private Gson gson;

    private TextView switchButton;

    private SmartRefreshLayout refreshLayout; // 刷新
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout; // 空布局

    private SmartRefreshLayout carRefreshLayout; // 刷新
    private RecyclerView carRecyclerView;

    private SkeletonScreen skeletonScreen; // 骨架屏

    /**
     * Current page, shared by both modes: it starts at 1, each pull-up adds 1, and a mode switch
     * resets it to 1.
     */
    private int page = 1;
    /**
     * False while the pending request is for page 1, so its response replaces the list and hides
     * the skeleton; true for a further page, whose response is appended.
     */
    private boolean isLoadMore = false;

    /**
     * Flow rows held so far: the first page followed by each appended page.
     */
    private List<MoneyFrozenData.DataBean> dataList;
    private List<MoneyFrozenCarData.DataBean> carDataList;

    private String token;
    private String mode = "frozen"; // frozen—按流水 frozen_car—按车辆

    private MoneyFrozenListAdapter listAdapter;
    private MoneyFrozenCarAdapter carAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every request, footer and the error path that closes the screen use this activity. The
        // EventBus registration below pairs with the unregister in onDestroy, so results keep
        // arriving for the fragment's whole life, even while its view is off screen.
        activity = getActivity();
        gson = new Gson();

        // 注册eventbus
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_money_frozen, container, false);

        // The login token is read on each view creation and sent with every request this fragment
        // makes.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");

        // initView must run first, because initRecyclerView uses the views it finds and then fires
        // the first flow request.
        initView();
        initRecyclerView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销eventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent msg) {
        // The tag is the URL the request was posted to, so the two branches below separate flow
        // results from car results; events with any other tag are ignored.
        String tag = msg.getTag();
        String jsonResult = msg.getResult();

        if (tag.equals("https://api.dealer-platform.example/muc/v6/cardealers/v2/frozen_amount_list/")) {
            finishRefresh();

            // Only a first-page flow response hides the skeleton, because the skeleton is bound to
            // the flow list alone.
            if (!isLoadMore) {
                skeletonScreen.hide();
            }

            // A result of "postError" closes the host activity instead of updating either list.
            if (!jsonResult.equals("postError")) {
                handleResponse(jsonResult);
            } else {
                activity.finish();
            }

        } else if (tag.equals("https://api.dealer-platform.example/muc/v6/cardealers/v2/frozen_amount_car_list/")) {
            // Car results never touch the skeleton, which covers only the flow list.
            finishRefresh();

            if (!jsonResult.equals("postError")) {
                handleResponse(jsonResult);
            } else {
                activity.finish();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化View
     */
    private void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        carRefreshLayout = rootView.findViewById(R.id.car_refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        carRecyclerView = rootView.findViewById(R.id.car_recyclerView);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        switchButton = rootView.findViewById(R.id.switch_button);
        // A tap resets paging, flips mode, shows that mode's refresh layout and relabels the
        // button with the mode it will switch back to. It then requests page 1 of the new list.
        // Example: on flow page 3, a tap sets mode to frozen_car and page to 1, then posts size
        // 10, page 1 to the car list.
        switchButton.setOnClickListener(v -> { // 切换模式
            page = 1;
            isLoadMore = false;

            if (mode.equals("frozen")) {
                mode = "frozen_car";
                switchButton.setText("按流水查看");
                refreshLayout.setVisibility(View.GONE);
                carRefreshLayout.setVisibility(View.VISIBLE);

                HttpRequest.postForJson(activity, "https://api.dealer-platform.example/muc/v6/cardealers/v2/frozen_amount_car_list/", "token", token, "size", 10, "page", page);
            } else if (mode.equals("frozen_car")) {
                mode = "frozen";
                switchButton.setText("按车辆查看");
                refreshLayout.setVisibility(View.VISIBLE);
                carRefreshLayout.setVisibility(View.GONE);

                HttpRequest.postForJson(activity, "https://api.dealer-platform.example/muc/v6/cardealers/v2/frozen_amount_list/", "token", token, "size", 10, "page", page);
            }

        });

        // Pull-down refresh is disabled on both lists. Further pages come only from pull-up
        // load-more, and page 1 is reloaded only by switching modes.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            // The shared page is incremented before posting: after page 1, the first pull-up
            // requests page 2 with size 10.
            page++;
            isLoadMore = true;

            HttpRequest.postForJson(activity, "https://api.dealer-platform.example/muc/v6/cardealers/v2/frozen_amount_list/", "token", token, "size", 10, "page", page);
        });

        carRefreshLayout.setEnableRefresh(false);
        carRefreshLayout.setEnableLoadMore(true);
        carRefreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // The car list uses the same load-more flow against the car endpoint; its response is
        // parsed by whichever mode is current when it arrives.
        carRefreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            page++;
            isLoadMore = true;

            HttpRequest.postForJson(activity, "https://api.dealer-platform.example/muc/v6/cardealers/v2/frozen_amount_car_list/", "token", token, "size", 10, "page", page);
        });

    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Each list gets its own LinearLayoutManager, since a layout manager can be attached to
        // only one RecyclerView. This fragment receives item clicks from both adapters.
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        listAdapter = new MoneyFrozenListAdapter(activity, "frozen");
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnRecItemClickListener(this);

        LinearLayoutManager carManager = new LinearLayoutManager(activity);
        carRecyclerView.setLayoutManager(carManager);
        carAdapter = new MoneyFrozenCarAdapter(activity);
        carRecyclerView.setAdapter(carAdapter);
        carAdapter.setOnRecItemClickListener(this);

        // The skeleton wraps the flow list and its adapter, showing layout_skeleton rows without
        // shimmer until the first flow response hides it.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(listAdapter);
        builder.load(R.layout.layout_skeleton);
        builder.shimmer(false);
        builder.color(R.color.waterColor);
        skeletonScreen = builder.show();

        // The initial request always loads flow mode at page 1, matching the default values of
        // mode and page.
        HttpRequest.postForJson(activity, "https://api.dealer-platform.example/muc/v6/cardealers/v2/frozen_amount_list/", "token", token, "size", 10, "page", page);
    }

    /**
     * 处理返回结果
     */
    private void handleResponse(String jsonResult) {

        // The branch is chosen by the current mode, not by the event tag.
        if (mode.equals("frozen")) {
            MoneyFrozenData moneyFrozenData = gson.fromJson(jsonResult, MoneyFrozenData.class);

            // The adapter receives the whole parsed model plus the flag that tells it whether to
            // replace or append.
            listAdapter.setNewData(moneyFrozenData, isLoadMore);

            // On a first page, the local list is replaced and the shared empty layout is toggled
            // by whether that page has rows. On a further page, rows are appended and the empty
            // layout keeps its state. Example: page 1 with 0 rows shows it; page 1 with 10 rows
            // hides it.
            if (!isLoadMore) {
                dataList = moneyFrozenData.getData();

                if (dataList.size() < 1) { // 没有数据
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

            } else {
                List<MoneyFrozenData.DataBean> nextData = moneyFrozenData.getData();
                dataList.addAll(nextData);
            }

        } else if (mode.equals("frozen_car")) {
            // Car mode mirrors the flow branch, using the car model, adapter and list.
            MoneyFrozenCarData moneyFrozenCarData = gson.fromJson(jsonResult, MoneyFrozenCarData.class);

            carAdapter.setNewData(moneyFrozenCarData, isLoadMore);

            if (!isLoadMore) {
                carDataList = moneyFrozenCarData.getData();

                if (carDataList.size() < 1) { // 没有数据
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

            } else {
                List<MoneyFrozenCarData.DataBean> nextData = moneyFrozenCarData.getData();
                carDataList.addAll(nextData);
            }

        }

    }

    // 完成刷新
    public void finishRefresh() {
        // Each layout is stopped only if it is in a refresh or load-more state, so the call does
        // nothing for an idle or hidden layout.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        if (carRefreshLayout.isRefreshing()) {
            carRefreshLayout.finishRefresh();
        } else if (carRefreshLayout.isLoading()) {
            carRefreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onItemClick(int position) {

    }
}
