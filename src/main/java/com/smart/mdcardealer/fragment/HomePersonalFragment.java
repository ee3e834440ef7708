/*
 * Shows a paged list of personal-seller cars and gates detail views and favourites on the user's
 * login and company certification status. Every network call is fire-and-forget through
 * HttpRequest, and each reply comes back as an EventBus ResultEvent whose tag is the request URL;
 * onEventMainThread routes it by that tag. The page, loadingMore, region and mPosition fields are
 * set before a request and read when its reply arrives, which is how a reply is matched to the
 * action that caused it. A profile reply caches user info and then reloads the list, so login,
 * profile and list requests chain into one another. MsgEvents from other screens patch single rows
 * in place.
 */
package com.smart.mdcardealer.fragment;

import android.annotation.SuppressLint;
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailPersonalActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.adapter.CarListPersonalAdapter;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.HomeCarPersonalData;
import com.smart.mdcardealer.data.LoginData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.LogUtils;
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

public class HomePersonalFragment extends BaseFragment implements ItemClickListener, CollectionClickListener{
    /**
     * Host activity, cast to MainActivity so login can be started through loginWithJg; it is also
     * the context for every request and preference read.
     */
    private MainActivity activity;

    private Gson gson;

    private View rootView;
    private CarListPersonalAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView emptyTitle;
    private TextView emptyMessage;
    private TextView browseButton;

    /**
     * Refreshed from the "isLogin" preference only in updateCarList, so it stays false until the
     * first list reply; requestCarList reads it to decide whether to send the sign-check request.
     */
    private boolean loggedIn;
    private UserInfoData userInfo;
    /**
     * Mirrors the rows shown by the adapter, so that positions from clicks and MsgEvents can be
     * turned into car ids; null until the first list reply, replaced on a page-1 reply and
     * appended to on a load-more reply.
     */
    private List<HomeCarPersonalData.DataBean> carList;

    /**
     * Tells updateCarList whether the pending list reply should be appended (true) or should
     * replace the list (false).
     */
    private boolean loadingMore = false;
    /**
     * 1-based page sent with size 10; reset to 1 by pull-to-refresh and setRegion, incremented by
     * load-more.
     */
    private int page = 1;
    /**
     * Login, list and profile replies are handled only while this is true; collection and
     * white-list replies are handled whatever its value.
     */
    private boolean isResume = false;
    /**
     * Adapter position of the last favourite toggle, read when its reply arrives; a second tap
     * before the first reply overwrites it.
     */
    private int mPosition = 0;

    private String region = "全国";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();

        // Registered for the fragment's whole life (until onDestroy), not just while its view
        // exists, which is why isResume is used to filter replies.
        EventBus.getDefault().register(this);

