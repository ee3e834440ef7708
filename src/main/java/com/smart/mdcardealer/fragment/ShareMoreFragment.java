/*
 * Shows a paged list of shared cars, fetched with order_type 1 at ten items per page, and opens a
 * car detail screen when a row is tapped. onCreateView reads the saved login token and wires the
 * views. loadData then attaches the adapter, covers the list with a skeleton and posts page 1.
 * Scrolling to the footer posts the next page through the same postRequest, whose callback passes
 * successful bodies to bindData. The fields page, isLoadingMore and dataList are shared by the
 * load-more listener, the HTTP callback and bindData, and together decide whether a response
 * replaces or extends the list.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.adapter.ShareCarAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.ShareCarData;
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

public class ShareMoreFragment extends BaseFragment implements ItemClickListener {

    private Activity activity;
    private View view;
    /**
     * One-based page number sent in the request body. It is raised before each load-more request
     * and lowered again if that request fails.
     */
    private int page = 1;
    private Gson gson;
    private ShareCarAdapter adapter;
    private ShareCarData shareCarData;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Set to true by the load-more listener. While true, responses are appended to the list and
     * the skeleton is left alone.
     */
    private boolean isLoadingMore = false;
    /**
     * Rows of the first page, extended in place by each later page. It stays null until a first
     * page is bound, which the load-more listener checks.
     */
    private List<ShareCarData.DataBean> dataList;
    private SkeletonScreen skeletonScreen;
    private RelativeLayout emptyView;

    private String token;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(2131427525, container, false);
        // Falls back to an empty string when no token is saved. postRequest sends the value as the
        // token request header.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // initViews must run first because loadData uses the recyclerView field it assigns.
        initViews();
        loadData();
        return view;
    }

    @Override
    public void onItemClick(final int pos) {
        // pos is used as an index into dataList, so dataList has to hold rows in the same order
        // the adapter shows them.
        startActivity(new Intent(activity, CarDetailDealerActivity.class)
                .putExtra("car_id", dataList.get(pos).getCar_id()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShareCarAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // The skeleton wraps the real adapter and stays over the list until the first response,
        // whether success, error or cancel, hides it.
        RecyclerViewSkeletonScreen.Builder skeletonBuilder = Skeleton.bind(recyclerView);
        skeletonBuilder.adapter(adapter);
        skeletonBuilder.load(2131427603);
        skeletonBuilder.shimmer(false);
        skeletonBuilder.color(2131034325);
        skeletonScreen = skeletonBuilder.show();
        // page is still 1 here, so this request asks for the first ten cars with order_type 1.
        postRequest(activity, "https://api.carshop.example/muc/v6/cardealers/android/v1/share_car_list/",
                "token", token,
                "order_type", 1,
                "size", 10,
                "page", page);
    }

    private void initViews() {
        refreshLayout = view.findViewById(2131231485);
        recyclerView = view.findViewById(2131231591);
        emptyView = view.findViewById(2131231529);

        // Only load-more is enabled, so the footer drives all paging.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // No first page has been bound yet. Paging stops here and the footer's loading
                // state is closed without sending a request.
                if (dataList == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                // page is raised before the request and onError lowers it again. For example, page
                // goes from 2 to 3 on scroll and back to 2 if that call fails, so the next scroll
                // asks for page 3 again.
                page++;
                isLoadingMore = true;
                postRequest(activity, "https://api.carshop.example/muc/v6/cardealers/android/v1/share_car_list/",
                        "token", token,
                        "order_type", 1,
                        "size", 10,
                        "page", page);
            }
        });
    }

    /**
     * Posts a JSON body built from objects, which holds alternating keys and values. The callback
     * reports into this fragment's views and list.
     */
    public void postRequest(final Activity mContext, String url, Object... objects) {
        LogUtils.d("post", url);
        RequestParams params = new RequestParams(url);
        params.setHeader("version", GetVersionUtils.getVersionName(mContext));
        Gson gsonToJson = new Gson();
        Map<String, Object> map = new HashMap<>();

        // Steps two at a time, so objects needs an even length with String keys, or the i + 1
        // index or the casts throw. Example: ("token", t, "order_type", 1, "size", 10, "page", 2)
        // gives a token header t and the body {"order_type":1,"size":10,"page":2}, with key order
        // set by the HashMap.
        for (int i = 0; i < objects.length; i = i + 2) {
            // The token pair becomes a header instead of a body field, and its value must be a
            // String.
            if (objects[i].equals("token")) {
                params.setHeader((String) objects[i], (String) objects[i + 1]);
            } else {
                map.put((String) objects[i], objects[i + 1]);
            }
        }
        LogUtils.e("jsonResult", gsonToJson.toJson((map)));
        params.setBodyContent(gsonToJson.toJson((map)));

        params.setConnectTimeout(10 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The skeleton only covers a first load, so it is hidden only in that case.
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                }
                hideLoading();
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body with errcode 0 is bound, and any other code goes to CodeUtils with
                    // the raw text. A body that is not JSON or lacks errcode lands in the catch
                    // and leaves the list as it was.
                    if (jsonObject.getInt("errcode") == 0) {
                        bindData(result);
                    } else {
                        CodeUtils.code(mContext, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                }
                hideLoading();
                CodeUtils.code(mContext, ex.toString());
                // Undoes the page++ of a failed load-more so the same page is requested next time.
                // The page > 1 check keeps the value at one or above.
                if (isLoadingMore && page > 1) page -= 1;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Unlike onError, a cancelled call keeps page at its raised value.
                cex.printStackTrace();
                hideLoading();
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void bindData(String result) {
        shareCarData = gson.fromJson(result, ShareCarData.class);
        // The adapter receives the whole parsed response together with the append flag.
        adapter.setNewData(shareCarData, isLoadingMore);
        if (!isLoadingMore) {
            // A first page replaces dataList, and the empty view is shown only when that page has
            // no rows.
            dataList = shareCarData.getData();
            if (dataList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
            }

        } else {
            List<ShareCarData.DataBean> data = shareCarData.getData();
            // Rows of a further page go after those already held, so onItemClick can index rows
            // from later pages.
            dataList.addAll(data);
        }
    }

    /**
     * Closes whichever refresh or load-more animation is running and dismisses the shared
     * ProgressUtils dialog if it is showing. It is called from the success, error and cancel
     * callbacks.
     */
    private void hideLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        AlertDialog progressDialog = ProgressUtils.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }
    }
}
