/*
 * Lists garage cars whose status is INSTOCK, page by page, from the garage-list endpoint with ten
 * rows per request. onCreateView builds the views, the refresh and load-more listeners, and an
 * adapter covered by a skeleton until the first page returns. The page and isLoadingMore fields
 * carry state between the triggers (onResume, pull-to-refresh, load-more) and the postRequest
 * callbacks. That state decides whether parseGarageList replaces or extends the list and whether a
 * failed load-more rolls page back. A tapped row opens CarDetailDealerActivity with that row's id.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.PublishCarActivity;
import com.smart.mdcardealer.adapter.GarageAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.GarageData2;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 车库管理 下架
 */
public class GarageNoOnFragment extends BaseFragment implements ItemClickListener {

    private View rootView;
    private Activity activity;
    private RecyclerView recyclerView;
    private SkeletonScreen skeletonScreen;
    /**
     * Most recent Gson-parsed response, replaced on each successful list call.
     */
    private GarageData2 garageData;
    /**
     * Backing rows for click positions. It is null until a first page has been parsed, which gates
     * load-more.
     */
    private List<GarageData2.DataBean> garageList;
    private GarageAdapter adapter;
    private Gson gson;
    private String token;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number placed in the JSON body, starting at 1. Load-more raises it and a failed
     * load-more lowers it back.
     */
    private int page = 1;
    /**
     * Set by load-more and cleared by onResume and refresh. It tells the callbacks to append rows
     * and leave the skeleton alone.
     */
    private boolean isLoadingMore = false;
    private RelativeLayout emptyLayout;
    private TextView emptyHint;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept for use as the context in view setup, intents, preferences and
        // requests.
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_garage, container, false);
        // Login token read at each view creation, with "" when absent. It goes out as a request
        // header.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");

        // Order matters: initAdapter needs the recyclerView found by initViews.
        initViews();
        initAdapter();

        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, CarDetailDealerActivity.class);
        // The position indexes garageList, which parseGarageList keeps in arrival order by
        // replacing on a first page and appending on load-more.
        intent.putExtra("car_id", garageList.get(position).getId());
        intent.putExtra("type", "car_garage");
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment always restarts at page 1 as a replacing load, dropping any
        // appended pages.
        page = 1;
        isLoadingMore = false;

        String url = "https://api.dealer-app.example/muc/v6/cardealers/b2b/android/my_garage_list/";
        // Pairs after the url: "token" is routed to a header, and status INSTOCK, size 10 and page
        // go into the JSON body.
        postRequest(activity, url, "token", token,
                "status", "INSTOCK",
                "size", 10,
                "page", page);
    }

    /**
     * 初始化views
     */
    private void initViews() {
        // Searched in the host activity's view tree, not this fragment's layout. parseGarageList
        // shows or hides it.
        emptyHint = activity.findViewById(R.id.tv_car_empty_hint);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        TextView mCount = rootView.findViewById(R.id.tv_garage_count);
        TextView mAvgInStockDays = rootView.findViewById(R.id.tv_avg_instock_days);
        TextView mTotalCost = rootView.findViewById(R.id.tv_total_storage_cost);
        Button publishBtn = rootView.findViewById(R.id.btn_publish_car);
        publishBtn.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PublishCarActivity.class);
            activity.startActivity(intent);
        });

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Refresh behaves like onResume: page 1, replace rather than append.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            page = 1;
            isLoadingMore = false;
            postRequest(activity, "https://api.dealer-app.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token,
                    "status", "INSTOCK",
                    "size", 10,
                    "page", page);
        });

        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            // With no first page yet there is nothing to extend. The footer is finished so its
            // animation stops.
            if (garageList == null) {
                refreshLayout.finishLoadMore();
                return;
            }
            // Incremented before sending, e.g. 2 to 3. onError restores 2 if this request fails.
            page++;
            isLoadingMore = true;

            postRequest(activity, "https://api.dealer-app.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token,
                    "status", "INSTOCK",
                    "size", 10,
                    "page", page);

        });

    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GarageAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        // Binds item_skeleton placeholder rows over the real adapter and shows them immediately. A
        // finished first-page request hides them.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.item_skeleton);
        builder.shimmer(false);
        builder.color(R.color.skeletonColor);
        skeletonScreen = builder.show();
    }



    /**
     * 发送POST请求，token放入请求头，其余参数以JSON作为请求体
     */
    public void postRequest(Activity activity, String url, Object... params) {
        LogUtils.d("post", url);
        RequestParams requestParams = new RequestParams(url);
        // Adds the app's version name as a "version" header on every request.
        requestParams.setHeader("version", GetVersionUtils.getVersionName(activity));
        Gson gson2 = new Gson();
        Map map = new HashMap<>();
        int i = 0;
        // Reads params as key/value pairs, advancing i by 2. With ("token", t, "status",
        // "INSTOCK", "size", 10, "page", 2), index 0 becomes a header, indices 2, 4 and 6 go into
        // the map, and i=8 ends the loop.
        while (i < params.length) {
            if (params[i].equals("token")) {
                requestParams.setHeader((String) params[i], (String) params[i + 1]);
            } else {
                map.put((String) params[i], params[i + 1]);
            }
            i = i + 2;
        }

        //获取json
        String jsonResult = gson2.toJson(map);
        LogUtils.e("jsonResult", jsonResult);
        //添加到请求Body体
        requestParams.setBodyContent(jsonResult);
        //设置超时时间
        requestParams.setConnectTimeout(8000);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The skeleton is only up for a first-page request, so a load-more response does
                // not touch it.
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                }
                // The UI is stopped before parsing, so it settles even when the JSON is malformed.
                finishRefreshing();
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // errcode 0 is success. Other codes send the raw response to CodeUtils.code. A
                    // missing or non-numeric errcode is caught below and only printed.
                    if (jsonObject.getInt("errcode") == 0) {
                        // The garage-list url is the only one this class passes in, so a success
                        // is parsed as a list.
                        if (url.equals("https://api.dealer-app.example/muc/v6/cardealers/b2b/android/my_garage_list/")) {//车库列表
                            parseGarageList(result);
                        }
                    } else {
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 当请求被停止时需要回调的方法
             * Called when {@link Callback.Cancelable#cancel()} called.
             */
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                // After cancellation the animation is finished and, for a first-page request, the
                // skeleton removed.
                finishRefreshing();
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                }
            }

            /**
             * @param isOnCallback true: the throwable threw by {@link #onSuccess(String)}.
             *                     false: the throwable may be threw by http request or load cache.
             */
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A first-page failure hides the skeleton. A load-more failure raised by the
                // request, not by onSuccess, steps page back, e.g. 4 to 3, so the next pull asks
                // for 4 again. page never drops below 1.
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                } else if (!isOnCallback && page > 1) {
                    page--;
                }
                finishRefreshing();
                // The error text goes to CodeUtils.code.
                CodeUtils.code(activity, ex.toString());
            }

            /**
             * 不管成功或者失败都会调用的函数需要回调的方法
             */
            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 解析车库列表
     */
    private void parseGarageList(String result) {
        // Gson maps the whole response body onto GarageData2.
        garageData = gson.fromJson(result, GarageData2.class);

        // The adapter receives the same append-or-replace flag as the branch below uses.
        adapter.setNewData(garageData, isLoadingMore);

        // A first-page result replaces garageList. Zero rows shows emptyLayout and hides the list
        // and hint; otherwise the list and hint are shown.
        if (!isLoadingMore) {//不是上拉加载才会给List重新赋值
            garageList = garageData.getData();
            if (garageList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.VISIBLE);

            }

        } else {
            List<GarageData2.DataBean> list = garageData.getData();
            // On load-more the new rows are added after the existing ones, matching the adapter's
            // append.
            garageList.addAll(list);
        }
    }

    /**
     * 停止SmartRefreshLayout的刷新或加载动画并关闭进度框
     */
    private void finishRefreshing() {
        // Only the gesture that is active, refresh or load-more, is finished.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        // The static ProgressUtils.progressDialog is shared. It is closed only if it exists and is
        // visible.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            //如果dialog显示
            ProgressUtils.progressDialog.dismiss();
        }
    }
}
