/*
 * Runs a search screen: a history area of keyword chips, plus a pager with three result pages for
 * personal, certified and dealer cars. A keyword entered by the keyboard search action, by the
 * search button or by tapping a history chip goes through saveHistory and is then sent, with the
 * current city, to all three fragments at once. The history lives in memory newest first and is
 * stored in shared preferences as JSON oldest first, so the code reverses it whenever it crosses
 * between the two. A city picked on SortCityActivity comes back as a "searchCity" MsgEvent and
 * updates the shown city and the region of every fragment. setView and the pager share one index
 * order: 0 personal, 1 certification, 2 dealer.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.adapter.HistoryAdapter;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.fragment.BaseFragment;
import com.smart.mdcardealer.fragment.SearchCertificationFragment;
import com.smart.mdcardealer.fragment.SearchDealerFragment;
import com.smart.mdcardealer.fragment.SearchPersonalFragment;
import com.smart.mdcardealer.listener.HistoryClickListener;
import com.smart.mdcardealer.sort.SortCityActivity;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class SearchActivity extends BaseActivity implements View.OnClickListener, HistoryClickListener {
    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.et_search)
    private EditText searchInput;
    @ViewInject(R.id.tv_search)
    private TextView searchButton;
    @ViewInject(R.id.ll_history)
    private LinearLayout historyLayout;
    @ViewInject(R.id.tv_clear)
    private ImageView clearHistoryButton;
    @ViewInject(R.id.rv_history)
    private RecyclerView historyList;
    @ViewInject(R.id.ll_history_more)
    private LinearLayout moreLayout;
    @ViewInject(R.id.tv_history_more)
    private TextView moreButton;
    @ViewInject(R.id.iv_history_more)
    private ImageView moreArrow;
    @ViewInject(R.id.ll_dealer)
    private LinearLayout dealerTab;
    @ViewInject(R.id.tv_dealer)
    private TextView dealerTabText;
    @ViewInject(R.id.iv_dealer)
    private ImageView dealerTabIndicator;
    @ViewInject(R.id.ll_personal)
    private LinearLayout personalTab;
    @ViewInject(R.id.tv_personal)
    private TextView personalTabText;
    @ViewInject(R.id.iv_personal)
    private ImageView personalTabIndicator;
    @ViewInject(R.id.ll_certification)
    private LinearLayout certificationTab;
    @ViewInject(R.id.tv_certification)
    private TextView certificationTabText;
    @ViewInject(R.id.iv_certification)
    private ImageView certificationTabIndicator;
    @ViewInject(R.id.vp_search)
    private ViewPager viewPager;
    @ViewInject(R.id.ll_search_result)
    private LinearLayout resultLayout;
    @ViewInject(R.id.tv_city)
    private TextView cityText;
    @ViewInject(R.id.tv_empty)
    private TextView emptyText;

    private HistoryAdapter historyAdapter;
    private ArrayList<BaseFragment> fragments;
    private SearchDealerFragment dealerFragment;
    private SearchCertificationFragment certificationFragment;
    private SearchPersonalFragment personalFragment;
    /**
     * Newest-first copy of the stored history. requestPhonePermission loads it, and it is never
     * left null after that call, which onClick and saveHistory rely on.
     */
    private ArrayList<String> history;
    /**
     * True while the history list is shown at full height instead of capped at 85dp. The "more"
     * toggle and the focus listener flip it back and forth.
     */
    private boolean historyExpanded =false;
    private Gson gson;
    /**
     * The city sent with every search, first taken from the intent extra "address" and later
     * replaced by "searchCity" events.
     */
    private String address;
    private String sourceType;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_search);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        // Both extras may be absent: a null address leaves the city label empty, and a null type
        // makes initData open the first page.
        address = getIntent().getStringExtra("address");
        sourceType = getIntent().getStringExtra("type");
        initView();
        initData();
    }

    private void initData() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        historyList.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setSearchHistoryListener(this);
        // Loads and shows the saved history before the pager is built, so the history field is set
        // before any search can call saveHistory.
        requestPhonePermission();

        // The order fragments are added sets the page indices that setView, the tab clicks and the
        // type extra all use: personal 0, certification 1, dealer 2.
        fragments = new ArrayList<>();
        fragments.clear();
        dealerFragment = new SearchDealerFragment();
        certificationFragment = new SearchCertificationFragment();
        personalFragment = new SearchPersonalFragment();
        fragments.add(personalFragment);
        fragments.add(certificationFragment);
        fragments.add(dealerFragment);
        // A limit of 2 keeps all three pages of this three-page pager alive. The search methods
        // are called on every fragment at once, not only on the visible one.
        viewPager.setOffscreenPageLimit(2);
        FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(adapter);
        // "personalCar" opens page 0, "certification" page 1, and any other non-empty value page
        // 2, the dealer page. With no type at all, page 0 opens.
        if (!ValidateUtil.isEmpty(sourceType)){
            if (sourceType.equals("personalCar")){
                setView(0);
                viewPager.setCurrentItem(0,true);
            }else if(sourceType.equals("certification")){
                setView(1);
                viewPager.setCurrentItem(1,true);
            }else {
                setView(2);
                viewPager.setCurrentItem(2,true);
            }
        }else {
            setView(0);
            viewPager.setCurrentItem(0,true);
        }
    }

    private void initView() {
        cityText.setText(address);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        dealerTab.setOnClickListener(this);
        personalTab.setOnClickListener(this);
        certificationTab.setOnClickListener(this);
        cityText.setOnClickListener(this);

        // Only a starting style; setView at the end of initData restyles all three tabs for the
        // page actually opened.
        dealerTabText.setTypeface(Typeface.DEFAULT_BOLD);
        // The keyboard search action runs the same steps as the search button in onClick. An empty
        // or all-space entry only shows a toast and changes nothing.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyboard();
                String content = searchInput.getText().toString().trim();
                if (!ValidateUtil.isEmpty(content)) {
                    historyLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    saveHistory(content);
                    dealerFragment.searchCars(content,address);
                    certificationFragment.search(content,address);
                    personalFragment.search(content,address);
                } else {
                    UIUtils.showToast(SearchActivity.this, "请输入搜索内容");
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            return false;
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // Every focus gain reloads the history from storage and hides the results,
                    // taking the screen back to history mode before the user types.
                    requestPhonePermission();
                    // If the list was expanded, focus collapses it to the 85dp cap and resets the
                    // toggle text and arrow, the same as the collapse branch in onClick.
                    if (historyExpanded){
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpTopx(SearchActivity.this,85));
                        historyList.setLayoutParams(layoutParams);
                        moreButton.setText("更多历史搜索");
                        moreArrow.setImageResource(R.drawable.icon_main_low);
                        historyExpanded = false;
                    }
                }
            }
        });

        // Limit the history list to 85dp and offer a "more" toggle once it grows taller than 100dp
        historyList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the height check runs only
                // once, after the first layout with the history loaded by initData.
                historyList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The measured height is in pixels and is converted to dp before comparing. For
                // example, a list measuring 120dp passes the 100dp test and is cut to 85dp, while
                // one measuring 90dp keeps its natural height and the toggle stays hidden.
                int height = (int) DensityUtils.pxTodp(SearchActivity.this,historyList.getHeight());
                if (height>100){
                    moreLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpTopx(SearchActivity.this,85));
                    historyList.setLayoutParams(layoutParams);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab styling in step when the page changes by swiping, not only when a
                // tab is tapped.
                setView(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The selected tab gets the red colour, the text_small size, bold text and a visible
     * indicator. The other two get black_33, text_middle, normal weight and a hidden indicator. An
     * index outside 0 to 2 changes nothing.
     */
    private void setView(int pageIndex) {
        if (pageIndex ==2){
            dealerTabText.setTextColor(getResources().getColor(R.color.red_FF));
            dealerTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_small));
            dealerTabText.setTypeface(Typeface.DEFAULT_BOLD);
            dealerTabIndicator.setVisibility(View.VISIBLE);
            personalTabText.setTextColor(getResources().getColor(R.color.black_33));
            personalTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_middle));
            personalTabText.setTypeface(Typeface.DEFAULT);
            personalTabIndicator.setVisibility(View.GONE);
            certificationTabText.setTextColor(getResources().getColor(R.color.black_33));
            certificationTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_middle));
            certificationTabText.setTypeface(Typeface.DEFAULT);
            certificationTabIndicator.setVisibility(View.GONE);
        }else if(pageIndex == 0){
            dealerTabText.setTextColor(getResources().getColor(R.color.black_33));
            dealerTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_middle));
            dealerTabText.setTypeface(Typeface.DEFAULT);
            dealerTabIndicator.setVisibility(View.GONE);
            personalTabText.setTextColor(getResources().getColor(R.color.red_FF));
            personalTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_small));
            personalTabText.setTypeface(Typeface.DEFAULT_BOLD);
            personalTabIndicator.setVisibility(View.VISIBLE);
            certificationTabText.setTextColor(getResources().getColor(R.color.black_33));
            certificationTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_middle));
            certificationTabText.setTypeface(Typeface.DEFAULT);
            certificationTabIndicator.setVisibility(View.GONE);
        }else if(pageIndex == 1){
            dealerTabText.setTextColor(getResources().getColor(R.color.black_33));
            dealerTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_middle));
            dealerTabText.setTypeface(Typeface.DEFAULT);
            dealerTabIndicator.setVisibility(View.GONE);
            personalTabText.setTextColor(getResources().getColor(R.color.black_33));
            personalTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_middle));
            personalTabText.setTypeface(Typeface.DEFAULT);
            personalTabIndicator.setVisibility(View.GONE);
            certificationTabText.setTextColor(getResources().getColor(R.color.red_FF));
            certificationTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_small));
            certificationTabText.setTypeface(Typeface.DEFAULT_BOLD);
            certificationTabIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so a tap outside the focused EditText clears its focus and
        // hides the keyboard before the touch is delivered as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                searchInput.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hides the keyboard using the window token of the view that had focus when
                    // the touch began.
                    imm.hideSoftInputFromWindow(v != null ? v.getWindowToken() : null, 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Every other action follows the default dispatch: the window gets the event first, and
        // onTouchEvent gets it if the window does not handle it.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly; with no
            // focused view this does nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // True when the focused view is an EditText and the touch lies outside its bounds
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // The view's position in its window is compared with the touch coordinates. For
            // example, a view at left 20, top 100, 300 wide and 50 high spans x 20 to 320 and y
            // 100 to 150. A touch at (200, 120) is inside and returns false, while (200, 160) is
            // outside and returns true.
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // A non-EditText or null focus never hides the keyboard.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_search:
                String content = searchInput.getText().toString().trim();
                if (!ValidateUtil.isEmpty(content)) {
                    historyLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    saveHistory(content);
                    dealerFragment.searchCars(content,address);
                    certificationFragment.search(content,address);
                    personalFragment.search(content,address);
                } else {
                    UIUtils.showToast(SearchActivity.this, "请输入搜索内容");
                }
                break;
            case R.id.tv_clear:
                UIUtils.showToast(this,"清除记录");
                // Clears the in-memory list and saves the empty list as JSON, so the next load
                // finds a non-null empty list and keeps the history area hidden.
                history.clear();
                SharedPrefsUtil.putValue(SearchActivity.this, "search_history",gson.toJson(history));
                historyLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_history_more:
                // Toggles between the 85dp cap and full content height, changing the label and
                // arrow to match; historyExpanded records which state is shown.
                if (historyExpanded){
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpTopx(this,85));
                    historyList.setLayoutParams(layoutParams);
                    moreButton.setText("更多历史搜索");
                    moreArrow.setImageResource(R.drawable.icon_main_low);
                    historyExpanded = false;
                }else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    historyList.setLayoutParams(layoutParams);
                    moreButton.setText("收起历史搜索");
                    moreArrow.setImageResource(R.drawable.icon_main_indicator);
                    historyExpanded = true;
                }
                break;
            case R.id.ll_dealer:
                // A tab tap restyles the tabs at once and then scrolls the pager; onPageSelected
                // will call setView again with the same index.
                setView(2);
                viewPager.setCurrentItem(2,true);
                break;
            case R.id.ll_personal:
                setView(0);
                viewPager.setCurrentItem(0,true);
                break;
            case R.id.ll_certification:
                setView(1);
                viewPager.setCurrentItem(1,true);
                break;
            case R.id.tv_city:
                // The chosen city is expected back as a "searchCity" MsgEvent, which onMsgEvent
                // handles, rather than as an activity result.
                Intent intent = new Intent(this, SortCityActivity.class);
                intent.putExtra("from","SearchActivity");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate so the bus stops delivering MsgEvents to a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHistoryClick(String text) {
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        // A chip tap saves the keyword again, moving it to the newest position, and copies it into
        // the input box before searching.
        saveHistory(text);
        searchInput.setText(text);
        dealerFragment.searchCars(text,address);
        certificationFragment.search(text,address);
        personalFragment.search(text,address);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String tag = event.getTag();
        Object msg = event.getMsg();
        // Only "searchCity" events are handled. The message is cast to String, becomes the address
        // for later searches, and is pushed to all three fragments as their region.
        if (tag.equals("searchCity")){
            address = (String) msg;
            cityText.setText(address);
            personalFragment.setRegion(address);
            certificationFragment.setRegion(address);
            dealerFragment.setRegion(address);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Loads the saved search history and shows it newest first
    private void requestPhonePermission() {
            // Missing history yields the empty default; if that parses to null, the else branch
            // below starts a fresh empty list.
            String value = SharedPrefsUtil.getValue(SearchActivity.this, "search_history", "");
            history = gson.fromJson(value, new TypeToken<ArrayList<String>>(){}.getType());
            if (history != null){
                if (history.size()>0){
                    historyLayout.setVisibility(View.VISIBLE);
                }else {
                    historyLayout.setVisibility(View.GONE);
                }
                // Loading history also hides the result area, the empty text and the pager. The
                // pager is kept INVISIBLE, not GONE, so it keeps its place in the layout.
                resultLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                viewPager.setVisibility(View.INVISIBLE);
                // Stored JSON is oldest first, so reversing here puts the newest keyword at the
                // top of the chips.
                Collections.reverse(history);
                historyAdapter.setNewData(history);
            }else {
                history = new ArrayList<>();
            }
    }

    // Moves the keyword to the end of the stored history and saves it; the list in memory stays newest first
    private void saveHistory(String text) {
        // Reverses back to stored (oldest-first) order so that the append below puts the new
        // keyword at the newest end.
        Collections.reverse(history);
        // Drops any earlier copy of the keyword so it appears once, at the newest position.
        // Searching for "a" with stored [a, b] gives [b, a].
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).equals(text)){
                history.remove(i);
            }
        }
        history.add(text);
        // The file keeps the oldest-first order; the final reverse restores newest first for the
        // in-memory list.
        SharedPrefsUtil.putValue(SearchActivity.this, "search_history",gson.toJson(history));
        Collections.reverse(history);
    }
}
