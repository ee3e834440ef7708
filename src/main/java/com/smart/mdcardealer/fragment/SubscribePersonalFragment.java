/*
 * Shows the signed-in dealer's subscribed personal-seller cars in a paged, pull-to-refresh list
 * and handles collect and uncollect taps on them. Network calls go out through HttpRequest, and
 * their replies come back as EventBus ResultEvents keyed by URL. onEventMainThread routes each
 * reply to list rendering, login bookkeeping, profile caching or collection-state updates. The
 * page number and the loadingMore flag decide whether a reply replaces the rows or appends to
 * them. The cached profile's company status decides whether taps proceed, show a review dialog or
 * open certification.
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

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailPersonalActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.SubscribeActivity;
import com.smart.mdcardealer.adapter.CarListPersonalAdapter;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.HomeCarPersonalData;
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

/**
 * Receives row taps and collection-icon taps from CarListPersonalAdapter, and both kinds of tap
 * are gated on login state and company status.
 */
public class SubscribePersonalFragment extends BaseFragment implements ItemClickListener, CollectionClickListener {

    /**
     * Row index of the latest collection toggle, which the add and cancel reply handlers update. A
     * second toggle sent before the first reply arrives overwrites it.
     */
    private int collectionPosition = 0;
    /**
     * Host used as the Context for requests, preferences and intents. It is set by the
     * constructor, or recovered in onCreate when the no-argument constructor was used.
     */
    private SubscribeActivity activity;
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView emptyTitle, emptyTag, emptyButton;
    /**
     * Mirror of the adapter's rows, used to map positions to car ids. It is replaced when page 1
     * arrives and extended on load more, and stays null until the first list reply is shown.
     */
    private List<HomeCarPersonalData.DataBean> carList;

    /**
     * Page numbers start at 1; load more increments the page and refreshData resets it.
     */
    private int page = 1;
    /**
     * loadingMore tells showCarList to append instead of replace; resumed is true only between
     * onResume and onPause.
     */
    private boolean loadingMore = false, resumed = false;
    private CarListPersonalAdapter adapter;
    private boolean loggedIn;
    /**
     * Parsed profile whose company status gates collection and detail navigation.
     */
    private UserInfoData userInfo;
    private Gson gson;

    public SubscribePersonalFragment() {
    }

    public SubscribePersonalFragment(SubscribeActivity activity) {
        this.activity = activity;
    }

