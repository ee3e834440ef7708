/*
 * Lists the dealer's purchase requests fetched with status 2 as a paged, pull-to-refresh list, and
 * opens a detail screen when a row is tapped. requestList posts through xUtils, with the token as
 * a header and the remaining argument pairs as the JSON body. Its callback hands successful
 * results to handleResponse, which replaces or extends the list according to isLoadMore. Page 1 is
 * reloaded on every onResume and on every pull-down. EventBus registration lasts only from
 * onResume to onPause, so MsgEvent posts arrive only while the fragment is resumed.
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NeedDealFragment extends BaseFragment implements ItemClickListener {

    private Activity activity;
    private View rootView;
    private Gson gson;

    private SmartRefreshLayout refreshLayout; // 刷新
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout; // 空布局
    private TextView emptyText;

    private SkeletonScreen skeletonScreen; // 骨架屏

    /**
     * The last parsed response, replaced on every successful page.
     */
    private CarNeedListData listData;
    /**
     * The first page plus each appended page, in display order; onItemClick reads the tapped row
     * from it by position.
     */
    private List<CarNeedListData.DataBean> dataList;

    /**
     * Reset to 1 on resume and on pull-down; each pull-up adds 1.
     */
    private int page = 1;
    /**
     * Chooses replace or append in handleResponse, and whether the callbacks hide the skeleton.
     */
    private boolean isLoadMore = false;

    private String token;

    private CarNeedAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_car_need, container, false);

        token = SharedPrefsUtil.getValue(activity, "login_token", "");

        // Only views and adapter are set up here; the first request waits for onResume, after both
        // exist.
        initView();
        initAdapter();

        return rootView;
    }

    /**
     * 点击列表
     */
    @Override
    public void onItemClick(int position) {
        // 跳转到详情
        Intent intent = new Intent(activity, CarNeedDetailActivity.class);
        // The row is sent under the key "dataBean", so DataBean must be Serializable or Parcelable
        // for putExtra to accept it.
        intent.putExtra("dataBean", dataList.get(position));
        startActivity(intent);
    }

    /**
     * eventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msg) {
        String tag = msg.getTag();
        // The payload is cast to String, so a MsgEvent carrying another type throws
        // ClassCastException here.
        String message = (String) msg.getMsg();

        if (tag.equals("choose")) { // 选中发送消息的点击
            if (message.equals("chooseClick")) {
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // 注销eventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 注册eventbus
        EventBus.getDefault().register(this);

        // Each resume re-requests the first page, so coming back from the detail screen reloads
        // the list.
        page = 1;
        isLoadMore = false;
        // The token goes into a header and status 2, size 10 and page 1 go into the JSON body.
        requestList(activity, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/my_purchase/", "token", token, "status", 2, "size", 10, "page", page);
    }

    /**
     * 初始化View
     */
    private void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.need_recyclerView);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        emptyText = rootView.findViewById(R.id.empty_text);

        // Pull-down restarts at page 1 and pull-up asks for the next page, both with status 2 and
        // size 10.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            page = 1;
            isLoadMore = false;

            requestList(activity, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/my_purchase/", "token", token, "status", 2, "size", 10, "page", page);
        });
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            // Example: after page 1, a pull-up asks for page 2 of 10 rows.
            page++;
            isLoadMore = true;

            requestList(activity, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/my_purchase/", "token", token, "status", 2, "size", 10, "page", page);
        });

    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        adapter = new CarNeedAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // Skeleton rows stand in for the list until the first page-1 response, error or cancel
        // hides them.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.layout_car_need_skeleton);
        builder.shimmer(false);
        builder.color(R.color.waterColor); //骨架颜色
        skeletonScreen = builder.show();
    }

    /**
     * 请求列表数据
     */
    public void requestList(Activity act, String url, Object... valuess) {

        // Arguments alternate key and value. The key "token" is set as a header, and the rest are
        // collected into a map serialized as the JSON body. Example: ("token", t, "status", 2,
        // "size", 10, "page", 3) gives header token=t and a body with status 2, size 10 and page
        // 3. An odd argument count throws ArrayIndexOutOfBoundsException.
        RequestParams params = new RequestParams(url);
        Gson gson = new Gson();
        final Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < valuess.length; i += 2) {
            if (valuess[i].equals("token")) {
                params.setHeader((String) valuess[i], (String) valuess[i + 1]);
            } else {
                map.put((String) valuess[i], valuess[i + 1]);
            }
        }
        String jsonResult = gson.toJson(map);
        LogUtils.e("jsonResult", jsonResult);
        params.setBodyContent(jsonResult);
        // 设置连接超时时间
        params.setConnectTimeout(10000);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String jsonResult) {

                // Loading state is cleared before parsing, so the skeleton and indicators stop
                // even when the response is an error code or not JSON.
                if (!isLoadMore) {
                    skeletonScreen.hide();
                }

                finishRefresh();

                LogUtils.e("onSuccess", jsonResult);

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(jsonResult);
                    // getInt throws JSONException when errcode is missing or not numeric; the
                    // catch logs it and leaves the list untouched.
                    int errcode = jsonObject.getInt("errcode");

                    if (errcode == 0) {
                        handleResponse(jsonResult);

                    } else {
                        // Any nonzero code sends the raw response to CodeUtils.code with the
                        // calling activity.
                        CodeUtils.code(act, jsonResult);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or HTTP failure clears loading the same way and passes the exception
                // text to CodeUtils.code.
                if (!isLoadMore) {
                    skeletonScreen.hide();
                }

                finishRefresh();

                CodeUtils.code(act, ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request only stops the loading state; the list and its page are left
                // as they were.
                cex.printStackTrace();
                finishRefresh();
                if (!isLoadMore) {
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 处理返回结果
     */
    private void handleResponse(String jsonResult) {
        listData = gson.fromJson(jsonResult, CarNeedListData.class);

        // The adapter takes the model plus the flag saying whether this page replaces or extends
        // its rows.
        adapter.setNewData(listData, isLoadMore);

        // A first page replaces dataList and shows the empty layout only when it has no rows; a
        // further page appends to dataList so positions still match the adapter.
        if (!isLoadMore) {
            dataList = listData.getData();

            if (dataList.size() < 1) { // 没有数据
                emptyLayout.setVisibility(View.VISIBLE);

            } else {
                emptyLayout.setVisibility(View.GONE);
                emptyText.setText("暂无数据");
            }

        } else {
            List<CarNeedListData.DataBean> nextData = listData.getData();
            dataList.addAll(nextData);
        }

    }

    // 完成刷新
    private void finishRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }

        // Also dismisses the static ProgressUtils dialog if it is showing, because that dialog is
        // shared beyond this fragment.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }
    }
}
