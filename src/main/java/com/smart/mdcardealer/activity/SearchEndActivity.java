/*
 * Shows car search results for a keyword and region passed in the launching intent, and keeps a
 * local search history. A search posts a paged request through HttpRequest; the response comes
 * back as a ResultEvent on the EventBus, which this activity receives only between onStart and
 * onStop, and showResult parses it. Page number, loadingMore and keyword are shared by search, the
 * load-more listener and showResult: a new search resets to page 1 and replaces the list, while
 * load more increments the page and appends. History is saved as JSON in shared preferences
 * oldest-first and reversed in memory so the newest shows first.
 */
package com.smart.mdcardealer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.HistoryAdapter;
import com.smart.mdcardealer.adapter.SearchEndAdapter;
import com.smart.mdcardealer.listener.CollectionListener;
import com.smart.mdcardealer.listener.OnRecItemClickListener;
import com.smart.mdcardealer.listener.CollectionListener2;
import com.smart.mdcardealer.listener.HistoryClickListener;
import com.smart.mdcardealer.data.SearchCarData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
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

public class SearchEndActivity extends BaseActivity implements View.OnClickListener, OnRecItemClickListener, CollectionListener, CollectionListener2, HistoryClickListener {
    /**
     * Rows behind the result list that onItemClick indexes into; replaced on a fresh search and
     * extended on load more.
     */
    private List<SearchCarData.DataBean> carList;
    private SearchEndAdapter resultAdapter;
    /**
     * 1-based page sent with each request; search resets it to 1 and the load-more listener
     * increments it before posting.
     */
    private int page = 1;
    private Gson gson;
    private SearchCarData carData;
    private HistoryAdapter historyAdapter;
    /**
     * In-memory history kept newest-first for display; search flips it to oldest-first only while
     * adding and saving.
     */
    private ArrayList<String> searchHistory;
    private String keyword, region;
    /**
     * Tells showResult whether a response is appended or replaces the list; true after load more,
     * false after search.
     */
    private boolean loadingMore = false;
    /**
     * Collapsed means a fixed 85 dp height on the history list; expanded means wrap_content.
     */
    private boolean expanded=false;//历史是否已经展开
    @ViewInject(R.id.search_edit)
    private EditText searchEdit;
    @ViewInject(R.id.search_button)
    private TextView searchButton;
    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.result_recycler)
    private RecyclerView resultRecycler;
    @ViewInject(R.id.history_recycler)
    private RecyclerView historyRecycler;
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.history_layout)
    private LinearLayout historyLayout;
    @ViewInject(R.id.expand_layout)
    private LinearLayout expandLayout;
    @ViewInject(R.id.expand_text)
    private TextView expandText;
    @ViewInject(R.id.expand_icon)
    private ImageView expandIcon;
    @ViewInject(R.id.clear_history_icon)
    private ImageView clearHistoryIcon;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.empty_text)
    private TextView emptyText;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag needs API 23, which is why onCreate carries the RequiresApi
        // annotation.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_search_end);
        // Injection fills every ViewInject field, so it must follow setContentView and precede
        // initView.
        x.view().inject(this);
        gson = new Gson();
        // Region and keyword must be read here because initRecyclers runs the first search with
        // them.
        region = getIntent().getStringExtra("address");
        keyword = getIntent().getStringExtra("searchStr");
        initView();
        initRecyclers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onEventMainThread(ResultEvent resultEvent) {
        // Every HttpRequest result arrives as this event type, so only results tagged with the car
        // list request are handled; any other tag falls through untouched.
        String requestTag = resultEvent.getTag();
        String result = resultEvent.getResult();
        if (requestTag.equals("https://api.dealer.example/muc/b2b/car_list/")) {
            // The progress dialog opened by search lives in a static ProgressUtils field; it is
            // dismissed and cleared here on success and on failure alike.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            // Stops the footer's loading animation started by load more, whatever the outcome.
            finishRefreshing();
            // The string postError marks a failed request instead of a response body.
            if (!result.equals("postError")) {//请求成功
                showResult(result);
            } else {//请求失败
                UIUtils.showToast(this, "搜索失败，请重试！");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.expand_text://展开/收起历史
                if (!expanded) {
                    // Dropping the fixed height lets the flexbox show every wrapped history row.
                    LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    historyRecycler.setLayoutParams(parameters);
                    expandText.setText("收起历史搜索");
                    expandIcon.setImageResource(R.drawable.icon_expand_up);
                    expanded = true;
                }else {
                    // Back to the collapsed 85 dp height, converted to pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpTopx(this, 85));
                    historyRecycler.setLayoutParams(params);
                    expandText.setText("更多历史搜索");
                    expandIcon.setImageResource(R.drawable.icon_expand_down);
                    expanded = false;
                }
                break;
            case R.id.search_button://搜索
                search(searchEdit.getText().toString().trim());
                break;
            case R.id.clear_history_icon://清除历史
                searchHistory.clear();
                // Saving the emptied list stores an empty JSON array, so a later loadHistory gets
                // an empty list rather than nothing.
                SharedPrefsUtil.putValue(this, "search_history", gson.toJson(searchHistory));
                historyLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {//点击空白区域，关闭键盘事件
        // Only ACTION_DOWN is checked for an outside tap; other actions go to the window first and
        // fall back to onTouchEvent, the same steps the default activity dispatch takes for them.
        if (ev.getAction()==MotionEvent.ACTION_DOWN){
            View v=getCurrentFocus();
            if(isTouchOutsideView(v,ev)){//1.先判断在哪个焦点view上操作(点击位置是否在输入框内)
                // Clearing focus matters beyond the keyboard: the next focus gain on the box
                // reloads history and brings the history panel back.
                searchEdit.clearFocus();
                InputMethodManager manager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(manager!=null){
                    manager.hideSoftInputFromWindow(v!=null?v.getWindowToken():null,0);//2.隐藏键盘
                }
            }
            return super.dispatchTouchEvent(ev);//3.分发事件
        }
        if (getWindow().superDispatchTouchEvent(ev)){
            return true;
        }
        return onTouchEvent(ev);
    }

    private void initView() {
        // The box is prefilled only when a keyword came with the intent.
        if (!ValidateUtil.isEmpty(keyword)) {
            searchEdit.setText(keyword);
        }
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearHistoryIcon.setOnClickListener(this);
        expandText.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    search(searchEdit.getText().toString().trim());
                }
                // Returning false leaves the editor's own action handling in place.
                return false;
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocused) {
                if (hasFocused) {
                    //每次获取焦点刷新历史
                    loadHistory();
                    if (expanded) {//恢复收起
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpTopx(SearchEndActivity.this, 85));
                        historyRecycler.setLayoutParams(params);
                        expandText.setText("更多历史搜索");
                        expandIcon.setImageResource(R.drawable.icon_expand_down);
                        expanded = false;
                    }
                }
            }
        });
        // Only pull-up load more is enabled; pull-to-refresh stays off.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener((com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) layout -> {
            // Incremented before posting, so the first load more after a search asks for page 2;
            // it reuses the stored keyword and region, not whatever is in the box now.
            page++;
            loadingMore = true;
            HttpRequest.post(SearchEndActivity.this, "https://api.dealer.example/muc/b2b/car_list/", "token", SharedPrefsUtil.getValue(SearchEndActivity.this, "login_token", ""), "size", 10, "page", page, "region", region, "keyword", keyword, "search_type", 2);
        });
        historyRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the height check runs on the first layout pass only.
                historyRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LogUtils.e("height",""+DensityUtils.pxTodp(SearchEndActivity.this,historyRecycler.getHeight()));
                // A list taller than 100 dp gets the expand control and is cut to 85 dp; for
                // example a 130 dp list shows 85 dp plus the more link, while a 60 dp list is left
                // as is.
                if ((int) DensityUtils.pxTodp(SearchEndActivity.this, historyRecycler.getHeight()) > 100) {
                    expandLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpTopx(SearchEndActivity.this, 85));
                    historyRecycler.setLayoutParams(params);
                }
            }
        });
    }

    public void finishRefreshing() {
        // Finishes whichever state is active; with refresh disabled this normally ends a load
        // more.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    private void showResult(String result) {
        // Any response hides the history panel in favour of the results.
        historyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        carData = gson.fromJson(result, SearchCarData.class);
        // The adapter gets the parsed page and the same append flag that decides the carList
        // update below.
        resultAdapter.setNewData(carData, loadingMore);
        // A null carList forces replacement even in load-more mode; for example a first page of 10
        // rows followed by a load more of 10 grows carList to 20, and the empty view is only
        // judged on replacement.
        if (!loadingMore || carList == null) {
            carList = carData.getData();
            if (carList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("该车型暂无上架");
            }else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            List<SearchCarData.DataBean> moreCars = carData.getData();
            carList.addAll(moreCars);
        }
    }

    private void loadHistory() {
        String Json = SharedPrefsUtil.getValue(this, "search_history", "");
        // When parsing yields null, the else branch creates an empty list so search and clear can
        // still use it.
        searchHistory = gson.fromJson(Json, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (searchHistory != null) {//先加载历史记录
            if (searchHistory.size() > 0) {
                historyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
            // Stored order is oldest-first; reversing shows the newest first. An empty stored list
            // leaves the panel visibility unchanged.
            Collections.reverse(searchHistory);
            historyAdapter.setNewData(searchHistory);
        } else {
            searchHistory = new ArrayList<>();
        }
    }

    private void search(String keyword) {//搜索
        // An empty keyword only shows a toast: no request is sent and history is untouched, which
        // also covers an intent without a keyword.
        if (!ValidateUtil.isEmpty(keyword)) {
            this.keyword = keyword;
            //新的搜索从第一页开始
            page = 1;
            loadingMore = false;
            // This dialog is dismissed in onEventMainThread once the response arrives.
            ProgressUtils.setProgress(this, "正在加载...");
            HttpRequest.post(SearchEndActivity.this, "https://api.dealer.example/muc/b2b/car_list/", "token", SharedPrefsUtil.getValue(SearchEndActivity.this, "login_token", ""), "size", 10, "page", page, "region", region, "keyword", keyword, "search_type", 2);
            // Flips to oldest-first so the keyword appended at the end is the newest, then flips
            // back after saving; stored [a,b] shows as [b,a], and searching a gives [a,b], then
            // [b], then [b,a] saved, then [a,b] shown.
            Collections.reverse(searchHistory);
            // Entries equal to the keyword are removed before it is re-added at the newest end.
            for (int i = 0; i < searchHistory.size(); i++) {
                if (searchHistory.get(i).equals(keyword)) {
                    searchHistory.remove(i);
                }
            }
            searchHistory.add(keyword);
            SharedPrefsUtil.putValue(this, "search_history", gson.toJson(searchHistory));
            Collections.reverse(searchHistory);
        } else {
            UIUtils.showToast(this, "请输入搜索内容");
        }
    }

    private void initRecyclers() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        // History chips flow left to right and wrap onto new rows.
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);//换行
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);//水平方向
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);//左对齐
        flexboxLayoutManager.setAlignItems(AlignItems.FLEX_START);
        historyRecycler.setLayoutManager(flexboxLayoutManager);
        historyAdapter = new HistoryAdapter(this);
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.setSearchHistoryListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        resultRecycler.setLayoutManager(manager);
        resultAdapter = new SearchEndAdapter(this);
        resultRecycler.setAdapter(resultAdapter);
        resultAdapter.setOnRecItemClickListener(this);
        resultAdapter.setCollectionListener(this);
        // loadHistory must run before search, because search edits searchHistory and loadHistory
        // guarantees it is not null.
        loadHistory();
        // The first search uses the keyword from the intent.
        search(keyword);
    }

    public boolean isTouchOutsideView(View view, MotionEvent event) {//判断点击位置是否在EditText外
        // Only a focused EditText counts; any other focus returns false and the keyboard is left
        // alone.
        if (view != null&&view instanceof EditText) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !((event.getX() > left && event.getX() < right) && (event.getY() > top && event.getY() < bottom));
        }
        return false;
    }

    public void hideKeyboard() {//隐藏键盘
        View v = getCurrentFocus();
        // With nothing focused there is no window token, so the keyboard is left as is.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onItemClick(int position) {//跳转详情
        Intent intent = new Intent(this, CarDetailActivity.class);
        // The position indexes carList, so it relies on carList matching the adapter's rows after
        // appends.
        intent.putExtra("carId", carList.get(position).getId());
        intent.putExtra("type", "dealing");
        startActivity(intent);
    }

    @Override
    public void updateCollection(int position, int id, boolean collected) {//收藏或取消收藏
        String loginToken = SharedPrefsUtil.getValue(SearchEndActivity.this, "login_token", "");
        // The current state picks the request: collected sends a cancel, otherwise an add, both
        // keyed by the car id.
        if (collected) {//收藏过，现在取消收藏
            HttpRequest.post(SearchEndActivity.this, "https://api.dealer.example/muc/b2b/collection_cancel/", "token", loginToken, "used_car_id", id);
        } else {//未收藏过，现在要收藏
            HttpRequest.post(SearchEndActivity.this, "https://api.dealer.example/muc/b2b/collection_add/", "token", loginToken, "used_car_id", id);
        }
    }

    @Override
    public void onHistoryClick(String history) {
        // Filling the box is only for display; search takes the clicked text as its argument.
        searchEdit.setText(history);
        page=1;
        loadingMore = false;
        search(history);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means results arriving while the activity
        // is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
