/*
 * Shows a paged list of orders requested with status "2", ten per page, and opens
 * CarOrderDetailActivity for a tapped order. Loading follows the same path as OrderFailFragment.
 * onCreateView looks up the views, initRecyclerView shows a skeleton and posts page 1, the
 * load-more listener posts later pages through requestOrders, and handleOrderData fills the
 * adapter and dataList. The fragment also registers itself as CarOrderUpdateActivity's static
 * status-change listener, so that activity can call onIndexSelected, which makes the adapter
 * update the status at that position.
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
import com.smart.mdcardealer.activity.CarOrderUpdateActivity;
import com.smart.mdcardealer.adapter.CarOrderAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.listener.IndexListener;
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
 * Unlike OrderFailFragment, it sets no deal-end listener on the adapter, and it takes status
 * changes through IndexListener.
 */
public class OrderSucFragment extends BaseFragment implements ItemClickListener, IndexListener {
    private Activity activity;
    private View rootView;
    private RelativeLayout emptyView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CarOrderAdapter adapter;
    private SkeletonScreen skeletonScreen;
    private String token;
    /**
     * 1-based page number shared by the load-more listener and onError, which lowers it again
     * after a failed load-more.
     */
    private int page = 1;
    private Gson gson;
    private CarOrderData2 orderData;
    private List<CarOrderData2.DataBean> dataList;
    /**
     * Set to true by the first load-more and never set back in this class, so every later reply is
     * treated as an appended page.
     */
    private boolean loadingMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_suc, container, false);
        // An empty string is used when no login token is stored, and the value is sent as the
        // token header.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // Must run before initRecyclerView, because it looks up recyclerView and emptyView.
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
        // Sends the tapped order object itself, so DataBean must be Parcelable or Serializable for
        // this putExtra, and position must lie within dataList.
        intent.putExtra("dataBean", dataList.get(position));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initRecyclerView() {
        // Stores this fragment through a static setter, so CarOrderUpdateActivity can reach it
        // without holding the fragment instance.
        CarOrderUpdateActivity.setStatusChangeListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CarOrderAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        RecyclerViewSkeletonScreen.Builder skeletonBuilder = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.skeleton_item_car_order)
                .shimmer(false)
                .color(R.color.shimmer_color);
        // The placeholder rows stay until a callback with loadingMore false hides them.
        skeletonScreen = skeletonBuilder.show();
        // First request: the body holds status "2", size "10" and the current page, and the token
        // goes into a header.
        requestOrders(activity, "https://api.vehicle-market.example/muc/v6/b2b/my_auction/", "token", token, "status", "2", "size", "10", "page", page + "");
    }

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_order);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        refreshLayout.setEnableRefresh(false);//不执行下拉刷新
        refreshLayout.setEnableLoadMore(true);//没有更多时可再出发刷新
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Raises page before requesting, so the first call asks for page 2. A failed page is
        // lowered again in onError, so the next call retries it.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                page++;
                loadingMore = true;
                requestOrders(activity, "https://api.vehicle-market.example/muc/v6/b2b/my_auction/", "token", token, "status", "2", "size", "10", "page", page + "");

            }
        });
    }

    @Override
    public void onIndexSelected(int position) {
        // position is passed straight to the adapter; this method does no range check of its own.
        adapter.notifyStatus(position);
    }

    /**
     * params are alternating key/value pairs with String keys. The "token" pair becomes a header
     * and all other pairs go into the JSON body, so an odd count throws
     * ArrayIndexOutOfBoundsException at params[i + 1].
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
        // The values are strings, so page 3 is sent as "3".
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
                    // A reply that is not JSON, or that has no errcode, throws JSONException,
                    // which is only printed.
                    int errCode = jsonObject.getInt("errcode");
                    if (errCode == 0) {
                        handleOrderData(result);
                    } else {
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
        orderData = gson.fromJson(result, CarOrderData2.class);
        // The adapter gets each parsed reply with loadingMore, while dataList is kept for
        // onItemClick.
        adapter.setNewData(orderData, loadingMore);
        if (!loadingMore) {
            dataList = orderData.getData();
            // The empty view is set from the first page only.
            if (dataList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            List<CarOrderData2.DataBean> moreDataList = orderData.getData();
            // Appended pages extend the list object from the first successful response.
            if (dataList == null) {
                dataList = moreDataList;
            } else {
                dataList.addAll(moreDataList);
            }
        }
    }

    /**
     * Pull-to-refresh is disabled, so in practice this ends the load-more footer. It also closes
     * the shared progress dialog if it is showing.
     */
    private void finishLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        if (ProgressUtils.progressDialog != null) {
            if (ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
            }
        }
    }
}
