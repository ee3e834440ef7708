/*
 * Shows a paged, pull-to-refresh list of certified cars for one region and opens details or
 * toggles favourites depending on login and company certification status. Requests go out through
 * HttpRequest, and their results come back as ResultEvents on the main thread, routed by the
 * request URL carried in the event tag. The page, isLoadMore and region fields are shared state:
 * each caller sets them before loadCarList, and updateCarList reads isLoadMore to decide whether
 * to append to or replace the list. Responses for the list, login and profile requests are handled
 * only while the fragment is resumed.
 */
package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailCertificationActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.adapter.CarListCertificationAdapter;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.HomeCarPersonalData;
import com.smart.mdcardealer.data.LoginData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.NotificationsUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.SpacesItemDecoration;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCertificationFragment extends BaseFragment implements ItemClickListener, CollectionClickListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    private com.google.gson.Gson gson;
    private CarListCertificationAdapter carAdapter;
    private UserInfoData userInfo;
    /**
     * Mirrors the rows given to the adapter, so a clicked position can be mapped to a car id; it
     * is null until the first list response is parsed.
     */
    private List<HomeCarPersonalData.DataBean> carList;
    private MainActivity mainActivity;
    /**
     * One-based page index sent with each list request; reset to 1 on refresh, resume and region
     * change, and incremented only by load-more.
     */
    private int page = 1;
    private boolean isLoadMore = false;
    private String region = "全国";
    /**
     * Login flag cached by updateCarList, so it reflects the preferences as of the last list
     * response, not the current call.
     */
    private boolean loggedIn;
    /**
     * Set true in onResume and false in onPause; list, login and profile responses that arrive in
     * between are ignored.
     */
    private boolean resumed = false;
    private RelativeLayout emptyLayout;
    private TextView emptyMessage;
    private TextView categoryText, viewPersonalButton;

    /**
     * Requests the profile and the white-list check, both with the saved token. Their results come
     * back in onEventMainThread as cases 2 and 3.
     */
    private void loadProfile() {
        HttpRequest.post(mainActivity,
                "https://api.dealer.example/muc/v6/cardealers/android/v2/profile/",
                "token", SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
        HttpRequest.postForJson(mainActivity,
                "https://api.dealer.example/muc/v6/cardealers/b2b/check_white_list/",
                "token", SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
    }

    /**
     * Switching region restarts paging so the new results replace the old list instead of being
     * appended to it.
     */
    public void changeRegion(String region) {
        this.region = region;
        page = 1;
        isLoadMore = false;
        loadCarList();
    }

    public void setupList() {
        LinearLayoutManager layout = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layout);
        // Adds a decoration with a spacing argument of 6 between rows.
        SpacesItemDecoration decoration = new SpacesItemDecoration(6);
        recyclerView.addItemDecoration(decoration);
        carAdapter = new CarListCertificationAdapter(mainActivity);
        recyclerView.setAdapter(carAdapter);
        carAdapter.setOnRecItemClickListener(this);
        carAdapter.setCollectionListener(this);
        refreshLayout.setRefreshHeader(new ClassicsHeader(mainActivity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mainActivity));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                isLoadMore = false;
                loadCarList();
            }
        });
        // Load-more advances the page before requesting; for example, after pages 1 and 2 this
        // asks for page 3 and appends its rows.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshlayout -> {
            page++;
            isLoadMore = true;
            loadCarList();
        });
    }

    public void bindViews() {
        refreshLayout = rootView.findViewById(R.id.home_car_manager_refresh);
        recyclerView = rootView.findViewById(R.id.rvCarCertification);
        emptyLayout = rootView.findViewById(R.id.empty_rl);
        emptyMessage = rootView.findViewById(R.id.empty_text);
        categoryText = rootView.findViewById(R.id.category_text);
        viewPersonalButton = rootView.findViewById(R.id.view_personal_button);
        // Opens MainActivity with position 0, which is the target the listener passes for the
        // personal car listings.
        viewPersonalButton.setOnClickListener(view -> {//个人车源在首页
            Intent intent = new Intent(mainActivity, MainActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        });
    }

    @Override
    public void onCollectionClick(int position, int carId, boolean isCollected) {
        boolean isLogin = SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false);
        if (isLogin) {
            UserInfoData userInfo = this.userInfo;
            if (userInfo == null) {
                loadProfile();
                return;
            }
            int status = userInfo.getData().getCust().getCompany_info().getStatus();
            if (status == 1) {
                String token = SharedPrefsUtil.getValue(mainActivity, "login_token", "");
                if (isCollected) {
                    HttpRequest.post(mainActivity, "https://api.dealer.example/muc/v6/cardealers/b2b/android/collection_cancel/",
                            "token", token,
                            "car_id", carId);
                } else {
                    HttpRequest.post(mainActivity, "https://api.dealer.example/muc/v6/cardealers/b2b/android/collection_add/",
                            "token", token,
                            "car_id", carId);
                }
            } else if (status == 0) {
                NotificationsUtils.showStateDialog(mainActivity, 2);
            } else if (status == -1) {
                startActivity(new Intent(mainActivity, CertificationActivity.class));
            }
        } else {
            // When the user is not logged in, the login flow starts; its response arrives later as
            // event case 1.
            mainActivity.loginWithJg();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is a MainActivity; every request and preference access below uses this
        // reference as its Context.
        mainActivity = (MainActivity) getActivity();
        // Registration here is paired with the unregister in onDestroy, so events keep arriving
        // while the view is paused, which is why handlers check resumed.
        EventBus.getDefault().register(this);
        gson = new com.google.gson.Gson();
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_certification_list, container, false);
        bindViews();
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        int eventType;
        String url = event.getTag();
        String result = event.getResult();
        // Maps the tag URL to a small code. Tags not listed get -1 and match no case below, so
        // responses meant for other screens are ignored.
        switch (url) {
            case "https://api.dealer.example/muc/v6/cardealers/android/v2/used_car_list/":
                eventType = 0;
                break;
            case "https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/":
                eventType = 1;
                break;
            case "https://api.dealer.example/muc/v6/cardealers/android/v2/profile/":
                eventType = 2;
                break;
            case "https://api.dealer.example/muc/v6/cardealers/b2b/check_white_list/":
                eventType = 3;
                break;
            default:
                eventType = -1;
                break;
        }
        switch (eventType) {
            case 0:
                if (resumed) {
                    // The progress dialog is a static shared across screens; it is dismissed and
                    // cleared so a later request can create a new one.
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                    // The refresh or load-more indicator is stopped before the error check, so a
                    // failed request still ends the spinner.
                    finishRefreshOrLoad();
                    // postError is the result value that marks a failed request; the current list
                    // is left untouched in that case.
                    if (result.equals("postError")) {
                        return;
                    }
                    updateCarList(result);
                }
                break;
            case 1:
                if (resumed) {
                    if (result.equals("postError")) {
                        return;
                    }
                    // Stores the token, user id and phone, and sets the login flag; later requests
                    // read the token back from preferences.
                    LoginData data = gson.fromJson(result, LoginData.class);
                    SharedPrefsUtil.putValue(mainActivity, "isLogin", true);
                    SharedPrefsUtil.putValue(mainActivity, "login_token", data.getToken());
                    SharedPrefsUtil.putValue(mainActivity, "user_id", data.getCust().getId());
                    SharedPrefsUtil.putValue(mainActivity, "phone", data.getCust().getMobile());
                    JPushInterface.resumePush(mainActivity);
                    // The push alias sequence number is the phone's characters at indexes 1 to 4
                    // parsed as an int; for "13812345678" that gives 3812. A phone shorter than 5
                    // characters or with non-digits there would throw.
                    int id = Integer.parseInt(data.getCust().getMobile().substring(1, 5));
                    JPushInterface.setAlias(mainActivity, id, data.getCust().getMobile());
                    // Fetches the profile right after login so certification status is available
                    // for the next tap.
                    loadProfile();
                }
                break;
            case 2:
                if (resumed) {
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                    // A fresh profile is cached before it is applied. On failure the cached copy
                    // is used if present, so status still reaches the adapter offline.
                    if (!result.equals("postError")) {
                        SharedPrefsUtil.putValue(mainActivity, "user_info", result);
                        applyUserInfo(result);
                    } else {
                        String info = SharedPrefsUtil.getValue(mainActivity, "user_info", "");
                        if (!ValidateUtil.isEmpty(info)) {
                            applyUserInfo(info);
                        }
                    }
                }
                break;
            case 3:
                // Reads data.is_white from the nested JSON string and stores it. This case runs
                // even when paused, and a malformed body only logs the exception and keeps the
                // previous flag.
                try {
                    JSONObject object = new JSONObject(result);
                    String data = object.getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    boolean is_white = jsonObject.getBoolean("is_white");
                    SharedPrefsUtil.putValue(mainActivity, "is_white", is_white);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        boolean isLogin = SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false);
        if (isLogin) {
            String info = SharedPrefsUtil.getValue(mainActivity, "user_info", "");
            userInfo = gson.fromJson(info, UserInfoData.class);
            if (userInfo != null) {
                int status = userInfo.getData().getCust().getCompany_info().getStatus();
                if (status == 1) {
                    Intent intent = new Intent(mainActivity, CarDetailCertificationActivity.class);
                    // A position past the end of carList falls back to the first car at position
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
                    NotificationsUtils.showStateDialog(mainActivity, 2);
                } else if (status == -1) {
                    startActivity(new Intent(mainActivity, CertificationActivity.class));
                }
            } else {
                // With no stored profile the tap only starts a profile fetch, and no detail screen
                // opens.
                loadProfile();
            }
        } else {
            if (mainActivity != null) {
                mainActivity.loginWithJg();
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
        // Every resume reloads page 1, so returning from a detail screen replaces the list and
        // drops any pages loaded by load-more.
        super.onResume();
        resumed = true;
        page = 1;
        isLoadMore = false;
        loadCarList();
    }

    public void loadCarList() {
        // Requests 10 on-sale cars per page for the current region; the response is handled as
        // event case 0.
        HttpRequest.post(mainActivity, "https://api.dealer.example/muc/v6/cardealers/android/v2/used_car_list/",
                "token", SharedPrefsUtil.getValue(mainActivity, "login_token", ""),
                "region", region, "status", "ONSALE",
                "size", 10, "page", page);
        // Depends on loggedIn from an earlier list response, so on the first load after login the
        // sign-check request is skipped.
        if (loggedIn) {
            //签到列表
            HttpRequest.post(mainActivity, "https://api.dealer.example/muc/v6/users/v1/sign_check_list/",
                    "token", SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
        }
    }

    public void updateCarList(String result) {
        // Re-reads the login flag and stored profile so the adapter gets the current status; with
        // no profile, status 0 is passed.
        HomeCarPersonalData data = gson.fromJson(result, HomeCarPersonalData.class);
        loggedIn = SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false);
        String userInfo = SharedPrefsUtil.getValue(mainActivity, "user_info", "");
        this.userInfo = gson.fromJson(userInfo, UserInfoData.class);
        // isLoadMore is passed so the adapter can append or replace; carList is updated the same
        // way just below to keep positions aligned.
        carAdapter.setNewData(data, isLoadMore, loggedIn, this.userInfo == null ? 0 : this.userInfo.getData().getCust().getCompany_info().getStatus());
        if (isLoadMore) {
            List<HomeCarPersonalData.DataBean> carList = data.getData();
            this.carList.addAll(carList);
        } else {
            carList = data.getData();
            // The empty view is decided only on a fresh load. An empty load-more page leaves the
            // existing list visible.
            if (carList.size() < 1) {
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                viewPersonalButton.setText("查看个人车源");
                emptyMessage.setText("啊哦，暂无认证车源上架～");
                categoryText.setText("个人车源");
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applying a profile triggers a list reload so rows are rebuilt with the new certification
     * status.
     */
    private void applyUserInfo(String result) {
        userInfo = gson.fromJson(result, UserInfoData.class);
        loadCarList();
    }

    // Ends whichever of refresh or load-more is currently running
    public void finishRefreshOrLoad() {
        // Only one of the two indicators can be active, since refresh and load-more both end in
        // this one callback after the list response.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }
}
