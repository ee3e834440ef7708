/*
 * Shows the garage's cars with status "CONFIRMED", fetched from the server page by page into a
 * RecyclerView with pull-to-refresh and load-more. onCreateView finds the views and installs the
 * adapter and skeleton; each onResume requests page 1, and the refresh and load-more listeners
 * send the same request with their own page. requestGarageList puts the token and app version in
 * headers and the other pairs in a JSON body. Its callback ends the loading state, lowers the page
 * again when a next-page load fails or returns a non-zero errcode, and gives successful list
 * replies to handleResult. handleResult replaces or extends garageList according to loadingMore
 * and switches to the empty layout when the first page has no cars.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.PublishCarActivity;
import com.smart.mdcardealer.adapter.GarageAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.GarageData2;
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
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Listens for taps on the rows of its own GarageAdapter.
 */
public class GarageEndFragment extends BaseFragment implements ItemClickListener {

    private View rootView;

    /**
     * Cached in onCreate and used as the context for views, intents, preferences and requests.
     */
    private Activity activity;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * A view of the host activity's layout, shown or hidden by handleResult along with the list.
     */
    private TextView statusText;
    private RelativeLayout emptyLayout;
    /**
     * Footer block of the shared layout; initViews hides it, and nothing in this class shows it
     * again.
     */
    private LinearLayout footerLayout;

    /**
     * Sent as the "token" header, read once in onCreateView.
     */
    private String token;
    private Gson gson;
    private GarageAdapter adapter;
    private GarageData2 garageData;
    /**
     * Null until a first page succeeds, which the load-more listener checks before asking for
     * more.
     */
    private List<GarageData2.DataBean> garageList;
    private SkeletonScreen skeletonScreen;

    /**
     * Cleared before every page-1 request and set for a next-page request; it decides appending in
     * handleResult, skeleton hiding, and the page rollback in the callback.
     */
    private boolean loadingMore = false;
    /**
     * Page number for the next request, reset to 1 by onResume and by refresh.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        // Falls back to an empty string when no "login_token" is stored.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");

        //初始化控件
        initViews();
        //初始化列表
        initRecyclerView();

        return rootView;
    }

    /**
     * The position indexes garageList, so the list must be loaded and in row order; the detail
     * screen also gets "type" set to "car_garage".
     */
    @Override
    public void onItemClick(int position) {
        Intent intent  = new Intent(activity, CarDetailDealerActivity.class);
        intent.putExtra("car_id", garageList.get(position).getId());
        intent.putExtra("type", "car_garage");
        startActivity(intent);


    }

