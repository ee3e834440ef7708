/*
 * Shows the user's auction records with status 3 in pages of 10, sending POST requests through
 * xUtils. onCreateView finds the views, shows a skeleton placeholder and asks for page 1; the
 * load-more footer asks for each following page. postRequest puts the token and app version in
 * headers and the other parameters in a JSON body. Its callback clears the loading UI, then sends
 * replies with errcode 0 to showList and passes any other reply or error to CodeUtils. Row taps
 * open the detail screen using the car id nested in each record.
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

public class DealCancelFragment extends BaseFragment implements ItemClickListener {

    private Activity activity;
    private View rootView;
    private Gson gson;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private String token;
    private int page = 1;
    /**
     * Constructed with 3, matching the status value sent with every request.
     */
    private DealAdapter adapter;
    private DealData2 dealData;
    /**
     * Follows the adapter's rows, so a tapped position indexes straight into it.
     */
    private List<DealData2.DataBean> dataList;
    private SkeletonScreen skeletonScreen;
    /**
     * Becomes true on the first load-more and is never reset, so later replies are always
     * appended.
     */
    private boolean isLoadingMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_cancel, container, false);

        token = SharedPrefsUtil.getValue(activity, "login_token", "");

        initRefresh();
        setupList();

        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, DealDetailActivity.class);
        // The car id is read from the nested used-car object, not from the record itself.
        intent.putExtra("car_id", dataList.get(position).getUsed_car().getId());
        intent.putExtra("type", "3");
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DealAdapter(activity, 3);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.item_car_personal_list_skeleton);
        builder.shimmer(false);
        builder.color(R.color.bg);
        skeletonScreen = builder.show();

        // Requests status 3 with page size 10, sending both as JSON numbers.
        postRequest(activity, "https://api.vehiclemarket.example/muc/v6/cardealers/v2/my_auction/", "token", token, "status", 3, "size", 10, "page", page);
    }

    private void initRefresh() {
        refreshLayout = rootView.findViewById(R.id.refreshLayoutR);
        recyclerView = rootView.findViewById(R.id.recyclerViewR);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Only load-more is enabled; each trigger raises page by one and requests it. For example,
        // the first trigger asks for page 2.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                isLoadingMore = true;
                postRequest(activity, "https://api.vehiclemarket.example/muc/v6/cardealers/v2/my_auction/", "token", token, "status", 3, "size", 10, "page", page);
            }
        });
    }

    /**
     * params must hold key/value pairs of even length with String keys, and the "token" value must
     * be a String, or the casts throw. The target URL is logged before each request.
     */
    public void postRequest(final Activity activity, String url, Object... params) {
        final String BASE_URL = url;
        LogUtils.e("post", BASE_URL);
        RequestParams requestParams = new RequestParams(BASE_URL);

        String versionName = GetVersionUtils.getVersionName(activity);
        // Every request carries the app version name as a header.
        requestParams.setHeader("version", versionName);

        // 将请求的参数拼接
        Gson gsonBuilder = new Gson();
        Map<String, Object> paramsMap = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {        //参数为键值对必须为偶数位
            if (params[i].equals("token")) {
                // The token travels as a header and is left out of the JSON body.
                requestParams.setHeader((String) params[i], (String) params[i + 1]);
            } else {
                paramsMap.put((String) params[i], params[i + 1]);
            }
        }
        // Gson writes the Integer values as JSON numbers, e.g. {"status":3,"size":10,"page":1}.
        String jsonResult = gsonBuilder.toJson(paramsMap);
        LogUtils.e("jsonResult", jsonResult);

        requestParams.setBodyContent(jsonResult);
        // The connection timeout is 8000 milliseconds.
        requestParams.setConnectTimeout(8000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Here the skeleton is hidden before the footer is stopped, the reverse of the
                // order in DealAllFragment.
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                }
                hideLoading();

                LogUtils.e("onSuccess", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // Only errcode 0 fills the list; other codes are passed with the whole body to
                    // CodeUtils. A reply that cannot be parsed as JSON is only logged.
                    if (jsonObject.getInt("errcode") == 0)
                        showList(result);
                    else
                        CodeUtils.code(activity, result);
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

                CodeUtils.code(activity, ex.toString());
                // Moves back one page after a failed load-more, so the next scroll asks for the
                // same page again. For example, a failed page 2 leaves page at 1.
                if (isLoadingMore && page > 1) page -= 1;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request only clears the loading UI and the skeleton.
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

    //填充数据
    private void showList(String result) {
        dealData = gson.fromJson(result, DealData2.class);
        adapter.setNewData(dealData, isLoadingMore);
        if (!isLoadingMore) {
            dataList = dealData.getData();
            // An empty first page shows the empty layout; a non-empty one hides it.
            if (dataList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            List<DealData2.DataBean> dataBeans = dealData.getData();
            // The appended page's rows are also added to the adapter by setNewData above, which
            // keeps the indexes aligned.
            dataList.addAll(dataBeans);
        }
    }

    //隐藏刷新动画和请求框
    private void hideLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }

        // Dismisses the shared static progress dialog only when it exists and is showing.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing())
            ProgressUtils.progressDialog.dismiss();
    }
}
