/*
 * Shows a paged list of CarNeedListData entries fetched from the server, with pull-to-refresh,
 * load-more and a skeleton placeholder until the first page arrives. onResume and pull-to-refresh
 * ask for page 1, and load-more asks for the next page. Each request goes through postRequest,
 * whose callbacks stop the loading indicators and pass a response with errcode 0 to handleData.
 * The shared fields page and loadingMore tell handleData whether to replace or extend dataList,
 * and onItemClick reads that list by position to open the detail screen.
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
import com.smart.mdcardealer.activity.CarNeedDetailActivity;
import com.smart.mdcardealer.adapter.CarNeedAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CarNeedListData;
import com.smart.mdcardealer.event.MsgEvent;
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

public class NeedingFragment extends BaseFragment implements ItemClickListener{
    private View rootView;
    private Activity activity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private Gson gson;
    private CarNeedAdapter adapter;
    private CarNeedListData listData;
    /**
     * Rows mirrored from the responses handed to the adapter. onItemClick indexes it with the
     * adapter position, so it must hold the same rows in the same order.
     */
    private List<CarNeedListData.DataBean> dataList;
    /**
     * Read from shared preferences in onCreateView, empty when none is stored, and sent as a
     * request header rather than in the body.
     */
    private String token;
    private int page = 1;
    /**
     * page is the number of the latest requested page, starting at 1. loadingMore marks that
     * request as a load-more; the callbacks and handleData read it when the response arrives, not
     * when the request was sent.
     */
    private   boolean loadingMore = false;
    /**
     * Bound over the recycler in initRecycler; only responses to first-page requests hide it.
     */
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
        rootView = inflater.inflate(R.layout.fragment_order,container,false);
        token = SharedPrefsUtil.getValue(activity,"login_token","");
        initViews();
        initRecycler();
        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, CarNeedDetailActivity.class);
        intent.putExtra("dataBean",dataList.get(position));
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent){
        String tag = msgEvent.getTag();
        String msg = (String) msgEvent.getMsg();
        if (tag.equals("choose")){
            if (msg.equals("chooseClick")){
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause. EventBus throws when the same subscriber registers
        // twice, and events reach onMsgEvent only while the fragment is resumed.
        EventBus.getDefault().register(this);
        // This request runs on every resume for the first page, so the response replaces dataList
        // in handleData.
        page = 1;
        loadingMore = false;
        postRequest(activity, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/my_purchase/","token",token,"status",1,"size",10,"page",page);
    }

    private void initViews(){
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.need_recycler_view);
        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.empty_layout) ;
        emptyText = (TextView)rootView.findViewById(R.id.empty_text);
        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Pull-to-refresh starts again at page 1 and clears loadingMore so handleData replaces
        // dataList.
        refreshLayout.setOnRefreshListener(layout -> {
            page=1;
            loadingMore= false;
            postRequest(activity, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/my_purchase/","token",token,"status",1,"size",10,"page",page);
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // Example: with pages 1 and 2 loaded, page goes from 2 to 3 and handleData appends the
            // page 3 rows.
            page++;
            loadingMore = true;
            postRequest(activity, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/my_purchase/","token",token,"status",1,"size",10,"page",page);
        });
    }

    private void initRecycler(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CarNeedAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        // Placeholder rows from skeleton_screen show at once over the adapter and stay until the
        // first-page response, error or cancel calls hide().
        RecyclerViewSkeletonScreen.Builder bahamutBuilder = Skeleton.bind(recyclerView);//bind()要对哪个RecyclerView生效
        bahamutBuilder.adapter(adapter);//给bahamut设置adapter
        bahamutBuilder.load(R.layout.skeleton_screen);
        bahamutBuilder.shimmer(false);//设置骨架屏的加载动画
        bahamutBuilder.color(R.color.shimmer_color);
        skeletonScreen = bahamutBuilder.show();
    }

    /**
     * Reads keyValuePairs as alternating keys and values, so it needs an even length and String
     * keys. The "token" pair becomes a header, and every other pair goes into a JSON object sent
     * as the POST body. Example: ("token", t, "status", 1, "size", 10, "page", 2) sends header
     * token=t and body {"status":1,"size":10,"page":2}, with keys in HashMap order.
     */
    public void postRequest(final Activity activity, String url, Object... keyValuePairs) {
        RequestParams params = new RequestParams(url);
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
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (!loadingMore){
                    skeletonScreen.hide();
                }
                // Runs before parsing, so the indicators stop even when the body is malformed or
                // reports an error code.
                hideLoading();
                LogUtils.e("onSuccess",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body without an integer errcode throws JSONException and is only printed;
                    // any non-zero code passes the raw body to CodeUtils.code.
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
                if (!loadingMore){
                    skeletonScreen.hide();
                }
                hideLoading();
                CodeUtils.code(activity, ex.toString());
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
     * Parses the body into CarNeedListData and gives it and loadingMore to the adapter, then
     * mirrors the rows in dataList so onItemClick positions match.
     */
    private void handleData(String result){
        listData = gson.fromJson(result, CarNeedListData.class);
        adapter.setNewData(listData,loadingMore);
        if (!loadingMore){
            // dataList takes the response's own list, so later load-more pages are added to that
            // same list object.
            dataList = listData.getData();
            // A first page with zero rows shows the empty layout; any rows hide it.
            if (dataList.size()<1){
                emptyLayout.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setVisibility(View.GONE);
                emptyText.setText("暂无数据");
            }
        }else {
            List<CarNeedListData.DataBean> newDataList = listData.getData();
            // Appends to the list kept from the last first-page response, or starts it when none
            // arrived.
            if (dataList == null){
                dataList = newDataList;
            }else {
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
