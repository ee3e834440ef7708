/*
 * Shows a paged list of auction records, ten per page, fetched with status 2 from an auction
 * endpoint. onCreateView finds the views, builds the adapter and skeleton, and posts page 1; each
 * footer load-more raises page and posts again. postRequest puts the token and app version in
 * headers and serialises every other pair into one JSON body. On errcode 0 its callback passes the
 * body to bindData, which replaces the list on the first load and appends to it afterwards,
 * keeping items in step with the adapter for onItemClick.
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.DealDetailActivity;
import com.smart.mdcardealer.adapter.DealAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.DealData2;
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

public class DealOkFragment extends BaseFragment implements ItemClickListener {
    private View rootView;
    private Activity activity;
    private Gson gson;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number sent in the JSON body. It is raised before each load-more and lowered again if
     * that request fails.
     */
    private int page=1;
    /**
     * Becomes true at the first load-more and is not reset in this class; from then on responses
     * are appended and the skeleton is not touched.
     */
    private boolean loadingMore=false;
    private RecyclerView recyclerView;
    private String token;
    private RelativeLayout emptyLayout;
    private DealAdapter adapter;
    private DealData2 response;
    /**
     * Rows in adapter order, used to resolve click positions; stays null until a response is
     * bound.
     */
    private List<DealData2.DataBean> items;
    /**
     * Placeholder rows covering the list until the first request finishes.
     */
    private SkeletonScreen skeletonScreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held once and used as the context for every view, preference, request and intent in this
        // class.
        activity=getActivity();
        gson=new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.base_layout,container,false);
        // Token read from shared preferences each time the view is built and sent as a header.
        token= SharedPrefsUtil.getValue(activity,"login_token","");
        // Order matters: initRefresh finds recyclerView, which initRecycler needs.
        initRefresh();
        initRecycler();
        return rootView;
    }
    @Override
    public void onItemClick(int pos) {
        Intent intent2=new Intent(activity,DealDetailActivity.class);
        // Opens the detail screen using the row's used-car id, not the row's own id, and passes
        // type "2".
        intent2.putExtra("car_id",items.get(pos).getUsed_car().getId());
        intent2.putExtra("type","2");
        startActivity(intent2);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    //RecyclerView初始化
    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter=new DealAdapter(activity,2);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        // Wraps the real adapter with skeleton rows from item_deal_skeleton until hide() runs in a
        // callback.
        RecyclerViewSkeletonScreen.Builder builder=Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.item_deal_skeleton);
        builder.shimmer(false);
        builder.color(R.color.shimmer_color);
        skeletonScreen = builder.show();
        // The values are Integers, so they become JSON numbers; the first body carries status 2,
        // size 10 and page 1.
        postRequest(activity,"https://api.vehicles.example/muc/v6/cardealers/v2/my_auction/","token",token,"status",2,"size",10,"page",page);
    }
    //初始化控件
    private void initRefresh() {
        refreshLayout=rootView.findViewById(R.id.refreshLayout);
        recyclerView=rootView.findViewById(R.id.recyclerView);
        emptyLayout=rootView.findViewById(R.id.empty_layout);
        // Pull-down refresh is off, so the footer's load-more is the only way to fetch further
        // pages.
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//设置是否启用加载更多功能
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Raised before posting so the request asks for the next page; onError undoes this
                // if the request fails.
                page++;
                loadingMore=true;
                postRequest(activity,"https://api.vehicles.example/muc/v6/cardealers/v2/my_auction/","token",token,"status",2,"size",10,"page",page);
            }
        });

    }
    /**
     * Posts key/value pairs from map, which must have even length and String keys. Any key "token"
     * becomes a header, and the remaining pairs are collected into one JSON body.
     */
    public  void postRequest(final Activity activity, final String url, Object... map) {
        LogUtils.e("post",url);
        RequestParams params = new RequestParams(url);
        // The app version goes in a header here, not in the body.
        params.setHeader("version", GetVersionUtils.getVersionName(activity));
        // A local Gson for building the body, separate from the field used for parsing responses.
        Gson gson = new Gson();
        Map<String, Object> map2 = new HashMap<>();
        // token放入头信息，其余参数以JSON形式提交
        for (int i = 0; i < map.length; i = i + 2) {
            if (map[i].equals("token")) {
                params.setHeader((String) map[i], (String) map[i + 1]);
            }else {
                // Each non-token pair goes into the map; if a key repeats, the last value wins.
                map2.put((String)map[i],map[i+1]);
            }
        }
        // Example: ("token", t, "status", 2, "size", 10, "page", 3) yields a JSON object with
        // status 2, size 10 and page 3, with key order set by the HashMap.
        String jsonResult=gson.toJson(map2);
        LogUtils.e("jsonResult",jsonResult);
        params.setBodyContent(jsonResult);
        // Connection timeout of 8 seconds.
        params.setConnectTimeout(8000);//设置连接超时时间

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The skeleton is hidden only on the first load, because load-more never shows it.
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                finishLoading();
                LogUtils.e("onSuccess", result);
                try {
                    // Non-JSON bodies, or bodies without errcode, are caught below and only
                    // logged.
                    int errcode = new JSONObject(result).getInt("errcode");
                    if (errcode == 0) {
                        bindData(result);
                    } else {
                        // A nonzero errcode is passed to CodeUtils with the raw body.
                        CodeUtils.code(activity, result);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!loadingMore) {
                    skeletonScreen.hide();
                }
                finishLoading();
                CodeUtils.code(activity, ex.toString());
                // Rolls page back so the failed page is requested again. Example: 2 becomes 1, and
                // the next scroll asks for 2. The check keeps page at 1 or above.
                if (loadingMore && page > 1) page -= 1;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation ends the loading state and, on the first load, hides the skeleton;
                // page stays as it is.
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
     * Parses the body and lets the adapter replace or append according to loadingMore.
     */
    private void bindData(String response) {
        this.response=gson.fromJson(response,DealData2.class);
        adapter.setNewData(this.response,loadingMore);
        if (!loadingMore) {
            // The first load takes the response list as items and toggles the empty layout on
            // whether any rows came back.
            items=this.response.getData();
            if (items.size()<1){
                emptyLayout.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            List<DealData2.DataBean> data=this.response.getData();
            // Load-more appends to items, so its indexes line up with the adapter's rows.
            items.addAll(data);
        }

    }
    //结束加载
    private void finishLoading() {
        //结束刷新
        if (refreshLayout.isRefreshing()){
            // Closes whichever of the refresh or load-more animations is running.
            refreshLayout.finishRefresh();
        }else if (refreshLayout.isLoading()){
            refreshLayout.finishLoadMore();
        }
        // Dismisses the app-wide static progress dialog if it is showing.
        if (ProgressUtils.progressDialog!=null&&ProgressUtils.progressDialog.isShowing()){
            ProgressUtils.progressDialog.dismiss();
        }

    }
}
