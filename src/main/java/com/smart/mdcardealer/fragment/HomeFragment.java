/*
 * Drives the home screen: a searchable header with a city label, an image banner with a sliding
 * indicator bar, two tabs over a one-page pager, and a toolbar that restyles as the app bar
 * collapses. Banner data first comes from the JSON cached under "home_banner", then from a POST
 * whose reply arrives on the EventBus as a ResultEvent tagged with the request URL; a good reply
 * is parsed, drawn and cached again. The visibility flag set in onResume and cleared in onPause
 * gates both the banner reply handler and the app-bar restyling. City choices arrive as MsgEvents,
 * are shown in the header and are passed on to the pager's only page.
 */
package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocationListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lihang.ShadowLayout;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.SearchActivity;
import com.smart.mdcardealer.activity.SubscribeActivity;
import com.smart.mdcardealer.adapter.BannersAdapter;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.data.HomeBannerData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.sort.SortCityActivity;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private EditText searchEditText;
    private TextView cityTextView;
    private Banner banner;
    private LinearLayout bannerIndicatorContainer;
    private View bannerIndicatorSlider;
    private ViewPager viewPager;
    /**
     * Stays null until a parsed banner reply yields a list, and onResume asks for banners again on
     * each resume while it is null.
     */
    private List<HomeBannerData.DataBean> banners;



    /*标签栏*/
    private LinearLayout firstTab;
    private TextView firstTabText;
    private ImageView firstTabIndicator;
    private LinearLayout secondTab;
    private TextView secondTabText;
    private ImageView secondTabIndicator;
    /*appBarLayout顶部布局*/
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private RelativeLayout loginLayout;
    private ShadowLayout searchShadowLayout; //输入框投影布局
    private ImageView logoImage;

    private MainActivity mainActivity;

    private HomePersonalFragment personalFragment;
    private Gson gson;
    private View rootView;
    public View overlayView;
    /**
     * Pixel distance between the left edges of two adjacent indicator bars, measured after layout
     * and multiplied by the banner position to place the slider.
     */
    private int bannerPageOffset;
    /**
     * Shown in the header and sent with searches; it changes on a "chooseCity" event or when a
     * location fix reports an error.
     */
    private String cityName = "全国";

    /**
     * Set only by onResume and onPause, not by setUserVisibleHint, so it means "this fragment is
     * resumed".
     */
    private boolean isVisibleToUser;

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // initViews must run first because initViewPager uses the viewPager it looks up.
        initViews();
        initViewPager();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host is MainActivity; its reference serves as the Context for
        // prefs, requests, intents and banner views.
        mainActivity = (MainActivity) getActivity();
        // Registered here and unregistered in onDestroy, so events keep arriving while the view is
        // being rebuilt.
        EventBus.getDefault().register(this);

        gson = new Gson();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        /*更新网络请求结果*/
        String tag = event.getTag();
        String result = event.getResult();

        // Replies that arrive while paused are dropped; if that leaves banners null, the next
        // onResume sends the request again.
        if(!isVisibleToUser){
            return;
        }

        if ("https://api.cardealer.example/muc/v6/customer/v1/get_banner/".equals(tag)) {
            // "postError" is the result for a failed request, and it leaves both the cache and the
            // shown banners as they were.
            if(!result.equals("postError")) {
                // The raw JSON is cached once it parses so that loadBanners can draw it straight
                // away next time.
                LogUtils.e("GET_HOME_BANNER", result);
                try {
                    parseBanners(result);
                } catch (JsonParseException e) {
                    // fromJson throws before banners is assigned, so a malformed reply keeps the
                    // last good list and does not overwrite the cache.
                    return;
                }

                SharedPrefsUtil.putValue(mainActivity, "home_banner", result);
            }
        }
    }

    //广播通道中的内容改变时触发事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        /*更新车源地址*/
        Object object = event.getMsg();
        String tag = event.getTag();
        // Unlike ResultEvent, these events are handled even while paused, so the header and the
        // page can change in the background.
        if (tag.equals("chooseCity")){
            cityName = (String) object;
            cityTextView.setText(cityName);
            // The personal page is created in initViewPager, which onCreateView runs, so a
            // "chooseCity" event that arrives before the view exists would find this field still
            // null.
            personalFragment.setRegion(cityName);
            LogUtils.e("address1",cityName);
        }else if(tag.equals("private_type")){
            String value = (String) event.getMsg();
            if(value.equals("agree")) {
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isVisibleToUser = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isVisibleToUser = true;

        // A fast resume shows the cached banners at once and still fetches fresh ones.
        if(banners == null){
            loadBanners();
        }
    }

     //高德定位获取当前位置
    private AMapLocationListener mapLocationListener = aMapLocation -> {
        if (aMapLocation.getErrorCode() == 0) {
            double longitude = aMapLocation.getLongitude();//经度
            double latitude = aMapLocation.getLatitude();//纬度
        } else {
            // A failed location fix resets the header to the default city name.
            cityName = "全国";
            cityTextView.setText(cityName);
        }
    };

    private void initViewPager() {
        //声明要显示的fragment
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        personalFragment = new HomePersonalFragment();
        fragmentList.add(personalFragment); /*个人车*/

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is moved to the
        // resumed state; the rest stop at started.
        viewPager.setAdapter(new FragmentAdapter(fragmentList, getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        searchEditText = rootView.findViewById(R.id.et_search);
        bannerIndicatorContainer = rootView.findViewById(R.id.bannerIndicatorContainer);
        bannerIndicatorSlider = rootView.findViewById(R.id.bannerIndicatorSlider);
        cityTextView = rootView.findViewById(R.id.tv_city);
        viewPager = rootView.findViewById(R.id.viewPager);
        banner = rootView.findViewById(R.id.hearder_banner);

        firstTab = rootView.findViewById(R.id.tab_layout1);
        firstTabText = rootView.findViewById(R.id.first_tab_text);
        firstTabIndicator = rootView.findViewById(R.id.first_tab_indicator);
        secondTab = rootView.findViewById(R.id.tab_layout2);
        secondTabText = rootView.findViewById(R.id.second_tab_text);
        secondTabIndicator = rootView.findViewById(R.id.second_tab_indicator);

        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        toolbar = rootView.findViewById(R.id.main_toolbar);
        loginLayout = rootView.findViewById(R.id.rl_login);
        overlayView = rootView.findViewById(R.id.overlay_view);

        logoImage = rootView.findViewById(R.id.iv_logo);
        searchShadowLayout = rootView.findViewById(R.id.searchShadowLayout);

        cityTextView.setText(cityName);
        // The pager opens on page 0, and updateTabs(0) gives the second tab the bold style, so
        // this matches the starting tab state.
        secondTabText.setTypeface(Typeface.DEFAULT_BOLD);

        cityTextView.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        loginLayout.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab styles in step with swipes as well as taps.
                updateTabs(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //监听顶部appBarLayout滚动距离，调整标题栏样式
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // Offset changes while paused are ignored, so the toolbar keeps its last style until
            // scrolling resumes.
            if(isVisibleToUser){
                // An offset of zero means the bar is fully expanded, and this branch leaves the
                // style untouched.
                if(verticalOffset != 0) {

                    // Multiplication runs before division, so a range of 500 px gives a threshold
                    // of 400: an offset of -420 selects the white collapsed style and -300 the
                    // blue one.
                    if(Math.abs(verticalOffset) >=  appBarLayout.getTotalScrollRange() * 4/5){
                        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                        logoImage.setVisibility(View.GONE);
                        searchShadowLayout.setShadowColor(Color.parseColor("#ffffff"));          // shadow color
                        searchShadowLayout.setShadowLimit(DensityUtil.dip2px(10));
                        searchShadowLayout.setCornerRadius(DensityUtil.dip2px(20));
                        searchEditText.setBackgroundColor(Color.parseColor("#F6F6F6"));

                    }else if(Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() * 4/5){
                        toolbar.setBackgroundColor(getResources().getColor(R.color.dodgerblue));
                        logoImage.setVisibility(View.VISIBLE);
                        searchShadowLayout.setShadowColor(Color.parseColor("#80e8cbcb"));        // shadow color
                        searchShadowLayout.setShadowLimit(DensityUtil.dip2px(10));
                        searchShadowLayout.setCornerRadius(DensityUtil.dip2px(20));
                        searchEditText.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.rl_login:
                // The flag is read from shared preferences on each tap, so logging in elsewhere
                // takes effect at once.
                if (SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false)) {
                    startActivity(new Intent(mainActivity, SubscribeActivity.class));
                }else{
                    mainActivity.loginWithJg();
                }
                break;

            case R.id.et_search: //搜索界面
                intent = new Intent(mainActivity, SearchActivity.class);
                // Passes the city and the car type on to the search screen.
                intent.putExtra("address", cityName);
                intent.putExtra("type", "personalCar");
                startActivity(intent);
                break;
            // The pager holds only the personal page (0); the first tab's wholesale cars are on
            // the Sell tab, which MainActivity brings up for position 1.
            case R.id.tab_layout1:
                intent = new Intent(mainActivity, MainActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
                break;

            case R.id.tab_layout2:
                // Styles are set directly because ViewPager reports no selection when page 0 is
                // already current.
                updateTabs(0);
                selectPage(0);
                break;
            case R.id.tv_city: //切换城市
                intent = new Intent(mainActivity, SortCityActivity.class);
                // Tells the city list which screen opened it.
                intent.putExtra("from","HomeFragment");
                startActivity(intent);
                break;

        }
    }


    /**
     * Index 1 highlights the first tab and index 0 the second; any other index changes nothing.
     */
    public void updateTabs(int index){
        if(index == 1){
            firstTabText.setTextColor(getResources().getColor(R.color.colorChosen));
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so a dimension that getDimension already
            // turned into pixels is not scaled again.
            firstTabText.setTextSize(0,getResources().getDimension(R.dimen.sp_15));
            firstTabText.setTypeface(Typeface.DEFAULT_BOLD);
            firstTabIndicator.setVisibility(View.VISIBLE);

            secondTabText.setTextColor(getResources().getColor(R.color.black_404040));
            secondTabText.setTextSize(0,getResources().getDimension(R.dimen.sp_15));
            secondTabText.setTypeface(Typeface.DEFAULT);
            secondTabIndicator.setVisibility(View.GONE);
        }else if(index == 0){
            firstTabText.setTextColor(getResources().getColor(R.color.black_404040));
            firstTabText.setTextSize(0,getResources().getDimension(R.dimen.sp_15));
            firstTabText.setTypeface(Typeface.DEFAULT);
            firstTabIndicator.setVisibility(View.GONE);

            secondTabText.setTextColor(getResources().getColor(R.color.colorChosen));
            secondTabText.setTextSize(0,getResources().getDimension(R.dimen.sp_15));
            secondTabText.setTypeface(Typeface.DEFAULT_BOLD);
            secondTabIndicator.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The network call is always made, cache or not, and its reply is handled in
     * onEventMainThread.
     */
    private void loadBanners(){
        // An empty default means nothing has been cached yet, so only the request runs.
        String json = SharedPrefsUtil.getValue(mainActivity, "home_banner", "");
        if(!ValidateUtil.isEmpty(json)){
            parseBanners(json);
        }

        HttpRequest.postForJson(mainActivity, "https://api.cardealer.example/muc/v6/customer/v1/get_banner/", "app_name", "示例二手车-安卓");
    }

    private void parseBanners(String json){
        HomeBannerData data = gson.fromJson(json, HomeBannerData.class);
        // banners is assigned even when the data list is null, and then nothing is drawn.
        banners = data.getData();

        if(banners != null){
            showBanners(banners);
        }
    }

    public void selectPage(int page) {
        viewPager.setCurrentItem(page, true);
    }

    @SuppressWarnings("deprecation")
    private void showBanners(List<HomeBannerData.DataBean> banners){
        // Clears the bars from any earlier call so the count matches the new list.
        bannerIndicatorContainer.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            View pointView = new View(mainActivity);
            pointView.setId(i);
            pointView.setBackgroundResource(R.drawable.banner_indicator_normal);
            // Each bar is 13 dp wide and 3 dp tall.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpTopx(mainActivity, 13),
                    DensityUtils.dpTopx(mainActivity, 3));
            pointView.setLayoutParams(params);
            // Only bars after the first get a 3 dp gap, so n bars span 13n + 3(n-1) dp.
            if (i > 0) {
                params.leftMargin = DensityUtils.dpTopx(mainActivity, 3);
            }
            bannerIndicatorContainer.addView(pointView);
        }

        bannerIndicatorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the offset is measured once per showBanners call.
                bannerIndicatorContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(banners.size() > 1){
                    // The bars' positions are known only after layout; with a 13 dp bar and a 3 dp
                    // gap the offset is about 16 dp in pixels.
                    bannerPageOffset = bannerIndicatorContainer.getChildAt(1).getLeft() - bannerIndicatorContainer.getChildAt(0).getLeft();
                }else{
                    // A single bar has no neighbour to measure against, so the gap width is used,
                    // and position 0 keeps the slider at zero anyway.
                    bannerPageOffset = DensityUtils.dpTopx(mainActivity, 3);
                }
            }
        });

        // The lifecycle observer ties the banner's autoplay to this fragment, and the adapter
        // builds its pages from the same list the indicator bars were built from.
        banner.addBannerLifecycleObserver(HomeFragment.this).setAdapter(new BannersAdapter(mainActivity, banners)).setIndicator(new CircleIndicator(mainActivity), false);

        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //根据当前页移动指示条
                int leftMargin = position * bannerPageOffset;
                // The cast needs the slider's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerIndicatorSlider.getLayoutParams();
                params.leftMargin = leftMargin;
                bannerIndicatorSlider.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