    /**
     * 获取登录后用户的个人信息
     */
    private void requestProfile() {
        // The reply arrives as a ResultEvent tagged with this URL and is handled by case 2 in
        // onEventMainThread.
        HttpRequest.post(activity, "https://api.dealerhub.example/muc/v6/cardealers/android/v2/profile/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
    }

    /**
     * 加载车列表
     */
    public void loadCarList() {
        // only_show_sub=1 asks for subscribed cars only, ten per page, at the current page.
        HttpRequest.postForJson(activity, "https://api.dealerhub.example/muc/v6/cardealers/android/v2/used_car_list/", "token",
                SharedPrefsUtil.getValue(activity, "login_token", ""), "only_show_sub", 1, "size", 10, "page", page);
    }

    /**
     * 设置列表
     */
    public void setupList() {
        // Must run after initViews, because it uses the recyclerView and refreshLayout found
        // there.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        //设置分割线
        recyclerView.addItemDecoration(new SpacesItemDecoration(6));
        adapter = new CarListPersonalAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        adapter.setCollectionListener(this);

        //刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(layout -> {
            // The page is bumped and loadingMore set before the request so the reply is appended;
            // after the first page this requests page 2.
            page++;
            loadingMore = true;
            loadCarList();
        });
        // Initial load, with page 1 and loadingMore false.
        loadCarList();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // Replaces rootView with a freshly inflated layout, and this tree is the one onCreateView
        // returns.
        rootView = View.inflate(activity, R.layout.layout_load_more, null);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.rv);
        emptyLayout = rootView.findViewById(R.id.empty);
        emptyTitle = rootView.findViewById(R.id.empty_text);
        emptyTag = rootView.findViewById(R.id.empty_tag);
        emptyButton = rootView.findViewById(R.id.empty_button);

        // Opens MainActivity with position 1 when the list is empty.
        emptyButton.setOnClickListener(view -> {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("position", 1);
            startActivity(intent);
        });
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Returns to the first page in replace mode, so the reply overwrites carList instead of
        // appending.
        page = 1;
        loadingMore = false;
        loadCarList();
    }

    @Override
    public void onCollectionClick(int position, int carId, boolean isCollection) {
        // Logged-out users are sent to login. Logged-in users without a loaded profile only
        // trigger a profile fetch, and the tap is dropped, so they must tap again.
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
            if (userInfo == null) {
                requestProfile();
                return;
            }
            // Status 1 sends the request, 0 shows the review dialog and -1 opens certification;
            // any other value does nothing.
            int status = userInfo.getData().getCust().getCompany_info().getStatus();
            if (status == 1) {
                collectionPosition = position;
                String token = SharedPrefsUtil.getValue(activity, "login_token", "");
                // isCollection means the car is already collected, so the tap cancels it.
                if (isCollection) {
                    HttpRequest.post(activity, "https://api.dealerhub.example/muc/v6/cardealers/android/v1/cancel_collection/", "token", token, "used_car_id", carId);
                } else {
                    HttpRequest.post(activity, "https://api.dealerhub.example/muc/v6/cardealers/android/v1/add_collection/", "token", token, "used_car_id", carId);
                }
            } else if (status == 0) {
                //审核中
                NotificationsUtils.showStateDialog(activity, 2);
            } else if (status == -1) {
                //未认证
                startActivity(new Intent(activity, CertificationActivity.class));
            }
        } else {
            activity.loginWithJg();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers a fragment recreated through the no-argument constructor, provided the host is a
        // SubscribeActivity.
        if (activity == null && getActivity() instanceof SubscribeActivity) {
            activity = (SubscribeActivity) getActivity();
        }
        // Paired with the unregister call in onDestroy so both event handlers receive events for
        // the fragment's whole lifetime.
        EventBus.getDefault().register(this);
        gson = new Gson();
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_list, container, false);
        initViews();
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
        // Tags are first mapped to codes and then handled per code. Unknown tags map to -1 and are
        // ignored.
        int responseCode;
        String tag = event.getTag(), result = event.getResult();
        switch (tag) {
            case "https://api.dealerhub.example/muc/v6/cardealers/android/v2/used_car_list/subscribe":
                //获取个人订阅车源列表
                responseCode = 0;
                break;
            case "https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/":
                responseCode = 1;
                break;
            case "https://api.dealerhub.example/muc/v6/cardealers/android/v2/profile/":
                responseCode = 2;
                break;
            case "https://api.dealerhub.example/muc/v6/cardealers/android/v1/add_collection/":
                responseCode = 3;
                break;
            case "https://api.dealerhub.example/muc/v6/cardealers/android/v1/cancel_collection/":
                responseCode = 4;
                break;
            default:
                responseCode = -1;
                break;
        }

        switch (responseCode) {
            case 0:
                // The progress dialog is a shared static, so it is dismissed and cleared before
                // use.
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                // Stops whichever indicator is spinning even when the reply is "postError", so a
                // failed load does not leave the spinner running.
                finishRefreshing();
                if (!result.equals("postError")) {
                    showCarList(result);
                }
                break;
            case 1:
                // Only the resumed fragment handles logins, so a login made on another screen is
                // not processed here.
                if (resumed && !result.equals("postError")) {
                    //防止在别的界面时候登录也触发
                    LoginData loginData = gson.fromJson(result, LoginData.class);
                    SharedPrefsUtil.putValue(activity, "isLogin", true);
                    SharedPrefsUtil.putValue(activity, "login_token", loginData.getToken());
                    SharedPrefsUtil.putValue(activity, "user_id", loginData.getCust().getId());
                    SharedPrefsUtil.putValue(activity, "phone", loginData.getCust().getMobile());
                    //登录成功进行建立联系，推送
                    JPushInterface.resumePush(activity);
                    // The alias sequence number is parsed from characters 1 to 4 of the mobile
                    // string, which gives four digits.
                    JPushInterface.setAlias(activity, Integer.parseInt(loginData.getCust().getMobile().substring(1, 5)), loginData.getCust().getMobile());
                    // The profile reply, handled in case 2, then refreshes the list.
                    requestProfile();
                }
                break;
            case 2:
                if (resumed) {
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                    // On success the raw JSON is cached under user_info. On failure the cached
                    // copy is used if one exists. Either path reloads page 1 through
                    // applyUserInfo.
                    if (!result.equals("postError")) {
                        SharedPrefsUtil.putValue(activity, "user_info", result);
                        applyUserInfo(result);
                    } else {
                        String userInfoJson = SharedPrefsUtil.getValue(activity, "user_info", "");
                        if (!ValidateUtil.isEmpty(userInfoJson)) {
                            applyUserInfo(userInfoJson);
                        }
                    }
                }
                break;
            case 3:
                // A successful add marks the row collected; a failed add marks it cancelled.
                if (!result.equals("postError")) {
                    adapter.notifyColl(collectionPosition, "add_collection");
                    UIUtils.showToast(activity, "收藏成功");
                } else {
                    adapter.notifyColl(collectionPosition, "cancel_collection");
                }
                break;
            case 4:
                if (!result.equals("postError")) {
                    // A successful cancel marks the row cancelled; a failed cancel marks it
                    // collected again.
                    UIUtils.showToast(activity, "取消收藏成功");
                    adapter.notifyColl(collectionPosition, "cancel_collection");
                } else {
                    adapter.notifyColl(collectionPosition, "add_collection");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the parsed profile and reloads the first page so rows are rendered for the current
     * status.
     */
    private void applyUserInfo(String json) {
        userInfo = gson.fromJson(json, UserInfoData.class);
        refreshData();
    }

    @Override
    public void onItemClick(int position) {
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
            // The cached profile is re-read on every tap. If parsing yields null, a profile fetch
            // is started instead of navigating.
            userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);
            if (userInfo != null) {
                int status = userInfo.getData().getCust().getCompany_info().getStatus();
                if (status == 1) {
                    Intent intent = new Intent(activity, CarDetailPersonalActivity.class);
                    // A position past the end of carList falls back to the first car.
                    if (position < carList.size()) {
                        intent.putExtra("car_id", carList.get(position).getId());
                        intent.putExtra("position", position);
                    } else {
                        intent.putExtra("car_id", carList.get(0).getId());
                        intent.putExtra("position", 0);
                    }
                    // Opens the detail screen in "dealing" mode.
                    intent.putExtra("type", "dealing");
                    startActivity(intent);
                } else if (status == 0) {
                    //审核中
                    NotificationsUtils.showStateDialog(activity, 2);
                } else if (status == -1) {
                    //未认证
                    startActivity(new Intent(activity, CertificationActivity.class));
                }
            } else {
                requestProfile();
            }
        } else {
            if (activity != null) {
                activity.loginWithJg();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        Object msg = event.getMsg();
        String tag = event.getTag();
        // Events from other screens update rows here. The add_collection and cancel_collection
        // events carry a row position. The cancelAllCollection, add_collection2 and
        // cancel_collection2 events carry a car id that is matched against carList; for example,
        // id 42 at index 3 updates row 3.
        if (tag.equals("add_collection") || tag.equals("cancel_collection")) {
            //收藏，取消收藏
            adapter.notifyColl2((Integer) msg, tag);
        } else if (tag.equals("cancelAllCollection")) {
            for (int i = 0; i < carList.size(); i++) {
                if (((int) msg) == carList.get(i).getId()) {
                    adapter.notifyColl2(i, tag);
                }
            }
        } else if (tag.equals("add_collection2") || tag.equals("cancel_collection2")) {
            for (int i = 0; i < carList.size(); i++) {
                if (((int) msg) == carList.get(i).getId()) {
                    adapter.notifyColl2(i, tag);
                }
            }
        } else if (tag.equals("remove_car")) {
            //移除此车
            carList.remove(((int) msg));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示车列表
     *
     * @param json result
     */
    public void showCarList(String json) {
        // The login flag and cached profile are re-read on every render so the adapter gets the
        // current status.
        HomeCarPersonalData dataBean = gson.fromJson(json, HomeCarPersonalData.class);
        loggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
        userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);

        // Status 0 is passed when no profile is cached.
        adapter.setNewData(dataBean, loadingMore, loggedIn, userInfo == null ? 0 : userInfo.getData().getCust().getCompany_info().getStatus());
        if (loadingMore) {
            // On load more the rows are appended, and the empty-state check is skipped.
            List<HomeCarPersonalData.DataBean> moreCarList = dataBean.getData();
            carList.addAll(moreCarList);
        } else {
            carList = dataBean.getData();
            // An empty first page hides the list and shows the empty layout with its button text,
            // title and tag.
            if (carList.size() < 1) {
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyButton.setText("查看批发车源");
                emptyTitle.setText("啊哦，暂无个人车源上架～");
                emptyTag.setText("批发车源");
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 结束刷新
     */
    public void finishRefreshing() {
        // Only one indicator is finished, and a refresh is checked before a load more.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so login and profile replies are ignored while the fragment is paused.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

}
