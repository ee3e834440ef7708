/*
 * Shows one used car's details and only lets the dealer bid after checking the certification
 * status cached in shared preferences. onCreate reads the intent extras and login token, then
 * initView covers the content with a skeleton and initData posts the detail request. Each network
 * reply comes back as an EventBus ResultEvent whose tag is the request URL, and onEventMainThread
 * routes it. A successful detail reply goes to showCarDetail, which parses the JSON into
 * carDetailData and images and then fills the banner, picture list and fields. A bid goes from the
 * action button through the status check to the offer dialog, then to the add-auction-record
 * request, whose success reloads the detail.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.smart.mdcardealer.adapter.CarDetailBannersAdapter;
import com.smart.mdcardealer.adapter.CarPicPersonalAdapter;
import com.smart.mdcardealer.data.CarDetailPersonalData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 车源详情页，出价前校验车商认证状态
 */
@SuppressLint("NonConstantResourceId")
public class CarDetailCertificationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * xUtils fills this and the other annotated views in onCreate, after setContentView; each of
     * them is null before that.
     */
    @ViewInject(R.id.title_back)
    private ImageView backImage;
    @ViewInject(R.id.title_text)
    private TextView titleText;
    @ViewInject(R.id.back_iconLayout)
    private RelativeLayout backLayout;
    @ViewInject(R.id.banner_carDetail)
    private Banner banner;
    /**
     * Holds the "current/total" banner position text that requestPhonePermission and its page
     * listener set.
     */
    @ViewInject(R.id.banner_indicator)
    private TextView pageIndicator;
    @ViewInject(R.id.carDetail_carNum)
    private TextView carNum;
    @ViewInject(R.id.carDetail_carDesc)
    private TextView carAttrs;
    @ViewInject(R.id.carDetail_mileage)
    private TextView mileage;
    @ViewInject(R.id.carDetail_registerTime)
    private TextView registerTime;
    @ViewInject(R.id.carDetail_exhaustEmission)
    private TextView exhaustEmission;
    @ViewInject(R.id.carDetail_region)
    private TextView region;
    @ViewInject(R.id.carDetail_transferCount)
    private TextView transferCount;
    @ViewInject(R.id.carDetail_displacement)
    private TextView displacement;
    @ViewInject(R.id.carDetail_transmission)
    private TextView transmission;
    @ViewInject(R.id.carDetail_personalLayout)
    private LinearLayout contentLayout;
    @ViewInject(R.id.carDetail_appBar)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.carDetailPersonal_picRecycler)
    private RecyclerView picRecycler;
    /**
     * The label also records state: fillCarInfo sets "我想要" when no bid exists and "查看详情" when one
     * does, and onClick branches by comparing these exact strings, so a label change must be made
     * in both places.
     */
    @ViewInject(R.id.carDetail_actionBtn)
    private Button actionButton;
    @ViewInject(R.id.carDetail_priceOffer)
    private TextView offerText;
    @ViewInject(R.id.carDetail_newCarPrice)
    private TextView retailPrice;
    @ViewInject(R.id.carDetail_newCarPriceNow)
    private TextView guidePrice;
    @ViewInject(R.id.carDetail_color)
    private TextView color;
    @ViewInject(R.id.carDetail_remarkLayout)
    private LinearLayout remarkLayout;
    @ViewInject(R.id.carDetail_remark)
    private TextView remarkText;
    @ViewInject(R.id.carDetail_carAge)
    private TextView age;
    @ViewInject(R.id.carDetail_msg)
    private TextView msgText;


    /**
     * The "fr" extra; when it is non-empty, every exit path starts MainActivity before finishing,
     * and the value is sent to the message log.
     */
    private String source;
    /**
     * The "eid" extra; the message-log request is sent only when this is non-empty.
     */
    private String msgId;
    /**
     * Defaults to -1 when the extra is missing, and is sent as used_car_id in every detail and bid
     * request.
     */
    private int carId;
    private CountDownTimer countDownTimer;

    /**
     * Read once in onCreate, with an empty string when nothing is stored; the bid request reads
     * the token from preferences again instead of using this field.
     */
    private String token;
    private SkeletonScreen skeletonScreen;// 加载骨架屏
    /**
     * Null until the first successful detail reply, then replaced by every later reply.
     */
    private List<CarDetailPersonalData.DataBean.ImagesBean> images;
    /**
     * Null until the first successful detail reply; fillCarInfo, the offer dialog and the type-3
     * certification action all dereference it.
     */
    private CarDetailPersonalData carDetailData;//车源详情数据
    private Gson gson;
    /**
     * Read in onCreate and onNewIntent, but only onNewIntent uses it, to choose between a car-id
     * request and an order-number request.
     */
    private String orderNum;

    /**
     * 初始化图片轮播和图片列表
     */
    private void requestPhonePermission() {
        // Starts the indicator at the first image, so six images show "1/6".
        pageIndicator.setText(MessageFormat.format("1/{0}", images.size()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        picRecycler.setLayoutManager(linearLayoutManager);
        CarPicPersonalAdapter adapter = new CarPicPersonalAdapter(this, images);
        picRecycler.setAdapter(adapter);
        // The banner and the vertical picture list both read the same images list, so they always
        // show the same pictures.
        banner.addBannerLifecycleObserver(this).setAdapter(new CarDetailBannersAdapter(this, images)).setIndicator(new CircleIndicator(this), false);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third page of six shows "3/6".
                pageIndicator.setText((position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 填充页面信息
     */
    private void fillCarInfo() {
        //车名
        carAttrs.setText("[" + carDetailData.getData().getRegion() + "]" +carDetailData.getData().getCar_attrs());
        //车辆编号
        carNum.setText(carDetailData.getData().getCar_num() + "");
        //卖家备注
        if (!ValidateUtil.isEmpty(carDetailData.getData().getRemark())) {
            // The remark row is shown only when the seller left a remark and is hidden otherwise.
            remarkLayout.setVisibility(View.VISIBLE);
            remarkText.setText(carDetailData.getData().getRemark());
        }else {
            remarkLayout.setVisibility(View.GONE);
        }
        //车龄
        age.setText((carDetailData.getData().getAge() / 365 + 1) + "年");
        //公里数
        mileage.setText(ValidateUtil.getValue(carDetailData.getData().getMile()) + "万公里");
        //上牌时间
        registerTime.setText(carDetailData.getData().getRegister_time());
        //排放标准
        exhaustEmission.setText(ValidateUtil.isEmpty(carDetailData.getData().getExhaust_emission()) ? "未知" : carDetailData.getData().getExhaust_emission());
        //所在地
        region.setText(carDetailData.getData().getRegion());
        //排量
        displacement.setText(carDetailData.getData().getDisplacement());
        //颜色
        color.setText(carDetailData.getData().getColor());
        //变速箱
        transmission.setText(carDetailData.getData().getMt_at());
        //过户次数
        transferCount.setText(carDetailData.getData().getTransfer_count() + "");
        //我的出价
        if (ValidateUtil.isEmpty(carDetailData.getData().getPrice()) || Double.parseDouble(carDetailData.getData().getPrice()) == 0) {
            offerText.setVisibility(View.GONE);
            actionButton.setText("我想要");
        } else {
            offerText.setVisibility(View.VISIBLE);
            offerText.setText("我的出价: " + ValidateUtil.getPrice(carDetailData.getData().getPrice()));
            // The grey span covers the first five characters, "我的出价:". The orange span runs from
            // index 5 up to one character before the end, so the last character keeps the view's
            // default colour.
            SpannableStringBuilder spannableString = new SpannableStringBuilder(offerText.getText());
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FF999999"));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FFFE5A2E"));
            spannableString.setSpan(colorSpan1, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan2, 5, offerText.getText().length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            offerText.setText(spannableString);
            actionButton.setText("查看详情");
        }
        //零售价
        if (!ValidateUtil.isEmpty(carDetailData.getData().getRetail_price())) {
            retailPrice.setText(ValidateUtil.getPrice(carDetailData.getData().getRetail_price()));
        } else {
            retailPrice.setText("暂无价格");
        }
        //指导价，带删除线
        if (!ValidateUtil.isEmpty(carDetailData.getData().getGuide_price())) {
            // When a guide price exists it is shown with a strike-through; when it is empty the
            // view is hidden, so no empty struck-out line appears.
            guidePrice.setVisibility(View.VISIBLE);
            guidePrice.setText(ValidateUtil.getPrice(carDetailData.getData().getGuide_price()));
            guidePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            guidePrice.setVisibility(View.GONE);
        }
    }

    /**
     * 出价对话框
     */
    private void showOfferDialog() {
        // Reached only from onClick, when the cached company status is neither -1 nor 0.
        View view = View.inflate(this, R.layout.dialog_send_offer, null);
        TextView biddingAgreementText = view.findViewById(R.id.offer_serviceAgreement);
        ImageView closeIcon = view.findViewById(R.id.offer_close);
        TextView serviceChargeText = view.findViewById(R.id.offer_comprehensiveProcedure);
        LinearLayout layout = view.findViewById(R.id.offer_rate);
        TextView retailPriceText = view.findViewById(R.id.carDetail_priceOffer);
        EditText editText = view.findViewById(R.id.sendOffer_priceEt);
        Button button = view.findViewById(R.id.sendOffer_confirmBtn);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        // 宽度为屏幕宽度的90%
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is sized to 90% of the display width, so a 1080px-wide display gives 972px.
        lp.width = (int) (display.getWidth() * 0.9);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // A colour of 0 is fully transparent, so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //隐藏保证金比率
        layout.setVisibility(View.GONE);

        //零售价
        retailPriceText.setText(ValidateUtil.getPrice(carDetailData.getData().getRetail_price()));

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Focus is requested and the keyboard is forced visible, so the dealer can type as soon as
        // the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //监控文本内容变化
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The input is in units of 万元. i greater than 0 means a dot exists and is not the
                // first character; a leading dot such as ".5" is handled by the integer branch
                // below.
                String text = s.toString();
                int i = text.indexOf(".");
                if (i > 0) {
                    // With more than two decimals, the character at i+3 is removed, so "1.234"
                    // becomes "1.23". The edit fires this watcher again, and that pass reaches the
                    // two-decimal branch.
                    if (text.length() - i - 1 > 2) {
                        //最多保留两位小数
                        s.delete(i + 3, i + 4);
                    } else if (text.length() - i - 1 == 2) {
                        //金额最小值0.05万元
                        if (Double.parseDouble(s.toString()) < 0.05) {
                            UIUtils.showToast(CarDetailCertificationActivity.this, "出价范围为0.05～999万元");
                            s.clear();
                        }
                    } else {
                        //金额最大值999万元
                        try {
                            // With zero or one decimal after a dot, a value above 999 loses its
                            // last character; for example "1000." becomes "1000", and the next
                            // pass of the watcher trims it again.
                            if (Double.parseDouble(s.toString()) > 999) {
                                UIUtils.showToast(CarDetailCertificationActivity.this, "出价范围为0.05～999万元");
                                String subStr = text.substring(0, text.length() - 1);
                                editText.setText(subStr);
                                editText.setSelection(subStr.length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Parsing the empty text left by s.clear() throws NumberFormatException, and
                    // this catch absorbs it. Typing "9999" shows the toast and resets the field to
                    // "999". setText fires the watcher again, and that value passes.
                    try {
                        if (Double.parseDouble(s.toString()) > 999) {
                            UIUtils.showToast(CarDetailCertificationActivity.this, "出价范围为0.05～999万元");
                            String subStr = text.substring(0, text.length() - 1);
                            editText.setText(subStr);
                            editText.setSelection(subStr.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Both links open TeamsActivity, and the "type" extra chooses which text it shows.
        biddingAgreementText.setOnClickListener(v -> {
            //竞价协议
            Intent intent = new Intent(this, TeamsActivity.class);
            intent.putExtra("type", "bidding_agreement");
            startActivity(intent);
        });

        serviceChargeText.setOnClickListener(v -> {
            //综合服务费
            Intent intent = new Intent(this, TeamsActivity.class);
            intent.putExtra("type", "service_charge");
            startActivity(intent);
        });

        // The keyboard is hidden before validation, so any toast is not covered by it.
        button.setOnClickListener(v -> {
            //确认出价
            List<View> editTextList = new ArrayList<>();
            editTextList.add(editText);
            ValidateUtil.hideSoftKeyboard(this, editTextList);
            String s = editText.getText().toString().trim();
            if (ValidateUtil.isEmpty(s)) {
                UIUtils.showToast(this, "请输入出价金额");
                return;
            }
            // parseOffer returns null when the input is rejected; in that case no request is sent
            // and the dialog stays open.
            BigDecimal offer = ValidateUtil.parseOffer(this, s);
            if (offer == null) {
                return;
            }
            //出价金额，元为单位
            BigDecimal biddingAmount = offer.multiply(new BigDecimal("10000"));
            String amount = ValidateUtil.get0point(biddingAmount);
            //保证金为0
            HttpRequest.postForJson(this, "https://api.cardealer.example/muc/v6/cardealers/android/v1/add_auction_record/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "price", amount, "deposit", "0",
                    "used_car_id", carId);
            // The dialog closes as soon as the request is sent; the success toast and the reload
            // happen later in onEventMainThread.
            dialog.dismiss();
        });
        //关闭按钮
        closeIcon.setOnClickListener(v -> dialog.dismiss());
    }


    /**
     * 请求数据
     */
    private void initData() {
        // 获取车辆详情信息
        HttpRequest.post(CarDetailCertificationActivity.this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/used_car_detail/", "token", token, "used_car_id", carId);
        // The message-log reply's tag matches no branch in onEventMainThread, so its result is
        // ignored.
        if (!ValidateUtil.isEmpty(msgId)) {
            //上报消息日志
            HttpRequest.post(CarDetailCertificationActivity.this, "https://api.cardealer.example/muc/v6/mp/v1/msglog/", "token", token, "fr", source, "eid", msgId);
        }
    }

    /**
     * 初始化控件
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        // The skeleton covers contentLayout until the detail reply arrives, and onEventMainThread
        // hides it after both success and failure.
        ViewSkeletonScreen.Builder builder = Skeleton.bind(contentLayout);
        builder.load(R.layout.shape_recycleitem_skeleton);// 显示的时候盖在被遮罩View之上的布局的资源id
        builder.duration(3000);// 闪光动画时长
        builder.shimmer(false);//设置是否有流动的光泽
        builder.color(R.color.colorF4);// 骨架部分的背景色
        builder.angle(30);// 闪光的倾斜角度
        skeletonScreen  = builder.show();// 显示骨架屏
        backImage.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        msgText.setOnClickListener(this);
        // With a total scroll range of 500, an offset of -300 (below 400) keeps the status bar
        // translucent, while -450 (at or above 400) makes it opaque with colorFF. The title alpha
        // is |offset|/range, so -250 gives 0.5.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // When fully expanded the window flags are left as they are, and only the title alpha
            // is reset, to 0.
            if (verticalOffset == 0) {
            } else if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() * 4 / 5) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() * 4 / 5) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorFF));
            }
            titleText.setTextColor(ValidateUtil.changeAlpha(getResources().getColor(R.color.color42), Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange())));
        });
    }

    @Override
    public void onClick(View v) {
        // The switch uses R.id values, which is why the class suppresses NonConstantResourceId.
        switch (v.getId()) {
            case R.id.title_back:
            case R.id.back_iconLayout:
                // This follows the same exit rule as onKeyDown and the detail-failure path: start
                // MainActivity when source is set, then always finish.
                if (!ValidateUtil.isEmpty(source)) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            case R.id.carDetail_msg:
                //消息
                Intent intent = new Intent(this, CarDetailMsgActivity.class);
                intent.putExtra("car_id", carId);
                startActivity(intent);
                break;
            case R.id.carDetail_actionBtn:
                //底部按钮
                if (actionButton.getText().toString().trim().equals("我想要")) {
                    //获取用户信息
                    String user_info = SharedPrefsUtil.getValue(this, "user_info", "");
                    if (!ValidateUtil.isEmpty(user_info)) {
                        UserInfoData userInfoData = gson.fromJson(user_info, UserInfoData.class);
                        // Status -1 opens certification dialog type 1 and status 0 opens type 2;
                        // any other value opens the offer dialog. Type 3 is never requested from
                        // here.
                        if (userInfoData.getData().getCust().getCompany_info().getStatus() == -1) {
                            //未认证
                            showCertificationDialog(1);
                        } else if (userInfoData.getData().getCust().getCompany_info().getStatus() == 0) {
                            //审核中
                            showCertificationDialog(2);
                        } else {
                            //已认证
                            showOfferDialog();
                        }
                    } else {
                        //未认证
                        showCertificationDialog(1);
                    }
                } else if (actionButton.getText().toString().trim().equals("查看详情")) {
                    //跳转到交易详情页面
                    Intent intent1 = new Intent(this, DealDetailActivity.class);
                    intent1.putExtra("type", "1");
                    intent1.putExtra("car_id", carId);
                    startActivity(intent1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 填充布局，初始化
     *
     * @param savedInstanceState //状态
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏使用深色文字
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_car_detail_certification);
        // Injection must follow setContentView and come before initView, which uses the injected
        // views.
        x.view().inject(this);
        // Registration comes before initData, so the detail reply cannot be posted before a
        // subscriber exists.
        EventBus.getDefault().register(this);
        //获取页面参数
        source = getIntent().getStringExtra("fr");
        msgId = getIntent().getStringExtra("eid");
        carId = getIntent().getIntExtra("car_id", -1);
        orderNum = getIntent().getStringExtra("order_num");
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        gson = new Gson();
        //初始化控件
        initView();
        //请求数据
        initData();
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops replies from reaching a finished activity; the timer, if one was
        // set, is cancelled as well.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        // The tag is the request URL, and a result of "postError" marks a failed request.
        String result = resultEvent.getResult();
        String tag = resultEvent.getTag();
        if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/android/v2/used_car_detail/")) {
            // The skeleton is hidden whatever the outcome, before the branch below.
            skeletonScreen.hide();
            if (!result.equals("postError")) {
                showCarDetail(result);
            } else {
                // When the detail fails to load, the page closes, using the same exit rule as the
                // back button.
                if (!ValidateUtil.isEmpty(source)) {
                    startActivity(new Intent(CarDetailCertificationActivity.this, MainActivity.class));
                }
                finish();
            }
        } else if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/android/v1/add_auction_record/")) {
            // After a successful bid the detail is fetched again, so a non-zero price switches the
            // button to "查看详情" and shows the offer line.
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "出价成功");
                HttpRequest.post(CarDetailCertificationActivity.this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/used_car_detail/", "token", token, "used_car_id", carId);
            }
        }else if (tag.equals("sendOffer")){
            // A "sendOffer" event with result "offerSuc" also triggers a reload of the detail.
            if (result.equals("offerSuc")){
                //出价成功刷新当前页面
                HttpRequest.post(CarDetailCertificationActivity.this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/used_car_detail/", "token", token, "used_car_id", carId);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and follows the same exit rule as the title back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!ValidateUtil.isEmpty(source)) {
                startActivity(new Intent(CarDetailCertificationActivity.this, MainActivity.class));
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        String tag = msgEvent.getTag();
        msgEvent.getMsg();
        // Cancelling or changing a price elsewhere triggers a reload of this car's detail.
        if (tag.equals("cancelPrice") || tag.equals("CHANGE_PRICE")) {
            HttpRequest.post(CarDetailCertificationActivity.this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/used_car_detail/", "token", token, "used_car_id", carId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that getIntent() returns the new extras; without it the old car
        // id would be read.
        setIntent(intent);
        carId = getIntent().getIntExtra("car_id", -1);
        orderNum = getIntent().getStringExtra("order_num");
        // Without an order number the car id is sent; otherwise the order number is sent as JSON.
        // Both use the detail URL, so the reply goes through the same branch. source and msgId
        // keep their old values.
        if (ValidateUtil.isEmpty(orderNum)){
            HttpRequest.post(CarDetailCertificationActivity.this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/used_car_detail/", "token", token, "used_car_id", carId);
        }else {
            HttpRequest.postForJson(CarDetailCertificationActivity.this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/used_car_detail/", "token", token, "order_num", orderNum);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 解析车源详情并刷新页面
     */
    private void showCarDetail(String result) {
        // Each successful reply replaces carDetailData and images and builds new adapters, so the
        // page always reflects the latest fetch.
        carDetailData = gson.fromJson(result, CarDetailPersonalData.class);
        images = carDetailData.getData().getImages();
        requestPhonePermission();
        fillCarInfo();
    }


    /**
     * 证件认证对话框
     */
    private void showCertificationDialog(int type) {
        // type 1 is uncertified, type 2 is under review and type 3 is missing vouchers; any other
        // value leaves the layout's default texts.
        View view = View.inflate(this, R.layout.dialog_qualification_authentication, null);
        ImageView closeImage = view.findViewById(R.id.offer_close);//关闭
        ImageView statusImage = view.findViewById(R.id.qualification_statusImg);
        TextView tipsText1 = view.findViewById(R.id.qualification_tips1);
        TextView tipsText2 = view.findViewById(R.id.qualification_tips2);
        TextView actionText = view.findViewById(R.id.qualification_action);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        // 宽度为屏幕宽度的90%
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The height is fixed at 245dp converted to pixels, so 735px on a screen with density 3;
        // the width is 90% of the display.
        lp.height = DensityUtils.dpTopx(this, 245);
        lp.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        if (type == 1) {
            //未认证
            tipsText2.setVisibility(View.GONE);
            tipsText1.setText("啊哦~ 通过车商认证后才能出价");
            statusImage.setImageResource(R.drawable.pic_weirenzheng);
            actionText.setText("立即认证车商");
        } else if (type == 2) {
            //审核中
            tipsText2.setVisibility(View.VISIBLE);
            tipsText1.setText("小美会尽快给您审核身份，请耐心等候");
            tipsText2.setText("啊哦~ 通过车商认证后才能出价");
            statusImage.setImageResource(R.drawable.pic_weirenzheng);
            actionText.setText("知道了");
        } else if (type == 3) {
            //有交易未上传凭证
            tipsText2.setVisibility(View.VISIBLE);
            tipsText1.setText("上传审核通过后才可继续出价哦");
            tipsText2.setText("您有10个交易未上传凭证");
            statusImage.setImageResource(R.drawable.pic_guoqi);
            actionText.setText("去上传凭证");
        }
        //关闭
        closeImage.setOnClickListener(v -> dialog.dismiss());
        //确定
        actionText.setOnClickListener(v -> {
            // Type 1 opens certification and type 3 opens the voucher upload with the car's brand,
            // id and price; type 2 only closes the dialog.
            if (type == 1) {
                startActivity(new Intent(this, CertificationActivity.class));
            } else if (type == 3) {
                Intent intent = new Intent(this, VoucherUpdateActivity.class);
                intent.putExtra("carDesc", carDetailData.getData().getBrand());
                intent.putExtra("car_id", carDetailData.getData().getId());
                intent.putExtra("price", carDetailData.getData().getPrice());
                startActivity(intent);
            }
            dialog.dismiss();
        });
    }
}
