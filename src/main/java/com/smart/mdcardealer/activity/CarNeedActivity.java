/*
 * Shows the user's purchase requests on three tabs: a ViewPager holds three fragments, with
 * custom-drawn tab headers above it. The "position" intent extra chooses the starting tab. setView
 * restyles the headers, and it is called both from header clicks and from the pager's
 * page-selected callback, so the headers also follow swipes. Page indexes 0, 1 and 2 follow the
 * order in which NeedingFragment, NeedDealFragment and NeedCancelFragment are added.
 */
package com.smart.mdcardealer.activity;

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
import com.smart.mdcardealer.fragment.NeedCancelFragment;
import com.smart.mdcardealer.fragment.NeedDealFragment;
import com.smart.mdcardealer.fragment.NeedingFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarNeedActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.title_view)
    private TextView titleView;
    @ViewInject(R.id.needing_tab)
    private LinearLayout needingTab;
    @ViewInject(R.id.needing_tab_container)
    private LinearLayout needingTabContainer;
    @ViewInject(R.id.needing_text)
    private TextView needingText;
    @ViewInject(R.id.needing_indicator)
    private ImageView needingIndicator;
    @ViewInject(R.id.deal_tab)
    private LinearLayout dealTab;
    @ViewInject(R.id.deal_text)
    private TextView dealText;
    @ViewInject(R.id.deal_indicator)
    private ImageView dealIndicator;
    @ViewInject(R.id.cancel_tab)
    private LinearLayout cancelTab;
    @ViewInject(R.id.cancel_text)
    private TextView cancelText;
    @ViewInject(R.id.cancel_indicator)
    private ImageView cancelIndicator;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * The order of this list sets each fragment's page index, which must match the positions
     * handled by setView and onClick.
     */
    private ArrayList<BaseFragment> fragments;
    /**
     * Set from the intent in onCreate before initView and initData read it; defaults to 0.
     */
    private int initialPosition = 0;

    private void initData() {
        fragments = new ArrayList<>();
        fragments.clear();
        fragments.add(new NeedingFragment());
        fragments.add(new NeedDealFragment());
        fragments.add(new NeedCancelFragment());

        // With three pages, a limit of 2 keeps every fragment attached.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still resumes only the visible page.
        viewPager.setOffscreenPageLimit(2);
        FragmentAdapter pagerAdapter = new FragmentAdapter(fragments,
                getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the page given by the intent extra.
        viewPager.setCurrentItem(initialPosition, true);

    }

    private void initView() {

        // Styles the headers before the pager has an adapter, so they already match the starting
        // tab.
        setView(initialPosition);

        backButton.setOnClickListener(this);
        titleView.setText("我的求购");

        // The tab's container and the tab itself both select page 0, so a tap anywhere in that
        // area works.
        needingTabContainer.setOnClickListener(this);
        needingTab.setOnClickListener(this);
        dealTab.setOnClickListener(this);
        cancelTab.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the header styling in step with swipes as well as clicks.
                setView(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The selected tab gets blue, bold text at textSizeTab2 and a visible indicator. The other
     * tabs get grey, normal text at textSizeTab1 with their indicators gone. getDimension returns
     * pixels, which is why the size is set with COMPLEX_UNIT_PX. Any position other than 0 to 2
     * leaves the styling unchanged.
     */
    private void setView(int position) {
        if (position == 0) {
            needingText.setTextColor(getResources().getColor(R.color.textColorBlue));
            needingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTab2));
            needingText.setTypeface(Typeface.DEFAULT_BOLD);
            needingIndicator.setVisibility(View.VISIBLE);

            dealText.setTextColor(getResources().getColor(R.color.textColorGrey4));
            dealText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTab1));
            dealText.setTypeface(Typeface.DEFAULT);
            dealIndicator.setVisibility(View.GONE);

            cancelText.setTextColor(getResources().getColor(R.color.textColorGrey4));
            cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTab1));
            cancelText.setTypeface(Typeface.DEFAULT);
            cancelIndicator.setVisibility(View.GONE);
        } else if (position == 1) {
            needingText.setTextColor(getResources().getColor(R.color.textColorGrey4));
            needingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTab1));
            needingText.setTypeface(Typeface.DEFAULT);
            needingIndicator.setVisibility(View.GONE);

            dealText.setTextColor(getResources().getColor(R.color.textColorBlue));
            dealText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTab2));
            dealText.setTypeface(Typeface.DEFAULT_BOLD);
            dealIndicator.setVisibility(View.VISIBLE);

            cancelText.setTextColor(getResources().getColor(R.color.textColorGrey4));
            cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTab1));
            cancelText.setTypeface(Typeface.DEFAULT);
            cancelIndicator.setVisibility(View.GONE);
        } else if (position == 2) {
            needingText.setTextColor(getResources().getColor(R.color.textColorGrey4));
            needingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTab1));
            needingText.setTypeface(Typeface.DEFAULT);
            needingIndicator.setVisibility(View.GONE);

            dealText.setTextColor(getResources().getColor(R.color.textColorGrey4));
            dealText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTab1));
            dealText.setTypeface(Typeface.DEFAULT);
            dealIndicator.setVisibility(View.GONE);

            cancelText.setTextColor(getResources().getColor(R.color.textColorBlue));
            cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTab2));
            cancelText.setTypeface(Typeface.DEFAULT_BOLD);
            cancelIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.needing_tab:
            case R.id.needing_tab_container:
                // ViewPager fires onPageSelected only when the page actually changes. The explicit
                // setView call covers a tap on the tab that is already selected, and when the page
                // does change setView simply runs twice.
                viewPager.setCurrentItem(0, true);
                setView(0);
                break;
            case R.id.deal_tab:
                viewPager.setCurrentItem(1, true);
                setView(1);
                break;
            case R.id.cancel_tab:
                viewPager.setCurrentItem(2, true);
                setView(2);
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_car_need);
        x.view().inject(CarNeedActivity.this);

        // Starting tab index from the caller; 0 when the extra is absent.
        initialPosition = getIntent().getIntExtra("position", 0);
        initView();
        initData();

    }

}
