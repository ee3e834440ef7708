/*
 * Shows and edits the user's subscribed cities: a 4-column grid of cities above a two-page
 * ViewPager that holds a personal fragment and a dealer fragment. onCreate paints any list cached
 * under "subscribe_cache", and each onStart posts a list request. The ResultEvent reply is cached,
 * rendered by showCityList and passed on through personalFragment.refreshData. MsgEvents add or
 * remove cities in the shared cityList, and each change re-saves the cache. A "subscribe" confirm,
 * or an unsubscribe from the dialog, sends the id list to the edit endpoint, and its reply
 * triggers a fresh list request; EventBus registration in onCreate is undone in onDestroy.
 */
package com.smart.mdcardealer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.adapter.SubscribeAdapter;
import com.smart.mdcardealer.listener.BrandClickListener;
import com.smart.mdcardealer.data.CityData;
import com.smart.mdcardealer.data.SubscribeListData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.fragment.BaseFragment;
import com.smart.mdcardealer.fragment.SubscribeDealerFragment;
import com.smart.mdcardealer.fragment.SubscribePersonalFragment;
import com.smart.mdcardealer.sort.SortCityActivity;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves as the click listener for its own views and as the BrandClickListener that the grid
 * adapter calls back on a tapped city.
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener, BrandClickListener {
    @ViewInject(R.id.back_layout)
    private TextView backView;
    @ViewInject(R.id.title_text)
    private TextView titleView;
    @ViewInject(R.id.empty_layout)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.add_city)
    private Button addButton;
    @ViewInject(R.id.list_layout)
    private LinearLayout listLayout;
    @ViewInject(R.id.subscribe_lv)
    private RecyclerView recyclerView;
    @ViewInject(R.id.expand_layout)
    private LinearLayout expandLayout;
    @ViewInject(R.id.expand_text)
    private TextView expandText;
    @ViewInject(R.id.expand_icon)
    private ImageView expandIcon;
    @ViewInject(R.id.tab_1)
    private LinearLayout secondTab;
    @ViewInject(R.id.tab_text_1)
    private TextView secondTabText;
    @ViewInject(R.id.tab_indicator_1)
    private ImageView secondTabIndicator;
    @ViewInject(R.id.tab_0)
    private LinearLayout firstTab;
    @ViewInject(R.id.tab_text_0)
    private TextView firstTabText;
    @ViewInject(R.id.tab_indicator_0)
    private ImageView firstTabIndicator;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    private Gson gson;
    private SubscribeAdapter adapter;
    /**
     * Last list parsed by showCityList; only its city list is read afterwards.
     */
    private SubscribeListData listData;
    /**
     * Working list shared by showCityList, addCity, removeCity, the unsubscribe dialog and
     * getSubIds; it stays null until a list is parsed or addCity or removeCity creates an empty
     * one.
     */
    private ArrayList<SubscribeListData.DataBean.CityListBean> cityList;
    /**
     * True while the grid is expanded to wrap its content, false while it is clamped to 80dp; only
     * the expand toggle changes it.
     */
    private boolean flag = false;
    /**
     * Kept so that a fresh list reply can tell this page to reload via refreshData.
     */
    SubscribePersonalFragment personalFragment;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_subscribe);
        // Must follow setContentView so the @ViewInject fields resolve before initView and
        // initData use them.
        x.view().inject(this);
        // Registered before the first request so that ResultEvent and MsgEvent posts reach the
        // handlers below.
        EventBus.getDefault().register(this);
        gson = new Gson();
        // initView must run before initData, and initData creates the adapter that showCityList
        // needs when a cache exists.
        initView();
        initData();
    }

    /**
     * Parses the JSON into listData and takes its city list. A null or empty list shows the empty
     * layout instead. For example, 8 cities show the expand bar and clamp the grid height to 80dp
     * converted to pixels, while 7 cities hide the bar and let the grid wrap its content.
     */
    private void showCityList(String result) {
        listData = gson.fromJson(result, SubscribeListData.class);
        cityList = listData.getData().getCity_list();
        if (cityList != null) {
            if (cityList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                adapter.setNewData(cityList);
                if (cityList.size() > 7) {
                    expandLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpTopx(this, 80));
                    recyclerView.setLayoutParams(params);
                } else {
                    expandLayout.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    recyclerView.setLayoutParams(params);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Removes only the first entry whose name matches the picked city, then re-saves the cache
     * even when nothing matched; the server is not told until a later edit submit.
     */
    private void removeCity(CityData.DataBean.CityBean cityBean) {
        if (cityList == null) {
            cityList = new ArrayList<>();
        }
        for (int i = 0; i < cityList.size(); i++) {
            if (cityBean.getCityName().equals(cityList.get(i).getCity_name())) {
                cityList.remove(i);
                break;
            }
        }
        saveCache();

    }

    /**
     * Posts the stored login token to the subscribed-city list endpoint; onEventMainThread picks
     * out the reply by comparing its tag with that same URL.
     */
    private void requestPhonePermission() {
        HttpRequest.post(this, "https://api.dealer-app.example/muc/v6/cardealers/b2b/android/sub_city_list/", "token",
                SharedPrefsUtil.getValue(this, "login_token", ""));
    }

    /**
     * Wraps cityList in a fresh SubscribeListData that has only city_list set, so the cache keeps
     * the shape showCityList parses. It then posts a "refreshCity" notify event, which this
     * activity's onMsgEvent ignores.
     */
    private void saveCache() {
        SubscribeListData.DataBean dataBean = new SubscribeListData.DataBean();
        dataBean.setCity_list(cityList);
        SubscribeListData data = new SubscribeListData();
        data.setData(dataBean);
        SharedPrefsUtil.putValue(this, "subscribe_cache", gson.toJson(data));
        EventBus.getDefault().post(new MsgEvent("notify", "refreshCity"));
    }

    /**
     * Sends the token plus the comma-joined ids from getSubIds, built from the current cityList.
     */
    private void submitCityEdit() {
        HttpRequest.postForJson(this, "https://api.dealer-app.example/muc/v6/cardealers/b2b/android/sub_city_edit/", "token",
                SharedPrefsUtil.getValue(this, "login_token", ""), "city_ids", getSubIds(cityList));
    }

    /**
     * Joins the non-zero ids, each followed by a comma. For example, ids 12, 0 and 35 give
     * "12,35,": the trailing comma is kept and an id of 0 is skipped. An empty list gives "".
     */
    public String getSubIds(List<SubscribeListData.DataBean.CityListBean> mList) {
        String ids = "";
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId() != 0) {
                ids += mList.get(i).getId() + ",";
                LogUtils.e("ids", ids);
            }
        }
        return ids;
    }

    private void initData() {
        // Uses four columns, so the 80dp collapsed height shows only the first rows of a long
        // list.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        adapter = new SubscribeAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setSubscribeListener(this);
        // Page 0 is the personal fragment and page 1 the dealer fragment, which matches tab_0 and
        // tab_1 in setView.
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        personalFragment = new SubscribePersonalFragment(this);
        fragmentList.add(personalFragment);
        fragmentList.add(new SubscribeDealerFragment());
        viewPager.setAdapter(new FragmentAdapter(fragmentList, getSupportFragmentManager(), 1));
        // Draws the cached list at once, so the screen is filled before the onStart request
        // returns.
        String subscribeStr = SharedPrefsUtil.getValue(this, "subscribe_cache", "");
        if (!ValidateUtil.isEmpty(subscribeStr)) {
            showCityList(subscribeStr);
        }

    }

    private void initView() {
        titleView.setText("订阅");
        backView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        expandLayout.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        // Swipes reach setView through onPageSelected, so the tab styling follows the pager as
        // well as tab clicks.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setView(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.add_city:
                Intent intent = new Intent(this, SortCityActivity.class);
                intent.putExtra("from", "SubscribeActivity");
                startActivity(intent);
                break;
            // Toggles between the 80dp clamp, with the down arrow, and full wrap-content height,
            // with the up arrow, and flips flag to match.
            case R.id.expand_layout:
                if (flag) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpTopx(this, 80));
                    recyclerView.setLayoutParams(params);
                    expandText.setText("展开");
                    expandIcon.setImageResource(R.drawable.down_arrow);
                    flag = false;
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    recyclerView.setLayoutParams(params);
                    expandText.setText("收起");
                    expandIcon.setImageResource(R.drawable.up_arrow);
                    flag = true;
                }
                break;
            // Tab clicks restyle the tabs and scroll the pager; the scroll then calls setView
            // again through onPageSelected, which gives the same result.
            case R.id.tab_1:
                setView(1);
                setViewpager(1);
                break;
            case R.id.tab_0:
                setView(0);
                setViewpager(0);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //每次返回此页面时都刷新已订阅地区
        requestPhonePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Highlights the chosen tab with the app colour, bold text and a visible indicator, and dims
     * the other tab. Both tabs keep the same size, and positions other than 0 and 1 change
     * nothing.
     */
    public void setView(int position) {
        if (position == 1) {
            secondTabText.setTextColor(getResources().getColor(R.color.app_color));
            secondTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15));
            secondTabText.setTypeface(Typeface.DEFAULT_BOLD);
            secondTabIndicator.setVisibility(View.VISIBLE);
            firstTabText.setTextColor(getResources().getColor(R.color.font_3));
            firstTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15));
            firstTabText.setTypeface(Typeface.DEFAULT);
            firstTabIndicator.setVisibility(View.GONE);
        } else if (position == 0) {
            secondTabText.setTextColor(getResources().getColor(R.color.font_3));
            secondTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15));
            secondTabText.setTypeface(Typeface.DEFAULT);
            secondTabIndicator.setVisibility(View.GONE);
            firstTabText.setTextColor(getResources().getColor(R.color.app_color));
            firstTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15));
            firstTabText.setTypeface(Typeface.DEFAULT_BOLD);
            firstTabIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void setViewpager(int position) {
        // Scrolls with animation rather than jumping.
        viewPager.setCurrentItem(position, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent events) {
        String tag = events.getTag();
        String result = events.getResult();
        if (tag.equals("https://api.dealer-app.example/muc/v6/cardealers/b2b/android/sub_city_list/")) {
            if (!result.equals("postError")) {
                SharedPrefsUtil.putValue(this, "subscribe_cache", result);
                showCityList(result);
                personalFragment.refreshData();
            }
        } else if (tag.equals("https://api.dealer-app.example/muc/v6/cardealers/b2b/android/sub_city_edit/")) {
            requestPhonePermission();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent events) {
        String tag = events.getTag();
        if (tag.equals("addSubscribeCity")) {
            CityData.DataBean.CityBean city = (CityData.DataBean.CityBean) events.getMsg();
            addCity(city);
        } else if (tag.equals("cancelSubscribeCity")) {
            CityData.DataBean.CityBean city = (CityData.DataBean.CityBean) events.getMsg();
            removeCity(city);
        } else if (tag.equals("subscribe")) {
            String status = (String) events.getMsg();
            if (status.equals("confirm")) {
                submitCityEdit();
            }
        }
    }

    /**
     * First drops entries with the same name or named 全国, so one city replaces a 全国 subscription.
     * Picking 全国 itself clears the whole list, so it stands alone. The new id and name are then
     * appended and cached; the server sees the change only on a later "subscribe" confirm.
     */
    private void addCity(CityData.DataBean.CityBean city) {
        if (cityList == null) {
            cityList = new ArrayList<>();
        }
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getCity_name().equals(city.getCityName())) {
                cityList.remove(i);
            } else if (cityList.get(i).getCity_name().equals("全国")) {
                cityList.remove(i);
            }
        }
        if (city.getCityName().equals("全国")) {
            cityList.clear();
        }
        SubscribeListData.DataBean.CityListBean bean = new SubscribeListData.DataBean.CityListBean();
        bean.setId(city.getId());
        bean.setCity_name(city.getCityName());
        cityList.add(bean);
        saveCache();

    }

    @Override
    public void onBrandClick(int position, String name) {
        showUnsubscribeDialog(position, name);
    }

    /**
     * Asks whether to stop alerts for the tapped city. The dialog is 80% of the display width,
     * with a transparent window background so that only the inflated layout shows.
     */
    private void showUnsubscribeDialog(final int position, final String name) {
        View dialogView = View.inflate(this, R.layout.dialog_ensure, null);
        TextView tipText = dialogView.findViewById(R.id.ensure_text);
        TextView cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView subscribe = dialogView.findViewById(R.id.tv_subscribe);
        tipText.setText("是否忽略" + name + "的上架通知");

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancel.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        // Removes by the adapter position, redraws the grid and submits the new id list; the cache
        // is rewritten once the edit reply triggers a fresh list fetch.
        subscribe.setOnClickListener((v) -> {
            cityList.remove(position);
            adapter.notifyDataSetChanged();
            submitCityEdit();
            dialog.dismiss();
        });
    }
}
