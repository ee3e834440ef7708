/*
 * Shows the user's collected cars as a paged list and lets the user remove cars from it.
 * onCreateView reads the login token, finds the views, attaches the adapter and a skeleton
 * placeholder, then posts the first page request through HttpRequest. Replies do not come back
 * through a callback: they arrive later as ResultEvents on EventBus, and the request URL carried
 * as the event tag tells which request they belong to. List replies either replace or extend
 * dataList, which stays in step with the adapter. Replies to a remove request are matched to a
 * queued car id, and that row is then removed from both the adapter and dataList.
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
import com.smart.mdcardealer.activity.CarDetailPersonalActivity;
import com.smart.mdcardealer.adapter.CarListPersonalAdapter;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.HomeCarPersonalData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both listener interfaces so the adapter can report row taps and collect-toggle taps
 * back to this fragment.
 */
public class CollectionPersonalFragment extends BaseFragment implements ItemClickListener, CollectionClickListener {

    private Activity activity;
    private View rootView;
    private Gson gson;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private String token;
    /**
     * One-based page number, sent with every list request and raised by one before each load-more.
     */
    private int page = 1;
    private CarListPersonalAdapter adapter;
    private RelativeLayout emptyLayout;
    private List<HomeCarPersonalData.DataBean> dataList;
    private SkeletonScreen skeletonScreen;
    /**
     * Once a load-more sets this to true it stays true, so every later list reply is appended to
     * dataList rather than replacing it.
     */
    private boolean isLoadingMore = false;
    private int clickedPosition;  //点击位置
    private int usedCarId;
    /**
     * Ids of cars whose remove requests are still waiting for a reply, oldest first. Each reply
     * takes the oldest id, so replies are paired with requests in the order they were sent.
     */
    private final LinkedList<Integer> pendingCancels = new LinkedList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
        // Registered here and unregistered in onDestroy, so ResultEvents reach this fragment for
        // its whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_receive, container, false);

        // Falls back to an empty token when no login token is stored.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");

        // initRefresh must run first because it looks up recyclerView, which setupList then
        // configures.
        initRefresh();
        setupList();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for every ResultEvent. An event whose tag matches neither of the
     * two request URLs is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.vehiclemarket.example/muc/v6/cardealers/android/v2/collection_list/")) {
            hideLoading();
            // The skeleton is only shown for the first load, so only a non-append reply needs to
            // hide it.
            if (!isLoadingMore)
                skeletonScreen.hide();
            // "postError" marks a failed request. A failed list load closes the host activity
            // instead of showing an empty list.
            if (!result.equals("postError"))
                //填充数据
                showList(result);
            else
                activity.finish();
        } else if (tag.equals("https://api.vehiclemarket.example/muc/v6/cardealers/android/v1/cancel_collection/")) {
            // If the queue is empty, usedCarId keeps the value that onCollectionClick last set.
            if (!pendingCancels.isEmpty()) usedCarId = pendingCancels.poll();
            if (!result.equals("postError")) {
                // Searches for the row by car id rather than trusting a stored index, because
                // earlier removals shift positions. For example, ids [7, 9, 12] with usedCarId 9
                // give clickedPosition 1; an id that is not in the list leaves it equal to size,
                // and the next line returns.
                for (clickedPosition = 0; clickedPosition < dataList.size() && dataList.get(clickedPosition).getId() != usedCarId; clickedPosition++) ;
                if (clickedPosition >= dataList.size()) return;
                // Tells other EventBus subscribers that this car is no longer collected.
                EventBus.getDefault().post(new MsgEvent(usedCarId, "cancelAllCollection"));
                // The adapter is told about the index before dataList drops that entry, so both
                // use the same position.
                adapter.notifyColl3(clickedPosition);
                dataList.remove(clickedPosition);

                // Removing the last row hides the list and shows the empty layout in its place.
                if (dataList.size() < 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCollectionClick(int position, int id, boolean isCollection) {
        // The position stored here is recomputed from the car id when the reply arrives.
        clickedPosition = position;  //收藏点击位置
        usedCarId = id;
        // Only removal is handled: tapping a car that is not collected sends no request.
        if (isCollection) {
            pendingCancels.add(id);
            HttpRequest.post(activity, "https://api.vehiclemarket.example/muc/v6/cardealers/android/v1/cancel_collection/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""), "used_car_id", id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, CarDetailPersonalActivity.class);
        // The detail screen is opened with the car id taken from dataList, which must already hold
        // the tapped position.
        intent.putExtra("car_id", dataList.get(position).getId());
        intent.putExtra("type", "dealing");
        startActivity(intent);
    }

    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CarListPersonalAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        adapter.setCollectionListener(this);

        // Placeholder rows cover the list until the first reply arrives; the event handler hides
        // them.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.item_car_personal_list_skeleton);
        builder.shimmer(false);
        builder.color(R.color.bg);
        skeletonScreen = builder.show();

        // Requests the first page of 10 items. Size and page are sent as strings here.
        HttpRequest.post(activity, "https://api.vehiclemarket.example/muc/v6/cardealers/android/v2/collection_list/", "token", token, "size", "10", "page", page + "");
    }

    private void initRefresh() {
        refreshLayout = rootView.findViewById(R.id.refreshLayoutR);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);

        // Pull-to-refresh is turned off, so new data only comes in through the load-more footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // For example, the first load-more raises page from 1 to 2 before sending the request.
            page++;
            isLoadingMore = true;
            HttpRequest.post(activity, "https://api.vehiclemarket.example/muc/v6/cardealers/android/v2/collection_list/", "token", token, "size", "10", "page", page + "");
        });
    }

    //填充数据
    private void showList(String result) {
        HomeCarPersonalData personalData = gson.fromJson(result, HomeCarPersonalData.class);

        // Reads the stored user profile JSON. With no profile stored, infoData is null and status
        // stays 0.
        UserInfoData infoData = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);
        int status = 0;
        if (infoData != null) {
            status = infoData.getData().getCust().getCompany_info().getStatus();
        }
        // The adapter receives the whole parsed response plus the append flag and keeps its own
        // rows. dataList below mirrors those rows for tap and removal lookups.
        adapter.setNewData(personalData, isLoadingMore, true, status);

        // The first load replaces dataList; later loads append, keeping each index equal to the
        // adapter's row position.
        if (!isLoadingMore) {
            dataList = personalData.getData();
            if (dataList.size() < 1)
                emptyLayout.setVisibility(View.VISIBLE);
            else
                emptyLayout.setVisibility(View.GONE);
        } else {
            List<HomeCarPersonalData.DataBean> dataBeans = personalData.getData();
            dataList.addAll(dataBeans);
        }
    }

    //隐藏刷新动画和请求框
    private void hideLoading() {
        // With refresh disabled, the branch that normally applies is the load-more footer.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }

        // Also dismisses the shared static progress dialog if it is showing.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing())
            ProgressUtils.progressDialog.dismiss();
    }
}
