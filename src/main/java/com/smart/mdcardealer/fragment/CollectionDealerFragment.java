/*
 * Shows the dealer's collected cars as a paged list and lets the user cancel one collection or
 * every invalid one. Requests go out through HttpRequest.post with the endpoint URL as the tag.
 * Answers come back as ResultEvent objects on the main thread through EventBus, and
 * onEventMainThread routes them by that tag. The dealers list holds the loaded rows and is used
 * for clicks, invalid-car cancels and row removal. Cancel answers carry no car id, so they are
 * matched to requests through the invalidCancels counter and the pendingCancels queue.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.adapter.CollectionDealerAdapter;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CollectionDealerData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 渠道版本 收藏车 fragment
 */
public class CollectionDealerFragment extends BaseFragment implements ItemClickListener, CollectionClickListener {
    private SkeletonScreen skeletonScreen;
    private CollectionDealerAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number sent to the list endpoint, starting at 1 with 10 rows per page; the load-more
     * listener advances it before each request.
     */
    private int page = 1;
    private String token;
    private RecyclerView recyclerView;
    private View rootView;
    private Gson gson;
    private Activity activity;
    private RelativeLayout emptyLayout;
    private int position, collectionId, invalidCancels;// invalidCancels: 清除失效车辆 requests still unanswered
    private final LinkedList<Integer> pendingCancels = new LinkedList<>();// 取消收藏 car ids still unanswered
    private boolean loadingMore = false;// 加载更多
    /**
     * Set from the first page and extended by later pages; cancel answers remove rows from it, and
     * onItemClick indexes into it with the clicked position.
     */
    private List<CollectionDealerData.DataBean> dealers;
    private TextView tvCancelInvalid;

    private void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        adapter = new CollectionDealerAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        adapter.setCollectionListener(this);


        // The skeleton placeholder covers the list until the first page answer arrives; the answer
        // handler hides it only when the answer is not a load-more one.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.layout_skeleton_car_list);
        builder.shimmer(false);
        builder.color(R.color.color_base_background);
        skeletonScreen = builder.show();
        // The first page request needs token, which is why onCreateView reads it before calling
        // initViews and initRecycler.
        HttpRequest.post(activity, "https://api.example/v6/cardealers/b2b/android/collection_list/",
                "token", token,
                "size", "10",
                "page", "" + page);
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty_layout);
        tvCancelInvalid = rootView.findViewById(R.id.tv_cancel_invalid);
        // Pull-to-refresh is off, so only the footer load-more gesture requests further pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // The page is advanced and append mode is flagged before posting, so showList adds the
            // answer's rows to dealers instead of replacing them.
            page++;
            loadingMore = true;
            HttpRequest.post(activity, "https://api.example/v6/cardealers/b2b/android/collection_list/",
                    "token", token,
                    "size", "10",
                    "page", "" + page);
        });
        // 取消失效收藏
        tvCancelInvalid.setOnClickListener(v -> {
            // Sends one cancel request per INVALID row, and each request bumps invalidCancels so
            // its answer can be told apart from single cancels. For statuses [VALID, INVALID,
            // INVALID], two requests go out and invalidCancels rises by 2.
            for (int i = 0; i < dealers.size(); i++) {
                if (dealers.get(i).getStatus().equals("INVALID")) {
                    invalidCancels++;
                    HttpRequest.post(activity, "https://api.example/v6/cardealers/b2b/android/collection_cancel/",
                            "token", token,
                            "car_id",  dealers.get(i).getId());
                }
            }
        });
    }

    @Override
    public void onCollectionClick(int position, int carId, boolean isDelete) {
        // Both fields are overwritten in the answer handler, which finds the row again by scanning
        // dealers.
        this.position = position;
        this.collectionId = carId;
        if (isDelete) {
            //取消收藏
            pendingCancels.add(carId);
            // The id is queued before posting so the answer handler can poll the ids back in
            // request order.
            HttpRequest.post(activity, "https://api.example/v6/cardealers/b2b/android/collection_cancel/",
                    "token", token,
                    "car_id", carId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
        // Registered before onCreateView sends the first request, so that request's answer can be
        // received; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collection_dealer, container, false);
        // If no login token is stored, an empty string is used.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        initViews();
        // Must follow initViews, which assigns recyclerView and refreshLayout that are used here
        // and by the answer handler.
        initRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.example/v6/cardealers/b2b/android/collection_list/")) {
            finishRefresh();
            // A load-more answer leaves the skeleton alone, since the first page already hid it.
            if (!loadingMore) skeletonScreen.hide();
            // The string postError marks a failed request; a failed list load closes the hosting
            // activity.
            if (!result.equals("postError")) {
                showList(result);
            } else activity.finish();
        } else if (tag.equals("https://api.example/v6/cardealers/b2b/android/collection_cancel/")) {
            // While invalidCancels is positive, each answer counts as an invalid-car cancel;
            // otherwise the oldest queued single-cancel id is taken.
            boolean invalid = invalidCancels > 0;
            if (invalid) invalidCancels--;
            else if (!pendingCancels.isEmpty()) collectionId = pendingCancels.poll();
            if (!result.equals("postError")) {// 删除收藏
                if (invalid) {// 清除失效车辆: the answer removes the first invalid row still listed
                    // Scans for the first row still marked INVALID, since earlier answers removed
                    // the rows before it. For example, statuses [VALID, INVALID] give position 1
                    // and that row's id.
                    for (position = 0; position < dealers.size() && !dealers.get(position).getStatus().equals("INVALID"); position++) ;
                    if (position < dealers.size()) collectionId = dealers.get(position).getId();
                } else {
                    // Finds the row whose id matches the car id polled from the queue.
                    for (position = 0; position < dealers.size() && dealers.get(position).getId() != collectionId; position++) ;
                }
                // If no row matches, there is nothing to update.
                if (position >= dealers.size()) return;
                // Broadcasts the cancelled car id so other subscribers can react to it.
                EventBus.getDefault().post(new MsgEvent(collectionId, "cancelAllCollection"));
                // Called before the removal below, while position still points at the cancelled
                // row.
                adapter.notifyColl(position);
                dealers.remove(position);
                // Removing the last row hides the list and shows the empty layout.
                if (dealers.size() < 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, CarDetailDealerActivity.class);
        // The clicked position indexes dealers, and that row's id opens the detail screen.
        intent.putExtra("car_id", dealers.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showList(String json) {
        // The adapter receives both the parsed data and whether this is a load-more page.
        CollectionDealerData collectionList = gson.fromJson(json, CollectionDealerData.class);
        adapter.setNewData(collectionList, loadingMore);
        if (!loadingMore) {
            dealers = collectionList.getData();
            // An empty first page shows the empty layout and hides the invalid-cancel button.
            if (dealers.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                tvCancelInvalid.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                tvCancelInvalid.setVisibility(View.VISIBLE);
            }
        } else {
            List<CollectionDealerData.DataBean> dataList = collectionList.getData();
            // Later pages are appended, so the indices of earlier rows stay the same.
            dealers.addAll(dataList);
        }
    }

    /**
     * Stops whichever indicator is running; with refresh disabled in initViews, this is the
     * load-more footer after a page answer.
     */
    public void finishRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading())
            refreshLayout.finishLoadMore();
    }
}
