/*
 * Hosts the "认证车源" tab: a header with a city label and a search box above a ViewPager holding one
 * HomeCertificationFragment. EventBus registration spans onCreate to onDestroy. A
 * "sellCarChooseCity" event updates the label and forwards the city to the child page. Tapping the
 * city opens SortCityActivity, and tapping search opens SearchActivity with the current city. User
 * info is read again from preferences on every resume.
 */
package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MainActivity;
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
 * 认证车源 fragment
 */
public class CertificationFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView tvBack, tvCity, tvTitle;
    private MainActivity activity;
    private EditText etSearch;
    private Gson gson;
    /**
     * Starts as "全国". A city event replaces it, and it is passed to SearchActivity under
     * "address".
     */
    private String selectedCity = "全国";//当前城市
    private View rootView;
    /**
     * Assigned in setupViewPager during onCreateView. onMsgEvent dereferences it, so it must be
     * set before a city event is delivered.
     */
    private HomeCertificationFragment homeFragment;    // 首页认证车源

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Registering in onCreate rather than onStart keeps events flowing while the fragment is
        // stopped, for example while SortCityActivity is in front.
        EventBus.getDefault().register(this);
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_certification, container, false);
        SharedPrefsUtil.getValue(activity, "login_token", "");
        initViews();
        setupViewPager();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        Object msg = event.getMsg();
        switch (event.getTag()) {
            case "sellCarChooseCity":
                // The payload is cast to String, so an event with this tag carrying any other type
                // throws ClassCastException.
                selectedCity = (String) msg;
                tvCity.setText((selectedCity));
                homeFragment.changeRegion(selectedCity);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    //设置标签栏的ViewPage
    private void setupViewPager() {
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        homeFragment = new HomeCertificationFragment();
        fragmentList.add(homeFragment);
        // The child fragment manager ties the page's lifecycle to this fragment rather than to the
        // activity.
        FragmentAdapter adapter = new FragmentAdapter(fragmentList, getChildFragmentManager(), 1);
        viewPager.setAdapter(adapter);
    }

    private void loadUserInfo() {
        String userInfoJson = SharedPrefsUtil.getValue(activity, "user_info", "");
        // Empty or missing "user_info" skips parsing, so a logged-out state raises no Gson error.
        if (!ValidateUtil.isEmpty(userInfoJson)) {
            UserInfoData userInfo = gson.fromJson(userInfoJson, UserInfoData.class);
        }
    }

    private void initViews() {
        tvBack = rootView.findViewById(R.id.tv_head_back);
        tvTitle = rootView.findViewById(R.id.tv_title_head_all);
        tvCity = rootView.findViewById(R.id.tv_location);
        etSearch = rootView.findViewById(R.id.et_search);
        viewPager = rootView.findViewById(R.id.all_viewpager);
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbarLayout);
        tvBack.setVisibility(View.GONE);
        tvTitle.setText("认证车源");

        tvCity.setOnClickListener(this);
        etSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused, with its target chosen by the clicked view id. Only the city label
        // and the search box have this listener, and any other id starts nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_location:// 顶部城市选择
                intent.setClass(activity, SortCityActivity.class);
                // The caller is identified to SortCityActivity under "from". onMsgEvent receives a
                // chosen city through the "sellCarChooseCity" tag.
                intent.putExtra("from", "SellCarFragment");
                startActivity(intent);
                break;
            case R.id.et_search:// 搜索
                intent.setClass(activity, SearchActivity.class);
                intent.putExtra("address", selectedCity);
                intent.putExtra("type", "certification");
                startActivity(intent);
                break;
        }
    }

}
