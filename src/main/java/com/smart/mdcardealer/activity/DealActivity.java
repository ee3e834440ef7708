/*
 * Hosts three order-status pages in a ViewPager with a horizontal tab strip above it, and keeps
 * the selected tab and page in step. onCreate reads the starting index from the "position" extra.
 * initView then attaches the back button and the page listener, and initData builds the tab
 * titles, fragments and adapters. Tab taps move the pager through onItemClick, and page changes
 * move the tab highlight through the listener.
 */
package com.smart.mdcardealer.activity;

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
import com.smart.mdcardealer.fragment.DealCancelFragment;
import com.smart.mdcardealer.fragment.DealOkFragment;
import com.smart.mdcardealer.fragment.DealingFragment;
import com.smart.mdcardealer.listener.ItemClickListener;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DealActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

	@ViewInject(R.id.text_title)
	private TextView titleText;

	@ViewInject(R.id.button_back)
	private TextView backButton;
	@ViewInject(R.id.recycler_tab)
	private RecyclerView tabRecycler;
	private ArrayList<String> titles;
	TabAdapter tabAdapter;
	/**
	 * Initial page index from the "position" extra, defaulting to 0. Indices 0 to 2 map to the
	 * three tabs.
	 */
	private int currentPosition=0;

	private ArrayList<BaseFragment> fragments;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	private void initData() {
		titles = new ArrayList<>();
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(RecyclerView.HORIZONTAL);
		tabRecycler.setLayoutManager(manager);
		titles.clear();
		// Titles and fragments are added in the same order, so tab index i always names page i.
		titles.add("待确认");
		titles.add("已成交");
		titles.add("未成交");
		tabAdapter = new TabAdapter(this, titles);
		tabRecycler.setAdapter(tabAdapter);
		tabAdapter.setOnRecItemClickListener(this);


		fragments = new ArrayList<>();
		fragments.clear();
		fragments.add(new DealingFragment());
		fragments.add(new DealOkFragment());
		fragments.add(new DealCancelFragment());

		// A limit of 3 exceeds the two neighbours any page can have, so all three fragments stay
		// alive while switching.
		viewPager.setOffscreenPageLimit(3);
		FragmentAdapter fragmentAdapter = new FragmentAdapter(fragments, getSupportFragmentManager(), 1);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setCurrentItem(currentPosition, true);
	}

	private void initView() {
		backButton.setOnClickListener(this);
		titleText.setText("我的出价");

		// This listener uses tabAdapter, which only initData creates. It works because no page is
		// selected before initData sets the pager's adapter.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				tabAdapter.setSelectPosition(i);
				tabAdapter.notifyDataSetChanged();
				tabRecycler.scrollToPosition(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_deal);

		x.view().inject(this);
		currentPosition=getIntent().getIntExtra("position",0);
		initView();
		initData();
	}

	@Override
	public void onItemClick(int i) {
		tabAdapter.setSelectPosition(i);
		tabAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(i, true);
	}
}
