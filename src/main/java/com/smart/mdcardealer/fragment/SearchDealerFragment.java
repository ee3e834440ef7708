/*
 * Shows a paged list of dealer cars for the search screen, filtered by a region and a keyword that
 * the host activity supplies through searchCars or setRegion. Each new search resets to page 1 and
 * goes through postRequest, whose own callback parses the reply and hands it to showCarList.
 * showCarList either replaces or appends the rows, and on an empty first page it swaps in the
 * empty layout. Collection toggles, profile loads and login results go out through
 * HttpRequest.post and come back as ResultEvent objects on EventBus, matched by URL tag in
 * onEventMainThread. Shared preferences hold the login flag, the token and the cached profile
 * JSON, and these are read again at click and render time.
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
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.SearchActivity;
import com.smart.mdcardealer.activity.SendPurchaseActivity;
import com.smart.mdcardealer.adapter.HomeCarListDealerAdapter;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.HomeCarDealerData;
import com.smart.mdcardealer.data.LoginData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.NotificationsUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.SpacesItemDecoration;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements both adapter listeners, so the adapter reports row taps and collection taps back to
 * this fragment.
 */
public class SearchDealerFragment extends BaseFragment implements ItemClickListener, CollectionClickListener{
    private RecyclerView recyclerView;
    private HomeCarListDealerAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    private TextView titleText;
    private Gson gson;
    private View rootView;
    private UserInfoData userInfo;
    /**
     * Mirrors the rows shown by the adapter so that onItemClick can map a tapped position to a car
     * id; it is replaced on page 1 and appended on load-more.
     */
    private List<HomeCarDealerData.DataBean> carList = new ArrayList<>();
    /**
     * True between onResume and onPause; login results are applied only while this flag is set.
     */
    private boolean resumed;
    private boolean loggedIn;
    /**
     * Page index sent with each car list request; page 1 is the first page.
     */
    private int page = 1;
    /**
     * Tells showCarList whether to append or replace, and tells the failure paths whether to roll
     * page back.
     */
    private boolean loadingMore = false;
    private SearchActivity activity;
    private RelativeLayout emptyLayout;
    /**
     * Region and keyword are sent as filters with every list request; both stay null until
     * searchCars or setRegion sets them.
     */
    private String region;
    private String keyword;
    private TextView emptyText;
    private LinearLayout footerLayout;
    private TextView publishButton;

