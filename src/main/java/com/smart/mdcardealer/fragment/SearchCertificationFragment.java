/*
 * Lists on-sale cars that match a search keyword and region, ten per page, and loads further pages
 * on pull-up. `search` and `setRegion` reset to page 1. `postRequest` sends a JSON body with the
 * token in a header. Successful replies go to `showCarList`, which either replaces or appends to
 * the list depending on `loadingMore`. Profile and login replies arrive through EventBus. A
 * profile reply is cached in shared preferences and then triggers a fresh first-page load. A login
 * reply stores the credentials and requests the profile, which leads on to that same load. Tapping
 * a car routes by the cached company certification status.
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
import com.smart.mdcardealer.activity.CarDetailCertificationActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.SearchActivity;
import com.smart.mdcardealer.activity.SendPurchaseActivity;
import com.smart.mdcardealer.adapter.CarListCertificationAdapter;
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

public class SearchCertificationFragment extends BaseFragment implements ItemClickListener {

    private SearchActivity activity;
    private String region;
    private View rootView;
    private Gson gson;
    private UserInfoData userInfo;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Mirrors the rows given to the adapter so taps can be mapped to car ids. It is replaced on a
     * first-page load and appended to on load-more.
     */
    private List<HomeCarPersonalData.DataBean> carList = new ArrayList<>();
    private CarListCertificationAdapter adapter;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private TextView publishButton;
    private TextView headerTitle;
    private String keyword;
    private LinearLayout footerLayout;

    /**
     * One-based page number sent to the server. It is incremented before a load-more request and
     * decremented again if that request fails.
     */
    private int page = 1;
    /**
     * Tells `showCarList` and the failure paths whether the current reply is an extra page or a
     * fresh first page.
     */
    private boolean loadingMore = false;
    private boolean loggedIn;
    /**
     * Tracks whether the fragment is between `onResume` and `onPause`. Login replies are only
     * handled while it is true.
     */
    private boolean resumed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a `SearchActivity`, whose `loginWithJg` is used on
        // taps.
        activity = (SearchActivity) getActivity();
        gson = new Gson();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_header_car, container, false);

        // `initViews` assigns `recyclerView`, so it has to run before `initRecyclerView`.
        initViews();
        initRecyclerView();

        return rootView;
    }

    private void requestProfile() {
        String token = SharedPrefsUtil.getValue(activity, "login_token", "");
        HttpRequest.post(activity, "https://api.carmarket.example/muc/v6/cardealers/android/v2/profile/", "token", token);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(6);
        recyclerView.addItemDecoration(decoration);
        adapter = new CarListCertificationAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
    }

    private void initViews() {
        // The title view is looked up in the activity's layout, not in this fragment's root view.
        headerTitle = activity.findViewById(R.id.tv_head_title);
        recyclerView = rootView.findViewById(R.id.recycler_home_car);
        refreshLayout = rootView.findViewById(R.id.smart_home_car);
        emptyLayout = rootView.findViewById(R.id.car_empty);
        emptyText = rootView.findViewById(R.id.tv_empty_text);
        footerLayout = rootView.findViewById(R.id.layout_footer);
        publishButton = rootView.findViewById(R.id.tv_add_car);
        publishButton.setText("发布求购");
        publishButton.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SendPurchaseActivity.class);
            activity.startActivity(intent);
            activity.finish();
        });

        // Pull-to-refresh is off, so `updateRefreshState` normally only ends a load-more.
        // Load-more itself is enabled only for logged-in users.
        refreshLayout.setEnableRefresh(false);
        loggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
        if (loggedIn) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }

        ClassicsFooter footer = new ClassicsFooter(activity);
        refreshLayout.setRefreshFooter(footer);

        // 上拉加载下一页
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> {
            // The page is incremented before the request. The failure paths undo this when
            // `loadingMore` is still true.
            page++;
            loadingMore = true;
            String token = SharedPrefsUtil.getValue(activity, "login_token", "");
            postRequest(activity, "https://api.carmarket.example/muc/v6/cardealers/android/v2/used_car_list/", "token", token,
                    "region", region, "status", "ONSALE", "size", 10, "page", page,
                    "keyword", keyword);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

        if (tag.equals("https://api.carmarket.example/muc/v6/cardealers/android/v2/profile/")) {
            // Closes the progress dialog held in the shared static field and clears it, so later
            // checks see no dialog.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }

            if (!result.equals("postError")) {
                SharedPrefsUtil.putValue(activity, "user_info", result);
                parseUserInfo(result);
            } else {
                String userInfoString = SharedPrefsUtil.getValue(activity, "user_info", "");
                if (!ValidateUtil.isEmpty(userInfoString)) {
                    parseUserInfo(userInfoString);
                }
            }

        } else if (tag.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/") && resumed && !result.equals("postError")) {
            // Reached only for a successful login reply while the fragment is resumed. The token,
            // user id and phone are stored for later requests.
            LoginData loginData = gson.fromJson(result, LoginData.class);
            SharedPrefsUtil.putValue(activity, "isLogin", true);
            SharedPrefsUtil.putValue(activity, "login_token", loginData.getToken());
            SharedPrefsUtil.putValue(activity, "user_id", loginData.getCust().getId());
            SharedPrefsUtil.putValue(activity, "phone", loginData.getCust().getMobile());
            refreshLayout.setEnableLoadMore(true);
            JPushInterface.resumePush(activity);
            // The push alias sequence number is the four characters at indices 1 to 4 of the
            // mobile number, parsed as an int. For example, "12345678901" gives 2345.
            JPushInterface.setAlias(activity, Integer.parseInt(loginData.getCust().getMobile()
                    .substring(1, 5)), loginData.getCust().getMobile());

            // The profile reply will in turn reload the car list through `parseUserInfo`.
            requestProfile();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Status 1 opens the car detail, 0 shows a state dialog, and -1 opens certification. Any
        // other status does nothing.
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
            String userInfoString = SharedPrefsUtil.getValue(activity, "user_info", "");
            userInfo = gson.fromJson(userInfoString, UserInfoData.class);
            if (userInfo != null) {
                int status = userInfo.getData().getCust().getCompany_info().getStatus();
                if (status == 1) {
                    Intent intent = new Intent(activity, CarDetailCertificationActivity.class);
                    // A position past the end of `carList` falls back to the first car. For
                    // example, with three cars, a tap reported at position 3 opens car 0 at
                    // position 0.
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
                } else if (status == -1) {
                    startActivity(new Intent(activity, CertificationActivity.class));
                }
            } else {
                // No cached profile means the profile is requested. The tap itself is not repeated
                // after it arrives.
                requestProfile();
            }

        } else {
            if (activity != null) {
                // The login reply from this flow comes back as a `ResultEvent` handled above.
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
        HomeCarPersonalData carPersonalListData = gson.fromJson(result, HomeCarPersonalData.class);
        loggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
        String userInfoString = SharedPrefsUtil.getValue(activity, "user_info", "");
        userInfo = gson.fromJson(userInfoString, UserInfoData.class);
        // The adapter receives status 0 when no profile is cached.
        adapter.setNewData(carPersonalListData, loadingMore, loggedIn,
                userInfo == null ? 0 : userInfo.getData().getCust().getCompany_info().getStatus());

        // A load-more reply is appended. A first-page reply replaces the list, and if it is empty
        // the empty-state view is shown while the header and footer are hidden.
        if (loadingMore) {
            List<HomeCarPersonalData.DataBean> data = carPersonalListData.getData();
            carList.addAll(data);
        } else {
            carList = carPersonalListData.getData();
            if (carList.size() < 1) {
                headerTitle.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                emptyText.setText("啊哦，暂无相关车源");
            } else {
                headerTitle.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void parseUserInfo(String result) {
        userInfo = gson.fromJson(result, UserInfoData.class);
        // Every profile reply, whether fresh or cached, restarts the list from page 1.
        requestCarList();
    }

    /**
     * Both filters are stored before the reload, because load-more requests reuse them.
     */
    public void search(String keyword, String region) {
        this.region = region;
        this.keyword = keyword;

        requestCarList();
    }

    public void setRegion(String region) {
        this.region = region;

        requestCarList();
    }

    private void requestCarList() {
        // Resetting here makes every search, region change and profile reply start a fresh list
        // rather than append.
        page = 1;
        loadingMore = false;
        String token = SharedPrefsUtil.getValue(activity, "login_token", "");
        postRequest(activity, "https://api.carmarket.example/muc/v6/cardealers/android/v2/used_car_list/", "token", token,
                "region", region, "status", "ONSALE", "size", 10,
                "page", page, "keyword", keyword);
    }

    /**
     * Post 请求
     * @param params  参数（键值交替，token 放入请求头，其余作为 JSON 请求体）
     */
    public void postRequest(Activity context,String url,Object... params){
        RequestParams jsonParams = new RequestParams(url);
        jsonParams.setHeader("version", GetVersionUtils.getVersionName(context));
        Gson json=new Gson();
        Map<String,Object> p=new HashMap<>();
        for (int i = 0; i < params.length; i+=2){
            if (params[i].equals("token")){
                jsonParams.setHeader((String) params[i],(String) params[i+1]);
            }else {
                p.put((String) params[i], params[i + 1]);
            }
        }

        String jsonResult = json.toJson(p);
        LogUtils.e("jsonResult",jsonResult);
        jsonParams.setBodyContent(jsonResult);

        // The connect timeout is 8000 ms, that is 8 seconds.
        jsonParams.setConnectTimeout(8000);
        x.http().post(jsonParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                updateRefreshState();
                UIUtils.showToast(activity, "搜索失败，请重试！");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                LogUtils.e("error", ex.getMessage());
                // Undoes the increment made by the load-more listener, so a retry asks for the
                // same page.
                if (loadingMore) page--;
                CodeUtils.code(context,ex.toString());
                updateRefreshState();
                UIUtils.showToast(activity, "搜索失败，请重试！");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String response) {
                LogUtils.e("onSuccess",response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    int code=jsonObject.getInt("errcode");
                    // Only errcode 0 counts as success. The list is updated before the footer is
                    // finished.
                    if (code==0){
                        showCarList(response);
                        updateRefreshState();
                    }else {
                        if (loadingMore) page--;
                        updateRefreshState();
                        UIUtils.showToast(activity, "搜索失败，请重试！");
                        CodeUtils.code(context,response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Called from each failure path of postRequest and after a successful result is shown.
     */
    public void updateRefreshState() {
        // Finishes whichever indicator is active. If neither is active, nothing happens.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }
}
