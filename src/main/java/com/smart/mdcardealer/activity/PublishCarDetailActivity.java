/*
 * Shows one car that the seller has published and lets the seller act on it. The car's detail is
 * requested in onStart, and the reply comes back through EventBus as a ResultEvent tagged with the
 * request URL. onEventMainThread dispatches every reply by its tag, and parseCarData then fills
 * the image banner, the text fields, the status-dependent bottom bar and the auction countdown.
 * Clicks on the collect button, the action button and the more-dialog options send further
 * requests, and their replies come back to the same dispatcher. A self-reposting Handler task
 * advances the image pager, and onDestroy removes that task along with the timer and the EventBus
 * registration.
 */
package com.smart.mdcardealer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.PublishCarPicAdapter;
import com.smart.mdcardealer.adapter.PulishCarDetailBannersAdapter;
import com.smart.mdcardealer.data.DealerPriceData;
import com.smart.mdcardealer.data.EditCarData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.TimeUtils;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.WrapContentViewPager2;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fields marked with ViewInject are bound by x.view().inject in onCreate, so none of them may be
 * touched before that call. The activity is registered as its own click listener, and onClick
 * branches on the clicked view's id.
 */
public class PublishCarDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;

    @ViewInject(R.id.skeleton_container)
    private LinearLayout skeletonContainer;

    @ViewInject(R.id.back_button)
    private ImageView backButton;
    @ViewInject(R.id.back_area)
    private RelativeLayout backArea;
    @ViewInject(R.id.more_button)
    private ImageView moreButton;
    @ViewInject(R.id.cl)
    private ViewPager imageViewPager;
    @ViewInject(R.id.image_banner)
    private Banner imageBanner;
    @ViewInject(R.id.page_counter)
    private TextView pageCounter;
    @ViewInject(R.id.car_num)
    private TextView carNumberText;

    @ViewInject(R.id.region)
    private TextView regionText;
    @ViewInject(R.id.hours)
    private TextView hoursText;
    @ViewInject(R.id.minutes)
    private TextView minutesText;
    @ViewInject(R.id.seconds)
    private TextView secondsText;
    @ViewInject(R.id.collection)
    private ImageView collectButton;
    @ViewInject(R.id.mile)
    private TextView mileageText;
    @ViewInject(R.id.register_time)
    private TextView registerTimeText;
    @ViewInject(R.id.car_no_location)
    private TextView locationText;
    @ViewInject(R.id.displacement)
    private TextView displacementText;
    @ViewInject(R.id.color)
    private TextView colorText;
    @ViewInject(R.id.mt_at)
    private TextView gearboxText;
    @ViewInject(R.id.is_skylight)
    private TextView skylightText;
    @ViewInject(R.id.remark)
    private TextView remarkText;

    @ViewInject(R.id.tab_basic_layout)
    private LinearLayout tabBasicLayout;
    @ViewInject(R.id.tab_basic_text)
    private TextView tabBasicText;
    @ViewInject(R.id.tab_basic_indicator)
    private ImageView tabBasicIndicator;
    @ViewInject(R.id.tab_other_layout)
    private LinearLayout tabOtherLayout;
    @ViewInject(R.id.tab_other_text)
    private TextView tabOtherText;
    @ViewInject(R.id.tab_other_indicator)
    private ImageView tabOtherIndicator;
    @ViewInject(R.id.car_pager)
    private WrapContentViewPager2 detailPager;

    @ViewInject(R.id.detail_button)
    private TextView detailButton;
    @ViewInject(R.id.action_button)
    private Button actionButton;

    @ViewInject(R.id.picRecyclerView)
    private RecyclerView picRecyclerView;

    @ViewInject(R.id.status_text)
    private TextView statusText;
    @ViewInject(R.id.countdown_layout)
    private LinearLayout countdownLayout;
    @ViewInject(R.id.bottom_layout)
    private RelativeLayout bottomLayout;


    /**
     * Image list taken from the parsed detail reply. It stays null until the first successful
     * reply, and the page counter and banner adapters read it.
     */
    private List<EditCarData.DataBean.ImagesBean> carImages;

    /**
     * Last parsed detail reply. bindCarData, startCountdown, the sale-order branch and the delay
     * request all read it, so it must be set before any of them runs.
     */
    private EditCarData editCarData;

    /**
     * Placeholder shown over skeletonContainer from initView until the detail reply arrives; it is
     * hidden on both success and error.
     */
    private SkeletonScreen skeletonScreen;

    /**
     * Auction countdown. It is cancelled before a new one is created and again in onDestroy.
     */
    private CountDownTimer auctionTimer;

    /**
     * Value of the "fr" extra. When it is non-empty, every exit path starts MainActivity before
     * finishing.
     */
    private String fromPage;
    /**
     * Value of the "eid" extra; sendMessageLog posts a log entry only when it is present.
     */
    private String eventId;

    private Map<String, String> carParams;
    private String loginToken;

    /**
     * Car id sent with every request. It is read from "car_id" or "carId" depending on the
     * "action" extra, and it is -1 when the chosen extra is absent.
     */
    private int usedCarId;
    /**
     * Position of the car in the launching list, or -1 when no "position" extra was passed. It
     * decides which MsgEvent form is broadcast after a collect change.
     */
    private int listPosition;

    /**
     * Collected state as confirmed by the server. It changes only in the collect reply branches,
     * never on the click itself.
     */
    private boolean isCollected;

    private Gson gson;
    /**
     * Status string from the last detail reply. bindCarData picks the bottom-bar layout from it,
     * and showOfferDialog picks its content from it.
     */
    private String carStatus;

    /**
     * The API level requirement comes from Window.setStatusBarColor in the app-bar listener, which
     * needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {

        // Builds and shows the loading skeleton first, so the placeholder covers the layout until
        // the first detail reply hides it.
        ViewSkeletonScreen.Builder skeletonScreenBuilder = Skeleton.bind(skeletonContainer);
        skeletonScreenBuilder.load(R.layout.skeleton_car_detail_layout);
        skeletonScreenBuilder.duration(3000);
        skeletonScreenBuilder.shimmer(false);
        skeletonScreenBuilder.color(R.color.skeleton_highlight_color);
        skeletonScreenBuilder.angle(30);
        skeletonScreen = skeletonScreenBuilder.show();

        backButton.setOnClickListener(this);
        backArea.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        tabBasicLayout.setOnClickListener(this);
        tabOtherLayout.setOnClickListener(this);
        // Keeps the "current/total" counter in step with the image pager. It reads
        // carImages.size(), so a page change before any detail reply has arrived would meet a null
        // list.
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageCounter.setText((position + 1) + "/" + carImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
        });
        // A swipe on the detail pager restyles the tabs the same way a tab click does.
        detailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int selectIndex) {
                updateTabs(selectIndex);
            }
        });

        // Switches the status bar by collapse depth. For example, with a total scroll range of 500
        // the threshold is 500 * 4 / 5 = 400: an offset of -420 clears translucency and paints the
        // bar grey, while -300 sets translucency again.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (verticalOffset == 0) {
                //完全展开时不改变状态栏
            } else {
                int scrollRange = appBarLayout.getTotalScrollRange();
                // Integer arithmetic: the multiplication runs before the division, so a range of 7
                // gives 28 / 5 = 5.
                if (Math.abs(verticalOffset) >= scrollRange * 4 / 5) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.Grey));
                } else if (Math.abs(verticalOffset) < scrollRange * 4 / 5) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        });
    }

    /**
     * Routes each click by view id; the back views, the collect icon, the two bottom buttons and
     * the two tabs each have their own case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_area:
            case R.id.back_button:
                // The same exit rule as onKeyDown and the error branch of the detail reply:
                // MainActivity is started first when fromPage is set.
                if (!ValidateUtil.isEmpty(fromPage)) {
                    startActivity(new Intent(PublishCarDetailActivity.this, MainActivity.class));
                }
                finish();
                break;

            case R.id.collection:
                Map map = new HashMap();
                // Disables the button and flips the icon at once. The reply branches re-enable it
                // and either confirm isCollected or restore the previous icon, so a second tap
                // cannot send a new request while one is in flight.
                collectButton.setEnabled(false);
                // The request is chosen from the server-confirmed isCollected, not from the icon
                // that was just changed.
                if (isCollected) {
                    collectButton.setImageResource(R.mipmap.collect_no);
                    HttpRequest.post(this, "https://api.carmarket.example/muc/b2b/collection_cancel/", "token", loginToken, "used_car_id", usedCarId);
                    map.put("type", "cancel_collection");
                } else {
                    collectButton.setImageResource(R.mipmap.collect_yes);
                    HttpRequest.post(this, "https://api.carmarket.example/muc/b2b/collection_add/", "token", loginToken, "used_car_id", usedCarId);
                    map.put("type", "add_collection");
                }
                break;

            case R.id.detail_button:
                showMoreDialog();
                break;

            // The action depends on the label that bindCarData set for the current status. Any
            // other label, including the layout default before data arrives, does nothing.
            case R.id.action_button:
                // Shows a progress dialog and asks for the dealer offers; the sale-order reply
                // branch dismisses the dialog.
                if (actionButton.getText().toString().equals("选择买家")) {
                    ProgressUtils.setProgress(this, "请稍后...");
                    HttpRequest.post(this, "https://api.carmarket.example/muc/b2b/sale_order_get/", "token", loginToken, "used_car_id", usedCarId);
                } else if (actionButton.getText().toString().equals("查看交车信息")) {
                    Intent deliveryIntent = new Intent(this, DeliveryCarActivity.class);
                    deliveryIntent.putExtra("used_car_id", usedCarId);
                    startActivity(deliveryIntent);
                }
                break;

            // Moves the pager and restyles the tabs directly, so the tab look is right even if
            // onPageSelected does not fire for the page already showing.
            case R.id.tab_basic_layout:
                detailPager.setCurrentItem(0, true);
                updateTabs(0);
                break;

            case R.id.tab_other_layout:
                detailPager.setCurrentItem(1, true);
                updateTabs(1);
                break;
        }
    }

    /**
     * The light-status-bar flag is set on the decor view before setContentView, so the first frame
     * already uses that style.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体

        setContentView(R.layout.activity_publish_car_detail);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        // Extras are read only here; onNewIntent replaces the stored intent but does not re-read
        // these fields.
        fromPage = getIntent().getStringExtra("fr");
        eventId = getIntent().getStringExtra("eid");
        // -1 marks "not opened from a list" and makes the collect replies broadcast the car id
        // instead of a position.
        listPosition = getIntent().getIntExtra("position", -1);
        // A non-empty "action" extra selects the "car_id" key; otherwise "carId" is used. Either
        // read falls back to -1.
        if (!ValidateUtil.isEmpty(getIntent().getStringExtra("action"))) {
            usedCarId = getIntent().getIntExtra("car_id", -1);
        } else {
            usedCarId = getIntent().getIntExtra("carId", -1);
        }
        carParams = new HashMap<>();
        carParams.put("carId", usedCarId + "");

        // Token sent with every request; it is an empty string when none is stored.
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");

        gson = new Gson();

        // initView needs the injected views and creates the skeleton, which must exist before
        // onStart's request can be answered.
        initView();

        sendMessageLog();

    }

    /**
     * Cleans up everything that could call back into the closed activity: event delivery, the
     * countdown and the pager auto-advance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (auctionTimer != null) {
            auctionTimer.cancel();
            auctionTimer = null;
        }
        // autoPlayTask reposts itself every second, so without this removal it would keep running
        // on the main thread after the activity is gone.
        autoPlayHandler.removeCallbacks(autoPlayTask);
    }

    /**
     * Single receiver for all network replies. The tag is the request URL, or "sendOffer", and the
     * result "postError" marks a failed request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String result = resultEvent.getResult();
        String tag = resultEvent.getTag();

        // Detail reply. It is also the reply to onStart's request, so it arrives again each time
        // the activity comes back to the foreground.
        if (tag.equals("https://api.carmarket.example/muc/customer_android/v1/edit_used_car_detail/")) {
            // The skeleton is hidden before the branch, so a failed load does not leave the
            // placeholder up while the screen closes.
            skeletonScreen.hide();
            if (!result.equals("postError")) {
                parseCarData(result);
            } else {
                if (!ValidateUtil.isEmpty(fromPage)) {
                    startActivity(new Intent(PublishCarDetailActivity.this, MainActivity.class));
                }
                finish();
            }
        } else if (tag.equals("https://api.carmarket.example/muc/b2b/collection_add/")) {
            collectButton.setEnabled(true);
            if (!result.equals("postError")) {
                isCollected = true;
                collectButton.setImageResource(R.mipmap.collect_yes);
                // With no list position the event carries the car id and a tag ending in "2", so
                // receivers can tell which kind of key they are getting.
                if (listPosition == -1) {
                    EventBus.getDefault().post(new MsgEvent(usedCarId, "add_collection2"));
                } else {
                    EventBus.getDefault().post(new MsgEvent(listPosition, "add_collection"));
                }
            } else {
                collectButton.setImageResource(R.mipmap.collect_no);
            }
        } else if (tag.equals("https://api.carmarket.example/muc/b2b/collection_cancel/")) {
            collectButton.setEnabled(true);
            if (!result.equals("postError")) {
                isCollected = false;
                collectButton.setImageResource(R.mipmap.collect_no);
                if (listPosition == -1) {
                    EventBus.getDefault().post(new MsgEvent(usedCarId, "cancel_collection2"));
                } else {
                    EventBus.getDefault().post(new MsgEvent(listPosition, "cancel_collection"));
                }
            } else {
                collectButton.setImageResource(R.mipmap.collect_yes);
            }
        } else if (tag.equals("https://api.carmarket.example/muc/cardealers_android/v1/add_auction_record/")) {
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "出价成功");
                HttpRequest.post(this, "https://api.carmarket.example/muc/b2b/car_detail/", "token", loginToken, "used_car_id", usedCarId);
            }
        } else if (tag.equals("sendOffer")) {
            if (result.equals("offerSuc")) {
                HttpRequest.post(this, "https://api.carmarket.example/muc/b2b/car_detail/", "token", loginToken, "used_car_id", usedCarId);
            }
        } else if (tag.equals("https://api.carmarket.example/muc/b2b/sale_order_get/")) {
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
            }
            if (!result.equals("postError")) {
                // Both a failed request and an empty offer list lead to showOfferDialog. Only a
                // non-empty list opens ChooseDealerActivity, which receives the parsed data and
                // the hours value.
                DealerPriceData dealerPriceData = gson.fromJson(result, DealerPriceData.class);
                //如果出价车商数大于0，进入选择车商界面
                if (dealerPriceData.getData() != null && dealerPriceData.getData().size() > 0) {
                    Intent chooseIntent = new Intent(this, ChooseDealerActivity.class);
                    chooseIntent.putExtra("hours", editCarData.getHours());
                    chooseIntent.putExtra("dealerPriceData", dealerPriceData);
                    startActivity(chooseIntent);
                } else {
                    showOfferDialog();
                }
            } else {
                showOfferDialog();
            }
        } else if (tag.equals("https://api.carmarket.example/muc/customer_android/v1/set_auction_time/") || tag.equals("https://api.carmarket.example/muc/customer_android/v1/sold_out_used_car/")) {
            if (!result.equals("postError")) {
                finish();
            }
        } else if (tag.equals("https://api.carmarket.example/muc/customer_android/v1/clean_auction_record/")) {
            Intent editIntent = new Intent(this, PublishCarActivity.class);
            editIntent.putExtra("carId", usedCarId);
            startActivity(editIntent);
        }

    }

    /**
     * The hardware back key follows the same exit path as the on-screen back views and consumes
     * the event; all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //拦截返回键
            if (!ValidateUtil.isEmpty(fromPage)) {
                startActivity(new Intent(PublishCarDetailActivity.this, MainActivity.class));
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * getIntent() returns the newest intent afterwards, but the fields set in onCreate keep their
     * values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Asks for the detail on every start, so returning from the edit or dealer screens reloads the
     * data and restarts the countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        HttpRequest.post(this, "https://api.carmarket.example/muc/customer_android/v1/edit_used_car_detail/", "token", loginToken, "used_car_id", usedCarId);
    }

    /**
     * Logs the open only when the activity was started with an event id; fromPage is sent
     * alongside it.
     */
    private void sendMessageLog() {
        if (!ValidateUtil.isEmpty(eventId)) {
            HttpRequest.post(this, "https://api.carmarket.example/muc/mp/v1/msglog/", "token", loginToken, "fr", fromPage, "eid", eventId);
        }
    }

    /**
     * Called from parseCarData on every detail reply, so it rebuilds both image views from the
     * current carImages.
     */
    private void setupBanner() {
        // Removing the task before posting it keeps a single repeating chain even when the detail
        // reply arrives more than once.
        autoPlayHandler.removeCallbacks(autoPlayTask);
        autoPlayHandler.postDelayed(autoPlayTask, 1000);
        LinearLayoutManager linearLayoutManagerVertical = new LinearLayoutManager(this);
        picRecyclerView.setLayoutManager(linearLayoutManagerVertical);
        // Lists every image vertically in the RecyclerView, alongside the swipeable banner.
        PublishCarPicAdapter mAdapter = new PublishCarPicAdapter(this, carImages);
        picRecyclerView.setAdapter(mAdapter);
        // The lifecycle observer ties the banner's own playback to this activity; the indicator is
        // passed with false, as the second argument of setIndicator.
        imageBanner.addBannerLifecycleObserver(this)
                .setAdapter(new PulishCarDetailBannersAdapter(this, carImages))
                .setIndicator(new CircleIndicator(this), false);
        // Banner page changes update the same counter as the image pager.
        imageBanner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageCounter.setText((position + 1) + "/" + carImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fills the text fields and the status-dependent bottom bar from editCarData. carImages must
     * already be set, because the counter reads its size.
     */
    private void bindCarData() {
        // The counter starts from the image pager's current page; for example, page 0 of 5 images
        // shows "1/5".
        pageCounter.setText((imageViewPager.getCurrentItem() + 1) + "/" + carImages.size());
        regionText.setText("[" + editCarData.getData().getRegion() + "]" + editCarData.getData().getCar_attrs());
        carNumberText.setText(editCarData.getData().getCar_num() + "");

        // The mileage value is shown with a ten-thousand-kilometre unit suffix appended.
        mileageText.setText(editCarData.getData().getMile() + "万公里");
        registerTimeText.setText(editCarData.getData().getRegister_time());
        locationText.setText(editCarData.getData().getCar_no_location());
        displacementText.setText(editCarData.getData().getDisplacement());
        colorText.setText(editCarData.getData().getColor());
        gearboxText.setText(editCarData.getData().getMt_at());
        skylightText.setText(editCarData.getData().getIs_skylight());
        remarkText.setText(editCarData.getData().getRemark());

        // Status drives the bottom bar. PUBLISH-1 shows the countdown, PUBLISH-2 shows the
        // bidding-over notice, CONFIRM and DEAL switch the action to delivery info, and FAIL hides
        // the bar. Any other status leaves the views as they were.
        carStatus = editCarData.getData().getStatus();
        if (carStatus.equals("PUBLISH-1")) {
            detailButton.setVisibility(View.VISIBLE);
            actionButton.setText("选择买家");
            statusText.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.VISIBLE);
        } else if (carStatus.equals("PUBLISH-2")) {
            detailButton.setVisibility(View.VISIBLE);
            actionButton.setText("选择买家");
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("竞价结束,请尽快选择买家");
            countdownLayout.setVisibility(View.GONE);
        } else if (editCarData.getData().getStatus().equals("CONFIRM") || editCarData.getData().getStatus().equals("DEAL")) {
            detailButton.setVisibility(View.GONE);
            actionButton.setText("查看交车信息");
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("竞价结束");
            countdownLayout.setVisibility(View.GONE);
        } else if (editCarData.getData().getStatus().equals("FAIL")) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("交易结束");
            countdownLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the auction countdown from the server's times, so the remaining time does not depend on
     * the device clock unless the reply lacks a current time.
     */
    private void startCountdown() {

        // For example, an end of 12:00:00 with a current time of 10:30:00 gives deltaTime =
        // 5,400,000 ms, a 90-minute countdown.
        long validityPeriod = TimeUtils.getTime(editCarData.getData().getAuction_endtime());
        // A missing server time falls back to the device clock in milliseconds, so
        // TimeUtils.getTime is taken to return epoch milliseconds as well.
        long currentTime = ValidateUtil.isEmpty(editCarData.getCurrent_time()) ? System.currentTimeMillis() : TimeUtils.getTime(editCarData.getCurrent_time());
        long deltaTime = validityPeriod - currentTime;

        // Each detail reply calls this again, and cancelling first keeps two timers from writing
        // to the same fields.
        if (auctionTimer != null) {
            auctionTimer.cancel();
        }

        //计时器开始
        if (deltaTime > 0) {
            // Ticks every 1000 ms until deltaTime has run out; an end time at or before the
            // current time skips the timer and shows zeros.
            auctionTimer = new CountDownTimer(deltaTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // parseTime is read as a list of hours, minutes and seconds at indices 0, 1
                    // and 2.
                    ArrayList<String> timeList = TimeUtils.parseTime(millisUntilFinished);
                    hoursText.setText(timeList.get(0));
                    minutesText.setText(timeList.get(1));
                    secondsText.setText(timeList.get(2));
                }

                // The display is set to zeros, since the last onTick can land with time still
                // left.
                @Override
                public void onFinish() {
                    hoursText.setText("0");
                    minutesText.setText("0");
                    secondsText.setText("0");
                }
            }.start();
        } else {
            // The same zero display as onFinish, used when the auction had already ended when the
            // data arrived.
            hoursText.setText("0");
            minutesText.setText("0");
            secondsText.setText("0");
        }
    }

    /**
     * Bottom sheet shown when no dealer has made an offer yet. For PUBLISH-1 it says buyers are
     * coming and has no button; for PUBLISH-2 it says there are no offers and offers the
     * time-extension confirmation.
     */
    private void showOfferDialog() {
        View contentView = View.inflate(this, R.layout.dialog_on_offer_layout, null);
        ImageView closeButton = contentView.findViewById(R.id.close_button);
        ImageView statusIcon = contentView.findViewById(R.id.status_icon);
        TextView onOfferTitle = contentView.findViewById(R.id.onOffer_title);
        TextView onOfferDesc = contentView.findViewById(R.id.onOffer_desc);
        Button confirmButton = contentView.findViewById(R.id.confirm_button);
        // The dialog is shown before its window attributes are changed, so getWindow() returns the
        // shown window and the width and gravity apply.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(contentView);
        alertDialog.show();
        alertDialog.setCancelable(true);
        Display display = getWindowManager().getDefaultDisplay();
        // Full display width anchored to the bottom. The transparent background lets the inflated
        // layout's own shape show.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = display.getWidth();
        params.gravity = Gravity.BOTTOM;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Other statuses keep the layout's default icon, text and button visibility.
        if (carStatus.equals("PUBLISH-1")) {
            statusIcon.setImageResource(R.mipmap.bg_01);
            onOfferTitle.setText("买家们马上赶来为您出价");
            onOfferDesc.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.INVISIBLE);
        } else if (carStatus.equals("PUBLISH-2")) {
            statusIcon.setImageResource(R.mipmap.no_offer_icon);
            onOfferTitle.setText("暂无车商出价");
            onOfferDesc.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }

        closeButton.setOnClickListener(v -> alertDialog.dismiss());
        // Opens the delay confirmation first and then closes this sheet.
        confirmButton.setOnClickListener(v -> {
            showConfirmDialog("delay");
            alertDialog.dismiss();
        });
    }

    /**
     * Owner menu offering three actions: extend, edit and take down. Each opens showConfirmDialog
     * with its type string, and nothing is sent until the user confirms there.
     */
    private void showMoreDialog() {
        View contentView = View.inflate(this, R.layout.dialog_more_layout, null);
        TextView delayText = contentView.findViewById(R.id.delay_text);
        TextView editorText = contentView.findViewById(R.id.editor_text);
        TextView downText = contentView.findViewById(R.id.down_text);
        TextView cancelText = contentView.findViewById(R.id.cancel_text);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(contentView);
        alertDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // 70% of the display width; for example, 1080 px gives (int) 756.0 = 756 px.
        params.width = (int) (display.getWidth() * 0.7);
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Each option opens the confirmation for its own type before dismissing this menu.
        delayText.setOnClickListener(v -> {
            showConfirmDialog("delay");
            alertDialog.dismiss();
        });

        editorText.setOnClickListener(v -> {
            showConfirmDialog("editor");
            alertDialog.dismiss();
        });

        downText.setOnClickListener(v -> {
            showConfirmDialog("down");
            alertDialog.dismiss();
        });

        // Cancel only closes the menu.
        cancelText.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Parses the reply and then runs setupBanner, bindCarData and startCountdown in that order.
     * The first two need carImages, and all three need editCarData, so both fields are set first.
     */
    private void parseCarData(String carDataJson) {
        // A reply whose JSON has no data object would make getData() null and fail on the next
        // line.
        editCarData = gson.fromJson(carDataJson, EditCarData.class);
        carImages = editCarData.getData().getImages();
        setupBanner();
        bindCarData();
        startCountdown();
    }

    /**
     * Confirmation dialog keyed by "delay", "editor" or "down". The type picks both the text shown
     * and the request sent on confirm, and the reply is handled in onEventMainThread: extension
     * and removal close the screen, and clearing bids opens the editor.
     */
    private void showConfirmDialog(String type) {
        View contentView = View.inflate(this, R.layout.dialog_confirm_cancel_order_layout, null);
        TextView confirmTitle = contentView.findViewById(R.id.confirm_title);
        TextView confirmDesc = contentView.findViewById(R.id.confirm_desc);
        TextView cancelText = contentView.findViewById(R.id.cancel_text);
        TextView completeText = contentView.findViewById(R.id.complete_text);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(contentView);
        alertDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = (int) (display.getWidth() * 0.8);
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An unknown type leaves the layout's default texts, and its confirm button sends nothing.
        if (type.equals("delay")) {
            confirmTitle.setText("确认延长竞价时间？");
            confirmDesc.setText("确定后将为您延长4小时竞价时间");
        } else if (type.equals("editor")) {
            confirmTitle.setText("编辑车辆信息？");
            confirmDesc.setText("编辑车辆将清空所有的出价情况");
        } else if (type.equals("down")) {
            confirmTitle.setText("确定下架该车辆吗？");
            confirmDesc.setText("注：如要重新竞价则需重新填写资料");
        }

        cancelText.setOnClickListener(v -> alertDialog.dismiss());

        // Confirming sends the chosen request, shows a toast at once without waiting for the
        // reply, and closes the dialog.
        completeText.setOnClickListener(v -> {
            if (type.equals("delay")) {
                // Uses the hours value from the last detail reply, so editCarData must be set
                // before this runs.
                HttpRequest.post(this, "https://api.carmarket.example/muc/customer_android/v1/set_auction_time/", "token", loginToken, "used_car_id", usedCarId, "hours", editCarData.getHours());
                UIUtils.showToast(this, "延长竞价");
            } else if (type.equals("editor")) {
                HttpRequest.post(this, "https://api.carmarket.example/muc/customer_android/v1/clean_auction_record/", "token", loginToken, "used_car_id", usedCarId);
                UIUtils.showToast(this, "编辑车辆信息");
            } else if (type.equals("down")) {
                HttpRequest.post(this, "https://api.carmarket.example/muc/customer_android/v1/sold_out_used_car/", "token", loginToken, "used_car_id", usedCarId);
                UIUtils.showToast(this, "下架车辆");
            }
            alertDialog.dismiss();
        });

    }

    /**
     * Highlights the selected tab in the main red colour at 16sp bold with its indicator shown,
     * and sets the other tab to black at 14sp regular. Indices other than 0 and 1 change no
     * styles.
     */
    private void updateTabs(int selectIndex) {
        if (selectIndex == 0) {
            tabBasicText.setTextColor(getResources().getColor(R.color.MainRed));
            tabBasicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            tabBasicText.setTypeface(Typeface.DEFAULT_BOLD);
            tabBasicIndicator.setVisibility(View.VISIBLE);

            tabOtherText.setTextColor(getResources().getColor(R.color.Black));
            tabOtherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
            tabOtherText.setTypeface(Typeface.DEFAULT);
            tabOtherIndicator.setVisibility(View.GONE);
        } else if (selectIndex == 1) {
            tabBasicText.setTextColor(getResources().getColor(R.color.Black));
            tabBasicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
            tabBasicText.setTypeface(Typeface.DEFAULT);
            tabBasicIndicator.setVisibility(View.GONE);

            tabOtherText.setTextColor(getResources().getColor(R.color.MainRed));
            tabOtherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_16));
            tabOtherText.setTypeface(Typeface.DEFAULT_BOLD);
            tabOtherIndicator.setVisibility(View.VISIBLE);
        }
        // Tells the wrap-content pager which page is showing, so its height follows that page even
        // when the index matched neither style branch.
        detailPager.resetHeight(selectIndex);
    }

    /**
     * Seconds counted since the last automatic page change; reset to 0 after every advance.
     */
    private int autoPlayTicks = 0;
    /**
     * Created on the thread that builds the activity, so the task and its page changes run on that
     * thread.
     */
    private Handler autoPlayHandler = new Handler();

    /**
     * Once-a-second task that advances the image pager every third run, giving a 3-second page
     * interval.
     */
    private Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            autoPlayTicks++;
            // Reposts itself before doing any work, so the chain goes on until removeCallbacks
            // stops it.
            autoPlayHandler.postDelayed(autoPlayTask, 1 * 1000);
            // For example, ticks 1 and 2 do nothing; tick 3 moves the page and the count starts
            // again from 0.
            if (autoPlayTicks % 3 == 0) {
                int currentPage = imageViewPager.getCurrentItem();
                // Wraps to page 0 at the last page or while no images are loaded; with 4 images,
                // page 3 becomes 0 and page 1 becomes 2.
                if (carImages != null && currentPage < carImages.size() - 1) {
                    currentPage++;
                } else {
                    currentPage = 0;
                }
                imageViewPager.setCurrentItem(currentPage, true);
                autoPlayTicks = 0;
            }
        }
    };
}
