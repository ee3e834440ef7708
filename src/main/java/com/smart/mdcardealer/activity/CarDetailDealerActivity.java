/*
 * Shows one car to a dealer, lets them bid on it, bookmark it and share it, and keeps its auction
 * countdown running. onStart and onNewIntent post a detail request keyed by order number or car
 * id. The reply comes back as a ResultEvent, and onEventMainThread matches on its URL tag.
 * showCarDetail parses the reply into detailData, which the image list, the info fields, the
 * countdown, the dialogs and the share step all read afterwards. Bookmark and bid actions post
 * further requests, and their replies come back through the same handler, which either updates the
 * UI or fetches the detail again.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarDetailBannersAdapter2;
import com.smart.mdcardealer.adapter.CarPicDealerAdapter;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.data.CarDetailDealerData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.TimeUtils;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class CarDetailDealerActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_remaining_hours)
    private TextView hourText;
    @ViewInject(R.id.tv_remaining_minutes)
    private TextView minuteText;
    @ViewInject(R.id.tv_remaining_seconds)
    private TextView secondText;
    @ViewInject(R.id.tv_guide_price)
    private TextView guidePriceText;

    @ViewInject(R.id.btn_action)
    private Button actionButton;
    @ViewInject(R.id.tv_reference_price)
    private TextView priceLabel;
    @ViewInject(R.id.tv_car_id)
    private TextView carIdText;
    @ViewInject(R.id.ll_auction_info)
    private LinearLayout auctionLayout;
    @ViewInject(R.id.tv_status)
    private TextView statusText;

    /**
     * Read from the "car_id" extra. It is -1 when the extra is missing, and it is sent as the
     * car_id key of the detail, bookmark and bid requests.
     */
    private int carId;
    private Gson gson;
    private String loginToken;
    /**
     * List position passed in by the caller, or -1 if none. The bookmark replies use it to pick
     * which MsgEvent to post back to the list.
     */
    private int position;
    /**
     * When this "fr" extra is non-empty, every back path starts MainActivity before finishing.
     */
    private String from;
    private String eventId;
    /**
     * When this "order_num" extra is non-empty, the detail request is keyed by order number
     * instead of car id, and the bottom action bar is hidden.
     */
    private String orderNum;
    private String shareId = "";//互动生成id
    /**
     * Stays null until the first successful detail reply, so the dialogs and the share step can
     * only run after that reply arrives.
     */
    private CarDetailDealerData detailData;
    /**
     * Set from the server's is_collection flag and flipped only when a bookmark request succeeds.
     * A click reads it to choose between the add and cancel requests.
     */
    private boolean isCollected;//是否收藏
    private SkeletonScreen skeletonScreen;


    @ViewInject(R.id.back_btn)
    private ImageView backButton;
    @ViewInject(R.id.toolbar_title)
    private TextView toolbarTitle;
    @ViewInject(R.id.back_layout)
    private RelativeLayout backLayout;
    @ViewInject(R.id.banner)
    private Banner banner;
    @ViewInject(R.id.tv_page_indicator)
    private TextView pageIndicator;
    @ViewInject(R.id.tv_car_id_label)
    private TextView carIdLabel;
    @ViewInject(R.id.car_detail_title)
    private TextView carTitle;
    @ViewInject(R.id.img_collect_or_not)
    private ImageView collectButton;
    @ViewInject(R.id.tv_mileage)
    private TextView mileageText;
    @ViewInject(R.id.tv_register_time)
    private TextView registerTimeText;
    @ViewInject(R.id.tv_exhaust_emission)
    private TextView emissionText;
    @ViewInject(R.id.tv_city_name)
    private TextView locationText;
    @ViewInject(R.id.tv_region)
    private TextView regionText;
    @ViewInject(R.id.tv_fuel)
    private TextView fuelText;
    @ViewInject(R.id.tv_transfer_count)
    private TextView transferCountText;
    @ViewInject(R.id.tv_displacement)
    private TextView displacementText;
    @ViewInject(R.id.vin_text)
    private TextView vinText;
    @ViewInject(R.id.descriptionText)
    private TextView descriptionText;
    @ViewInject(R.id.tv_gearbox)
    private TextView gearboxText;
    @ViewInject(R.id.rl_oper_area_dealer_car_detail)
    private RelativeLayout bottomBar;

    @ViewInject(R.id.ll_scroll_content_dealer_car_detail)
    private LinearLayout contentLayout;
    @ViewInject(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.rv_pics_dealer_car_detail)
    private RecyclerView picRecycler;
    @ViewInject(R.id.tv_countdown_or_end)
    private TextView countdownLabel;

    private List<CarDetailDealerData.DataBean.CarImageBean> carImages;

    /**
     * The live auction countdown. It is replaced on each detail refresh and cancelled in onDestroy
     * so that no ticks keep writing to views after the activity is gone.
     */
    private CountDownTimer countDownTimer;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏浅色模式
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //设置布局
        setContentView(R.layout.activity_car_info_dealer);
        //xutils3 内使用注解
        x.view().inject(this);
        // Registering here is paired with the unregister in onDestroy. Without it, none of the
        // network replies would reach onEventMainThread.
        EventBus.getDefault().register(this);
        //getIntent
        from = getIntent().getStringExtra("fr");
        eventId = getIntent().getStringExtra("eid");
        carId = getIntent().getIntExtra("car_id", -1);
        orderNum = getIntent().getStringExtra("order_num");
        position = getIntent().getIntExtra("position", -1);
        // The stored login token, or an empty string if none. It is sent as the token field on
        // every request in this class.
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        gson = new Gson();
        //初始化基础视图
        initView();
        //获取初始化网络数据
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销返回数据
        EventBus.getDefault().unregister(this);
        //销毁倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * 处理网络请求结果
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // The result is the raw response body, or the string "postError" on failure. The tag is
        // the request URL, or "sendOffer" for offers made elsewhere.
        String res = event.getResult();
        String postTag = event.getTag();
        //获取详情网络参数
        if (postTag.equals("https://api.cartrade.example/muc/v6/cardealers/b2b/android/car_detail/")) {
            //获取详情完毕骨架屏隐藏
            skeletonScreen.hide();
            if (!res.equals("postError")) {
                showCarDetail(res);
            } else {
                // A failed detail load closes the screen, going through MainActivity first when
                // the "fr" extra was given, the same as the back paths.
                if (!ValidateUtil.isEmpty(from)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        } else if (postTag.equals("https://api.cartrade.example/muc/v6/cardealers/b2b/android/collection_add/")) {//添加收藏
            // Re-enables the button that onClick disabled, so only one bookmark request is in
            // flight at a time.
            collectButton.setEnabled(true);
            if (!res.equals("postError")) {
                isCollected = true;
                collectButton.setImageResource(R.drawable.collected);
                // With no list position, the car id is posted under the "…2" message instead, so
                // the receiver can find the item by id.
                if (position == -1) {
                    EventBus.getDefault().post(new MsgEvent(carId, "add_collection2"));
                } else {
                    EventBus.getDefault().post(new MsgEvent(position, "add_collection"));
                }

            } else {
                // On failure, undoes the optimistic icon swap that onClick made.
                collectButton.setImageResource(R.drawable.nocollected);
            }
        } else if (postTag.equals("https://api.cartrade.example/muc/v6/cardealers/b2b/android/collection_cancel/")) {//取消收藏
            collectButton.setEnabled(true);
            if (!res.equals("postError")) {
                isCollected = false;
                collectButton.setImageResource(R.drawable.nocollected);
                if (position == -1) {
                    EventBus.getDefault().post(new MsgEvent(carId, "cancel_collection2"));
                } else {
                    EventBus.getDefault().post(new MsgEvent(position, "cancel_collection"));
                }
            } else {
                collectButton.setImageResource(R.drawable.collected);
            }
        } else if (postTag.equals("https://api.cartrade.example/muc/v6/b2b/add_auction/")) {//出价

            // A successful bid fetches the detail again, so that bindCarInfo switches the label to
            // the new bid and the button to the order-detail action.
            if (!res.equals("postError")) {
                UIUtils.showToast(this, "出价成功");
                HttpRequest.postForJson(this, "https://api.cartrade.example/muc/v6/cardealers/b2b/android/car_detail/", "token", loginToken, "car_id", carId);
            }

        } else if (postTag.equals("sendOffer")) {//发起出价
            if (res.equals("offerSuc")) {
                HttpRequest.postForJson(this, "https://api.cartrade.example/muc/v6/cardealers/b2b/android/car_detail/", "token", loginToken, "car_id", carId);
            }
        } else if (postTag.equals("https://api.cartrade.example/muc/v6/cardealers/android/v1/get_share_id/")) {
            if (!res.equals("postError")) {
                try {
                    // The sid is nested in the reply's "data" object. It is stored before sharing
                    // because shareToWeChat builds the link from it.
                    JSONObject jsonObject = new JSONObject(res);
                    String shareObject = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(shareObject);
                    shareId = jsonObject1.getString("sid");
                    shareToWeChat();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                UIUtils.showToast(this, "分享失败！");
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        // The skeleton covers the scroll content until the first detail reply hides it.
        ViewSkeletonScreen.Builder builder = Skeleton.bind(contentLayout);
        builder.load(R.layout.skeleton_view_car_detail_car_info);//item的布局文件
        builder.duration(3000);//设置闪光速度的
        builder.shimmer(false);//是否闪光
        builder.color(R.color.skeleton_motion_color);//闪光背景色
        builder.angle(30);//遮盖层的圆角。单位：dp
        skeletonScreen = builder.show();//开始加载骨架屏并且把父布局和骨架屏关联起来了

        backButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // The offset i is 0 when the bar is fully expanded and goes down to -totalScrollRange when
        // it is collapsed. For example, with a range of 200 the threshold is 160: an offset of
        // -170 drops the translucent status bar, while -100 restores it.
        appBarLayout.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
                    if (i != 0) {
                        if (Math.abs(i) >= (appBarLayout.getTotalScrollRange() * 4 / 5)) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            getWindow().setStatusBarColor(getResources().getColor(R.color.trans));
                        } else if (Math.abs(i) < (appBarLayout.getTotalScrollRange() * 4 / 5)) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                    }
                    //被折叠的高度
                    float level = Math.abs(i * 1.0f) / appBarLayout.getTotalScrollRange();
                    int color = ValidateUtil.changeAlpha(getResources().getColor(R.color.text_color_black_1a1a1a), level);
                    toolbarTitle.setTextColor(color);
                });
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action:
                // The action is chosen from the button text that bindCarInfo set, "我想要" with no
                // bid yet or "查看详情" once one exists, so the two places must use the same strings.
                if (actionButton.getText().toString().trim().equals("我想要")) {
                    String userInfo = SharedPrefsUtil.getValue(this, "user_info", "");
                    if (!ValidateUtil.isEmpty(userInfo)) {
                        UserInfoData userInfoData = gson.fromJson(userInfo, UserInfoData.class);
                        // A company status of -1 shows the not-certified dialog and 0 shows the
                        // pending dialog. Any other status opens the bid dialog, and a missing
                        // stored user info counts as not certified.
                        if (userInfoData.getData().getCust().getCompany_info().getStatus() == -1) {//未认证
                            showAuthDialog(1);
                        } else if (userInfoData.getData().getCust().getCompany_info().getStatus() == 0) {//认证中
                            showAuthDialog(2);
                        } else {
                            showOfferDialog();
                        }
                    } else {
                        showAuthDialog(1);
                    }
                } else if (actionButton.getText().toString().trim().equals("查看详情")) {
                    Intent intent = new Intent(this, CarOrderDetailActivity.class);
                    intent.putExtra("car_id", carId);
                    startActivity(intent);
                }

                break;
            case R.id.back_layout:
            case R.id.back_btn:
                if (!ValidateUtil.isEmpty(from)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.img_collect_or_not:
                Map<String, String> eventParams = new HashMap<>();
                // The icon is swapped before the reply arrives, and the button stays disabled
                // until onEventMainThread gets the add or cancel result.
                collectButton.setEnabled(false);
                if (isCollected) {
                    collectButton.setImageResource(R.drawable.nocollected);
                    HttpRequest.postForJson(this, "https://api.cartrade.example/muc/v6/cardealers/b2b/android/collection_cancel/", "token", loginToken, "car_id", carId);
                    eventParams.put("type", "cancel_collection");
                } else {
                    collectButton.setImageResource(R.drawable.collected);
                    HttpRequest.postForJson(this, "https://api.cartrade.example/muc/v6/cardealers/b2b/android/collection_add/", "token", loginToken, "car_id", carId);
                    eventParams.put("type", "add_collection");
                }
                break;
            default:
                break;

        }

    }


    /**
     * 返回事件监听
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over, so that it matches the toolbar back buttons. Other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!ValidateUtil.isEmpty(from)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new car id and order number.
        // The "fr", "eid" and "position" extras are not re-read.
        setIntent(intent);
        carId = getIntent().getIntExtra("car_id", -1);
        orderNum = getIntent().getStringExtra("order_num");
        if (ValidateUtil.isEmpty(orderNum)) {
            HttpRequest.postForJson(this, "https://api.cartrade.example/muc/v6/cardealers/b2b/android/car_detail/", "token", loginToken, "car_id", carId);
        } else {
            HttpRequest.postForJson(this, "https://api.cartrade.example/muc/v6/cardealers/b2b/android/car_detail/", "token", loginToken, "order_num", orderNum);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The detail is fetched again each time the screen becomes visible, which also keeps the
        // bid state and countdown current.
        if (ValidateUtil.isEmpty(orderNum)) {
            HttpRequest.postForJson(this, "https://api.cartrade.example/muc/v6/cardealers/b2b/android/car_detail/", "token", loginToken, "car_id", carId);
        } else {
            HttpRequest.postForJson(this, "https://api.cartrade.example/muc/v6/cardealers/b2b/android/car_detail/", "token", loginToken, "order_num", orderNum);
        }

    }

    private void initData() {
        // A read log is posted only when an "eid" extra came in, and it carries the "fr" value
        // alongside it.
        if (!ValidateUtil.isEmpty(eventId)) {
            HttpRequest.postForJson(CarDetailDealerActivity.this, "https://api.cartrade.example/muc/v6/mp/v1/msglog/", "token", loginToken, "fr", from, "eid", eventId);
        }
    }


    private void requestPhonePermission() {
        // Starts the counter at "1/n" for n images. Both the vertical list and the banner share
        // the same sorted carImages list.
        pageIndicator.setText("1/" + carImages.size());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        picRecycler.setLayoutManager(linearLayoutManager);
        CarPicDealerAdapter carPicDealerAdapter = new CarPicDealerAdapter(this, carImages);
        picRecycler.setAdapter(carPicDealerAdapter);

        banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(new CarDetailBannersAdapter2(this, carImages))
                .setIndicator(new CircleIndicator(this), false);

        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The banner position is zero-based, so the second page shows "2/n".
                pageIndicator.setText((position + 1) + "/" + carImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * 绑定车辆详细信息
     */
    private void bindCarInfo() {
        carTitle.setText(String.format("[%s]%s %s %s", detailData.getData().getLocation(),
                detailData.getData().getBrand(),
                detailData.getData().getSeries(),
                detailData.getData().getModel()));

        carIdLabel.setText(String.valueOf(detailData.getData().getId()));
        guidePriceText.setText(ValidateUtil.getPrice(detailData.getData().getGuide_price()));

        // With no bid of the user's own, the label shows the guide price and the button offers to
        // bid. Otherwise it shows the user's bid and links to the order.
        if (ValidateUtil.isEmpty(detailData.getData().getMy_auction())) {
            priceLabel.setText(String.format("指导价：%s", ValidateUtil.getPrice(detailData.getData().getGuide_price())));
            actionButton.setText("我想要");
        } else {
            priceLabel.setText(String.format("我的出价：%s", ValidateUtil.getPrice(detailData.getData().getMy_auction())));
            actionButton.setText("查看详情");
        }

        if (detailData.getData().isIs_collection()) {
            collectButton.setImageResource(R.drawable.collected);
            isCollected = true;
        } else {
            collectButton.setImageResource(R.drawable.nocollected);
            isCollected = false;
        }

        if (!ValidateUtil.isEmpty(detailData.getData().getExhaust_emission())) {
            emissionText.setText(detailData.getData().getExhaust_emission());
        } else {
            emissionText.setText("未知");
        }
        mileageText.setText(String.format("%s万公里", ValidateUtil.getValue(detailData.getData().getMiles())));
        registerTimeText.setText(detailData.getData().getRegister_time());
        locationText.setText(detailData.getData().getLocation());
        regionText.setText(detailData.getData().getRegion());
        if (!ValidateUtil.isEmpty(detailData.getData().getEnergy_type())) {
            fuelText.setText(ValidateUtil.getFuel(detailData.getData().getEnergy_type()));
        } else {
            fuelText.setText("未知");
        }
        carIdText.setText(detailData.getData().getPaint_color());

        if (!ValidateUtil.isEmpty(detailData.getData().getDisplacement())) {
            displacementText.setText(detailData.getData().getDisplacement());
        } else {
            displacementText.setText("未知");
        }
        if (!ValidateUtil.isEmpty(detailData.getData().getTransfer_count() + "")) {
            transferCountText.setText(String.valueOf(detailData.getData().getTransfer_count()));
        } else {
            transferCountText.setText("未知");
        }


        if (!ValidateUtil.isEmpty(detailData.getData().getGearbox())) {
            gearboxText.setText(detailData.getData().getGearbox());
        } else {
            gearboxText.setText("未知");
        }

        vinText.setText(detailData.getData().getVin());
        if (!ValidateUtil.isEmpty(detailData.getData().getDescription())) {
            descriptionText.setText(detailData.getData().getDescription());
        }

        // The owner never sees the action bar. Other users see it only when the screen was not
        // opened by order number.
        if (detailData.getData().isIs_owner()) {
            bottomBar.setVisibility(View.GONE);
        } else {
            if (ValidateUtil.isEmpty(orderNum)) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 拿到json详情
     *
     * @param json
     */
    private void showCarDetail(String result) {

        detailData = gson.fromJson(result, CarDetailDealerData.class);
        carImages = detailData.getData().getCar_image();
        // Sorts ascending by rank, in place. For example, ranks 5 and 2 give 2 - 5 = -3 when
        // compared, so rank 2 comes first in both the banner and the list.
        Collections.sort(carImages, (car1, car2) -> car1.getRank() - car2.getRank());
        //显示信息
        requestPhonePermission();
        bindCarInfo();
        updateAuctionStatus();

    }


    private void updateAuctionStatus() {
        //详情可能多次刷新，先停掉旧的倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Only an "ONSALE" car shows the countdown. "CONFIRM", "COMPLETED" and "SOLD-N" show the
        // sold label, and any other status shows the not-started label.
        if (detailData.getData().getStatus().equals("ONSALE")) {
            auctionLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);

            // The time left is the bidding end minus now. For example, an end 90,000 ms away
            // starts a timer that ticks every second for 90 s, while a zero or negative value
            // shows the ended label with 00:00:00.
            long timeout = TimeUtils.getTime(detailData.getData().getBidding_end_time()) - System.currentTimeMillis();
            if (timeout > 0) {
                countdownLabel.setText("距下架仅剩");
                countDownTimer = new CountDownTimer(timeout, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // parseTime is read as hours, minutes and seconds at indexes 0 to 2.
                        ArrayList<String> timeList = TimeUtils.parseTime(millisUntilFinished);
                        hourText.setText(timeList.get(0));
                        minuteText.setText(timeList.get(1));
                        secondText.setText(timeList.get(2));
                    }

                    @Override
                    public void onFinish() {
                        hourText.setText("00");
                        minuteText.setText("00");
                        secondText.setText("00");
                    }
                }.start();
            } else {
                countdownLabel.setText("已结束");
                hourText.setText("00");
                minuteText.setText("00");
                secondText.setText("00");
            }
        } else if (detailData.getData().getStatus().equals("CONFIRM") ||
                detailData.getData().getStatus().equals("COMPLETED") ||
                detailData.getData().getStatus().equals("SOLD-N")) {
            auctionLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("已售出");
        } else {
            auctionLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("未开始");
        }

    }

    /**
     * Type 1 is not certified and leads to certification. Type 2 is pending review and the button
     * only closes the dialog. Type 3 leads to voucher upload and reads detailData.
     */
    private void showAuthDialog(int type) {
        View authView = View.inflate(this, R.layout.dialog_auth, null);
        ImageView closeButton = authView.findViewById(R.id.img_cancel);
        ImageView authImg = authView.findViewById(R.id.img_auth);
        TextView authTitle = authView.findViewById(R.id.tv_tips1);
        TextView authSubTitle = authView.findViewById(R.id.tv_tips2);
        TextView actionTips = authView.findViewById(R.id.tv_action_tips);

        AlertDialog authDialog = new AlertDialog.Builder(this)
                .create();
        authDialog.setView(authView);
        // The size is set after show(). The height is 245 dp and the width is 90% of the display,
        // so a 1080 px wide screen gives 972 px.
        authDialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = authDialog.getWindow().getAttributes();  //获取对话框当前的参值
        p.height = DensityUtils.dpTopx(this, 245);   //高度设置为245dp
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        authDialog.getWindow().setAttributes(p); //设置生效
        authDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (type == 1) {//未认证
            authSubTitle.setVisibility(View.GONE);
            authTitle.setText("啊哦~ 通过车商认证后才能出价");
            authImg.setImageResource(R.drawable.not_auth_icon);
            actionTips.setText("立即认证车商");
        } else if (type == 2) {//认证中
            authSubTitle.setVisibility(View.VISIBLE);
            authTitle.setText("小美会尽快给您审核身份，请耐心等候");
            authSubTitle.setText("啊哦~ 通过车商认证后才能出价");
            authImg.setImageResource(R.drawable.not_auth_icon);
            actionTips.setText("知道了");
        } else if (type == 3) {//去上传凭证
            authSubTitle.setVisibility(View.VISIBLE);
            authTitle.setText("上传审核通过后才可继续出价哦");
            authSubTitle.setText("您有10个交易未上传凭证");
            authImg.setImageResource(R.drawable.up_voucher_icon);
            actionTips.setText("去上传凭证");
        }

        closeButton.setOnClickListener(view -> authDialog.dismiss());

        actionTips.setOnClickListener(view -> {
            if (type == 1) {
                Intent authIntent = new Intent(this, CertificationActivity.class);
                startActivity(authIntent);
            } else if (type == 2) {
            } else if (type == 3) {
                Intent voucherIntent = new Intent(this, VoucherUpdateActivity.class);
                voucherIntent.putExtra("carDesc", detailData.getData().getBrand());
                voucherIntent.putExtra("car_id", detailData.getData().getId());
                startActivity(voucherIntent);
            }
            authDialog.dismiss();
        });
    }


    /**
     * 出价弹框
     */
    private void showOfferDialog() {
        View setView = View.inflate(this, R.layout.dialog_send_offer, null);
        ImageView cancelButton = (ImageView) setView.findViewById(R.id.img_cancel);
        TextView priceText = (TextView) setView.findViewById(R.id.tv_reference_price);
        EditText priceInput = (EditText) setView.findViewById(R.id.et_reference_price);
        Button commitButton = (Button) setView.findViewById(R.id.btn_confirm_price);

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(setView);
        // Shown before the window attributes are read, so the width and centring below apply to a
        // window that already exists.
        alertDialog.show();

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参值
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        p.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(p); //设置生效
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        priceText.setText(ValidateUtil.getPrice(detailData.getData().getGuide_price()));
        // 自动弹出键盘
        priceInput.setFocusable(true);
        priceInput.setFocusableInTouchMode(true);
        priceInput.requestFocus();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the input to at most two decimals within 0.05 to 999. For example, "1.234"
                // has three digits after the dot, so the character at posDot + 3 is deleted,
                // giving "1.23".
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    } else if (temp.length() - posDot - 1 == 2) {
                        if (Double.parseDouble(s.toString()) < 0.05) {
                            UIUtils.showToast(CarDetailDealerActivity.this, "出价范围为0.05～999万元");
                            s.clear();
                        }
                    } else {
                        try {
                            // Over 999, the last typed character is dropped and the cursor moved
                            // to the end. For example, "9999" becomes "999". Text that cannot be
                            // parsed, such as an empty field, throws and is caught.
                            if (Double.parseDouble(s.toString()) > 999) {
                                UIUtils.showToast(CarDetailDealerActivity.this, "出价范围为0.05～999万元");
                                temp = temp.substring(0, temp.length() - 1);
                                priceInput.setText(temp);
                                priceInput.setSelection(temp.length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (Double.parseDouble(s.toString()) > 999) {
                            UIUtils.showToast(CarDetailDealerActivity.this, "出价范围为0.05～999万元");
                            temp = temp.substring(0, temp.length() - 1);
                            priceInput.setText(temp);
                            priceInput.setSelection(temp.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        commitButton.setOnClickListener(view -> {
            List<View> viewList = new ArrayList<>();
            viewList.add(priceInput);
            ValidateUtil.hideSoftKeyboard(CarDetailDealerActivity.this, viewList);
            String price = priceInput.getText().toString().trim();
            if (ValidateUtil.isEmpty(price)) {
                UIUtils.showToast(CarDetailDealerActivity.this, "请输入出价金额");
            } else {
                // A null result means the amount was rejected, and the dialog stays open so it can
                // be corrected.
                BigDecimal offer = ValidateUtil.parseOffer(CarDetailDealerActivity.this, price);
                if (offer == null) {
                    return;
                }
                // The input is in units of ten thousand, so "1.5" is multiplied to 15000 before it
                // is formatted and sent as the price.
                BigDecimal bigDecimal = offer.multiply(new BigDecimal("10000"));
                price = ValidateUtil.get0point(bigDecimal);
                HttpRequest.postForJson(CarDetailDealerActivity.this, "https://api.cartrade.example/muc/v6/b2b/add_auction/", "token", SharedPrefsUtil.getValue(CarDetailDealerActivity.this, "login_token", ""), "price", price, "car_id", carId);
                alertDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(view -> alertDialog.dismiss());
    }

    /**
     * 分享到微信
     */
    private void shareToWeChat() {
        // 分享链接 b2b
        WXWebpageObject webpage = new WXWebpageObject();
        // Depends on shareId already holding the sid from the get_share_id reply, because this
        // method is only called from that handler.
        String shareUrl = SessionManager.buildCarShareUrl(carId, shareId);
        LogUtils.e("webpageUrl", shareUrl);
        webpage.webpageUrl = shareUrl;
        //设置微信消息内容
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = String.format("%s %s %s", detailData.getData().getBrand(),
                detailData.getData().getSeries(),
                detailData.getData().getModel());
        msg.description = "欢迎关注我的车辆";
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
        // Uses the first image after sorting as the thumbnail, which needs the car to have at
        // least one image.
        builder.load(detailData.getData().getCar_image().get(0).getUrl());
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Scales the image to a fixed 150×120 thumbnail before converting it to PNG bytes.
                Bitmap bmp = Bitmap.createScaledBitmap(resource, 150, 120, true);
                byte[] thumbData = com.smart.mdcardealer.wxapi.BitmapUtils.toPngBytes(bmp, true);
                msg.thumbData = thumbData;
                req.transaction = ValidateUtil.buildTransaction("webpage");
                req.message = msg;
                // The message is built and sent only inside the image callback, so nothing is
                // shared until the thumbnail has loaded. It is sent to the timeline scene.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                IWXAPI api = WXAPIFactory.createWXAPI(CarDetailDealerActivity.this, "YOUR_WECHAT_APP_ID");
                api.sendReq(req);
            }
        });
    }

}
