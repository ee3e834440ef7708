/*
 * Lists cars with delivery status 3 from the delivery_car endpoint, ten per page, and loads
 * further pages when the footer is pulled. initRefresh finds the views. initRecycler then builds a
 * DeliveryAdapter in mode 3 behind a skeleton and requests page 1. postRequest turns alternating
 * key/value arguments into a token header plus a JSON body. Its callback hides the skeleton on
 * non-append loads, closes the loading UI and, on errcode 0, lets handleResponse replace or extend
 * dataList. An "updateSuc" event from EventBus resets paging and reloads the first page.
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
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailCertificationActivity;
import com.smart.mdcardealer.activity.CarDetailPersonalActivity;
import com.smart.mdcardealer.adapter.DeliveryAdapter;
import com.smart.mdcardealer.data.DeliveryData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.listener.ItemClickListener;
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

public class DeliveryAuditFragment extends BaseFragment implements ItemClickListener {
    private Activity activity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Page sent with the next request. onLoadMore raises it, onError lowers it after a failed
     * append, and the updateSuc handler sets it back to 1.
     */
    private int page = 1;
    private Gson gson;
    private DeliveryData data;
    /**
     * Holds the rows the adapter shows so that onItemClick can read sales_mode and id by position;
     * it is replaced on a first-page reply and appended to on a load-more reply.
     */
    private List<DeliveryData.DataBean> dataList;
    private String token;
    private DeliveryAdapter adapter;
    /**
     * true while replies should be appended. onLoadMore sets it, and the updateSuc handler clears
     * it so its reload replaces the list.
     */
    private boolean loadingMore = false;
    private RelativeLayout emptyLayout;
    private SkeletonScreen skeletonScreen;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
        // This subscription lets other screens trigger the reload in onMsgEvent; onDestroy removes
        // it.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.delivery_audit_fragment, container, false);
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // recyclerView is looked up inside initRefresh, so this call must come before initRecycler
        // uses it.
        initRefresh();
        initRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(int position) {
        // sales_mode 1 opens the personal car detail and 2 opens the certification detail, each
        // given the row's id as car_id; any other mode does nothing.
        if (dataList.get(position).getSales_mode() == 1) {
            Intent intent = new Intent(activity, CarDetailPersonalActivity.class);
            intent.putExtra("car_id", dataList.get(position).getId());
            startActivity(intent);
        } else if (dataList.get(position).getSales_mode() == 2) {
            Intent intent = new Intent(activity, CarDetailCertificationActivity.class);
            intent.putExtra("car_id", dataList.get(position).getId());
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        String tag = msgEvent.getTag();
        msgEvent.getMsg();
        if (tag.equals("updateSuc")) {
            // page and loadingMore are reset before the request, so the reply goes down the
            // first-page path: it replaces dataList, hides the skeleton and updates the empty
            // view.
            page = 1;
            loadingMore = false;
            postRequest(activity, "https://api.car-auction.example/muc/v6/cardealers/android/v1/delivery_car/", "token", token, "status", 3, "size", 10, "page", page);
        }
    }

    /**
     * 列表
     */
    private void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        adapter = new DeliveryAdapter(activity, 3);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        // dealing_item placeholders appear over the list until the first reply or failure hides
        // them.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.dealing_item);
        builder.shimmer(false);
        builder.color(R.color.shimmer_color);
        skeletonScreen = builder.show();
        // Initial request: status 3, size 10, page 1.
        postRequest(activity, "https://api.car-auction.example/muc/v6/cardealers/android/v1/delivery_car/", "token", token, "status", 3, "size", 10, "page", page);
    }

    /**
     * 刷新
     */
    private void initRefresh() {
        refreshLayout = rootView.findViewById(R.id.refresh);
        recyclerView = rootView.findViewById(R.id.list_delivery);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                // Set before posting so the callbacks handle this reply as an append.
                loadingMore = true;
                postRequest(activity, "https://api.car-auction.example/muc/v6/cardealers/android/v1/delivery_car/", "token", token, "status", 3, "size", 10, "page", page);
            }
        });
    }

    /**
     * Arguments come in key/value pairs. The key "token" is sent as a header and the rest are
     * serialized with Gson into the request body. An odd count or a non-String key makes the loop
     * throw.
     */
    public void postRequest(final Activity activity, String url, final Object... obs) {
        LogUtils.e("post", url);
        RequestParams params = new RequestParams(url);
        params.setHeader("version", GetVersionUtils.getVersionName(activity));
        Gson gson = new Gson();
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < obs.length; ) {
            if (obs[i].equals("token")) {
                params.setHeader((String) obs[i], (String) obs[i + 1]);
                i = i + 2;
            } else {
                map.put((String) obs[i], obs[i + 1]);
                i = i + 2;
            }
        }
        LogUtils.e("jsonResult", gson.toJson(map));
        params.setBodyContent(gson.toJson(map));
        // The connect timeout is 8000 ms, and a timeout arrives through onError.
        params.setConnectTimeout(8000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                arg0.printStackTrace();
                finishLoading();
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                finishLoading();
                CodeUtils.code(activity, arg0.toString());
                // After page 2 fails during load-more, page goes back to 1, so the next pull
                // requests page 2 again.
                if (loadingMore && page > 1) page -= 1;
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String arg0) {
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                // This runs before the errcode check, so the loading UI closes whether or not the
                // body is accepted.
                finishLoading();
                LogUtils.e("onSuccess", arg0);
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    // Only errcode 0 counts as success; any other body goes to CodeUtils.code
                    // unchanged.
                    if (jsonObject.getInt("errcode") == 0) {
                        handleResponse(arg0);
                    } else {
                        CodeUtils.code(activity, arg0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void handleResponse(String arg0) {
        data = gson.fromJson(arg0, DeliveryData.class);
        // The adapter is given loadingMore as well, and dataList below follows the same
        // replace-or-append choice so that click positions match the displayed rows.
        adapter.setNewData(data, loadingMore);
        if (!loadingMore) {
            dataList = data.getData();
            // An empty first page shows the empty view, and a non-empty one hides it.
            if (dataList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            List<DeliveryData.DataBean> listData = data.getData();
            dataList.addAll(listData);
        }
    }


    /**
     * Ends the active refresh or load-more animation and closes the shared progress dialog,
     * whatever the outcome of the request.
     */
    private void finishLoading() {
        // 刷新或加载完成后，不管成功与否，都要关闭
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
