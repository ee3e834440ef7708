/*
 * Shows account details as two swipeable pages under a pair of tab headers: a balance fragment and
 * a frozen-funds fragment. onCreate injects the annotated views, then initView wires the clicks
 * and a page listener, then initData attaches the adapter. Tab taps and swipes both end in
 * setView. setView restyles the two labels and indicator images so the selected tab is green and
 * bold with its indicator visible, and the other is grey and plain.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.fragment.BaseFragment;
import com.smart.mdcardealer.fragment.MoneyBanlanceFragment;
import com.smart.mdcardealer.fragment.MoneyFrozenFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class MoneyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The fields below are filled by x.view().inject from these layout ids, so they stay null
     * until onCreate has called it.
     */
    @ViewInject(R.id.back_button)
    private TextView backButton;

    @ViewInject(R.id.title_tv)
    private TextView titleText;

    @ViewInject(R.id.balance_lay)
    private LinearLayout balanceTab;

    @ViewInject(R.id.pay_lay)
    private LinearLayout frozenTab;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @ViewInject(R.id.balance)
    private TextView balanceLabel;

    @ViewInject(R.id.view_one)
    private ImageView balanceIndicator;

    @ViewInject(R.id.pay)
    private TextView frozenLabel;

    @ViewInject(R.id.view_two)
    private ImageView frozenIndicator;

    private void initData() {
        // The order added here fixes the indexes used elsewhere: 0 is the balance page and 1 is
        // the frozen page.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new MoneyBanlanceFragment());
        fragments.add(new MoneyFrozenFragment());
        // With two pages the limit is 1, so the neighbouring page is kept alive and neither
        // fragment is torn down when switching.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(
                fragments, getSupportFragmentManager(), 1);
        viewPager.setAdapter(fragmentAdapter);
        // At start the pager is already on item 0, so this does not fire onPageSelected. The
        // starting styles come from the layout plus the bold balance label set in initView.
        viewPager.setCurrentItem(0, true);
    }

    private void initView() {
        titleText.setText("账户明细");
        backButton.setOnClickListener(this);
        balanceTab.setOnClickListener(this);
        frozenTab.setOnClickListener(this);
        // Balance is the first page shown, so its label starts bold to match.
        balanceLabel.setTypeface(Typeface.DEFAULT_BOLD);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes reach setView only through this callback, which keeps the tab styling in
                // step with the visible page.
                setView(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    private void setView(int position) {
        // Positions other than 0 and 1 leave the styling untouched. Unit 0 in setTextSize is
        // pixels, which matches getDimension's pixel result. Both labels keep the same size, and
        // only colour, weight and indicator change.
        if (position == 1) {
            frozenLabel.setTextColor(getResources().getColor(R.color.back_green));
            frozenLabel.setTextSize(0, getResources().getDimension(R.dimen.dimen_12_dip));
            frozenLabel.setTypeface(Typeface.DEFAULT_BOLD);
            frozenIndicator.setVisibility(View.VISIBLE);
            balanceLabel.setTextColor(getResources().getColor(R.color.grey_3));
            balanceLabel.setTextSize(0, getResources().getDimension(R.dimen.dimen_12_dip));
            balanceLabel.setTypeface(Typeface.DEFAULT);
            balanceIndicator.setVisibility(View.GONE);
        } else if (position == 0) {
            frozenLabel.setTextColor(getResources().getColor(R.color.grey_3));
            frozenLabel.setTextSize(0, getResources().getDimension(R.dimen.dimen_12_dip));
            frozenLabel.setTypeface(Typeface.DEFAULT);
            frozenIndicator.setVisibility(View.GONE);
            balanceLabel.setTextColor(getResources().getColor(R.color.back_green));
            balanceLabel.setTextSize(0, getResources().getDimension(R.dimen.dimen_12_dip));
            balanceLabel.setTypeface(Typeface.DEFAULT_BOLD);
            balanceIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.balance_lay:
                // setView is also called directly because setCurrentItem fires onPageSelected only
                // when the page actually changes, so tapping the current tab still reapplies its
                // style.
                viewPager.setCurrentItem(0, true);
                setView(0);
                break;
            case R.id.pay_lay:
                viewPager.setCurrentItem(1, true);
                setView(1);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //浅色状态栏，深色图标
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_money_detail);
        // Injection must come before initView and initData, which both use the injected views.
        x.view().inject(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
