/*
 * Shows a paged, pull-to-refresh list of wholesale cars for a dealer and gates row taps and
 * favourite toggles on login and company verification status. Requests go out through HttpRequest
 * and come back as EventBus ResultEvents, which onEventMainThread dispatches by request URL tag.
 * MsgEvents from other screens change favourite state or remove rows. The current page, the append
 * flag and the region decide what loadCarList asks for and whether showCarList replaces or extends
 * mHomeList. The login token, login flag and cached profile JSON live in shared preferences and
 * are read from there by several methods.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.adapter.HomeCarListDealerAdapter;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.HomeCarDealerData;
import com.smart.mdcardealer.data.LoginData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.NotificationsUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.SpacesItemDecoration;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDealerFragment extends BaseFragment implements ItemClickListener, CollectionClickListener {

    private View rootView;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;

    private RelativeLayout noDataRelative;
    private TextView noDataTv;
    private TextView byWholesale, developPlan;

    private Gson gson;
    private HomeCarListDealerAdapter mAdapter;

    private UserInfoData userInfoData;
    /**
     * Mirrors the cars handed to the adapter so row positions can be mapped to car ids for detail
     * navigation and MsgEvent lookups.
     */
    private List<HomeCarDealerData.DataBean> mHomeList;

    /**
     * List position of the last favourite tap; the add and cancel responses update this row, so a
     * second tap before the first response arrives retargets both responses.
     */
    private int clickPosition = 0;
    /**
     * One-based page sent with each list request; refresh and region changes reset it to 1, and
     * load-more increments it.
     */
    private int currentPage = 1;
    /**
     * True while the next list response is a load-more page to append; false means the response
     * replaces the list and may show the empty panel.
     */
    private boolean noMore = false;

    private MainActivity mContext;
    /**
     * isLogin is refreshed from preferences each time a list response is shown; isResume is true
     * only between onResume and onPause and gates handling of the login and profile responses.
     */
    private boolean isLogin, isResume = false;
    private String mRegion = "全国";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity, whose loginWithJg is called later.
        mContext = (MainActivity) getActivity();
        // Registered here and unregistered in onDestroy, so events still arrive while the fragment
        // is paused or its view is gone.
        EventBus.getDefault().register(this);
        gson = new Gson();
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_recommend2, container, false);
        findViews();
        // setupList also fires the first page request, so the views must already be found.
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregistering first stops further events from reaching a list whose adapter is being
        // torn down.
        mAdapter.destroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {

        // The tag is the request URL, so each case matches the endpoint that produced the result;
        // a result of "postError" marks a failed request.
        String tag = event.getTag();
        String result = event.getResult();

        switch (tag) {

            case "https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/": //  获取用户数据
                // Profile responses are ignored unless this fragment is resumed; on failure the
                // cached profile JSON, if present, is used instead so the list still reloads.
                if (isResume) {
                    // Closes the shared progress dialog and clears its static reference so a later
                    // request can show a new one.
                    if (ProgressUtils.progressDialog != null) {
                        if (ProgressUtils.progressDialog.isShowing()) {
                            ProgressUtils.progressDialog.dismiss();
                            ProgressUtils.progressDialog = null;
                        }
                    }
                    if (!result.equals("postError")) {
                        SharedPrefsUtil.putValue(mContext, "user_info", result);
                        onUserProfileDataGot(result);
                    } else {
                        result = SharedPrefsUtil.getValue(mContext, "user_info", "");
                        if (!ValidateUtil.isEmpty(result)) {
                            onUserProfileDataGot(result);
                        }
                    }
                }
                break;
            case "https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/": //  账号登录返回信息
                if (isResume) {
                    // On login success the token, user id and phone are cached and push is resumed
                    // and aliased. Then the profile is fetched, and its response reloads the car
                    // list.
                    if (!result.equals("postError")) {
                        LoginData loginData = gson.fromJson(result, LoginData.class);
                        SharedPrefsUtil.putValue(mContext, "isLogin", true);
                        SharedPrefsUtil.putValue(mContext, "login_token", loginData.getToken());
                        SharedPrefsUtil.putValue(mContext, "user_id", loginData.getCust().getId());
                        SharedPrefsUtil.putValue(mContext, "phone", loginData.getCust().getMobile());
                        JPushInterface.resumePush(mContext);
                        // The alias sequence number is the four characters after the first one of
                        // the mobile, so "13812345678" gives "3812" and sequence 3812; the mobile
                        // needs at least five digits here.
                        JPushInterface.setAlias(mContext, Integer.parseInt(loginData.getCust().getMobile().substring(1, 5)), loginData.getCust().getMobile());
                        requestUserProfile();
                    }
                }
                break;
            case "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/collection_add/": //  收藏成功回调
                // Success marks row clickPosition as collected and shows a toast; failure sets the
                // row back to not collected.
                if (!result.equals("postError")) {
                    mAdapter.notifyColl(clickPosition, "add_collection");
                    UIUtils.showToast(mContext, "收藏成功");
                } else {
                    mAdapter.notifyColl(clickPosition, "cancel_collection");
                }
                break;

            case "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/collection_cancel/": //  取消收藏成功回调
                // Mirror of the add case: success marks the row not collected, and failure
                // restores it to collected.
                if (!result.equals("postError")) {
                    UIUtils.showToast(mContext, "取消收藏成功");
                    mAdapter.notifyColl(clickPosition, "cancel_collection");
                } else {
                    mAdapter.notifyColl(clickPosition, "add_collection");
                }
                break;

            case "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/car_list/": //  获取车源列表返回
                if (ProgressUtils.progressDialog != null) {
                    if (ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                }
                // Stops the refresh or load-more spinner whether or not the request succeeded.
                finishRefreshOrLoad();
                if (!result.equals("postError")) {
                    showCarList(result);
                }
                break;

            case "https://api.dealerapp.example/muc/v6/users/v1/sign_check_list/": // 未读订阅车源提示
                try {
                    JSONObject jb = new JSONObject(result);
                    // getString returns the nested data object as text, which is parsed again to
                    // read its boolean.
                    String data = jb.getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    boolean has_unread_sub_car = jsonObject.getBoolean("has_unread_sub_car");
                    // Shows or hides the overlay of the first HomeFragment attached to the
                    // activity; if none is attached nothing changes, and JSON errors are only
                    // printed.
                    if (has_unread_sub_car) {
                        for (Fragment mFragment : getActivity().getSupportFragmentManager().getFragments()) {
                            if (mFragment instanceof HomeFragment) {
                                HomeFragment mHomeFrag = (HomeFragment) mFragment;
                                mHomeFrag.overlayView.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    } else {
                        for (Fragment mFragment : getActivity().getSupportFragmentManager().getFragments()) {
                            if (mFragment instanceof HomeFragment) {
                                HomeFragment mHomeFrag = (HomeFragment) mFragment;
                                mHomeFrag.overlayView.setVisibility(View.GONE);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "https://api.dealerapp.example/muc/v6/cardealers/b2b/check_white_list/":
                try {
                    JSONObject jb = new JSONObject(result);
                    String data = jb.getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    boolean is_white = jsonObject.getBoolean("is_white");
                    // Caches the whitelist flag for other screens; a parse error leaves the
                    // previously cached value in place.
                    SharedPrefsUtil.putValue(mContext, "is_white", is_white);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {

        // Login state comes from preferences, and the profile is re-parsed from its cached JSON on
        // every tap; with no cached profile it is requested and the tap goes no further.
        if (SharedPrefsUtil.getBooleanValue(mContext, "isLogin", false)) {
            userInfoData = gson.fromJson(SharedPrefsUtil.getValue(mContext, "user_info", ""), UserInfoData.class);

            if (userInfoData != null) {

                // Verification status 1 opens car detail, 0 shows the state dialog, and -1 opens
                // certification; any other value does nothing.
                int status = userInfoData.getData().getCust().getCompany_info().getStatus();

                if (status == 1) { // 已认证
                    Intent intent = new Intent(mContext, CarDetailDealerActivity.class);
                    // A position past the end of mHomeList falls back to the first car and
                    // position 0.
                    if (position < mHomeList.size()) {
                        intent.putExtra("car_id", mHomeList.get(position).getId());
                        intent.putExtra("position", position);
                    } else {
                        intent.putExtra("car_id", mHomeList.get(0).getId());
                        intent.putExtra("position", 0);
                    }
                    startActivity(intent);
                } else if (status == 0) {
                    NotificationsUtils.showStateDialog(mContext, 2);
                } else if (status == -1) { // 未认证
                    startActivity(new Intent(mContext, CertificationActivity.class));
                }
            } else {
                requestUserProfile();
            }
        } else {
            if (mContext != null) {
                mContext.loginWithJg();
            }
        }
    }

    @Override
    public void onCollectionClick(int position, int carId, boolean isCollected) {

        if (SharedPrefsUtil.getBooleanValue(mContext, "isLogin", false)) {

            // Unlike onItemClick, this uses the profile as last parsed by showCarList, onItemClick
            // or a profile response.
            if (userInfoData == null) {
                requestUserProfile();
                return;
            }

            int status = userInfoData.getData().getCust().getCompany_info().getStatus();

            if (status == 1) { // 已认证

                // Remembered so the matching add or cancel response in onEventMainThread updates
                // the right row.
                clickPosition = position;
                String loginToken = SharedPrefsUtil.getValue(mContext, "login_token", "");
                // The request is the opposite of the current state: a collected car is cancelled,
                // and an uncollected one is added.
                if (isCollected) {
                    HttpRequest.post(mContext, "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/collection_cancel/", "token",
                            loginToken, "car_id", carId);
                } else {
                    HttpRequest.post(mContext, "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/collection_add/", "token",
                            loginToken, "car_id", carId);
                }
            } else if (status == 0) {
                NotificationsUtils.showStateDialog(mContext, 2);
            } else if (status == -1) { // 未认证
                startActivity(new Intent(mContext, CertificationActivity.class));
            }
        } else {
            mContext.loginWithJg();
        }
    }

    public void findViews() {
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        mRecyclerView = rootView.findViewById(R.id.home_car_detail_recommend_recycler);
        noDataRelative = rootView.findViewById(R.id.rl_no_data2);
        noDataTv = rootView.findViewById(R.id.tv_no_data);
        byWholesale = rootView.findViewById(R.id.tv_bywholesale);
        developPlan = rootView.findViewById(R.id.tv_develop_plan);

        // The empty-panel action reopens MainActivity with extra position 0.
        developPlan.setOnClickListener(v -> {//个人车源在首页
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        });
    }

    public void setupList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(6));

        mAdapter = new HomeCarListDealerAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        // This fragment receives both row taps and favourite taps from the adapter.
        mAdapter.setOnRecItemClickListener(this);
        mAdapter.setCollectionListener(this);

        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh returns to page 1 in replace mode.
                currentPage = 1;
                noMore = false;
                loadCarList();
            }
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load-more requests the next page and sets noMore, which here means append the
            // response. For example, after page 1 this asks for page 2 and adds its cars to
            // mHomeList.
            currentPage = currentPage + 1;
            noMore = true;
            loadCarList();
        });
        // Initial request for page 1 in replace mode.
        loadCarList();
    }

    public void loadCarList() {
        // Each list request asks for 10 cars of currentPage in mRegion; an empty token is sent
        // when none is cached.
        HttpRequest.post(mContext, "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/car_list/", "token",
                SharedPrefsUtil.getValue(mContext, "login_token", ""), "region", mRegion, "size", 10, "page", currentPage);
        // isLogin is only set in showCarList, so the unread-subscription check is skipped until a
        // list response has been shown while logged in.
        if (isLogin) {
            HttpRequest.post(mContext, "https://api.dealerapp.example/muc/v6/users/v1/sign_check_list/", "token",
                    SharedPrefsUtil.getValue(mContext, "login_token", ""));
        }
    }

    public void showCarList(String result) {

        HomeCarDealerData jsonData = gson.fromJson(result, HomeCarDealerData.class);

        isLogin = SharedPrefsUtil.getBooleanValue(mContext, "isLogin", false);

        userInfoData = gson.fromJson(SharedPrefsUtil.getValue(mContext, "user_info", ""), UserInfoData.class);
        // Status defaults to 0 when no profile is cached; the adapter receives it along with the
        // login flag and append flag to render the rows.
        int status = userInfoData == null ? 0 : userInfoData.getData().getCust().getCompany_info().getStatus();

        mAdapter.setNewData(jsonData, noMore, isLogin, status);

        // Append mode extends mHomeList so positions keep matching the adapter; replace mode swaps
        // the list and toggles the empty panel.
        if (noMore) {
            List<HomeCarDealerData.DataBean> mListData = jsonData.getData();
            mHomeList.addAll(mListData);
        } else {
            mHomeList = jsonData.getData();
            // An empty first page hides the list, relabels the empty panel toward personal cars
            // and posts "no" tagged wholesaleCar; a non-empty one restores the list and posts
            // "yes".
            if (mHomeList.size() < 1) {
                refreshLayout.setVisibility(View.GONE);
                noDataRelative.setVisibility(View.VISIBLE);
                developPlan.setText("查看个人车源");
                noDataTv.setText("啊哦，暂无批发车源上架～");
                byWholesale.setText("个人车源");
                EventBus.getDefault().post(new MsgEvent("no", "wholesaleCar"));
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                noDataRelative.setVisibility(View.GONE);
                EventBus.getDefault().post(new MsgEvent("yes", "wholesaleCar"));
            }
        }
    }

    private void onUserProfileDataGot(String result) {
        // The list is reloaded after parsing so rows are rendered with the new login and
        // verification state.
        userInfoData = gson.fromJson(result, UserInfoData.class);
        loadCarList();
    }

    private void requestUserProfile() {

        // Both responses come back as ResultEvents: the profile one updates userInfoData and
        // reloads the list, and the whitelist one caches is_white.
        HttpRequest.post(mContext, "https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/", "token",
                SharedPrefsUtil.getValue(mContext, "login_token", ""));

        HttpRequest.postForJson(mContext, "https://api.dealerapp.example/muc/v6/cardealers/b2b/check_white_list/", "token",
                SharedPrefsUtil.getValue(mContext, "login_token", ""));
    }

    public void finishRefreshOrLoad() {
        // Only the active indicator is closed; if neither refresh nor load-more is running,
        // nothing happens.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    public void setRegion(String mRegion) {
        // Switching region restarts at page 1 in replace mode and loads immediately.
        this.mRegion = mRegion;
        currentPage = 1;
        noMore = false;
        loadCarList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {

        Object msg = msgEvent.getMsg();
        String tag = msgEvent.getTag();

        // For add_collection and cancel_collection the message is a row position. For
        // cancelAllCollection and the tags ending in 2 it is a car id, and every row with that id
        // is updated. Each (int) cast needs an Integer message.
        if (tag.equals("add_collection") || tag.equals("cancel_collection")) {

            mAdapter.notifyColl2((int) msg, tag);

        } else if (tag.equals("cancelAllCollection")) {

            for (int i = 0; i < mHomeList.size(); i++) {
                if ((int) msg == mHomeList.get(i).getId()) {
                    mAdapter.notifyColl2(i, tag);
                }
            }

        } else if (tag.equals("add_collection2") || tag.equals("cancel_collection2")) {

            for (int i = 0; i < mHomeList.size(); i++) {
                if ((int) msg == mHomeList.get(i).getId()) {
                    mAdapter.notifyColl2(i, tag);
                }
            }

        } else if (tag.equals("remove_car")) { // 按位置移除车源

            // Casting to int selects List.remove(int index), so the message is a position, not a
            // car id; the adapter is then redrawn in full.
            mHomeList.remove((int) msg);
            mAdapter.notifyDataSetChanged();

        } else if (tag.equals("login_load")) {

            // login_load starts the host activity's login flow.
            mContext.loginWithJg();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResume, login and profile responses are ignored.
        isResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables handling of login and profile responses once the fragment is visible again.
        isResume = true;
    }
}
