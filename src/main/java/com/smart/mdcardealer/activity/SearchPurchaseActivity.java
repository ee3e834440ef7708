/*
 * Runs a keyword search over purchase requests filtered by a region, and keeps a recent-search
 * history for the screen. Typed, clicked or history-tapped keywords go to saveHistory and
 * performSearch. performSearch posts the first page, and the load-more footer posts later pages
 * using the stored keyword, address and page. Responses come back as EventBus ResultEvents tagged
 * with the request URL, and showResult either replaces or extends the list depending on
 * loadingMore. The history is a JSON string list in shared preferences, stored oldest-first and
 * held in memory newest-first, so every edit reverses it, changes it and reverses it back.
 */
package com.smart.mdcardealer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarHallAdapter;
import com.smart.mdcardealer.adapter.HistoryAdapter;
import com.smart.mdcardealer.data.PurchaseListData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.HistoryClickListener;
import com.smart.mdcardealer.sort.SortCityActivity;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.SpacesItemDecoration;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchPurchaseActivity extends BaseActivity implements View.OnClickListener, HistoryClickListener {

    @ViewInject(R.id.title_text)
    private TextView titleView;
    @ViewInject(R.id.back_btn)
    private TextView backButton;
    @ViewInject(R.id.search_input)
    private EditText searchEdit;
    @ViewInject(R.id.search_btn)
    private TextView searchButton;
    @ViewInject(R.id.history_layout)
    private LinearLayout historyLayout;
    @ViewInject(R.id.clear_history_icon)
    private ImageView clearHistoryIcon;
    @ViewInject(R.id.history_recyclerView)
    private RecyclerView historyRecycler;
    @ViewInject(R.id.clear_layout)
    private LinearLayout clearLayout;
    @ViewInject(R.id.expand_text)
    private TextView expandText;
    @ViewInject(R.id.expand_icon)
    private ImageView expandIcon;
    @ViewInject(R.id.city_text)
    private TextView cityText;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerView)
    private RecyclerView listRecycler;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;

    /**
     * Shared by history serialization and response parsing; created in onCreate before initView
     * and initData, which both rely on it.
     */
    private Gson gson;

    /**
     * Newest-first in memory and the reverse of the persisted order; replaced by
     * requestPhonePermission on each load, and never left null after that.
     */
    private ArrayList<String> historyList;
    private HistoryAdapter historyAdapter;
    private CarHallAdapter carHallAdapter;
    private List<PurchaseListData.DataBean> purchaseList;

    /**
     * True while the history list is shown at full height; onClick and the focus listener both
     * reset it to the 85 dp collapsed state.
     */
    private boolean expanded = false;
    /**
     * Page number of the last request sent. performSearch and a city change reset it to 1, and
     * each load-more increments it before posting.
     */
    private int page = 1;
    /**
     * Tells showResult whether to append the response to purchaseList or replace the list; only
     * the load-more listener sets it to true.
     */
    private boolean loadingMore = false;
    /**
     * Last keyword passed to performSearch, reused by load-more and by a city change so later
     * pages match the first.
     */
    private String keyword;
    /**
     * Region sent with every request; starts from the launching intent's "address" extra and is
     * replaced by a "searchCity" event.
     */
    private String address;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The light status bar flag requests dark status-bar icons; this flag is why the method is
        // annotated for API level M.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_search_purchase_list);
        // Fills the @ViewInject fields, so it must run before initView touches any of them.
        x.view().inject(this);
        // Registered before any request is posted, so the first ResultEvent cannot arrive unheard;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        gson = new Gson();
        address = getIntent().getStringExtra("address");

        initView();
        initData();

    }

    private void initData() {
        // 搜索历史
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        //方向 主轴为水平方向，起点在左端。
        layoutManager.setFlexDirection(FlexDirection.ROW);
        // Wrapping rows let history chips flow across several lines, which is what makes the
        // height check in initView meaningful.
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        historyRecycler.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(this);
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.setSearchHistoryListener(this); // 点击回调

        // 求购列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listRecycler.setLayoutManager(linearLayoutManager);
        listRecycler.addItemDecoration(new SpacesItemDecoration(6));
        carHallAdapter = new CarHallAdapter(this);
        listRecycler.setAdapter(carHallAdapter);

        // 加载搜索历史记录
        requestPhonePermission();

    }

    private void initView() {
        titleView.setText("求购列表");
        cityText.setText(address);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearHistoryIcon.setOnClickListener(this);
        expandText.setOnClickListener(this);
        cityText.setOnClickListener(this);

        // Returning false leaves the action to the default handling after the search has been
        // started.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // 判断是否是“搜索”键
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 隐藏键盘
                hideSoftKeyboard();
                String keyword = searchEdit.getText().toString().trim();
                if (!ValidateUtil.isEmpty(keyword)) {
                    historyLayout.setVisibility(View.GONE);
                    // 保存搜索历史
                    saveHistory(keyword);
                    // 执行搜索
                    performSearch(keyword);
                } else {
                    UIUtils.showToast(this, "请输入搜索内容");
                }
            }
            return false;
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // 输入框获得焦点时重新加载搜索历史，并收起已展开的历史列表
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reloads history from preferences on every focus gain, so the chips reflect
                // searches saved since the last load.
                if (hasFocus) {
                    requestPhonePermission();
                    if (expanded) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, DensityUtils.dpTopx(SearchPurchaseActivity.this, 85));
                        historyRecycler.setLayoutParams(lp);
                        expandText.setText("更多历史搜索");
                        expandIcon.setImageResource(R.drawable.expand_icon);
                        expanded = false;
                    }
                }
            }
        });

        // Pull-to-refresh is off, so only the footer's load-more can put the layout into a busy
        // state.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Example: after a search page is 1, so the first load-more sends page 2 with size 10 and
        // the same keyword and region.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> {
            page = page + 1;
            loadingMore = true;
            HttpRequest.postForJson(SearchPurchaseActivity.this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/get_purchase/", "token", SharedPrefsUtil.getValue(SearchPurchaseActivity.this, "login_token", ""), "size", 10, "page", page, "region", address, "keyword", keyword);
        });

        // The recycler's real height is known only after layout, so the check runs in a one-shot
        // global layout listener.
        ViewTreeObserver vto = historyRecycler.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once; otherwise the setLayoutParams call
                // below would trigger another layout pass and another call.
                historyRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Despite the variable names, this is the measured height in pixels, converted to
                // dp on the next line.
                int width = historyRecycler.getHeight();
                int height = (int) DensityUtils.pxTodp(SearchPurchaseActivity.this, width);
                // Example: 330 px at density 3 is 110 dp, which is over 100, so the expand
                // controls appear and the list is capped at 85 dp (255 px).
                if (height > 100) {
                    clearLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, DensityUtils.dpTopx(SearchPurchaseActivity.this, 85));
                    historyRecycler.setLayoutParams(lp);
                }
            }
        });

    }

    /**
     * 实现当输入法键盘显示的时候，点击除键盘和输入框意外的区域，键盘消失，并且输入框失去焦点的功能
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press-down is checked, so the keyboard hides when a touch starts outside the
        // focused input and not while a finger moves.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                searchEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v != null ? v.getWindowToken() : null, 0);
                }
            }
            // The down event still goes through normal dispatch after hiding the keyboard, so the
            // touched view receives it.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Since refresh is disabled, in practice this ends a running load-more; with neither state
     * active it does nothing.
     */
    public void finishRefreshLayout() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {
        View currentFocus = getCurrentFocus();
        // 当前有获取焦点的view时才隐藏
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True only when the focused view is an EditText and the point lies outside its window
     * rectangle. Example: an input at (40,200) sized 300x60 covers x 40 to 340 and y 200 to 260,
     * so a touch at x=20 returns true.
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The strict comparisons mean a touch exactly on an edge also counts as outside.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expand_text: // 展开&收起历史搜索
                if (expanded) {
                    // Collapsed height is a fixed 85 dp; the expanded branch below switches to
                    // wrap-content so every chip row shows.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, DensityUtils.dpTopx(this, 85));
                    historyRecycler.setLayoutParams(lp);
                    expandText.setText("更多历史搜索");
                    expandIcon.setImageResource(R.drawable.expand_icon);
                    expanded = false;
                } else {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                    historyRecycler.setLayoutParams(lp);
                    expandText.setText("收起历史搜索");
                    expandIcon.setImageResource(R.drawable.collapse_icon);
                    expanded = true;
                }
                break;
            case R.id.back_btn: // 返回
                finish();
                break;
            case R.id.city_text: // 修改城市
                Intent intent = new Intent(this, SortCityActivity.class);
                intent.putExtra("from", "SearchPurchaseActivity");
                // The chosen city comes back later as a "searchCity" MsgEvent, handled in
                // onMsgEvent, and not as an activity result.
                startActivity(intent);
                break;
            case R.id.search_btn: // 搜索
                String keyword = searchEdit.getText().toString().trim();
                if (!ValidateUtil.isEmpty(keyword)) {
                    historyLayout.setVisibility(View.GONE);
                    // 保存搜索历史
                    saveHistory(keyword);
                    // 执行搜索
                    performSearch(keyword);
                } else {
                    UIUtils.showToast(this, "请输入搜索内容");
                }
                break;
            case R.id.clear_history_icon: // 清空历史搜索
                UIUtils.showToast(this, "清除记录");
                // Persists the now-empty list as a JSON array, so the next load gets an empty list
                // instead of null and keeps the history hidden.
                historyList.clear();
                SharedPrefsUtil.putValue(this, "search_need_history", gson.toJson(historyList));
                historyLayout.setVisibility(View.GONE);
                clearLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        Object obj = event.getMsg();
        String tag = event.getTag();
        // Assumes a non-null tag and a String payload for this tag. Paging is reset before the
        // search so the new region starts again at page 1.
        if (tag.equals("searchCity")) {
            loadingMore = false;
            page = 1;
            address = (String) obj;
            cityText.setText(address);
            // Repeats the last searched keyword against the new region; performSearch toasts
            // instead of posting if that keyword is empty.
            performSearch(keyword);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        switch (tag) {
            // Responses are matched by the request URL used as the tag, both for first pages and
            // for load-more pages.
            case "https://api.dealer.example/muc/v6/cardealers/b2b/android/get_purchase/":
                // The dialog is a static field shared through ProgressUtils, so it is dismissed
                // and cleared here. Load-more never opens it, so this check can find nothing to
                // do.
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                // Runs before the result check, so the footer stops spinning on failures too.
                finishRefreshLayout();
                // "postError" is the failure marker HttpRequest puts in place of a body; every
                // other string is treated as JSON.
                if (result.equals("postError")) {
                    UIUtils.showToast(this, "搜索失败，请重试！");
                } else {
                    showResult(result);
                }
                break;

        }
    }

    private void showResult(String result) {
        historyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        PurchaseListData listData = gson.fromJson(result, PurchaseListData.class);
        boolean isLogin = SharedPrefsUtil.getBooleanValue(this, "isLogin", false);
        String userInfo = SharedPrefsUtil.getValue(this, "user_info", "");
        UserInfoData userInfoData = gson.fromJson(userInfo, UserInfoData.class);
        // The adapter gets the whole parsed response plus the append flag; purchaseList below is
        // kept separately in the same order.
        carHallAdapter.setNewData(listData, loadingMore);
        // The null check covers a load-more that finishes before any first page has set
        // purchaseList; that case falls through to replacing the list.
        if (loadingMore && purchaseList != null) {
            List<PurchaseListData.DataBean> moreData = listData.getData();
            purchaseList.addAll(moreData);
        } else {
            purchaseList = listData.getData();
            // Only a first-page result can switch to the empty view; an empty load-more page
            // leaves the current list on screen.
            if (purchaseList.size() < 1) {
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Despite its name, this only loads search history. The stored string is oldest-first, and it
     * is reversed here so the newest chip comes first.
     */
    private void requestPhonePermission() {
        String needHistory = SharedPrefsUtil.getValue(SearchPurchaseActivity.this, "search_need_history", "");
        historyList = gson.fromJson(needHistory, new TypeToken<ArrayList<String>>() {
        }.getType());
        // A missing preference value is the empty string, which Gson parses to null; that case
        // starts a fresh empty list instead.
        if (historyList != null) {
            // A non-empty history hides both the result list and the empty view, so focusing the
            // input brings the history back over earlier results.
            if (historyList.size() > 0) {
                historyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                historyLayout.setVisibility(View.GONE);
            }
            Collections.reverse(historyList);
            historyAdapter.setNewData(historyList);
        } else {
            historyList = new ArrayList<>();
        }
    }

    @Override
    public void onHistoryClick(String word) {
        historyLayout.setVisibility(View.GONE);
        // 保存搜索历史
        saveHistory(word);
        searchEdit.setText(word);
        // 执行搜索
        performSearch(word);
    }

    // 把关键词移到搜索历史末尾并保存
    private void saveHistory(String keyword) {

        // Example: memory [c,b,a] and keyword b. Reversing gives [a,b,c], removing b gives [a,c],
        // adding gives [a,c,b], which is saved, and reversing again leaves [b,c,a] for display.
        Collections.reverse(historyList);
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).equals(keyword)) {
                historyList.remove(i);
            }
        }

        historyList.add(keyword);
        SharedPrefsUtil.putValue(SearchPurchaseActivity.this, "search_need_history", gson.toJson(historyList));
        Collections.reverse(historyList);

    }

    /**
     * Callers have already stripped the keyword; an empty one only shows a toast and leaves paging
     * and history unchanged.
     */
    private void performSearch(String keyword) {
        if (!ValidateUtil.isEmpty(keyword)) {
            // Resetting page and loadingMore before posting makes showResult replace the list
            // instead of appending to it.
            page = 1;
            loadingMore = false;
            this.keyword = keyword;
            // 显示加载动画
            ProgressUtils.setProgress(SearchPurchaseActivity.this, "正在加载...");
            HttpRequest.postForJson(SearchPurchaseActivity.this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/get_purchase/", "token", SharedPrefsUtil.getValue(SearchPurchaseActivity.this, "login_token", ""), "size", 10, "page", page, "region", address, "keyword", keyword);

            // Repeats the move-to-newest step from saveHistory, so a keyword saved there just
            // before stays a single entry at the newest end.
            Collections.reverse(historyList);
            for (int i = 0; i < historyList.size(); i++) {
                if (historyList.get(i).equals(keyword)) {
                    historyList.remove(i);
                }
            }

            historyList.add(keyword);
            SharedPrefsUtil.putValue(SearchPurchaseActivity.this, "search_need_history", gson.toJson(historyList));
            Collections.reverse(historyList);
        } else {
            UIUtils.showToast(this, "请输入搜索内容");
        }
    }

}
