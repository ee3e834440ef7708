/*
 * Shows a paged wholesale car list for a dealer and lets the user open a car or toggle its
 * collection mark. Requests go out through HttpRequest, and their results come back as
 * ResultEvents on the EventBus. onEventMainThread sorts them by tag: car-list results feed
 * renderCarList, profile results are cached and trigger a reload, and collection results confirm
 * or revert the row in clickedPosition. MsgEvents from other screens update collection marks or
 * remove rows in carList. Actions that need an account check login first, then the cached
 * profile's company status.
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.SubscribeActivity;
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

public class SubscribeDealerFragment extends BaseFragment implements ItemClickListener, CollectionClickListener {

  private View rootView;//根布局

  // 定义一个组件
  private TextView
      switchButton,
      emptyHint,
      personalSourceButton;

  private RelativeLayout emptyLayout;

  // 定义一个刷新布局
  private SmartRefreshLayout refreshLayout;

  // 定义一个recyclerView
  private RecyclerView recyclerView;

  // 定义一个适配器
  private HomeCarListDealerAdapter carAdapter;

  /**
   * Host activity, cast in onCreate, so any other host throws ClassCastException. It provides the
   * login flow and page switching.
   */
  private  SubscribeActivity activity;//订阅界面
  /**
   * Row whose collection request is pending. The result event carries no position, so the handler
   * reads it from here, and a second tap before the first result overwrites it.
   */
  private int clickedPosition = 0;//默认为0
  private int pageNumber = 1;//默认为1页
  private Gson gson;// json解析
  private boolean isLoadMore = false;//不加载更多默认false
  /**
   * Set in onResume and cleared in onPause. Profile and login results are acted on only while it
   * is true.
   */
  private boolean isResumed = false;//是否处于前台
  /**
   * Parsed profile. onItemClick and renderCarList refresh it from the cache, and applyUserInfo
   * refreshes it from a response; its company status gates collecting and opening details.
   */
  private UserInfoData userInfo;//用户信息
  private  boolean isLoggedIn;
  /**
   * Mirrors the adapter's rows in order. It is replaced on a first-page result and appended to on
   * load more.
   */
  private List<HomeCarDealerData.DataBean> carList;//车源列表


  //请求用户信息
  private void requestProfile(){
    // The response comes back as a ResultEvent tagged with this request's address and is handled
    // in onEventMainThread.
    HttpRequest.post(activity, "https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
  }

  /**
   * 请求车列表
   * */
  public void requestCarList() {
    // Sends only_show_sub 1, 10 rows per page and the current pageNumber. The result is handled by
    // the car-list case of onEventMainThread.
    HttpRequest.postForJson(activity, "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/car_list/",
        "token", SharedPrefsUtil.getValue(activity, "login_token", ""), "only_show_sub", 1,"size", 10, "page", pageNumber);
  }
  //初始化展示list车列表
  public void initRecyclerView() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
    recyclerView.setLayoutManager(linearLayoutManager);//设置list布局
    recyclerView.addItemDecoration(new SpacesItemDecoration(6));//列表间距
    carAdapter = new HomeCarListDealerAdapter(activity);//车源适配器
    recyclerView.setAdapter(carAdapter);//adapter
    carAdapter.setOnRecItemClickListener(this);//添加点击事件
    carAdapter.setCollectionListener(this);
    refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
    refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {//下拉刷新，重新请求第一页
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh restarts from page 1 as a replacing load.
        resetList();
      }
    });

    refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {//上拉加载更多
      // Moves to the next page and marks the load as appending, so renderCarList extends carList
      // instead of replacing it.
      pageNumber++;
      isLoadMore = true;
      requestCarList();//请求下一页
    });

    // The first page is requested as soon as the list is set up.
    requestCarList();//首次请求车列表
  }

  //初始化控件
  public void initViews(){
    // Inflates a new root with no parent, replacing the one onCreateView just assigned. The
    // widgets below, and the view onCreateView returns, all come from this inflation.
    rootView = View.inflate(activity, R.layout.fragment_subscribe_layout, null);
    refreshLayout = rootView.findViewById(R.id.subscribe_refresh);
    recyclerView = rootView.findViewById(R.id.subscribe_car_list);
    emptyLayout = rootView.findViewById(R.id.empty_layout);
    emptyHint = rootView.findViewById(R.id.empty_hint);
    personalSourceButton = rootView.findViewById(R.id.personal_source);
    switchButton = rootView.findViewById(R.id.switch_customer);
    // Asks the host to show index 0 through setView and setViewpager.
    switchButton.setOnClickListener(view -> {
      activity.setView(0);
      activity.setViewpager(0);
    });
  }

  /**
   * Starts a replacing load from page 1. Pull-to-refresh uses it, and so does applyUserInfo after
   * a profile arrives.
   */
  public void resetList(){
    pageNumber = 1;
    isLoadMore = false;
    requestCarList();
  }

  //收藏或取消收藏
   @Override
  public void onCollectionClick(int position, int carId, boolean isCollection) {
    // A user who is not logged in falls through to the host's login flow.
    if (SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)){
      // With no profile yet, only the profile is requested and the tap is dropped, so the user
      // must tap again once it loads.
      if (userInfo == null){
        requestProfile();//无缓存时请求用户信息
        return;
      }
      int status = userInfo.getData().getCust().getCompany_info().getStatus();
      // Company status 1 allows collecting, 0 shows the state dialog with 2, and -1 opens
      // certification; other values do nothing. onItemClick uses the same three codes.
      if (status == 1){
        clickedPosition = position;
        String token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // 取消收藏
        if (isCollection){//已收藏则取消
          HttpRequest.post(activity, "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/collection_cancel/", "token", token, "car_id", carId);
        } else {//收藏
          HttpRequest.post(activity, "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/collection_add/", "token", token, "car_id", carId);
        }
      } else if (status == 0){
        NotificationsUtils.showStateDialog(activity, 2);
      } else if (status == -1){
        Intent certification=new Intent(activity, CertificationActivity.class);
        startActivity(certification);//进入认证页面
      }
    } else {
      activity.loginWithJg();
    }

  }

  //注册事件总线
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here pairs with unregister in onDestroy, so events arrive for the whole
    // fragment lifetime, including while paused.
    activity = (SubscribeActivity) getActivity();
    EventBus.getDefault().register(this);
    gson = new Gson();
  }

  //创建视图
  @Nullable
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_subscribe_layout, container, false);
    initViews();//初始化控件
    initRecyclerView();//初始化列表
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);//注销事件总线
    carAdapter.destroy();//停止倒计时
  }

  /**
   * 处理网络请求结果
   * */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ResultEvent event){
    // The tag identifies which request a result belongs to, and each case below handles one kind.
    String tag = event.getTag();//请求地址
    String result = event.getResult();//请求结果
    switch (tag){
      case "https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/"://用户信息
        // While paused, a profile result neither updates the cache nor reloads the list.
        if (isResumed){
          if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()){
            ProgressUtils.progressDialog.dismiss();
            ProgressUtils.progressDialog = null;
          }
          // "postError" marks a failed request. On failure the last cached profile, if there is
          // one, is applied instead.
          if (!result.equals("postError")){//请求成功
            SharedPrefsUtil.putValue(activity, "user_info", result);//缓存用户信息
            applyUserInfo(result);
          } else {
            String info = SharedPrefsUtil.getValue(activity, "user_info", "");
            if (!ValidateUtil.isEmpty(info)){//使用缓存的用户信息
              applyUserInfo(info);
            }
          }
        }
        break;
      case "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/collection_add/"://添加收藏
        if (!result.equals("postError")){
          // Success marks the row as collected. Failure reapplies the not-collected state to the
          // same row.
          carAdapter.notifyColl(clickedPosition, "add_collection");
          UIUtils.showToast(activity, "收藏成功");
        } else {
          //失败时恢复未收藏状态
          carAdapter.notifyColl(clickedPosition, "cancel_collection");
        }
        break;
      case "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/collection_cancel/"://取消收藏信息
        if (!result.equals("postError")){//取消收藏
          UIUtils.showToast(activity, "取消收藏成功");
          carAdapter.notifyColl(clickedPosition, "cancel_collection");
        } else {
          //失败时恢复已收藏状态
          carAdapter.notifyColl(clickedPosition, "add_collection");
        }
        break;
      // On a successful login the token, user id and phone are saved and push is resumed. The
      // profile is then requested, and its result reloads the list.
      case "https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/"://登录
        if (isResumed){
          if (!result.equals("postError")){
            LoginData loginData = gson.fromJson(result, LoginData.class);
            SharedPrefsUtil.putValue(activity, "isLogin", true);//保持登录状态
            SharedPrefsUtil.putValue(activity, "login_token", loginData.getToken());
            SharedPrefsUtil.putValue(activity, "user_id", loginData.getCust().getId());
            SharedPrefsUtil.putValue(activity, "phone", loginData.getCust().getMobile());//保存手机号
            JPushInterface.resumePush(activity);
            // The alias sequence is the number formed by mobile characters at indices 1 to 4; for
            // example, 13800000000 gives 3800. A mobile shorter than 5 characters, or with
            // non-digits there, throws.
            JPushInterface.setAlias(activity,Integer.parseInt(loginData.getCust().getMobile().substring(1,5)), loginData.getCust().getMobile());
            requestProfile();//请求用户信息
          }
        }
        break;
      case "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/car_list/subscribe"://车源列表
        // Car-list results always close the dialog and stop the indicators, even on failure; only
        // a successful result is rendered.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()){
          ProgressUtils.progressDialog.dismiss();
          ProgressUtils.progressDialog = null;
        }
        finishRefresh();
        if (!result.equals("postError")){//请求成功
          renderCarList(result);//展示车源
        }
        break;
    }
  }

  /**
   * 点击车源条目
   * */
  @Override
  public void onItemClick(int position) {
    // Login state and profile are read from SharedPreferences again on every tap, so values saved
    // elsewhere apply at once.
    boolean isLogin = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
    if (isLogin){//已登录
      userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);//获取用户信息
      // Gson returns null for the empty default string, so a missing cache leads to
      // requestProfile.
      if (userInfo != null){
        int status = userInfo.getData().getCust().getCompany_info().getStatus();//判断当前用户状态，跳转到是否需要认证界面
        if (status == 1){//已认证，进入车源详情
          Intent intent = new Intent(activity, CarDetailDealerActivity.class);
          // An out-of-range position falls back to the first car. For example, position 12 in a
          // 10-row list opens row 0.
          if (position < carList.size()){
            intent.putExtra("car_id", carList.get(position).getId());
            intent.putExtra("position", position);
          } else {
            intent.putExtra("car_id", carList.get(0).getId());
            intent.putExtra("position", 0);
          }
          startActivity(intent);
        } else if (status == 0){
          NotificationsUtils.showStateDialog(activity, 2);
        } else if (status == -1){
          Intent certification=new Intent(activity, CertificationActivity.class);
          startActivity(certification);
        }
      } else {
        requestProfile();//无缓存时请求用户信息
      }


    } else {//未登录
      if (activity != null){
        activity.loginWithJg();//登录
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsgEvent(MsgEvent event){
    Object msg = event.getMsg();
    String tag = event.getTag();
    // Plain add/cancel tags carry a row position. cancelAllCollection and the tags ending in 2
    // carry a car id, which is searched for in carList.
    switch (tag){
      case "add_collection"://添加收藏列表
      case "cancel_collection"://取消收藏
        carAdapter.notifyColl2((Integer)msg, tag);//更新收藏状态
        break;
      case "cancelAllCollection":
        for (int i = 0; i < carList.size(); i++){
          // Every row with a matching id is updated, so duplicates of one car all change.
          if ((Integer)msg ==carList.get(i).getId()){
            carAdapter.notifyColl2(i, tag);
          }
        }
        break;
      case "add_collection2"://添加收藏
      case "cancel_collection2":
        for (int i = 0; i < carList.size(); i++){
          if ((Integer)msg ==carList.get(i).getId()){
            carAdapter.notifyColl2(i, tag);
          }
        }
        break;
      case "remove_car"://移除车源
        // Casting to int selects List.remove(int index), so msg is a row position, not a car id;
        // the adapter is then redrawn in full.
        carList.remove((int)msg);
        carAdapter.notifyDataSetChanged();
        break;
      case  "login_load"://需要登录
        activity.loginWithJg();
        break;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    isResumed = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    isResumed = true;
  }

  private void applyUserInfo(String result) {
    // A new profile changes the status passed to the adapter, so the list reloads from page 1.
    userInfo = gson.fromJson(result, UserInfoData.class);
    resetList();
  }

  public void renderCarList(String result) {
    HomeCarDealerData data = gson.fromJson(result, HomeCarDealerData.class);
    // The login flag and company status are read fresh for every page and passed to the adapter,
    // with status 0 when no profile is cached.
    isLoggedIn = SharedPrefsUtil.getBooleanValue(activity, "isLogin", false);
    userInfo = gson.fromJson(SharedPrefsUtil.getValue(activity, "user_info", ""), UserInfoData.class);
    carAdapter.setNewData(data, isLoadMore, isLoggedIn, userInfo == null ? 0 : userInfo.getData().getCust().getCompany_info().getStatus());
    if (isLoadMore) {//加载更多信息
      List<HomeCarDealerData.DataBean> list = data.getData();
      // Appending keeps carList aligned with the adapter, which received the same isLoadMore flag.
      carList.addAll(list);//更多车
    } else {//不加载更多车信息
      // 更新车列表
      carList = data.getData();
      // An empty first page hides the refresh layout and shows the empty view with its texts set.
      // An empty later page changes nothing.
      if (carList.size() < 1) {//没有车
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        switchButton.setText("查看个人车源");
        emptyHint.setText("啊哦，暂无批发车源上架～");
        personalSourceButton.setText("个人车源");
      } else {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
      }
    }
  }

  //完成刷新
  public void finishRefresh() {
    // Stops whichever indicator is running; it is called for every car-list result.
    if (refreshLayout.isRefreshing()) {
      refreshLayout.finishRefresh();
    } else if (refreshLayout.isLoading()) {
      refreshLayout.finishLoadMore();
    }
  }
}
