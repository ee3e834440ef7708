/*
 * Shows a paged list of CarOrderData2 entries with load-more only, a skeleton until the first page
 * arrives, and row updates driven by bus events. The subscription runs from onCreate to onDestroy,
 * so events reach onMsgEvent while the fragment is paused too; it forwards price changes and
 * removals to the adapter with the event's int payload. The first page is requested once from
 * initRecycler, and load-more asks for the next. postRequest sends the app version and token as
 * headers and the other pairs as a JSON body, and passes responses with errcode 0 to handleData.
 * Tapping a row opens the detail screen with the matching entry from dataList.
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
import com.smart.mdcardealer.activity.CarOrderDetailActivity;
import com.smart.mdcardealer.adapter.CarOrderAdapter;
import com.smart.mdcardealer.listener.MarkerListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CarOrderData2;
import com.smart.mdcardealer.event.MsgEvent;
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

public class OrderConfirmFragment extends BaseFragment implements ItemClickListener,MarkerListener {
    private View rootView;
    private Activity activity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private Gson gson;
    private CarOrderAdapter adapter;
    private CarOrderData2 listData;
    private List<CarOrderData2.DataBean> dataList;
    private String token;
    private int page = 1;
    private boolean loadingMore = false;
    private SkeletonScreen skeletonScreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
        // Registered for the fragment's whole life rather than only while resumed; onDestroy holds
        // the matching unregister.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_all,container,false);
        token = SharedPrefsUtil.getValue(activity,"login_token","");
        initViews();
        initRecycler();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(int position) {
        // position comes from the adapter and indexes dataList, so the two must hold the same rows
        // in the same order.
        Intent intent = new Intent(activity, CarOrderDetailActivity.class);
        intent.putExtra("dataBean",dataList.get(position));
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent){
        String tag = msgEvent.getTag();
        int msg = (int) msgEvent.getMsg();
        if (tag.contains("changePrice")){
            adapter.notifyPrice(msg,tag.substring(11));
        }else if (tag.equals("CANCEL_WHOLESALE_PRICE")){
            adapter.notifyRemoveItem(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRecycler(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CarOrderAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        adapter.setDealEndListener(this);
        RecyclerViewSkeletonScreen.Builder bahamutBuilder = Skeleton.bind(recyclerView);
        bahamutBuilder.adapter(adapter);
        bahamutBuilder.load(R.layout.skeleton_screen);
        bahamutBuilder.shimmer(false);
        bahamutBuilder.color(R.color.shimmer_color);
        skeletonScreen = bahamutBuilder.show();
        // Resets page and loadingMore and sends the page-1 request after the skeleton is shown, so
        // this screen loads once per view creation, not on every resume.
        page = 1;
        loadingMore = false;
        // All values are strings here, so the body is {"status":"1","size":"10","page":"1"} in
        // HashMap key order.
        postRequest(activity, "https://api.dealer-platform.example/muc/v6/b2b/my_auction/","token",token,"status","1","size","10","page",page+"");
    }

    private void initViews(){
        refreshLayout = (SmartRefreshLayout)rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadingMore = true;
                // size and page go as ints here, so they serialize as JSON numbers: the second
                // page sends {"status":"1","size":10,"page":2}.
                postRequest(activity, "https://api.dealer-platform.example/muc/v6/b2b/my_auction/","token",token,"status","1","size",10,"page",page);
            }
        });
    }

    /**
     * Sets the version header first, then reads keyValuePairs as alternating String keys and
     * values, so it needs an even length. The "token" pair becomes a header, and every other pair
     * goes into a JSON object sent as the POST body.
     */
    public void postRequest(final Activity activity, String url, Object... keyValuePairs) {
        RequestParams params = new RequestParams(url);
        params.setHeader("version",GetVersionUtils.getVersionName(activity));
        Gson jsonResult = new Gson();
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        for (int i = 0; i <keyValuePairs.length; i+=2) {
            if (keyValuePairs[i].equals("token")){
                params.setHeader((String) keyValuePairs[i],(String) keyValuePairs[i+1]);
            }else {
                jsonMap.put((String) keyValuePairs[i],  keyValuePairs[i + 1]);
            }
        }
        LogUtils.e("jsonResult",jsonResult.toJson(jsonMap));
        params.setBodyContent(jsonResult.toJson(jsonMap));
        params.setConnectTimeout(8000);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Runs before parsing, so the indicators stop even when the body is malformed or
                // reports an error code. The skeleton is hidden only for a first-page response.
                hideLoading();
                if (!loadingMore){
                    skeletonScreen.hide();
                }
                LogUtils.e("onSuccess",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body without an integer errcode throws JSONException and is only printed;
                    // a non-zero code passes the raw body to CodeUtils.code.
                    int code = jsonObject.getInt("errcode");
                    if (code == 0) {
                        handleData(result);
                    }else {
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                if (!loadingMore){
                    skeletonScreen.hide();
                }
                CodeUtils.code(activity, ex.toString());
                // A failed load-more lowers page again, so the next load-more asks for the same
                // page; the page > 1 check keeps page at 1 or more.
                if (loadingMore && page > 1) page -= 1;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                hideLoading();
                if (!loadingMore){
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Parses the body into CarOrderData2 and gives it and loadingMore to the adapter, then mirrors
     * the rows in dataList. A first page with zero rows shows the empty layout.
     */
    private void handleData(String result){
        listData = gson.fromJson(result, CarOrderData2.class);
        adapter.setNewData(listData,loadingMore);
        if (!loadingMore){
            // dataList takes the response's own list, so later load-more pages are added to that
            // same list object.
            dataList = listData.getData();
            if (dataList.size()<1){
                emptyLayout.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setVisibility(View.GONE);
            }
        }else {
            List<CarOrderData2.DataBean> newDataList = listData.getData();
            // Appends to the list from the last first-page response, or starts it when none arrived,
            // matching the rows the adapter appended.
            if (dataList == null) {
                dataList = newDataList;
            } else {
                dataList.addAll(newDataList);
            }
        }
    }

    /**
     * If a refresh is running it is finished and load-more is not checked. The progress dialog is
     * a static field of ProgressUtils, so this dismisses it whichever screen showed it.
     */
    private void hideLoading(){
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()){
            refreshLayout.finishLoadMore();
        }
        if (ProgressUtils.progressDialog!=null && ProgressUtils.progressDialog.isShowing()){
            ProgressUtils.progressDialog.dismiss();
        }
    }
}
