/*
 * Shows a paged list of consigned used cars matching a keyword and region inside SearchActivity,
 * and reacts to favourite toggles, logins and profile loads. search or setRegion store the filters
 * and call requestCarList, which restarts at page 1, while the load-more footer asks for the next
 * page. Both go through postRequest, whose success callback passes the JSON to showCarList to
 * replace or append rows. Favourite, profile and login responses arrive as ResultEvent posts on
 * the main thread, matched by their request URL tag. A successful profile load reloads the list,
 * and item taps are gated on the stored login flag and the cached company status.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailPersonalActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.SearchActivity;
import com.smart.mdcardealer.activity.SendPurchaseActivity;
import com.smart.mdcardealer.adapter.CarListPersonalAdapter;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.HomeCarPersonalData;
import com.smart.mdcardealer.data.LoginData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.NotificationsUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.SpacesItemDecoration;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;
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

public class SearchPersonalFragment extends BaseFragment implements ItemClickListener, CollectionClickListener {

    /**
     * Host screen taken from getActivity in onCreate; it is the context for every request,
     * preference read and launched screen.
     */
    private SearchActivity activity;
    private View rootView;

    private RelativeLayout emptyLayout;
    private LinearLayout bottomLayout;
    private RecyclerView recyclerView;
    private TextView titleView, emptyText, publishButton;
    private SmartRefreshLayout refreshLayout;
    private CarListPersonalAdapter adapter;

    /**
     * 1-based page index sent with a page size of 10; load-more increments it before the request
     * and a failed load-more decrements it, so after pages 1 and 2 a failing third request leaves
     * it at 2.
     */
    private int page = 1;
    /**
     * Tells showCarList whether the pending response is appended (true) or replaces the list
     * (false); each request path sets it just before posting.
     */
    private boolean loadMore = false;
    /**
     * resumed follows onResume/onPause so login events are handled only while this fragment is in
     * the foreground; loggedIn mirrors the "isLogin" preference.
     */
    private boolean resumed, loggedIn;

    /**
     * Mirrors the rows handed to the adapter so onItemClick can turn a row position into a car id.
     */
    private List<HomeCarPersonalData.DataBean> carList = new ArrayList<>();
    private Gson gson;

    /**
     * Search filters sent with every list request; they stay null until search or setRegion sets
     * them.
     */
    private String region, keyword;


    private UserInfoData userInfo;

    /**
     * 请求用户信息
     */
    private void requestProfile() {
        // The response is not returned here; it arrives later as a ResultEvent tagged with this
        // URL and is handled in onEventMainThread.
        HttpRequest.post(activity, "https://api.carmarket.example/muc/v6/cardealers/android/v2/profile/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(6));
        adapter = new CarListPersonalAdapter(activity);
        recyclerView.setAdapter(adapter);
        // The adapter reports row taps and favourite taps back to this fragment through
        // onItemClick and onCollectionClick.
        adapter.setOnRecItemClickListener(this);
        adapter.setCollectionListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Looked up on the activity rather than rootView, so the title belongs to SearchActivity's
        // own layout.
        titleView = activity.findViewById(R.id.search_car_title);
        recyclerView = rootView.findViewById(R.id.rv_search_car_personal);
        refreshLayout = rootView.findViewById(R.id.search_car_refresh);
        emptyLayout = rootView.findViewById(R.id.search_consignment_empty_layout);
        emptyText = rootView.findViewById(R.id.consignment_empty_text);

        bottomLayout = rootView.findViewById(R.id.car_list_bottom_layout);
        publishButton = rootView.findViewById(R.id.search_car_bottom_button);
        publishButton.setText("发布求购");
        // Opens the purchase-request screen and finishes the search screen behind it.
        publishButton.setOnClickListener((view) -> {
            //发布求购
            Intent intent = new Intent(activity, SendPurchaseActivity.class);
            activity.startActivity(intent);
            activity.finish();
        });

        // Pull-to-refresh stays off; only bottom load-more paging is used, and only for logged-in
        // users until a login event enables it.
        refreshLayout.setEnableRefresh(false);

        loggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
        if (loggedIn) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }

        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Sends the next page with the same size, status and filters as requestCarList; the pairs
        // end up in a map, so their differing order has no effect.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> {

            page++;
            loadMore = true;

            postRequest(activity, "https://api.carmarket.example/muc/v6/cardealers/android/v2/used_car_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                    "size", 10, "page", page, "status", "CONSIGN", "region", region, "keyword", keyword);
        });
    }

    private void requestCarList() {

        // Resetting both before a new search makes the response replace the list instead of
        // appending to it.
        page = 1;
        loadMore = false;

        postRequest(activity, "https://api.carmarket.example/muc/v6/cardealers/android/v2/used_car_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                "size", 10, "page", page, "region", region, "status", "CONSIGN", "keyword", keyword);
    }

    /**
     * Row of the most recent favourite tap; only one position is kept, and the favourite event
     * handlers update that row.
     */
    int clickedPosition = 0;

    @Override
    public void onCollectionClick(int position, int id, boolean isCollected) {

        clickedPosition = position;

        String token = SharedPrefsUtil.getValue(activity, "login_token", "");

        // isCollected true means the car is already a favourite, so the tap cancels it; otherwise
        // it adds it.
        if (isCollected) {
            HttpRequest.post(activity, "https://api.carmarket.example/muc/v6/cardealers/android/v1/cancel_collection/", "token", token, "used_car_id", id);
        } else {
            HttpRequest.post(activity, "https://api.carmarket.example/muc/v6/cardealers/android/v1/add_collection/", "token", token, "used_car_id", id);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SearchActivity) getActivity();
        gson = new Gson();
        // Registered in onCreate and unregistered in onDestroy, so events still arrive while the
        // view is being recreated.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home_notregister, container, false);

        initViews();
        initRecycler();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {

        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();

        // On success the row shows the new state; on "postError" the row is set back to the state
        // it had before the tap.
        if (tag.equals("https://api.carmarket.example/muc/v6/cardealers/android/v1/add_collection/")) {

            if (!result.equals("postError")) {
                adapter.notifyColl(clickedPosition, "add_collection");
            } else {
                adapter.notifyColl(clickedPosition, "cancel_collection");
            }

        } else if (tag.equals("https://api.carmarket.example/muc/v6/cardealers/android/v1/cancel_collection/")) {

            if (!result.equals("postError")) {
                adapter.notifyColl(clickedPosition, "cancel_collection");
            } else {
                adapter.notifyColl(clickedPosition, "add_collection");
            }
        } else if (tag.equals("https://api.carmarket.example/muc/v6/cardealers/android/v2/profile/")) {

            // Dismisses the shared progress dialog and clears its static reference so a later
            // request can create a new one.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }

            if (!result.equals("postError")) {
                SharedPrefsUtil.putValue(activity, "user_info", result);
                updateUserInfo(result);
            } else {
                // If the profile request fails, the cached "user_info" JSON is used; when that
                // cache is empty, no list request is made.
                String user_info = SharedPrefsUtil.getValue(activity, "user_info", "");
                if (!ValidateUtil.isEmpty(user_info)) {
                    updateUserInfo(user_info);
                }
            }
        } else if (tag.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/") && resumed) {
            if (!result.equals("postError")) {

                LoginData loginData = gson.fromJson(result, LoginData.class);

                SharedPrefsUtil.putValue(activity, "isLogin", true); //跳转登录后SmartRefreshLayout的loadMore变为可用
                SharedPrefsUtil.putValue(activity, "login_token", loginData.getToken());
                SharedPrefsUtil.putValue(activity, "user_id", loginData.getCust().getId());
                SharedPrefsUtil.putValue(activity, "phone", loginData.getCust().getMobile());

                // Enables paging right away, since the flag stored above is read by initViews only
                // when the view is created.
                refreshLayout.setEnableLoadMore(true);

                // 登录激光推送后，重新设置Alias
                JPushInterface.resumePush(activity);
                // Resumes JPush and sets the alias to the full mobile number, with the sequence
                // number parsed from its characters at indexes 1 to 4.
                JPushInterface.setAlias(activity, Integer.parseInt(loginData.getCust().getMobile().substring(1, 5)), loginData.getCust().getMobile());

                // The profile response then reaches onEventMainThread and reloads the list with
                // the new login state.
                requestProfile();
            }
        }
    }

    /**
     * 打开CarDetailPersonalActivity
     *
     * @param position
     */
    @Override
    public void onItemClick(int position) {

        // A logged-out tap starts the activity's login flow; a logged-in tap branches on the
        // cached company status: 1 opens the detail screen, 0 shows state dialog 2, and -1 opens
        // certification.
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {

            String userInfo_Account = SharedPrefsUtil.getValue(activity, "user_info", "");
            userInfo = gson.fromJson(userInfo_Account, UserInfoData.class);

            if (userInfo != null) {
                int status = userInfo.getData().getCust().getCompany_info().getStatus();
                if (status == 1) {
                    Intent intent = new Intent(activity, CarDetailPersonalActivity.class);
                    // A position past the end of carList falls back to the first car and position
                    // 0.
                    if (position < carList.size()) {
                        intent.putExtra("car_id", carList.get(position).getId());
                        intent.putExtra("position", position);
                    } else {
                        intent.putExtra("car_id", carList.get(0).getId());
                        intent.putExtra("position", 0);
                    }
                    intent.putExtra("type", "dealing");
                    startActivity(intent);
                } else if (status == 0) {
                    //审核中
                    NotificationsUtils.showStateDialog(activity, 2);
                } else if (status == -1) {
                    //未认证
                    Intent intent = new Intent(activity, CertificationActivity.class);
                    startActivity(intent);
                }
            } else {
                // With no cached profile it only fetches one; the user has to tap again once it
                // has loaded.
                requestProfile();
            }

        } else {
            if (activity != null) {
                activity.loginWithJg();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    private void showCarList(String result) {

        refreshLayout.setVisibility(View.VISIBLE);

        // The whole response body is parsed, and getData supplies the rows for this page.
        HomeCarPersonalData homeCarPersonalData = gson.fromJson(result, HomeCarPersonalData.class);

        loggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);

        String userInfo_Account = SharedPrefsUtil.getValue(activity, "user_info", "");
        userInfo = gson.fromJson(userInfo_Account, UserInfoData.class);

        // The adapter gets the page, the append flag, the login state and the company status,
        // which defaults to 0 when no profile is cached.
        adapter.setNewData(homeCarPersonalData, loadMore, loggedIn,userInfo==null?0:userInfo.getData().getCust().getCompany_info().getStatus());

        if (loadMore) {

            List<HomeCarPersonalData.DataBean> list = homeCarPersonalData.getData();

            // Load-more appends to the current list, keeping positions in line with the adapter's
            // appended rows.
            carList.addAll(list);

        } else {
            // A first page replaces the list with the parsed list object itself, so later appends
            // go into that object.
            carList = homeCarPersonalData.getData();
            // An empty first page hides the title, list and bottom bar and shows the no-results
            // text instead.
            if (carList.size() < 1) {
                titleView.setVisibility(View.GONE);

                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                emptyText.setText("啊哦，暂无相关车源");
            } else {
                titleView.setVisibility(View.VISIBLE);

                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the parsed profile and reloads page 1, so the adapter receives the new login state
     * and company status.
     */
    private void updateUserInfo(String result) {

        userInfo = gson.fromJson(result, UserInfoData.class);
        requestCarList();
    }


    /**
     * The keyword comes first and the region second; both replace the stored filters before page 1
     * is reloaded.
     */
    public void search(String key, String r) {
        this.region = r;
        this.keyword = key;
        requestCarList();
    }

    /**
     * Changes only the region and keeps the current keyword for the reload.
     */
    public void setRegion(String region) {
        this.region = region;
        requestCarList();
    }

    /**
     * params must alternate key and value: the "token" pair, whose value is cast to String,
     * becomes a header, and every other pair goes into a JSON body, so an odd count would index
     * past the end.
     */
    public void postRequest(final Activity context, String url, Object... params) {
        RequestParams params_Req = new RequestParams(url);
        params_Req.setHeader("version", GetVersionUtils.getVersionName(context));

        Gson gson_X = new Gson();

        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i].equals("token")) {
                params_Req.setHeader((String) params[i], (String) params[i + 1]);
            } else {
                map.put((String) params[i], params[i + 1]);
            }
        }
        LogUtils.e("jsonResult", gson_X.toJson(map));
        params_Req.setBodyContent(gson_X.toJson(map));

        // Connection timeout in milliseconds, so the connection attempt is abandoned after 8
        // seconds.
        params_Req.setConnectTimeout(8000);

        x.http().post(params_Req, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // errcode 0 means success; a body without errcode throws JSONException, which
                    // is only logged, and the loading footer is not stopped.
                    int errcode = jsonObject.getInt("errcode");

                    //0表示获取成功，其他表示失败
                    if (errcode == 0) {
                        showCarList(result);
                        finishLoading();
                    } else {
                        // Undoes the load-more page increment so the next attempt asks for the
                        // same page again.
                        if (loadMore) page--;
                        finishLoading();
                        UIUtils.showToast(activity, "搜索失败，请重试！");
                        CodeUtils.code(context, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                LogUtils.e("error", ex.getMessage());
                // On a network error the page increment is also undone, and the error text goes to
                // CodeUtils before the footer stops.
                if (loadMore) page--;
                CodeUtils.code(context, ex.toString());
                finishLoading();
                UIUtils.showToast(activity, "搜索失败，请重试！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
                // Cancellation stops the footer and shows the same retry toast, but leaves page
                // unchanged.
                finishLoading();
                UIUtils.showToast(activity, "搜索失败，请重试！");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Stops whichever indicator is running, refresh first and then load-more, and does nothing
     * when neither is active.
     */
    public void finishLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }
}
