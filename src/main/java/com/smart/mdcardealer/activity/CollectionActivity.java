/*
 * Shows saved cars on two swipeable pages, a personal page and a dealer page, each one a fragment
 * in a ViewPager. Two header tabs are kept in step with the pager. Tapping a tab moves the pager
 * and restyles the tabs, and swiping fires onPageSelected, which restyles them the same way
 * through setView.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.fragment.BaseFragment;
import com.smart.mdcardealer.fragment.CollectionDealerFragment;
import com.smart.mdcardealer.fragment.CollectionPersonalFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 收藏车辆
 */
@SuppressLint("NonConstantResourceId")
public class CollectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are bound by x.view().inject in onCreate, which must run after setContentView
     * and before initView uses them.
     */
    @ViewInject(R.id.title_view)
    private TextView titleView;
    @ViewInject(R.id.back_view)
    private TextView backView;
    @ViewInject(R.id.second_indicator)
    private ImageView secondIndicator;
    @ViewInject(R.id.second_text)
    private TextView secondTabText;
    @ViewInject(R.id.second_tab)
    private LinearLayout secondTab;
    @ViewInject(R.id.first_indicator)
    private ImageView firstIndicator;
    @ViewInject(R.id.first_text)
    private TextView firstTabText;
    @ViewInject(R.id.first_tab)
    private LinearLayout firstTab;
    @ViewInject(R.id.collection_viewpager)
    private ViewPager viewPager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_collection);
        x.view().inject(this);
        initView();
        initData();
    }

    /**
     * The order of this list fixes the tab mapping: index 0 belongs to the first tab and index 1
     * to the second.
     */
    private void initData() {
        //存放fragment的集合
        ArrayList<BaseFragment> mFragmentList = new ArrayList<>();
        mFragmentList.add(new CollectionPersonalFragment());
        mFragmentList.add(new CollectionDealerFragment());
        // A limit of 1 keeps the neighbouring page alive, and with only two pages both stay built.
        // The adapter behaviour lets only the visible fragment reach the resumed state.
        viewPager.setOffscreenPageLimit(1);
        FragmentAdapter adapter = new FragmentAdapter(mFragmentList, getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, true);
    }

    private void initView() {
        titleView.setText("收藏车辆");
        backView.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        // The first tab starts bold to match the default page 0, before any page change has fired.
        firstTabText.setTypeface(Typeface.DEFAULT_BOLD);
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

    /**
     * Marks the active tab with the orange colour, the 16 size, bold type and a visible indicator,
     * and resets the other tab to the plain colour and the 14 size. Positions other than 0 or 1
     * change nothing.
     */
    private void setView(int position) {
        if (position == 1) {
            secondTabText.setTextColor(getResources().getColor(R.color.color_orange_app));
            secondTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            secondTabText.setTypeface(Typeface.DEFAULT_BOLD);
            secondIndicator.setVisibility(View.VISIBLE);
            firstTabText.setTextColor(getResources().getColor(R.color.color_bottom_text));
            firstTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
            firstTabText.setTypeface(Typeface.DEFAULT);
            firstIndicator.setVisibility(View.GONE);
        } else if (position == 0) {
            secondTabText.setTextColor(getResources().getColor(R.color.color_bottom_text));
            secondTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
            secondTabText.setTypeface(Typeface.DEFAULT);
            secondIndicator.setVisibility(View.GONE);
            firstTabText.setTextColor(getResources().getColor(R.color.color_orange_app));
            firstTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            firstTabText.setTypeface(Typeface.DEFAULT_BOLD);
            firstIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.second_tab:
                // setView is also called directly, because selecting the page that is already
                // shown raises no page-change event. Calling it twice does no harm, since it only
                // sets fixed values.
                viewPager.setCurrentItem(1, true);
                setView(1);
                break;
            case R.id.first_tab:
                viewPager.setCurrentItem(0, true);
                setView(0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
