/*
 * Builds the "sell car" tab of MainActivity: a header with a city picker, a search box and two
 * entry buttons above a ViewPager holding one HomeDealerFragment. Picking a city opens
 * SortCityActivity; the chosen city comes back as a MsgEvent tagged "sellCarChooseCity", which
 * updates the header and passes the city to the dealer page. The car-hall and publish buttons
 * first check the login flag, then check certification status in the profile that onResume reloads
 * from preferences. Only a status of 1 opens the target screen; otherwise certification opens.
 */
package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarHallActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PublishCarActivity;
import com.smart.mdcardealer.activity.SearchActivity;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.sort.SortCityActivity;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 卖车
 */
public class SellCarFragment extends BaseFragment implements View.OnClickListener {

    private MainActivity mainActivity;
    private Gson gson;
    private UserInfoData userInfo;
    private View rootView;
    private ViewPager viewPager;
    /**
     * Defaults to "全国" until a city event arrives. It is also passed to SearchActivity as its
     * "address" extra.
     */
    private String city = "全国";
    /**
     * The only page in the pager. It is kept here so that city events can be passed to it
     * directly.
     */
    private HomeDealerFragment dealerFragment;

    private TextView cityView, titleHint, wholesaleLabel;

    private EditText searchEdit;

    private void setupPages() {
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        dealerFragment = new HomeDealerFragment();
        fragmentList.add(dealerFragment);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is moved to the
        // resumed state.
        viewPager.setAdapter(new FragmentAdapter(fragmentList, getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
    }

    private void loadUserInfo() {
        // userInfo is replaced only when a cached profile exists; otherwise the previous value,
        // possibly null, is kept.
        String user_info = SharedPrefsUtil.getValue(mainActivity, "user_info", "");
        if (!ValidateUtil.isEmpty(user_info)) {
            userInfo = gson.fromJson(user_info, UserInfoData.class);
        }
    }

    private LinearLayout hallLayout, publishLayout;

    private void initViews() {
        titleHint = rootView.findViewById(R.id.sell_title_hint);
        wholesaleLabel = rootView.findViewById(R.id.sell_title);
        cityView = rootView.findViewById(R.id.sell_city_name);
        searchEdit = rootView.findViewById(R.id.sell_search_edit);
        hallLayout = rootView.findViewById(R.id.sell_publish_hall_layout);
        publishLayout = rootView.findViewById(R.id.sell_publish_car_layout);
        viewPager = rootView.findViewById(R.id.sell_viewPager);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.sell_appBarLayout);

        titleHint.setVisibility(View.GONE);
        wholesaleLabel.setText("批发车源");

        cityView.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        hallLayout.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sell_city_name://城市选择
                intent.setClass(mainActivity, SortCityActivity.class);
                // The "from" extra tells the city picker which screen started it. The result comes
                // back as the "sellCarChooseCity" MsgEvent, not as an activity result.
                intent.putExtra("from", "SellCarFragment");
                startActivity(intent);
                break;
            case R.id.sell_search_edit://搜索
                intent.setClass(mainActivity, SearchActivity.class);
                intent.putExtra("address", city);
                // The "dealerCar" type and the current city tell SearchActivity which listings to
                // search and where.
                intent.putExtra("type", "dealerCar");
                startActivity(intent);
                break;
            case R.id.sell_publish_hall_layout://车辆集市
                // A guest is sent to the host's login flow, and the break stops before the profile
                // is read.
                if (!SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false)) {//未登录
                    mainActivity.loginWithJg();
                    break;
                }
                // A profile with no company info, or with a status other than 1, opens
                // certification instead of the car hall.
                if (userInfo.getData().getCust().getCompany_info() == null || userInfo.getData().getCust().getCompany_info().getStatus() != 1) {
                    intent.setClass(mainActivity, CertificationActivity.class);
                } else {
                    intent.setClass(mainActivity, CarHallActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.sell_publish_car_layout://发布车源
                if (!SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false)) {//未登录
                    mainActivity.loginWithJg();
                    break;
                }
                // Uses the same certification rule as the car-hall button: only status 1 reaches
                // the publish screen.
                if (userInfo.getData().getCust().getCompany_info() == null || userInfo.getData().getCust().getCompany_info().getStatus() != 1) {
                    intent.setClass(mainActivity, CertificationActivity.class);
                } else {
                    intent.setClass(mainActivity, PublishCarActivity.class);
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        // Registered in onCreate and unregistered in onDestroy, so city events are also received
        // while this tab is not in front.
        EventBus.getDefault().register(this);
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sell, container, false);
        SharedPrefsUtil.getValue(mainActivity, "login_token", "");

        initViews();
        setupPages();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 消息事件
     *
     * @param msgEvent msgEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {

        Object msg = msgEvent.getMsg();
        String tag = msgEvent.getTag();
        // Other tags are ignored. The message for this tag must be a String city name, or the cast
        // fails.
        if (tag.equals("sellCarChooseCity")) {
            city = (String) msg;
            cityView.setText(city);
            // The dealer page must already exist. It is created in onCreateView through
            // setupPages.
            dealerFragment.setRegion(city);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a profile cached while another screen was in front, for
        // example after login or certification, is used by the button checks.
        loadUserInfo();
    }
}