    /**
     * The reply does not return here; it arrives as a ResultEvent tagged with this same URL.
     */
    private void loadProfile() {
        HttpRequest.post(activity, "https://api.dealer-service.example/muc/v6/cardealers/android/v2/profile/", "token", SharedPrefsUtil.getValue(activity,"login_token",""));
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(6));
        adapter = new HomeCarListDealerAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);//设置点击事件监听器
        adapter.setCollectionListener(this);//设置收藏事件
    }

    //初始化控件
    private void initViews() {
        // Looked up in the activity's layout rather than rootView, so showCarList hides and shows
        // a view that belongs to the host screen.
        titleText = (TextView) activity.findViewById(R.id.title_text);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_car_list);
        refreshLayout = rootView.findViewById(R.id.home_refresh);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.recommend_none);
        emptyText = (TextView) rootView.findViewById(R.id.none_text);
        footerLayout = (LinearLayout) rootView.findViewById(R.id.dealer_recommend_footer);
        publishButton = (TextView) rootView.findViewById(R.id.publish_button);
        publishButton.setText("发布求购");
        // Opens the purchase form and finishes the search activity, so going back does not return
        // to these results.
        publishButton.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SendPurchaseActivity.class);
            activity.startActivity(intent);
            activity.finish();
        });
        // Pull-to-refresh is off and only bottom load-more is used; load-more is enabled only when
        // the login flag is already set, or later when a login result arrives.
        refreshLayout.setEnableRefresh(false);
        loggedIn = SharedPrefsUtil.getBooleanValue(activity,"isLogin",false);
        if (loggedIn) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // page is bumped before the request so the next page is asked for; if it fails,
        // postRequest decrements it again, for example from 2 back to 1, so the next scroll
        // retries page 2.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            page++;
            loadingMore = true;
            postRequest(activity, "https://api.dealer-service.example/muc/v6/cardealers/b2b/android/car_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                    "size", 10, "page", page, "region", region, "keyword", keyword, "search_type", 1);
        });
    }

    /**
     * 从第一页重新加载车源列表
     */
    private void loadCarList() {
        // Clearing loadingMore makes the reply replace the list; a new search after page 3
        // therefore starts over at page 1.
        page = 1;
        loadingMore = false;
        postRequest(activity, "https://api.dealer-service.example/muc/v6/cardealers/b2b/android/car_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                "size", 10, "page", page, "region", region, "keyword", keyword, "search_type", 1);
    }

    /**
     * Row of the most recent collection tap; the collection result handler reads it because the
     * reply carries no row index.
     */
    int position = 0;

    /**
     * item上的收藏点击，用于清除收藏和增加收藏
     *
     * @param position
     * @param isUsed
     */
    @Override
    public void onCollectionClick(int position, int id, boolean isUsed) {
        this.position = position;
        String token = SharedPrefsUtil.getValue(activity, "login_token", "");

        // isUsed true means the car is currently collected, so the cancel endpoint is called;
        // otherwise the add endpoint is called.
        if (isUsed) {
            HttpRequest.post(activity, "https://api.dealer-service.example/muc/v6/cardealers/b2b/android/collection_cancel/", "token", token, "car_id", id);
        } else {
            HttpRequest.post(activity, "https://api.dealer-service.example/muc/v6/cardealers/b2b/android/collection_add/", "token", token, "car_id", id);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by SearchActivity, because the cast requires it and
        // onItemClick calls loginWithJg on it.
        activity = (SearchActivity) getActivity();
        gson = new Gson();
        // Registration in onCreate is paired with unregistration in onDestroy, so events are
        // delivered for that whole span.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_dealer_car_list, container, false);
        // initViews must run first, because initList uses the recyclerView that initViews finds.
        initViews();
        initList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理网络请求结果
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // Left empty because car list replies are handled directly by the postRequest callback.
        if (tag.equals("https://api.dealer-service.example/muc/v6/cardealers/b2b/android/car_list/")) {
            // 车源列表结果由 postRequest 的回调处理
        } else if (tag.equals("https://api.dealer-service.example/muc/v6/cardealers/b2b/android/collection_add/")) {
            // On success the row shows the new state; on the postError marker it is set back to
            // its state before the tap.
            if (!result.equals("postError")) {
              adapter.notifyColl(position, "add_collection");
            } else {
              adapter.notifyColl(position, "cancel_collection");
            }
        } else if (tag.equals("https://api.dealer-service.example/muc/v6/cardealers/b2b/android/collection_cancel/")) {
            if (!result.equals("postError")) {
              adapter.notifyColl(position, "cancel_collection");
            } else {
              adapter.notifyColl(position, "add_collection");
            }
        } else if (tag.equals("https://api.dealer-service.example/muc/v6/cardealers/android/v2/profile/")) {
            // Closes the shared progress dialog and clears the static reference so it is not
            // dismissed twice.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            // A fresh profile is cached under user_info; on failure the cached copy is used if
            // there is one, and if there is none the list is not reloaded.
            if (!result.equals("postError")) {
                SharedPrefsUtil.putValue(activity, "user_info", result);
                applyUserInfo(result);
            } else {
                String userInfo = SharedPrefsUtil.getValue(activity, "user_info", "");
                if (!ValidateUtil.isEmpty(userInfo)) {
                  applyUserInfo(userInfo);
                }
            }
        } else if (tag.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/")) {
            // The result is dropped when this fragment is not resumed.
            if (resumed) {
                if (!result.equals("postError")) {
                    LoginData loginData = gson.fromJson(result, LoginData.class);
                    // The token is stored before loadProfile runs, because loadProfile reads
                    // login_token from preferences.
                    SharedPrefsUtil.putValue(activity, "isLogin", true);
                    SharedPrefsUtil.putValue(activity, "login_token", loginData.getToken());
                    SharedPrefsUtil.putValue(activity, "user_id", loginData.getCust().getId());
                    SharedPrefsUtil.putValue(activity, "phone", loginData.getCust().getMobile());
                    refreshLayout.setEnableLoadMore(true);
                    JPushInterface.resumePush(activity);
                    // Integer.parseInt throws if those characters of the mobile number are not
                    // digits.
                    JPushInterface.setAlias(activity, Integer.parseInt(loginData.getCust().getMobile().substring(1, 5)), loginData.getCust().getMobile());
                    // The profile reply then reaches applyUserInfo, which reloads the list with
                    // the new token.
                    loadProfile();
                }
            }
        }
    }

    /**
     * 点击车源列表转到详情界面
     * @param position
     */
    @Override
    public void onItemClick(int position) {
        // There are three paths: not logged in leads to the login flow; logged in without a cached
        // profile leads to a profile fetch; logged in with a profile lets the company status
        // decide.
        if (SharedPrefsUtil.getBooleanValue(activity,"isLogin",false)) {
            userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity,"user_info", ""), UserInfoData.class);
            if (userInfo != null) {
                // Status 1 opens the detail screen, 0 shows state dialog 2 and -1 opens
                // certification; any other value does nothing.
                int status = userInfo.getData().getCust().getCompany_info().getStatus();
                if (status == 1) {
                    Intent intent = new Intent(activity, CarDetailDealerActivity.class);
                    // A position past the end of carList falls back to the first car and position
                    // 0.
                    if (position < carList.size()) {
                        intent.putExtra("car_id", carList.get(position).getId());
                        intent.putExtra("position", position);
                    } else {
                        intent.putExtra("car_id", carList.get(0).getId());
                        intent.putExtra("position", 0);
                    }
                    startActivity(intent);
                } else if (status == 0) {
                    NotificationsUtils.showStateDialog(activity, 2);
                }else if (status == -1) {
                    startActivity(new Intent(activity, CertificationActivity.class));
                }
            } else {
                // Gson returns null for the empty default string, so a missing cache triggers a
                // profile fetch instead.
                loadProfile();
            }
        } else {
            if (activity != null) activity.loginWithJg();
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

    /**
     * 显示车源列表数据
     *
     * @param result
     */
    private void showCarList(String result) {
        refreshLayout.setVisibility(View.VISIBLE);
        HomeCarDealerData homeCarDealerData = gson.fromJson(result, HomeCarDealerData.class);
        // The login flag and profile are read again on every render; the adapter gets status 0
        // when no profile is cached.
        loggedIn = SharedPrefsUtil.getBooleanValue(activity,"isLogin",false);
        userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity,"user_info", ""), UserInfoData.class);
        // The adapter gets the whole reply plus loadingMore and decides itself whether to append,
        // so carList below is updated the same way to stay aligned.
        adapter.setNewData(homeCarDealerData, loadingMore, loggedIn, userInfo == null ? 0 : userInfo.getData().getCust().getCompany_info().getStatus());
        if (loadingMore) {
            List<HomeCarDealerData.DataBean> carList = homeCarDealerData.getData();
            this.carList.addAll(carList);
        } else {
            // When the first page is empty, the title, list and footer are hidden and the empty
            // layout is shown with its message.
            carList = homeCarDealerData.getData();
            if (carList.size() < 1) {
                titleText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                emptyText.setText("啊哦，暂无相关车源");
            } else {
                // The footer is not made visible again here once it has been hidden.
                titleText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 解析用户信息并重新加载车源列表
     *
     */
    private void applyUserInfo(String result) {
        // Sets the field, although showCarList parses the cached preference again on its own.
        userInfo = gson.fromJson(result, UserInfoData.class);
        loadCarList();
    }

    /**
     * The first argument becomes the keyword and the second becomes the region, then the list
     * restarts at page 1.
     */
    public void searchCars(String result, String words) {
        region = words;
        keyword = result;
        loadCarList();
    }

    /**
     * Changes only the region; the previous keyword is kept.
     */
    public void setRegion(String result) {
        region = result;
        loadCarList();
    }

    /**
     * 处理列表刷新动画
     */
    public void finishRefresh() {
        // Called from every callback path of postRequest; because refresh is disabled, in practice
        // this ends the load-more footer.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * post方法
     * @param activity   界面
     * @param url        接口
     * @param keyValue    键值对参数，"token" 放入请求头，其余放入请求体
     */
    public void postRequest(Activity activity ,String url, Object... keyValue) {
        // keyValue must alternate String keys and values; for ("token", t, "size", 10), t goes
        // into the token header and size=10 goes into the body, and an odd length runs past the
        // end of the array.
        RequestParams params = new RequestParams(url);
        for (int i = 0; i < keyValue.length; i += 2) {
            if (keyValue[i].equals("token")) {
                params.setHeader((String) keyValue[i],(String) keyValue[i + 1]);
            } else {
                params.addBodyParameter((String) keyValue[i],keyValue[i + 1]);
            }
        }
        // Every request also carries the app version name as a body field.
        params.addBodyParameter("version", GetVersionUtils.getVersionName(activity));
        // Connect timeout is 10000 ms, that is 10 seconds.
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess", result);
                // The animation stops before parsing, so a reply that is not JSON only prints a
                // stack trace and leaves the list as it was.
                finishRefresh();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // errcode 0 renders the data; any other code rolls back a load-more page and
                    // passes the reply to CodeUtils.code.
                    if (jsonObject.getInt("errcode") == 0) {
                        showCarList(result);
                    } else {
                        if (loadingMore) page--;
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolling back lets the next scroll request the same page again.
                if (loadingMore) page--;
                CodeUtils.code(activity, ex.toString());
                finishRefresh();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request only stops the animation.
                cex.printStackTrace();
                finishRefresh();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
