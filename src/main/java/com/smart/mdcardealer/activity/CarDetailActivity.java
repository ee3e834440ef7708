/*
 * Shows one car listing. The car id, entry id and source come from the launching intent, and a
 * detail request is posted on every onStart. The reply comes back through EventBus as a
 * ResultEvent matched by its tag, and handleCarDetail parses it into the banner, the photo list
 * and the text fields. A skeleton placeholder covers the page until the first detail reply
 * arrives. The same event handler finishes the collect and uncollect requests started by the
 * collect icon and rebroadcasts the change as a MsgEvent; it also refetches the details after a
 * bid or offer succeeds. Every exit path opens MainActivity first when the source extra is
 * non-empty.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarDetailBannersAdapter2;
import com.smart.mdcardealer.adapter.CarPicAdapter;
import com.smart.mdcardealer.data.CarDetailData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarDetailActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.back_icon)
    private ImageView backIcon;

    @ViewInject(R.id.top_bar)
    private RelativeLayout topBar;

    @ViewInject(R.id.banner)
    private Banner banner;

    @ViewInject(R.id.page_indicator_text)
    private TextView pageIndicatorText;

    @ViewInject(R.id.car_id_text)
    private TextView carIdText;

    @ViewInject(R.id.title_text)
    private TextView titleText;

    @ViewInject(R.id.collect_icon)
    private ImageView collectIcon;

    @ViewInject(R.id.mileage_text)
    private TextView mileageText;

    @ViewInject(R.id.register_time_text)
    private TextView registerTimeText;

    @ViewInject(R.id.emission_text)
    private TextView emissionText;

    @ViewInject(R.id.location_text)
    private TextView locationText;

    @ViewInject(R.id.region_text)
    private TextView regionText;

    @ViewInject(R.id.fuel_type_text)
    private TextView fuelTypeText;

    @ViewInject(R.id.transfer_count_text)
    private TextView transferCountText;

    @ViewInject(R.id.displacement_text)
    private TextView displacementText;

    @ViewInject(R.id.vin_text)
    private TextView vinText;

    @ViewInject(R.id.remark_text)
    private TextView remarkText;

    @ViewInject(R.id.gearbox_text)
    private TextView gearboxText;

    @ViewInject(R.id.order_button)
    private Button orderButton;

    @ViewInject(R.id.contact_text)
    private TextView contactText;

    @ViewInject(R.id.skeleton_container)
    private LinearLayout skeletonContainer;

    @ViewInject(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;

    @ViewInject(R.id.car_pic_list)
    private RecyclerView carPicList;

    @ViewInject(R.id.price_text)
    private TextView priceText;

    @ViewInject(R.id.not_owner_layout)
    private LinearLayout notOwnerLayout;


    /**
     * Last parsed detail reply, null until the first successful detail response; onClick reads it
     * when creating an order and when dialing the contact.
     */
    private CarDetailData carDetail;
    private int carId;
    /**
     * Source extra read from the intent under "fr"; when non-empty, leaving this page starts
     * MainActivity first, and it is also sent with the message log.
     */
    private String from;

    private Gson gson;

    private String entryId;  //入口Id
    /**
     * Login token from shared preferences, an empty string when none is stored; every request from
     * this page sends it.
     */
    private String token;

    private SkeletonScreen skeletonScreen;
    private CountDownTimer countDownTimer;

    /**
     * Set from the server flag in bindCarInfo and changed again only by a successful collect or
     * cancel reply, so onClick picks add or cancel from it.
     */
    private boolean isCollected;  //是否是已收藏状态，默认是false
    /**
     * Decides whether the MsgEvent broadcast after a collect change carries this list index or the
     * car id.
     */
    private int position;  //该车源在列表中的位置，没有时为-1
    private List<CarDetailData.DataBean.CarImageBean> carImages;  //车源的所有照片

    /**
     * 发送参与消息日志
     */
    private void sendMessageLog() {
        // The log request goes out only when an entry id was passed in, and it carries the token,
        // the source and the entry id.
        if (!ValidateUtil.isEmpty(entryId)) {
            HttpRequest.post(this, "https://api.cartrade.example/muc/mp/v1/msglog/", "token", token, "fr", from,
                    "eid", entryId);
        }
    }

    //初始化轮播图
    private void setupBanner() {
        //初始化页数的指示器
        pageIndicatorText.setText("1/" + carImages.size());
        //显示车源图片归类整理
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        carPicList.setLayoutManager(linearLayoutManager1);
        CarPicAdapter carPicAdapter = new CarPicAdapter(this, carImages);
        carPicList.setAdapter(carPicAdapter);
        // Ties the banner to this activity's lifecycle; the same carImages list feeds both the
        // banner and the photo list, so both show the same order.
        banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(new CarDetailBannersAdapter2(this, carImages))
                .setIndicator(new CircleIndicator(this), false);
        //轮播图的监听实现
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //界面切换会调用此回调
                pageIndicatorText.setText((position + 1) + "/" + carImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //设置车源信息
    private void bindCarInfo() {
        // The title is the region in brackets followed by brand, series and model with no
        // separators; for example, region R, brand B, series S and model M give [R]BSM.
        titleText.setText("[" + carDetail.getData().getRegion() + "]"
                + carDetail.getData().getBrand() + carDetail.getData().getSeries()
                + carDetail.getData().getModel());
        carIdText.setText("" + carDetail.getData().getId());
        //设置收藏icon
        if (carDetail.getData().isIs_collection()) {
            // The server's collection flag sets both the icon and isCollected, so the first tap on
            // the icon sends the opposite request.
            collectIcon.setImageResource(R.drawable.main_car_collected_icon);
            isCollected = true;
        } else {
            collectIcon.setImageResource(R.drawable.main_car_collect_icon);
            isCollected = false;
        }
        //设置排放
        if (!ValidateUtil.isEmpty(carDetail.getData().getExhaustemission())) {
            emissionText.setText(carDetail.getData().getExhaustemission());
        } else {
            emissionText.setText("未知");
        }
        //设置行驶公里数
        mileageText.setText(ValidateUtil.getValue(carDetail.getData().getMiles()) + "万公里");
        //设置上牌时间
        registerTimeText.setText(carDetail.getData().getRegister_time());
        //设置所在城市和地区
        locationText.setText(carDetail.getData().getLocation());
        regionText.setText(carDetail.getData().getRegion());
        //设置燃油类型
        if (!ValidateUtil.isEmpty(carDetail.getData().getEnergy_type())) {
            // A non-empty energy type is passed through ValidateUtil.getFuel for display, and an
            // empty one shows the unknown label.
            fuelTypeText.setText(ValidateUtil.getFuel(carDetail.getData().getEnergy_type()));
        } else {
            fuelTypeText.setText("未知");
        }
        //设置排量
        if (!ValidateUtil.isEmpty(carDetail.getData().getDisplacement())) {
            displacementText.setText(carDetail.getData().getDisplacement());
        } else {
            displacementText.setText("未知");
        }
        //设置过户次数
        if (!ValidateUtil.isEmpty("" + carDetail.getData().getTransfer_count())) {
            transferCountText.setText("" + carDetail.getData().getTransfer_count());
        } else {
            transferCountText.setText("未知");
        }
        //设置变速箱
        if (!ValidateUtil.isEmpty(carDetail.getData().getGearbox())) {
            gearboxText.setText(carDetail.getData().getGearbox());
        } else {
            gearboxText.setText("未知");
        }
        //设置车辆vin信息
        vinText.setText(carDetail.getData().getVin());
        //设置车辆备注信息
        if (!ValidateUtil.isEmpty(carDetail.getData().getRemark())) {
            remarkText.setText(carDetail.getData().getRemark());
        } else {
            remarkText.setText("");
        }
        //设置车辆价格
        if (!ValidateUtil.isEmpty(carDetail.getData().getExpected_price())) {
            // The price shows a currency sign, the value from ValidateUtil.getValue and the
            // ten-thousand unit; an empty price shows the no-price label instead.
            priceText.setText("¥" + ValidateUtil.getValue(carDetail.getData().getExpected_price()) + "万");
        } else {
            priceText.setText("暂无价格");
        }
        //根据是否有订单，决定底部的按钮显示
        if (carDetail.getData().isHas_order()) {
            // onClick compares the button against this label to choose between creating an order
            // and viewing the existing one, so the two strings must stay identical in both places.
            orderButton.setText("查看订单");
        } else {
            orderButton.setText("立即购买");
        }
        //是车主时隐藏该区域
        if (carDetail.getData().isIs_owner()) {
            // The owner of the car does not see this section, and any other viewer does.
            notOwnerLayout.setVisibility(View.GONE);
        } else {
            notOwnerLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Requires Lollipop because the scroll listener sets the status bar color. It shows the
     * skeleton over the detail container before any data exists and routes all five clickable
     * views to onClick.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        //骨架屏
        ViewSkeletonScreen.Builder builder = Skeleton.bind(skeletonContainer);
        builder.load(R.layout.project_car_detail_skeleton_layout);
        builder.duration(3000);
        builder.shimmer(false);
        builder.color(R.color.view2);
        builder.angle(30);
        // Kept so that the detail reply can hide it, whether the request succeeded or failed.
        skeletonScreen = builder.show();

        backIcon.setOnClickListener(this);
        topBar.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        contactText.setOnClickListener(this);

        //状态栏滑动实现
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // An offset of 0 means fully expanded and changes nothing. Otherwise, collapsing by at
            // least four fifths of the range makes the status bar opaque. For example, a scroll
            // range of 500 gives a threshold of 500*4/5 = 400, so offset -450 switches to the
            // solid color and -300 restores translucency.
            if (verticalOffset != 0) {
                if (Math.abs(verticalOffset) >= (appBarLayout1.getTotalScrollRange() * 4 / 5)) {
                    //清除透明状态flag之后，就可以使用状态栏的背景设置
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.view3));
                } else if (Math.abs(verticalOffset) < (appBarLayout1.getTotalScrollRange() * 4 / 5)) {
                    //要真的发生滑动了，才做这一步设置
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The top bar and the back icon share the exit path used by the back key and by a failed
        // detail load.
        switch (v.getId()) {
            case R.id.top_bar:
            case R.id.back_icon: //返回
                if (!ValidateUtil.isEmpty(from)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.order_button:
                // Dispatches on the label that bindCarInfo set. The buy label opens order creation
                // with the whole parsed detail, and the view-order label opens the order detail in
                // confirm mode by car id.
                if (orderButton.getText().toString().equals("立即购买")) {
                    Intent intent = new Intent(this, CreateCarOrderActivity.class);
                    intent.putExtra("carData", carDetail);
                    startActivity(intent);
                } else if (orderButton.getText().toString().equals("查看订单")) {
                    Intent intent = new Intent(this, CarOrderDetailActivity.class);
                    intent.putExtra("type", "confirm");
                    intent.putExtra("car_id", carId);
                    startActivity(intent);
                }
                break;
            case R.id.collect_icon:
                Map<String, String> pramMap = new HashMap<>();
                // The icon stays disabled until the matching reply re-enables it, so a second tap
                // cannot send another request while one is pending. The icon flips at once, and
                // the reply reverts it on failure.
                collectIcon.setEnabled(false);
                if (isCollected) {
                    collectIcon.setImageResource(R.drawable.main_car_collect_icon);
                    //发送网络请求,取消收藏
                    HttpRequest.post(this, "https://api.cartrade.example/muc/b2b/collection_cancel/", "token", token,
                            "car_id", carId);
                    pramMap.put("type", "cancel_collection");
                } else {
                    collectIcon.setImageResource(R.drawable.main_car_collected_icon);
                    //发送网络请求,收藏
                    HttpRequest.post(this, "https://api.cartrade.example/muc/b2b/collection_add/", "token", token, "car_id", carId);
                    pramMap.put("type", "add_collection");
                }
                break;
            case R.id.contact_text:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent3 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + carDetail.getData().getContact()));
                startActivity(intent3);
                break;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag makes the status bar icons dark against the page.
        final View decorView = getWindow().getDecorView();//获取到当前的视图
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏使用深色字体
        setContentView(R.layout.activity_car_detail);
        // Injection fills the @ViewInject fields, so it must run before initView touches any view.
        x.view().inject(this);
        // Registered before any request goes out so that no ResultEvent reply is missed; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        from = getIntent().getStringExtra("fr");
        entryId = getIntent().getStringExtra("eid");
        // Defaults to -1 when the extra is absent; the detail, collect and order requests all use
        // this id.
        carId = getIntent().getIntExtra("car_id", -1);

        position = getIntent().getIntExtra("position", -1);

        token = SharedPrefsUtil.getValue(this, "login_token", "");
        gson = new Gson();
        initView();
        sendMessageLog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels the timer if one is set, so that it cannot fire after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String result = event.getResult();//结果
        String tag = event.getTag();//标志


        // Replies are told apart by tag, and for the car requests the tag is the request address;
        // the result postError marks a failed request.
        if (tag.equals("https://api.cartrade.example/muc/b2b/car_detail/")) { //车源详情
            // Hidden on both outcomes, so a failure does not leave the placeholder showing up to
            // the finish.
            skeletonScreen.hide();
            if (!result.equals("postError")) {
                handleCarDetail(result);
            } else {  //请求失败时退出
                if (!ValidateUtil.isEmpty(from)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        } else if (tag.equals("https://api.cartrade.example/muc/b2b/collection_add/")) {  //加入收藏
            collectIcon.setEnabled(true);
            if (!result.equals("postError")) {
                isCollected = true;
                collectIcon.setImageResource(R.drawable.main_car_collected_icon);
                // With no list position, listeners receive the car id under the tag ending in 2;
                // otherwise they receive the list index, so a list screen can update that row.
                if (position == -1) {
                    EventBus.getDefault().post(new MsgEvent(carId, "add_collection2"));
                } else {
                    EventBus.getDefault().post(new MsgEvent(position, "add_collection"));
                }
            } else {
                // A failure restores the uncollected icon that onClick swapped in ahead of the
                // reply, and isCollected keeps its old value.
                collectIcon.setImageResource(R.drawable.main_car_collect_icon);
            }
        } else if (tag.equals("https://api.cartrade.example/muc/b2b/collection_cancel/")) {  //取消收藏
            collectIcon.setEnabled(true);
            if (!result.equals("postError")) {
                isCollected = false;
                collectIcon.setImageResource(R.drawable.main_car_collect_icon);
                if (position == -1) {
                    EventBus.getDefault().post(new MsgEvent(carId, "cancel_collection2"));
                } else {
                    EventBus.getDefault().post(new MsgEvent(position, "cancel_collection"));
                }
            } else {
                // A failure restores the collected icon, and isCollected stays true.
                collectIcon.setImageResource(R.drawable.main_car_collected_icon);
            }
        } else if (tag.equals("https://api.cartrade.example/muc/cardealers_android/v1/add_auction_record/")) {  //出价
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "出价成功");
                // A successful bid reloads the detail so the page reflects the new state.
                HttpRequest.post(this, "https://api.cartrade.example/muc/b2b/car_detail/", "token", token, "used_car_id", carId);
            }
        } else if (tag.equals("sendOffer")) {
            if (result.equals("offerSuc")) {
                HttpRequest.post(this, "https://api.cartrade.example/muc/b2b/car_detail/", "token", token, "used_car_id", carId);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit path as the back icon and consumes the event, so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!ValidateUtil.isEmpty(from)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the new extras; the fields
        // read in onCreate keep their earlier values.
        setIntent(intent);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the order screens, so the page refreshes
        // each time it becomes visible; onEventMainThread handles the reply.
        HttpRequest.post(this, "https://api.cartrade.example/muc/b2b/car_detail/", "token", token, "car_id", carId);

    }

    /**
     * 解析车源详情并刷新界面
     */
    private void handleCarDetail(String result) {
        // carDetail and carImages must be set before setupBanner and bindCarInfo run, because both
        // read them.
        carDetail = gson.fromJson(result, CarDetailData.class);

        // The list is sorted in place by comparing the text form of each rank, before the banner
        // and photo list are built, so both use that order.
        carImages = carDetail.getData().getCar_image();
        //对图片进行顺序排序
        Collections.sort(carImages, (o1, o2) -> ("" + o1.getRank()).compareTo("" + o2.getRank()));

        //设置banner
        setupBanner();

        //设置详细信息
        bindCarInfo();
    }

}
