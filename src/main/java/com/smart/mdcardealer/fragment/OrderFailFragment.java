/*
 * Shows a paged list of orders requested with status "3", ten per page, and opens
 * CarOrderDetailActivity for a tapped order. onCreateView looks up the views. initRecyclerView
 * then shows a skeleton placeholder and posts page 1, and the load-more listener posts each later
 * page through the same requestOrders. Every success, error or cancel callback goes through
 * finishLoading. A reply with errcode 0 goes on to handleOrderData, which feeds the adapter and
 * keeps dataList for taps. The page and loadingMore fields are shared by the listener and the
 * callbacks, and they decide whether a reply replaces dataList or extends it.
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
import com.smart.mdcardealer.activity.CarOrderDetailActivity;
import com.smart.mdcardealer.adapter.CarOrderAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.listener.MarkerListener;
import com.smart.mdcardealer.data.CarOrderData2;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Receives item taps from the adapter through ItemClickListener, and is also given to the adapter
 * as its deal-end listener through MarkerListener.
 */
public class OrderFailFragment extends BaseFragment implements ItemClickListener, MarkerListener {
    private Activity activity;
    private View rootView;
    private RelativeLayout emptyView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CarOrderAdapter adapter;
    private SkeletonScreen skeletonScreen;
    private String token;
    /**
     * 1-based page number sent with each request. The load-more listener raises it, and onError
     * lowers it after a failed load-more.
     */
    private int page = 1;
    private Gson gson;
    private CarOrderData2 orderData;
    /**
     * Orders received so far, in reply order. onItemClick indexes into it, so it is null until the
     * first successful reply.
     */
    private List<CarOrderData2.DataBean> dataList;
    /**
     * Becomes true when a load-more starts. Only initRecyclerView sets it back to false, so after
     * the first load-more every reply is treated as an appended page.
     */
    private boolean loadingMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_suc, container, false);
        // Read each time the view is created. An empty string is used when no login token is
        // stored, and the value goes out as the token header of every request.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // Must run before initRecyclerView, because it looks up recyclerView and emptyView, which
        // initRecyclerView and the callbacks use.
        initRefreshLayout();
        initRecyclerView();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, CarOrderDetailActivity.class);
        // Sends the tapped order object itself, so its DataBean type must be Parcelable or
        // Serializable for this putExtra, and position must lie within dataList.
        intent.putExtra("dataBean", dataList.get(position));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so ResultEvents are received only between
        // onResume and onPause.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The skeleton is bound to this adapter and shows skeleton_item_car_order rows until a
        // callback calls hide().
        adapter = new CarOrderAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        adapter.setDealEndListener(this);
        RecyclerViewSkeletonScreen.Builder skeletonBuilder = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.skeleton_item_car_order)
                .shimmer(false)
                .color(R.color.shimmer_color);
        // Only callbacks with loadingMore false hide the placeholder, which is why page and
        // loadingMore are reset just below before the first request.
        skeletonScreen = skeletonBuilder.show();
        page = 1;
        loadingMore = false;
        // First request: the body holds status "3", size "10" and page "1", and requestOrders
        // moves the token pair into a header.
        requestOrders(activity, "https://api.vehicle-market.example/muc/v6/b2b/my_auction/", "token", token, "status", "3", "size", "10", "page", page + "");
    }

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_order);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        refreshLayout.setEnableRefresh(false);//不执行下拉刷新
        refreshLayout.setEnableLoadMore(true);//没有更多时可再出发刷新
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Each call raises page before requesting, so the first call asks for page 2. page is
        // lowered when a request fails, so the next call asks for the failed page again.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                page++;
                loadingMore = true;
                requestOrders(activity, "https://api.vehicle-market.example/muc/v6/b2b/my_auction/", "token", token, "status", "3", "size", "10", "page", page + "");
            }
        });
    }

    /**
     * params are alternating key/value pairs, and each key must be a String. The key "token"
     * becomes an HTTP header and every other pair goes into the JSON body, so an odd count throws
     * ArrayIndexOutOfBoundsException at params[i + 1]. The activity parameter shadows the field
     * and is used for the version header and for CodeUtils.
     */
    public void requestOrders(final Activity activity, String url, Object... params) {
        RequestParams entity = new RequestParams(url);
        entity.setHeader("version", GetVersionUtils.getVersionName(activity));
        Gson gson = new Gson();
        String jsonResult;
        Map<String, Object> jsonParams = new HashMap<>();
        for (int i = 0; i < params.length; i = i + 2) {
            if (!params[i].equals("token")) {
                jsonParams.put((String) params[i], params[i + 1]);
            } else {
                entity.setHeader((String) params[i], (String) params[i + 1]);
            }
        }
        // Values are passed in as strings, so the body carries strings: page 2 is sent as "2", not
        // 2.
        jsonResult = gson.toJson(jsonParams);
        LogUtils.e("jsonResult", jsonResult);
        entity.setBodyContent(jsonResult);
        entity.setConnectTimeout(8000);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //暂无数据或者停止刷新
                finishLoading();
                // Only the first-page load showed the skeleton, so only it hides it.
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply that is not JSON, or that has no errcode, throws JSONException. The
                    // exception is only printed and the list stays unchanged.
                    int errCode = jsonObject.getInt("errcode");
                    if (errCode == 0) {
                        handleOrderData(result);
                    } else {
                        // For a nonzero errcode, the raw reply body is handed to CodeUtils
                        // together with the activity.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //请求异常后的回调方法
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //暂无数据或者停止刷新
                finishLoading();
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                CodeUtils.code(activity, ex.toString());
                // The page > 1 guard keeps page at 1 or more, and a failed first page leaves it
                // unchanged.
                if (loadingMore && page > 1) page -= 1;
            }

            //主动调用取消请求的回调方法
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                //暂无数据或者停止刷新
                finishLoading();
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void handleOrderData(String result) {
        // Parses the reply again, this time with the field Gson into CarOrderData2, whose getData
        // list holds the orders.
        orderData = gson.fromJson(result, CarOrderData2.class);
        // The adapter gets every parsed reply together with loadingMore. dataList below is kept
        // separately for onItemClick.
        adapter.setNewData(orderData, loadingMore);
        if (!loadingMore) {
            dataList = orderData.getData();
            // The empty view is set only from the first page; appended pages never change it.
            if (dataList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            List<CarOrderData2.DataBean> moreDataList = orderData.getData();
            // Later pages are added to the list object taken from the first response, or start the
            // list when the first response gave none.
            if (dataList == null) {
                dataList = moreDataList;
            } else {
                dataList.addAll(moreDataList);
            }
        }
    }

    /**
     * Called first in each request callback. Pull-to-refresh is disabled in initRefreshLayout, so
     * in practice this ends the load-more footer.
     */
    private void finishLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        // ProgressUtils.progressDialog is a static dialog shared across the app, and it is
        // dismissed only when one exists and is showing.
        if (ProgressUtils.progressDialog != null) {
            if (ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
            }
        }
    }
}