        gson = new Gson();
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_personal, container, false);

        // findViews must run first because setupRecyclerView uses the views it looks up; findViews
        // also inflates its own layout into rootView, and that view is the one returned here.
        findViews();
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    /**
     * Sends the list request for the current region and page; the reply is handled in
     * onEventMainThread and passed to updateCarList. The token falls back to an empty string when
     * none is stored.
     */
    private void requestCarList(){
        HttpRequest.post(activity, "https://api.dealer.example/muc/v6/cardealers/android/v2/used_car_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                "region", region, "status", "CONSIGN", "size", 10, "page", page);

        if (loggedIn){
            HttpRequest.postForJson(activity, "https://api.dealer.example/muc/v6/users/v1/sign_check_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
        }
    }

    /**
     * The profile reply is cached and applied, which reloads the list; the white-list reply stores
     * the "is_white" flag.
     */
    private void requestProfile(){
        HttpRequest.postForJson(activity, "https://api.dealer.example/muc/v6/cardealers/android/v2/profile/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
        HttpRequest.postForJson(activity, "https://api.dealer.example/muc/v6/cardealers/b2b/check_white_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
    }

    public void setupRecyclerView(){
        //设置RecyclerView的样式（竖直排列）
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(6));
        //为recyclerView动态添加条目
        adapter = new CarListPersonalAdapter(activity);
        recyclerView.setAdapter(adapter);

        // 点击监听
        adapter.setOnRecItemClickListener(this);
        adapter.setCollectionListener(this);

        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // Pull-to-refresh goes back to page 1 and clears loadingMore, so the reply replaces the
        // list instead of extending it.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            page = 1;
            loadingMore = false;

            requestCarList();
        });

        // Load-more increments page before sending, e.g. from page 2 it asks for page 3, and the
        // reply is appended.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            page++;
            loadingMore = true;

            requestCarList();
        });

        // 首次加载车源列表
        requestCarList();
    }

    public void findViews(){
        rootView = View.inflate(activity, R.layout.fragment_personal_list, null);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        emptyTitle = rootView.findViewById(R.id.still_waiting_text);
        emptyMessage = rootView.findViewById(R.id.tell_you_text);
        browseButton = rootView.findViewById(R.id.refresh_data_text);

        // 切换到批发车源页：卖车页
        browseButton.setOnClickListener(view -> {
            // Reopens MainActivity with position 1 so it can switch to the other tab.
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("position", 1);
            startActivity(intent);
        });
    }

    @Override
    public void onCollectionClick(int pots, int carId, boolean isColl) {
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)){
            if (userInfo == null){
                requestProfile();
                return;
            }
            // Uses the in-memory userInfo set by updateCarList, applyUserInfo or onItemClick, not
            // the stored preference.
            int status = userInfo.getData().getCust().getCompany_info().getStatus();
            if (status == 1){
                // 加入或取消收藏
                mPosition = pots;
                String token = SharedPrefsUtil.getValue(activity, "login_token", "");
                if (isColl){
                    HttpRequest.post(activity, "https://api.dealer.example/muc/v6/cardealers/android/v1/cancel_collection/", "token", token, "used_car_id", carId);
                }else {
                    HttpRequest.post(activity, "https://api.dealer.example/muc/v6/cardealers/android/v1/add_collection/", "token", token, "used_car_id",carId);
                }

            }else if (status == 0){
                NotificationsUtils.showStateDialog(activity, 2);
            }else if (status == -1){
                startActivity(new Intent(activity, CertificationActivity.class));
            }
        }else {
            activity.loginWithJg();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Unlike onCollectionClick, the stored "user_info" is parsed again on every tap; when
        // nothing is stored, Gson returns null for the empty string and a profile fetch is sent
        // instead.
        if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)){

            userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);

            if (userInfo != null){
                int status = userInfo.getData().getCust().getCompany_info().getStatus();
                if (status == 1){
                    Intent intent = new Intent(activity, CarDetailPersonalActivity.class);
                    // A position past the end falls back to the first car; e.g. with 3 cars,
                    // position 3 opens car 0 with position 0.
                    if (position < carList.size()){
                        intent.putExtra("car_id", carList.get(position).getId());
                        intent.putExtra("position", position);
                    }else {
                        intent.putExtra("car_id", carList.get(0).getId());
                        intent.putExtra("position", 0);
                    }

                    startActivity(intent);
                }else if (status == 0){
                    NotificationsUtils.showStateDialog(activity, 2);
                }else {
                    startActivity(new Intent(activity, CertificationActivity.class));
                }
            }else {
                requestProfile();
            }
        }else {
            if (activity != null){
                activity.loginWithJg();
            }

        }

    }

    /**
     * Replies are told apart by their URL tag; a value of "postError" means the request failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event){
        String tag = event.getTag();
        String value = event.getResult();

        switch (tag){
            case "https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/":
                if (isResume){
                    if (!value.equals("postError")){
                        // 登录后直接存储用户信息
                        LoginData loginData = gson.fromJson(value, LoginData.class);

                        SharedPrefsUtil.putValue(activity, "isLogin", true);
                        SharedPrefsUtil.putValue(activity, "login_token", loginData.getToken());
                        SharedPrefsUtil.putValue(activity, "user_id", loginData.getCust().getId());
                        SharedPrefsUtil.putValue(activity, "phone", loginData.getCust().getMobile());

                        JPushInterface.resumePush(activity);
                        // The JPush sequence number is the integer formed by mobile characters 1
                        // to 4, e.g. "13800000000" gives "3800" and so 3800; the full mobile is
                        // the alias.
                        JPushInterface.setAlias(activity, Integer.parseInt(loginData.getCust().getMobile().substring(1, 5)), loginData.getCust().getMobile());

                        // Fetching the profile after login loads the certification status and,
                        // through applyUserInfo, reloads the list.
                        requestProfile();
                    }
                }
                break;
            case "https://api.dealer.example/muc/v6/cardealers/android/v2/used_car_list/":
                if (isResume){
                    // The progress dialog is shared and static, so it is set to null after
                    // dismissing so that nothing dismisses it twice.
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()){
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }

                    // The refresh or load indicator is stopped before the error check, so it also
                    // stops when the request fails.
                    finishRefreshing();

                    if (!value.equals("postError")){
                        updateCarList(value);
                    }
                }
                break;
            case "https://api.dealer.example/muc/v6/cardealers/android/v2/profile/":
                if (isResume){
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()){
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }

                    if (!value.equals("postError")){
                        // 保存更新信息
                        SharedPrefsUtil.putValue(activity, "user_info", value);
                        applyUserInfo(value);
                    }else {
                        // When the profile request fails, the cached profile is used if there is
                        // one; that still reloads the list.
                        String info = SharedPrefsUtil.getValue(activity, "user_info", "");
                        if (!ValidateUtil.isEmpty(info)){
                            applyUserInfo(info);
                        }
                    }
                }
                break;
            case "https://api.dealer.example/muc/v6/cardealers/android/v1/cancel_collection/":
                // On success the row is marked as not a favourite; on failure it is marked as a
                // favourite again.
                if (!value.equals("postError")){
                    UIUtils.showToast(activity, "取消收藏成功");
                    adapter.notifyColl(mPosition, "cancel_collection");
                }else {
                    adapter.notifyColl(mPosition, "add_collection");
                }
                break;
            case "https://api.dealer.example/muc/v6/cardealers/android/v1/add_collection/":
                // On success the row is marked as a favourite; on failure it is set back to not a
                // favourite.
                if (!value.equals("postError")){
                    adapter.notifyColl(mPosition, "add_collection");
                    UIUtils.showToast(activity, "收藏成功");
                }else {
                    adapter.notifyColl(mPosition, "cancel_collection");
                }
                break;
            case "https://api.dealer.example/muc/v6/cardealers/b2b/check_white_list/":
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    // "data" is read as a string and parsed again as an object; a JSON error is
                    // only printed, and the stored flag keeps its old value.
                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                    boolean isWhite = dataObj.getBoolean("is_white");

                    SharedPrefsUtil.putValue(activity, "is_white", isWhite);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onMsgEvent(MsgEvent event){
        // The meaning of msg depends on the tag: an adapter position for the plain collection
        // tags, remove_car and SET_PRICE, and a car id for the others.
        Object msg = event.getMsg();
        String msgTag = event.getTag();
        LogUtils.e("SET_PRICE", msgTag);

        if (msgTag.equals("add_collection") || msgTag.equals("cancel_collection")){
            adapter.notifyColl2((Integer) msg, msgTag);
        }else if (msgTag.equals("cancelAllCollection")){
            // msg is a car id here, and every row carrying that id is updated, not just the first.
            for (int i = 0; i < carList.size(); i++){
                if ((Integer) msg == carList.get(i).getId()){
                    adapter.notifyColl2(i, msgTag);
                }
            }
        }else if (msgTag.equals("add_collection2") || msgTag.equals("cancel_collection2")){
            for (int i = 0; i < carList.size(); i++){
                if ((Integer) msg == carList.get(i).getId()){
                    adapter.notifyColl2(i, msgTag);
                }
            }
        }else if (msgTag.equals("remove_car")){
            // 移除某个位置的车源
            carList.remove((int) msg);
            // The (int) cast above selects List.remove(int index) rather than remove(Object), so a
            // row is removed by its position.
            adapter.notifyDataSetChanged();
        }else if (msgTag.contains("SET_PRICE")){
            // The text after the prefix is passed on; e.g. tag "SET_PRICE12.8" gives "12.8" for
            // the row at position msg.
            adapter.notifyPrice((int) msg, msgTag.substring("SET_PRICE".length()));
        }
    }

    /**
     * Parses one page and hands it to the adapter, using loadingMore to choose between replacing
     * and appending, and keeps carList in step.
     */
    public void updateCarList(String jsonData){
        HomeCarPersonalData carData = gson.fromJson(jsonData, HomeCarPersonalData.class);

        loggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
        userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);

        // Passes certification status 0 when no user info is stored.
        adapter.setNewData(carData, loadingMore, loggedIn, userInfo == null ? 0 : userInfo.getData().getCust().getCompany_info().getStatus());

        if (loadingMore){
            List<HomeCarPersonalData.DataBean> newList = carData.getData();
            carList.addAll(newList);
        }else {
            carList = carData.getData();

            // The empty view is chosen only for a page-1 reply, so an empty load-more page leaves
            // the current list on screen.
            if (carList.size() < 1) {

                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                browseButton.setText("查看批发车源");
                emptyTitle.setText("啊哦，暂无个人车源上架～");
                emptyMessage.setText("批发车源");

            } else {

                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Always ends by reloading the list, so the new login and status reach the adapter through
     * updateCarList.
     */
    private void applyUserInfo(String data){
        userInfo = gson.fromJson(data, UserInfoData.class);

        requestCarList();
    }

    /**
     * Changing region starts again from page 1, replacing the list.
     */
    public void setRegion(String region) {
        this.region = region;
        page = 1;
        loadingMore = false;

        requestCarList();
    }

    /**
     * Stops whichever indicator is active, refresh first; if neither is active it does nothing.
     */
    public void finishRefreshing(){
        if (refreshLayout.isRefreshing()){
            refreshLayout.finishRefresh();
        }else if (refreshLayout.isLoading()){
            refreshLayout.finishLoadMore();
        }
    }
}
