/*
 * Shows a three-page order list: a ViewPager holding confirm, success and fail fragments, with a
 * row of tab headers above it. onCreate reads the starting page from the "position" extra.
 * initView then styles the headers for that page and attaches the listeners, and initData builds
 * the pager and moves it to that page. Header taps and page swipes both end in setView, so the
 * highlighted header follows the visible page however it changed. Page indices 0, 1 and 2 must
 * mean the same page in the fragment list, in setView and in onClick.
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
import com.smart.mdcardealer.fragment.OrderConfirmFragment;
import com.smart.mdcardealer.fragment.OrderFailFragment;
import com.smart.mdcardealer.fragment.OrderSucFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Suppresses the lint warning about using R.id values as switch case labels, which onClick does.
 */
@SuppressLint("NonConstantResourceId")
public class CarOrderActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_button)
    private TextView backButton;

    @ViewInject(R.id.title_text)
    private TextView titleText;

    /**
     * This header is greyed out, with its indicator hidden, in every branch of setView, and it has
     * no click listener here.
     */
    @ViewInject(R.id.tab_whole_text)
    private TextView tabZeroText;

    @ViewInject(R.id.tab_whole_indicator)
    private ImageView tabZeroIndicator;

    /**
     * Each page has a clickable tab layout, a text view and an indicator; setView highlights
     * exactly one such trio at a time.
     */
    @ViewInject(R.id.confirm_tab)
    private LinearLayout confirmTab;

    @ViewInject(R.id.confirm_text)
    private TextView confirmTabText;

    @ViewInject(R.id.confirm_indicator)
    private ImageView confirmTabIndicator;

    @ViewInject(R.id.success_tab)
    private LinearLayout successTab;

    @ViewInject(R.id.success_text)
    private TextView successTabText;

    @ViewInject(R.id.success_indicator)
    private ImageView successTabIndicator;

    @ViewInject(R.id.fail_tab)
    private LinearLayout failTab;

    @ViewInject(R.id.fail_text)
    private TextView failTabText;

    @ViewInject(R.id.fail_indicator)
    private ImageView failTabIndicator;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    /**
     * Pages in display order: index 0 is confirm, 1 is success, 2 is fail. The same indices are
     * used in onClick and setView.
     */
    private ArrayList<BaseFragment> fragments;
    /**
     * Starting page, read from the "position" extra in onCreate. It is never updated when the page
     * later changes.
     */
    private int currentPosition = 0;

    private void initData() {
        fragments = new ArrayList<>();
        fragments.add(new OrderConfirmFragment());//待确认
        fragments.add(new OrderSucFragment());//成交
        fragments.add(new OrderFailFragment());//失败
        // Keeps one page on each side of the current one attached, so a neighbouring fragment is
        // not recreated on each swipe.
        viewPager.setOffscreenPageLimit(1);
        // With this behavior only the current fragment reaches the resumed state; the others stop
        // at started. A fragment's onResume therefore runs when its page becomes current.
        FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(adapter);
        // ViewPager clamps the index to the adapter's range, so a "position" extra of 5 selects
        // page 2. When the page differs from 0, the listener added in initView receives
        // onPageSelected and setView runs again.
        viewPager.setCurrentItem(currentPosition,true);

    }

    /**
     * Runs after view injection and before initData. This styles the header for the starting page
     * and attaches the page listener before setCurrentItem can fire it.
     */
    private void initView() {
        setView(currentPosition);
        backButton.setOnClickListener(this);
        titleText.setText("批发车源");
        confirmTab.setOnClickListener(this);
        successTab.setOnClickListener(this);
        failTab.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the headers in step with swipes as well as with setCurrentItem calls.
                setView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Restyles all four headers for one page. The chosen tab gets the selected colour, bold type
     * and a visible indicator; the rest get grey, regular type and hidden indicators. Every size
     * is the sp_16 dimension, passed as pixels because getDimension has already converted it. Any
     * position other than 0, 1 or 2 leaves the headers unchanged; e.g. setView(1) highlights only
     * the success tab.
     */
    private void setView(int position) {
        if (position == 0) {
            tabZeroText.setTextColor(getResources().getColor(R.color.text_gray));
            tabZeroText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            tabZeroText.setTypeface(Typeface.DEFAULT);
            tabZeroIndicator.setVisibility(View.GONE);

            confirmTabText.setTextColor(getResources().getColor(R.color.text_selected));
            confirmTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            confirmTabText.setTypeface(Typeface.DEFAULT_BOLD);
            confirmTabIndicator.setVisibility(View.VISIBLE);

            successTabText.setTextColor(getResources().getColor(R.color.text_gray));
            successTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            successTabText.setTypeface(Typeface.DEFAULT);
            successTabIndicator.setVisibility(View.GONE);

            failTabText.setTextColor(getResources().getColor(R.color.text_gray));
            failTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            failTabText.setTypeface(Typeface.DEFAULT);
            failTabIndicator.setVisibility(View.GONE);
        } else if (position == 1) {
            tabZeroText.setTextColor(getResources().getColor(R.color.text_gray));
            tabZeroText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            tabZeroText.setTypeface(Typeface.DEFAULT);
            tabZeroIndicator.setVisibility(View.GONE);

            confirmTabText.setTextColor(getResources().getColor(R.color.text_gray));
            confirmTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            confirmTabText.setTypeface(Typeface.DEFAULT);
            confirmTabIndicator.setVisibility(View.GONE);

            successTabText.setTextColor(getResources().getColor(R.color.text_selected));
            successTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            successTabText.setTypeface(Typeface.DEFAULT_BOLD);
            successTabIndicator.setVisibility(View.VISIBLE);

            failTabText.setTextColor(getResources().getColor(R.color.text_gray));
            failTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            failTabText.setTypeface(Typeface.DEFAULT);
            failTabIndicator.setVisibility(View.GONE);
        } else if (position == 2) {
            tabZeroText.setTextColor(getResources().getColor(R.color.text_gray));
            tabZeroText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            tabZeroText.setTypeface(Typeface.DEFAULT);
            tabZeroIndicator.setVisibility(View.GONE);

            confirmTabText.setTextColor(getResources().getColor(R.color.text_gray));
            confirmTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            confirmTabText.setTypeface(Typeface.DEFAULT);
            confirmTabIndicator.setVisibility(View.GONE);

            successTabText.setTextColor(getResources().getColor(R.color.text_gray));
            successTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            successTabText.setTypeface(Typeface.DEFAULT);
            successTabIndicator.setVisibility(View.GONE);

            failTabText.setTextColor(getResources().getColor(R.color.text_selected));
            failTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            failTabText.setTypeface(Typeface.DEFAULT_BOLD);
            failTabIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Tab taps both move the pager and call setView directly. The direct call matters when the
        // tapped page is already current, because ViewPager then fires no onPageSelected.
        switch (view.getId()) {
            case R.id.back_button:
                finish();
            case R.id.confirm_tab:
                viewPager.setCurrentItem(0,true);
                setView(0);
                break;
            case R.id.success_tab:
                viewPager.setCurrentItem(1,true);
                setView(1);
                break;
            case R.id.fail_tab:
                viewPager.setCurrentItem(2,true);
                setView(2);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests dark status-bar icons so they stay readable over a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_car_order);
        // Binds the @ViewInject fields. It must follow setContentView and come before any use of
        // those views.
        x.view().inject(this);
        // Falls back to the confirm page (0) when the Intent carries no "position" extra.
        currentPosition = getIntent().getIntExtra("position", 0);
        initView();
        initData();
    }
}
