/*
 * Shows a paged list of delivery cars, fetched by posting status 4 to the delivery_car endpoint.
 * onCreateView reads the login token, binds the views, then requests page 1 behind a skeleton
 * placeholder; pulling up the footer requests the next page through the same postRequest. The
 * success, error and cancel callbacks all call finishLoading, and a success with errcode 0 goes to
 * bindData, which feeds the adapter and keeps dataList in step so onItemClick can find the tapped
 * car. page and loadingMore are shared between the load-more listener and those callbacks.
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

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailCertificationActivity;
import com.smart.mdcardealer.activity.CarDetailPersonalActivity;
import com.smart.mdcardealer.adapter.DeliveryAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.DeliveryData;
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

public class DeliveryFinishedFragment extends BaseFragment implements ItemClickListener {

    private View rootView;
    private Activity activity;
    private String token;
    /**
     * Next page to request, starting at 1; raised before each load-more request and lowered again
     * if that request fails.
     */
    private int page = 1;
    /**
     * Set to true on the first load-more and never cleared here, so every later response is
     * treated as an extra page: the skeleton is left alone and results are appended.
     */
    private boolean loadingMore = false;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DeliveryAdapter adapter;
    private SkeletonScreen skeletonScreen;
    private Gson gson;
    private DeliveryData deliveryData;
    /**
     * Holds the same rows as the adapter, by the position onItemClick receives; null until the
     * first successful response.
     */
    private List<DeliveryData.DataBean> dataList;
    private RelativeLayout emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.refresh_recycle, container, false);
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // initViews must run first: initRecyclerView uses the recyclerView it finds and sends the
        // first request, whose callbacks use refreshLayout.
        initViews();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        // Sales mode 1 opens CarDetailPersonalActivity, 2 opens CarDetailCertificationActivity,
        // any other value does nothing; both pass the car id as car_id.
        if (dataList.get(position).getSales_mode() == 1) {
            Intent Found = new Intent(activity, CarDetailPersonalActivity.class);
            Found.putExtra("car_id", dataList.get(position).getId());
            startActivity(Found);
        } else if (dataList.get(position).getSales_mode() == 2) {
            Intent Found = new Intent(activity, CarDetailCertificationActivity.class);
            Found.putExtra("car_id", dataList.get(position).getId());
            startActivity(Found);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DeliveryAdapter(activity, 4);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        // The skeleton covers the list until the first response; the callbacks hide it only while
        // loadingMore is false.
        skeletonScreen = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.item_skeleton_car)//骨架图对应的布局文件
                .shimmer(false)
                .color(R.color.item_skeleton_color)//设置骨架颜色
                .show();
        // First request: page is still 1, so the body carries status 4, size 10 and page 1, and
        // the token travels as a header.
        postRequest(activity, "https://api.example/muc/v6/cardealers/android/v1/delivery_car/", "token",
                token, "status", 4, "size", 10, "page", page);
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.empty_view);
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is raised before sending, so onError steps it back: if page 2 fails, page
                // returns to 1 and the next pull asks for 2 again.
                page++;
                loadingMore = true;
                postRequest(activity, "https://api.example/muc/v6/cardealers/android/v1/delivery_car/", "token",
                        token, "status", 4, "size", 10, "page", page);
            }
        });
    }

    /**
     * @param context 当前环境
     * @param Url     接口地址
     * @param params  对应的key和value的数组
     */
    public void postRequest(Activity context, String Url, Object... params) {
        // params alternate key and value: a "token" key becomes a request header, every other pair
        // goes into the JSON body. For token, t, status, 4, size, 10, page, 2 this sends header
        // token=t and a body holding status 4, size 10 and page 2. Keys must be Strings and the
        // count even, or the casts or params[i + 1] throw.
        LogUtils.e("post", Url);
        RequestParams requestParams = new RequestParams(Url);
        requestParams.setHeader("version", GetVersionUtils.getVersionName(context));
        Gson gson = new Gson();
        Map<String, Object> result = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i].equals("token")) {
                requestParams.setHeader((String) params[i], (String) params[i + 1]);
            } else {
                result.put((String) params[i], params[i + 1]);
            }
        }
        String jsonResult = gson.toJson(result);
        LogUtils.e("jsonResult", jsonResult);
        requestParams.setBodyContent(jsonResult);
        requestParams.setConnectTimeout(8000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                //返回结果
                finishLoading();
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // getInt throws JSONException when errcode is missing or not an int; that is
                    // only logged below, so such a response binds nothing.
                    int errcode = resultObject.getInt("errcode");
                    if (errcode == 0) {
                        bindData(result);
                    } else {
                        CodeUtils.code(context, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //失败的执行
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                finishLoading();
                CodeUtils.code(context, ex.toString());
                // Undoes the page++ from onLoadMore so the same page is retried; the guard keeps
                // page at 1 or more.
                if (loadingMore && page > 1) page -= 1;
            }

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

    /**
     * @param result 返回的数据进行绑定处理
     */
    private void bindData(String result) {
        deliveryData = gson.fromJson(result, DeliveryData.class);
        // The adapter gets the same loadingMore flag that decides below whether dataList is
        // replaced or extended.
        adapter.setNewData(deliveryData, loadingMore);
        if (!loadingMore) {
            dataList = deliveryData.getData();
            if (dataList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // This local shadows the field, so the new page is appended to this.dataList, the list
            // kept from the first page.
            List<DeliveryData.DataBean> dataList = deliveryData.getData();
            this.dataList.addAll(dataList);
        }
    }

    //结束刷新的加载
    private void finishLoading() {
        // Refresh is disabled in initViews, so the branch that runs in practice is finishLoadMore,
        // stopping the footer.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        // progressDialog is a static field of ProgressUtils, so this closes it whichever code
        // showed it.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }

    }
}