    /**
     * No EventBus registration happens in this class, so pausing only calls through.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume for page 1, so the reply replaces the list.
        page = 1;
        loadingMore = false;
        requestGarageList(activity, "https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token, "status", "CONFIRMED", "size", 10, "page", page);
    }

    private void initViews() {
        // Looked up through the activity, so the activity's content view must already contain this
        // id when onCreateView runs, or handleResult gets null.
        statusText = activity.findViewById(R.id.tv_car_status);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.rv_garage_list);
        emptyLayout = rootView.findViewById(R.id.rl_empty_layout);
        TextView footerDetail1 = rootView.findViewById(R.id.tv_end_detail_1);
        TextView footerDetail2 = rootView.findViewById(R.id.tv_end_detail_2);
        footerLayout = rootView.findViewById(R.id.fl_root_remove_footer);
        footerLayout.setVisibility(View.GONE);

        Button publishButton = rootView.findViewById(R.id.btn_refresh_publish);
        publishButton.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PublishCarActivity.class);
            activity.startActivity(intent);
        });

        // Both gestures are on: refresh reloads page 1 and load-more asks for the next page.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));

        // A pull reloads page 1 and replaces the list, whatever page was reached before.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            page = 1;
            loadingMore = false;
            requestGarageList(activity, "https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token, "status", "CONFIRMED", "size", 10, "page", page);
        });

        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            // With no first page loaded there is nothing to extend, so the footer closes without a
            // request.
            if (garageList == null) {
                refreshLayout.finishLoadMore();
                return;
            }
            // The page goes up before sending, e.g. 1 to 2, and is rolled back if the load
            // fails.
            page += 1;
            loadingMore = true;
            requestGarageList(activity, "https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token, "status", "CONFIRMED", "size", 10, "page", page);
        });

    }

    /**
     * Sets up the list and shows the skeleton; the first request is left to onResume, which runs
     * after this view exists.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GarageAdapter(activity);

        //构建配置骨架屏
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // Unshimmered item_skeleton_garage rows stand in for the real adapter until the first-page
        // callback hides them.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.item_skeleton_garage);
        builder.shimmer(false);
        builder.color(R.color.skeleton_colors);
        skeletonScreen = builder.show();
    }

    /**
     * The varargs are alternating key, value pairs: their count must be even, each key a String
     * and the token value a String, or the casts throw.
     */
    public void requestGarageList(Activity activity, String str, Object... args) {
        LogUtils.d("post", str);
        RequestParams params = new RequestParams(str);
        String version = GetVersionUtils.getVersionName(activity);
        params.setHeader("version", version);
        // A local Gson turns the HashMap into the JSON body, so size and page go as numbers, e.g.
        // status "CONFIRMED", size 10 and page 1, in no fixed key order.
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        // token 放在请求头，其余参数以 JSON 放在请求体
        for (int i = 0; i < args.length; i += 2) {
            if (args[i].equals("token")) {
                params.setHeader((String) args[i], (String) args[i + 1]);
            } else {
                map.put((String) args[i], args[i + 1]);
            }
        }
        String jsonResult = gson.toJson(map);
        LogUtils.e("jsonResult", jsonResult);
        params.setBodyContent(jsonResult);
        // Eight seconds to connect.
        params.setConnectTimeout(8000);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only page-1 replies hide the skeleton; it is already gone when a next page
                // arrives.
                if (!loadingMore) skeletonScreen.hide();
                stopLoading();
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 0) {
                        // Only a reply from the garage-list address is parsed; any other
                        // successful address only ends the loading state.
                        if (str.equals("https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/")) {
                            handleResult(result);
                        }
                    } else {
                        // A server error on a next-page load also lowers page, e.g. a rejected
                        // page 2 returns it to 1; a first-page error leaves page at 1.
                        if (loadingMore) page -= 1;
                        // The whole reply goes to CodeUtils for any non-zero errcode, and a reply
                        // without a numeric errcode ends in the catch with nothing shown.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!loadingMore) skeletonScreen.hide();
                // Covers failures where no reply is parsed at all, with the same rollback as the
                // errcode path.
                if (loadingMore) page -= 1;
                stopLoading();
                CodeUtils.code(activity, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancel ends the loading state and skeleton like the other callbacks without
                // changing page.
                cex.printStackTrace();
                stopLoading();
                if (!loadingMore) skeletonScreen.hide();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The parsed reply and loadingMore go to the adapter together, so the adapter and garageList
     * make the same replace-or-append choice.
     */
    private void handleResult(String result) {
        garageData = gson.fromJson(result, GarageData2.class);
        adapter.setNewData(garageData, loadingMore);
        if (!loadingMore) {
            garageList = garageData.getData();
            // An empty first page hides the list and status text and shows the empty layout; a
            // first page with at least one item does the reverse, and later pages never change it.
            if (garageList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else {
            List<GarageData2.DataBean> dataBeans = garageData.getData();
            // Appends to the list kept from the first page, so onItemClick positions keep matching
            // the rows.
            garageList.addAll(dataBeans);
        }
    }

    /**
     * Closes whichever of the refresh header or load-more footer is running, then dismisses the
     * static ProgressUtils dialog if it is showing.
     */
    private void stopLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }
    }

}
