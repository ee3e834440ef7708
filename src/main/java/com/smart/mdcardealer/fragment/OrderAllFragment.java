/*
 * Shows a paged list of CarOrderData2 entries with load-more but no pull-to-refresh, a skeleton
 * until the first page arrives, and an empty layout for zero rows. The first page is requested
 * once from initRecycler when the view is created, and each load-more raises page and asks for the
 * next one. postRequest sends the fields as form parameters plus the app version. Its callbacks
 * stop the loading indicators and pass responses with errcode 0 to handleData, which reads the
 * shared page and loadingMore fields to replace or extend dataList. The bus subscription lasts
 * from onResume to onPause.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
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
import com.smart.mdcardealer.adapter.CarOrderAdapter;
import com.smart.mdcardealer.listener.MarkerListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CarOrderData2;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderAllFragment extends BaseFragment implements ItemClickListener,MarkerListener{
    private View rootView;
    private Activity activity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private Gson gson;
    private CarOrderAdapter adapter;
    private CarOrderData2 listData;
    /**
     * Rows set by the first-page response and extended by each load-more response.
     */
    private List<CarOrderData2.DataBean> dataList;
    private String token;
    private int page = 1;
    /**
     * Set before each request and read by the callbacks and handleData when the response arrives.
     */
    private boolean loadingMore = false;
    private SkeletonScreen skeletonScreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_all,container,false);
        // Read from shared preferences once per view creation, empty when none is stored, and sent
        // as a header.
        token = SharedPrefsUtil.getValue(activity,"login_token","");
        initViews();
        initRecycler();
        return rootView;
    }

    @Override
    public void onItemClick(int position) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        event.getTag();
        event.getResult();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, since EventBus throws when the same subscriber
        // registers twice.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the adapter and skeleton, then sends the page-1 request, so this screen loads once
     * per view creation rather than on every resume.
     */
    private void initRecycler(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CarOrderAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        adapter.setDealEndListener(this);
        RecyclerViewSkeletonScreen.Builder bahamutBuilder = Skeleton.bind(recyclerView);//bind()要对哪个RecyclerView生效
        bahamutBuilder.adapter(adapter);//给bahamut设置adapter
        bahamutBuilder.load(R.layout.skeleton_screen);
        bahamutBuilder.shimmer(false);//设置骨架屏的加载动画
        bahamutBuilder.color(R.color.shimmer_color);
        skeletonScreen = bahamutBuilder.show();
        // Reset here so a recreated view starts from page 1 even when the fragment kept a higher
        // page from earlier load-mores.
        page = 1;
        loadingMore = false;
        postRequest(activity, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/purchase_order_get/","token",token,"size","10","page",page+"");
    }

    private void initViews(){
        refreshLayout = (SmartRefreshLayout)rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.empty_layout) ;
        // With refresh disabled, load-more is the only way to send a request after the first one.
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is raised before the request and lowered again when it fails, so the next
                // load-more asks for the failed page again.
                page++;
                loadingMore = true;
                postRequest(activity, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/purchase_order_get/","token",token,"size","10","page",page+"");
            }
        });
    }

    /**
     * Reads keyValuePairs as alternating String keys and values, so it needs an even length. The
     * "token" pair becomes a header and every other pair a form body parameter; then a "version"
     * parameter carries the app's version name. Example: ("token", t, "size", "10", "page", "2")
     * sends header token=t and parameters size=10, page=2 and version.
     */
    public void postRequest(final Activity activity, String url, Object... keyValuePairs) {
        RequestParams params = new RequestParams(url);
        for (int i = 0; i <keyValuePairs.length; i+=2) {
            if (keyValuePairs[i].equals("token")){
                params.setHeader((String) keyValuePairs[i],(String) keyValuePairs[i+1]);
            }else {
                params.addBodyParameter((String) keyValuePairs[i],  keyValuePairs[i + 1]);
            }
        }
        params.addBodyParameter("version",GetVersionUtils.getVersionName(activity));
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                hideLoading();
                // The skeleton only covers the first load, so load-more responses leave it alone.
                if (!loadingMore){
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                if (!loadingMore){
                    skeletonScreen.hide();
                }
                CodeUtils.code(activity, ex.toString());
                if (loadingMore && page > 1) page -= 1;
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                // Runs before parsing, so the indicators stop even when the body is malformed or
                // reports an error code.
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
            // Relies on dataList already holding the first page's list, which only a successful
            // page-1 response from initRecycler sets.
            dataList.addAll(newDataList);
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
