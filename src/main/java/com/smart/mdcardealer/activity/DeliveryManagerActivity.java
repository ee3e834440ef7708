/*
 * Hosts five delivery-state fragments in a ViewPager under a horizontal tab strip and keeps the
 * two in step both ways. A tab tap (onItemClick) marks that tab and moves the pager, and a swipe
 * (onPageSelected) marks the matching tab and scrolls the strip to it. Tab titles and fragments
 * are added in the same order, so one index serves as both tab and page. onCreate reads the
 * starting page from the position extra before initView and initData run.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.adapter.TabAdapter;
import com.smart.mdcardealer.fragment.BaseFragment;
import com.smart.mdcardealer.fragment.DeliveryAuditFragment;
import com.smart.mdcardealer.fragment.DeliveryCloseFragment;
import com.smart.mdcardealer.fragment.DeliveryFinishedFragment;
import com.smart.mdcardealer.fragment.DeliveryUploadFragment;
import com.smart.mdcardealer.fragment.DeliveryWailtFragment;
import com.smart.mdcardealer.listener.ItemClickListener;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class DeliveryManagerActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {
    @ViewInject(R.id.back_text)
    private TextView backButton;
    @ViewInject(R.id.common_title_text)
    private TextView titleView;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.tab_recycler_view)
    private RecyclerView tabRecyclerView;
    TabAdapter tabAdapter;

    /**
     * Starting page, taken from the position extra; 0 when the extra is absent.
     */
    private int initialPosition = 0;

    private void initData() {
        ArrayList<String> dataStr = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(DeliveryManagerActivity.this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        tabRecyclerView.setLayoutManager(manager);
        dataStr.add("待交车");
        dataStr.add("待上传");
        dataStr.add("审核中");
        dataStr.add("已完成");
        dataStr.add("交易关闭");
        tabAdapter = new TabAdapter(DeliveryManagerActivity.this, dataStr);
        tabRecyclerView.setAdapter(tabAdapter);
        tabAdapter.setOnRecItemClickListener(this);
        //切换视图
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new DeliveryWailtFragment());
        fragmentList.add(new DeliveryUploadFragment());
        fragmentList.add(new DeliveryAuditFragment());
        fragmentList.add(new DeliveryFinishedFragment());
        fragmentList.add(new DeliveryCloseFragment());
        // Keeps up to 3 pages on each side of the current one; on page 0, pages 1 to 3 are kept
        // and page 4 is not.
        viewPager.setOffscreenPageLimit(3);//这个函数是设定最大加载数，超过这个数再切换就又会调用onCreateView了
        FragmentAdapter fragmentAdapter = new FragmentAdapter(fragmentList, getSupportFragmentManager(), 1);
        viewPager.setAdapter(fragmentAdapter);
        //跳转页面
        viewPager.setCurrentItem(initialPosition, true);
    }

    private void initView() {
        backButton.setOnClickListener(this);
        titleView.setText("交车管理");
        novierViewPager();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_text) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131427393);
        x.view().inject(this);
        initialPosition = getIntent().getIntExtra("position", 0);
        // initView runs first, so the page listener is registered before initData sets the adapter
        // and the initial page.
        initView();
        initData();
    }

    @Override
    public void onItemClick(int position) {
        // Highlights the tapped tab and moves the pager; when the page changes, onPageSelected
        // repeats the highlight and scrolls the strip.
        tabAdapter.setSelectPosition(position);
        tabAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position, true);
    }

    //ViewPager
    private void novierViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabAdapter.setSelectPosition(position);
                tabAdapter.notifyDataSetChanged();
                // Scrolls the tab strip so the selected tab is visible after a swipe.
                tabRecyclerView.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }
}
