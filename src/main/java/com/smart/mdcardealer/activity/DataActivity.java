/*
 * Shows a dealer's activity statistics for a chosen period and links to related screens. onCreate
 * injects the views, registers on EventBus and reads the login token. initData then posts the
 * analysis request with the current dateType. The reply arrives as a ResultEvent, is parsed into
 * analyticData and is written into the counters and the progress circle. Tapping the filter text
 * opens a popup whose three entries change dateType and request again. The QR code entry only
 * works after analyticData has arrived.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.AnalyticData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.CircleView;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DataActivity extends BaseActivity implements View.OnClickListener, CustomAdapt {

	@ViewInject(R.id.button_back)
	private TextView backButton;
	@ViewInject(R.id.text_expand)
	private TextView filterText;


	@ViewInject(R.id.confirm_count)
	private TextView auctionCountText;
	@ViewInject(R.id.deal_count)
	private TextView confirmCountText;
	@ViewInject(R.id.cancel_count)
	private TextView failCountText;

	@ViewInject(R.id.shelves_count)
	private TextView shelvesCountText;
	@ViewInject(R.id.auction_count)
	private TextView auctionLocalCountText;
	@ViewInject(R.id.progress_circle)
	private CircleView progressCircle;
	@ViewInject(R.id.percent_text)
	private TextView percentText;
	@ViewInject(R.id.text_price_rate_label)
	private TextView rateLabel;


	@ViewInject(R.id.button_home)
	private Button homeButton;

	@ViewInject(R.id.chart)
	private LineChart chart;

	@ViewInject(R.id.chart_layout)
	private RelativeLayout chartLayout;

	@ViewInject(R.id.layout_qr_code)
	private RelativeLayout qrCodeLayout;
	@ViewInject(R.id.layout_price)
	private RelativeLayout priceLayout;


	/**
	 * Login token, read once in onCreate and sent with every analysis request.
	 */
	private String token;
	private Gson gson;
	/**
	 * Latest parsed reply. It stays null until the first successful response, which is why the QR
	 * code click checks it.
	 */
	private AnalyticData analyticData;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_data);
		x.view().inject(this);
		// Registered before initData posts the request, so the reply can be delivered. It is
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		token = SharedPrefsUtil.getValue(this, "login_token", "");
		gson = new Gson();

		initView();
		initData();
	}

	/**
	 * Returning false makes the autosize library scale this screen by height instead of width.
	 * getSizeInDp supplies that design height in dp.
	 */
	@Override
	public boolean isBaseOnWidth() {
		return false;
	}

	@Override
	public float getSizeInDp() {
		return 703;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only replies tagged with the analysis endpoint are parsed. A "postError" result leaves the
	 * previous figures on screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ResultEvent event) {
		String result = event.getResult();
		if (event.getTag().equals("https://api.autodealer.example/muc/v6/cardealers/android/v2/get_user_analysis/")) {
			if (!result.equals("postError")) {
				analyticData = gson.fromJson(result, AnalyticData.class);
				requestPhonePermission();
			}
		}
	}

	/**
	 * Copies the counters from analyticData into the views. local_per drives both the circle and
	 * the text, so a value of 42 sets progress 42 and shows "42%".
	 */
	private void requestPhonePermission() {
		auctionCountText.setText(String.valueOf(analyticData.getData().getAuction_count()));
		confirmCountText.setText(String.valueOf(analyticData.getData().getConfrim_count()));
		failCountText.setText(String.valueOf(analyticData.getData().getFail_count()));

		shelvesCountText.setText(String.valueOf(analyticData.getData().getLocal_shelves_count()));
		auctionLocalCountText.setText(String.valueOf(analyticData.getData().getAuction_local_count()));
		progressCircle.setProgress(analyticData.getData().getLocal_per());
		percentText.setText(analyticData.getData().getLocal_per() + "%");
		rateLabel.setText("出价率");
	}
	private PopupWindow filterPopup;

	/**
	 * Period code sent as date_type, set to "5", "10" or "28" by the popup entries. It starts at
	 * "5", which matches the five-day entry, so the first request uses that range.
	 */
	private String dateType = "5";
	/**
	 * Inflates a new popup on each filter tap and stores it in filterPopup so a click on an entry
	 * can dismiss it. The entries route their clicks to this activity's onClick.
	 */
	private void showFilterPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_filter, null);
		filterPopup = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		filterPopup.setTouchable(true);

		TextView fiveDayText = contentView.findViewById(R.id.text_five_day);
		TextView tenDayText = contentView.findViewById(R.id.text_ten_day);
		TextView fourWeekText = contentView.findViewById(R.id.text_four_week);
		fiveDayText.setOnClickListener(this);
		tenDayText.setOnClickListener(this);
		fourWeekText.setOnClickListener(this);

		// the currently selected range is shown greyed out
		if (dateType.equals("5")){
			fiveDayText.setTextColor(Color.parseColor("#cccccc"));
			tenDayText.setTextColor(Color.parseColor("#ffffff"));
			fourWeekText.setTextColor(Color.parseColor("#ffffff"));
		} else if (dateType.equals("10")){
			fiveDayText.setTextColor(Color.parseColor("#ffffff"));
			tenDayText.setTextColor(Color.parseColor("#cccccc"));
			fourWeekText.setTextColor(Color.parseColor("#ffffff"));
		} else if (dateType.equals("28")){
			fiveDayText.setTextColor(Color.parseColor("#ffffff"));
			tenDayText.setTextColor(Color.parseColor("#ffffff"));
			fourWeekText.setTextColor(Color.parseColor("#cccccc"));
		}

		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int popupWidth = width / 7;
		// Anchors the popup below the filter text, shifted 60 px left and 20 px up.
		filterPopup.showAsDropDown(filterText, -60, -20);
	}

	/**
	 * Posts the analysis request. It is called again on every range change, and each reply
	 * repaints the counters through onEventMainThread.
	 */
	private void initData() {
		HttpRequest.postForJson(this, "https://api.autodealer.example/muc/v6/cardealers/android/v2/get_user_analysis/", "token", token, "date_type", dateType);
	}

	private void initView() {
		backButton.setOnClickListener(this);

		filterText.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		qrCodeLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_back:
				finish();
				break;

			case R.id.text_expand:
				showFilterPopup();
				break;
			// Each range entry takes the same steps: close the popup, store the code, hide the
			// chart and show its layout, relabel the filter, and request fresh figures.
			case R.id.text_five_day:
				if (filterPopup != null)
					filterPopup.dismiss();
				dateType = "5";

				chart.setVisibility(View.GONE);
				chartLayout.setVisibility(View.VISIBLE);
				filterText.setText("最近5天");
				initData();
				break;
			case R.id.text_ten_day:
				if (filterPopup != null)
					filterPopup.dismiss();
				dateType = "10";

				chart.setVisibility(View.GONE);
				chartLayout.setVisibility(View.VISIBLE);
				filterText.setText("最近10天");
				initData();
				break;
			case R.id.text_four_week:
				if (filterPopup != null)
					filterPopup.dismiss();
				dateType = "28";

				chart.setVisibility(View.GONE);
				chartLayout.setVisibility(View.VISIBLE);
				filterText.setText("最近4周");
				initData();
				break;
			// Starts MainActivity and finishes this one, so pressing back does not return here.
			case R.id.button_home:
				Intent intent = new Intent(DataActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;

			// Opens the QR code screen only after data has loaded and the reply carries a
			// non-empty URL; otherwise the tap does nothing.
			case R.id.layout_qr_code:
				if (analyticData != null)
					if (!ValidateUtil.isEmpty(analyticData.getData().getQr_code_url())) {
						Intent dataIntent = new Intent(this, BannerClickActivity.class);
						dataIntent.putExtra("codeUrl", analyticData.getData().getQr_code_url());
						startActivity(dataIntent);
					}
				break;
			// Opens TeamsActivity in its "price" mode. Unlike the QR entry, it needs no loaded
			// data.
			case R.id.layout_price:
				Intent dataIntent = new Intent(this, TeamsActivity.class);
				dataIntent.putExtra("type", "price");
				startActivity(dataIntent);
				break;
		}
	}
}
