/*
 * Shows one used car's details to a dealer, lets the dealer collect it or bid on it, and renders
 * its inspection report as sections with a tab strip that follows scrolling. onCreate binds views,
 * registers with EventBus and sends the detail and initial-condition requests. Each reply returns
 * as a ResultEvent on the main thread and is matched by its tag, the request URL. The detail reply
 * fills the photos and fields. The condition reply is cached, picks one of two inspection
 * templates to download, and that template builds the section list before the car's reported
 * faults are applied to it.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarDetailBannersAdapter;
import com.smart.mdcardealer.adapter.CarDetectionAdapter;
import com.smart.mdcardealer.adapter.CarPicPersonalAdapter;
import com.smart.mdcardealer.adapter.DetectionTitleAdapter;
import com.smart.mdcardealer.data.CarDetailPersonalData;
import com.smart.mdcardealer.data.DetectionMsgData;
import com.smart.mdcardealer.data.SeriaMap;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class CarDetailPersonalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * carId comes from the "car_id" extra and is -1 when it is missing. listPosition is the
     * "position" extra; -1 means no list position was passed, and that changes the tag and payload
     * of the collection events posted back.
     */
    private int carId,listPosition;
    @ViewInject(R.id.ll_pic_container)
    private LinearLayout picContainer;
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.rl_title)
    private RelativeLayout titleLayout;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.rl_back)
    private RelativeLayout backLayout;
    @ViewInject(R.id.iv_share)
    private ImageView shareIcon;
    @ViewInject(R.id.iv_collect)
    private ImageView collectIcon;
    /**
     * Mirrors the server's collection flag. It is set from the detail reply in bindCarDetail and
     * flipped only after a collection request succeeds, so a tap always acts on the last confirmed
     * state.
     */
    private boolean collected;
    @ViewInject(R.id.scrollView)
    private NestedScrollView scrollView;
    @ViewInject(R.id.rv_pic)
    private RecyclerView picRecycler;
    @ViewInject(R.id.tv_car_title)
    private TextView carTitleText;
    @ViewInject(R.id.tv_car_num)
    private TextView carNumText;
    @ViewInject(R.id.tv_mileage)
    private TextView mileageText;
    @ViewInject(R.id.tv_register_time)
    private TextView registerTimeText;
    @ViewInject(R.id.tv_emission)
    private TextView emissionText;
    @ViewInject(R.id.tv_location)
    private TextView locationText;
    @ViewInject(R.id.tv_displacement)
    private TextView displacementText;
    @ViewInject(R.id.tv_color)
    private TextView colorText;
    @ViewInject(R.id.tv_transmission)
    private TextView transmissionText;
    @ViewInject(R.id.tv_skylight)
    private TextView skylightText;
    @ViewInject(R.id.tv_note)
    private TextView noteText;

    /**
     * Shown only when the car has a non-empty remark; see bindCarDetail.
     */
    @ViewInject(R.id.ll_remark)
    private LinearLayout remarkLayout;

    @ViewInject(R.id.tv_remark)
    private TextView remarkText;
    @ViewInject(R.id.tv_loan)
    private TextView loanText;
    @ViewInject(R.id.tv_use_nature)
    private TextView useNatureText;
    @ViewInject(R.id.tv_transfer_count)
    private TextView transferCountText;
    /**
     * Together with myPriceText, shows either the no-bid label or the dealer's own bid, chosen in
     * bindCarDetail from the price in the detail reply.
     */
    @ViewInject(R.id.tv_my_price_label)
    private TextView myPriceLabel;
    @ViewInject(R.id.tv_my_price)
    private TextView myPriceText;
    @ViewInject(R.id.tv_expected_price)
    private TextView expectedPriceText;
    @ViewInject(R.id.tv_delivery)
    private TextView deliveryText;
    @ViewInject(R.id.tv_delivery_scope)
    private TextView deliveryScopeText;
    @ViewInject(R.id.tv_emergency_contact)
    private TextView staffPhoneText;
    @ViewInject(R.id.ll_shop)
    private LinearLayout shopLayout;
    @ViewInject(R.id.tv_shop_name)
    private TextView shopNameText;
    @ViewInject(R.id.tv_shop_name_short)
    private TextView shopNameShortText;
    @ViewInject(R.id.tv_shop_name_long)
    private TextView shopNameLongText;
    @ViewInject(R.id.ll_show_phone)
    private LinearLayout showPhoneLayout;
    /**
     * Its text doubles as state. bindCarDetail sets one of two labels, and onClick compares the
     * trimmed text to choose between starting the bid flow and opening the deal detail screen.
     */
    @ViewInject(R.id.actionButton)
    private Button actionButton;
    @ViewInject(R.id.rl_bid)
    private RelativeLayout bidLayout;

    @ViewInject(R.id.appBar_layout)
    private AppBarLayout appBarLayout;

    @ViewInject(R.id.imagePager)
    private ViewPager imagePager;

    @ViewInject(R.id.pageIndicatorText)
    private TextView pageIndicatorText;

    /**
     * Car photos from the last detail reply. The photo list, the banner and both page counters
     * share it, and the counters read its size.
     */
    private List<CarDetailPersonalData.DataBean.ImagesBean> images;
    @ViewInject(R.id.banner)
    private Banner banner;

    /**
     * The "fr" and "eid" extras. A non-empty fromSource makes every exit path start MainActivity
     * before finishing. A non-empty eventId adds the message-log request in initData.
     */
    private String fromSource;
    private String eventId;

    @ViewInject(R.id.iv_report)
    private ImageView reportIcon;

    private String token;
    private Gson gson;
    /**
     * Kept as a field so each option's click listener can dismiss the popup that contains it.
     */
    private PopupWindow mapPopup;
    /**
     * Placeholder laid over the photo container from initView until the first detail reply
     * arrives.
     */
    private SkeletonScreen skeletonScreen;
    /**
     * Cancelled and cleared in onDestroy when it is non-null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Last parsed detail reply, null until showCarDetail runs. The map options, dialling and the
     * voucher action all read it, so they depend on the detail reply having arrived.
     */
    private CarDetailPersonalData carDetail;
    private CarDetectionAdapter detectionAdapter;

    @ViewInject(R.id.rv_detection)
    private RecyclerView detectionRecycler;
    @ViewInject(R.id.tv_empty_detection)
    private TextView emptyDetectionText;
    @ViewInject(R.id.rv_title)
    private RecyclerView titleRecycler;
    @ViewInject(R.id.rv_sticky_title)
    private RecyclerView stickyTitleRecycler;
    /**
     * Both adapters hold the same groups. One drives the inline tab strip and the other drives the
     * sticky copy that shows once the list nears the top, and every selection change is applied to
     * both.
     */
    private DetectionTitleAdapter titleAdapter,stickyTitleAdapter;
    /**
     * Holds one flag and one pixel height per laid-out row of the detection list, created by the
     * global-layout listener. Both stay null until that first layout; the scroll listener treats
     * null as zero sections.
     */
    private boolean[] sectionSelected;
    private int[] sectionHeights;
    /**
     * Group names in template order. Index i here matches index i in detectionGroups because
     * initDetectionList builds both in the same loop, and applyCarCondition relies on this to look
     * up option labels.
     */
    private List<String> detectionNames;
    private List<String> detailNames;
    private ArrayList<DetectionMsgData> detectionGroups;
    /**
     * Parsed template, mapping group name to item name to option code to display label.
     * LinkedHashMap keeps the JSON key order, so groups and items appear in the order the template
     * lists them.
     */
    private LinkedHashMap<String,LinkedHashMap<String,LinkedHashMap<String,String>>> detectionMap;
    private List<DetectionMsgData.DataBean> detailBeans;
    /**
     * Reused buffer for getLocationInWindow, so a scroll event does not allocate a new array.
     */
    private final int[] screenLocation = new int[2];
    /**
     * Measured height of the scroll view's single child. It is used with detectionHeight to work
     * out the scroll target when a tab is clicked.
     */
    private int scrollContentHeight;
    private int detectionHeight;

    /**
     * Applies the car's reported condition to the all-normal groups built from the template. The
     * cached "key_server_car_detail" JSON holds car_condition as group name, then item name, then
     * an object with options, remark and images; keys that match no group name are skipped by the
     * name comparison. It must run after initDetectionList has filled detectionGroups,
     * detectionNames, detectionMap and the three adapters.
     */
    private void applyCarCondition() {
        String result = SharedPrefsUtil.getValue(this,"key_server_car_detail","");
        LogUtils.e("serverResult",result);
        // fastjson returns generic maps here, hence the raw casts below. A missing car_condition
        // takes the else branch, which hides the list and shows the empty-state text.
        Map carConditionMap = (Map) JSON.parseObject(result).get("car_condition");
        if (carConditionMap != null){
            Set<String> keyNames = carConditionMap.keySet();
            for (String carName : keyNames) {
                for (int i = 0; i < detectionGroups.size(); i++) {
                    if (carName.equals(detectionGroups.get(i).getDetectionMsg())){
                        Map carDetailMap = (Map) carConditionMap.get(carName);
                        if (carDetailMap != null){
                            // The group's count becomes the number of items the server reported
                            // for it. For example, two reported items give 2, however many options
                            // each item has.
                            detectionGroups.get(i).setDetectionMsgCount(carDetailMap.size());
                            Set<String> carDetail = carDetailMap.keySet();
                            for (String car : carDetail) {
                                for (int j = 0; j < detectionGroups.get(i).getData().size(); j++) {
                                    if (car.equals(detectionGroups.get(i).getData().get(j).getDetectionDetail())){
                                        if (Objects.requireNonNull(((Map) carDetailMap.get(car))).containsKey("options")){
                                            if (Objects.requireNonNull((Map) carDetailMap.get(car)).get("options") != null){
                                                List<String> options = (List<String>) ((Map) carDetailMap.get(car)).get("options");
                                                // An empty options list leaves the item in the
                                                // normal state given by initDetectionList. Its
                                                // remark and images are skipped too.
                                                if (Objects.requireNonNull(options).size() > 0){
                                                    // More than one code gives a count summary; for
                                                    // example, three codes give "3" followed by the
                                                    // abnormal-items suffix.
                                                    if (options.size() > 1){
                                                        detectionGroups.get(i).getData().get(j).setDetectionDetailState(options.size()+"项异常");
                                                    }else {
                                                        // A single "-1" code is a free-text entry. It is
                                                        // shown as the "other" prefix followed by the
                                                        // server's remark.
                                                        if (options.get(0).equals("-1")){
                                                            detectionGroups.get(i).getData().get(j).setDetectionDetailState("其他: "+ (String) ((Map) carDetailMap.get(car)).get("remark"));
                                                        }else {
                                                            // Otherwise the single code is looked up in the
                                                            // template, finding the group by position i and the
                                                            // item by name. A code the template does not have
                                                            // falls back to the one-abnormal-item summary.
                                                            Map<String,String> optionMap = Objects.requireNonNull(detectionMap.get(detectionNames.get(i))).get(car);
                                                            if (Objects.requireNonNull(optionMap).get(options.get(0)) != null){
                                                                detectionGroups.get(i).getData().get(j).setDetectionDetailState(optionMap.get(options.get(0)));
                                                            }else {
                                                                detectionGroups.get(i).getData().get(j).setDetectionDetailState("1项异常");
                                                            }
                                                        }
                                                    }
                                                    // The detail text joins the template labels of every
                                                    // code, each followed by a semicolon. For example,
                                                    // codes "2" and "5" with labels A and B give "A;B;".
                                                    // When the template has no entry for the item, each
                                                    // step adds an empty string.
                                                    Map<String,String> itemDetailMap = Objects.requireNonNull(detectionMap.get(detectionNames.get(i))).get(car);
                                                    String detailState = "";
                                                    for (int k = 0; k < options.size(); k++) {
                                                        detailState += itemDetailMap != null ? itemDetailMap.get(options.get(k))+";" : "";
                                                        detectionGroups.get(i).getData().get(j).setDetectionDetailStateDetail(detailState);
                                                    }
                                                    // The remark is copied only when it is non-empty;
                                                    // images only when the key holds a value.
                                                    if (!ValidateUtil.isEmpty((String) Objects.requireNonNull((Map) carDetailMap.get(car)).get("remark"))){
                                                        detectionGroups.get(i).getData().get(j).setDetectionRemark((String) ((Map) carDetailMap.get(car)).get("remark"));
                                                    }
                                                    if (Objects.requireNonNull((Map) carDetailMap.get(car)).get("images") != null){
                                                        detectionGroups.get(i).getData().get(j).setPics((List<String>) Objects.requireNonNull((Map) carDetailMap.get(car)).get("images"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The changed groups are passed again to the rows and both tab strips so they redraw
            // with the new states and counts.
            LogUtils.e("detectionMsgDatas",gson.toJson(detectionGroups));
            detectionAdapter.setNewData(detectionGroups);
            titleAdapter.setNewData(detectionGroups);
            stickyTitleAdapter.setNewData(detectionGroups);
        }else {
            detectionRecycler.setVisibility(View.GONE);
            emptyDetectionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bid dialog. Amounts are typed in units of ten thousand, between 0.05 and 999, and are
     * multiplied out before being posted to the auction-record endpoint. The reply is handled in
     * onEventMainThread under that endpoint's tag.
     */
    private void showBidDialog() {
        final AlertDialog inputDialog = new AlertDialog.Builder(CarDetailPersonalActivity.this).create();
        View view = View.inflate(CarDetailPersonalActivity.this, R.layout.dialog_set_price, null);
        TextView serviceChargeText = view.findViewById(R.id.tv_service_charge);
        ImageView closeIcon = view.findViewById(R.id.iv_close);
        TextView protocolText = view.findViewById(R.id.tv_show_bid_protocol);
        final EditText setPriceEdit = view.findViewById(R.id.et_set_price);
        Button confirmButton = view.findViewById(R.id.confirm_button);
        inputDialog.setView(view);
        inputDialog.show();

        // The window is sized after show() to 90% of the display width; for example, a 1080 px
        // display gives 972 px. It is also centred and given a transparent background so the
        // layout's own shape shows.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.9);  //设置宽度
        lp.gravity = Gravity.CENTER;
        inputDialog.getWindow().setAttributes(lp);
        inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Focuses the field and forces the soft keyboard open so the amount can be typed at once.
        setPriceEdit.setFocusable(true);
        setPriceEdit.setFocusableInTouchMode(true);
        setPriceEdit.requestFocus();
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enforces the range and at most two decimals while typing. posDot <= 0 covers
                // both no dot (-1) and a leading dot, and both cases only get the upper-bound
                // check. Text that does not parse, such as an empty field, lands in the catch and
                // is left as it is.
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0) {
                    try {
                        if (Double.parseDouble(s.toString()) > 999){
                            UIUtils.showToast(CarDetailPersonalActivity.this,"出价范围为0.05～999万元");
                            // Above 999 the last typed character is dropped; for example, "1000"
                            // becomes "100". setText calls this watcher again with the shorter
                            // text, which is checked the same way.
                            String newStr = temp.substring(0,temp.length()-1);
                            setPriceEdit.setText(newStr);
                            setPriceEdit.setSelection(newStr.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // A third decimal digit is removed at its position; for example, "0.123"
                    // becomes "0.12".
                    if (temp.length() - posDot - 1 > 2){
                        s.delete(posDot + 3, posDot + 4);
                    } else if (temp.length() - posDot - 1 == 2) {
                        // The lower bound is tested only when exactly two decimals exist. "0.04"
                        // clears the whole field, while "0.0" is left in place.
                        if (Double.parseDouble(s.toString()) < 0.05){
                            UIUtils.showToast(CarDetailPersonalActivity.this,"出价范围为0.05～999万元");
                            s.clear();
                        }
                    } else {
                        // With zero or one decimal only the upper bound applies; for example,
                        // "999.5" loses its last character and becomes "999.".
                        try {
                            if (Double.parseDouble(s.toString()) > 999){
                                UIUtils.showToast(CarDetailPersonalActivity.this,"出价范围为0.05～999万元");
                                String newStr = temp.substring(0,temp.length()-1);
                                setPriceEdit.setText(newStr);
                                setPriceEdit.setSelection(newStr.length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Each text link opens TeamsActivity with a "type" extra, which TeamsActivity receives to
        // decide what to show.
        serviceChargeText.setOnClickListener(v -> {
            Intent serviceProtocolIntent = new Intent(CarDetailPersonalActivity.this,TeamsActivity.class);
            serviceProtocolIntent.putExtra("type","bidding_agreement");
            startActivity(serviceProtocolIntent);
        });

        protocolText.setOnClickListener(v -> {
            Intent serviceChargeIntent = new Intent(CarDetailPersonalActivity.this,TeamsActivity.class);
            serviceChargeIntent.putExtra("type","service_charge");
            startActivity(serviceChargeIntent);
        });

        // An empty field only shows a toast. When ValidateUtil.parseOffer returns null, the
        // handler returns without sending and the dialog stays open.
        confirmButton.setOnClickListener(v -> {
            List<View> viewList = new ArrayList<>();
            viewList.add(setPriceEdit);
            ValidateUtil.hideSoftKeyboard(CarDetailPersonalActivity.this,viewList);
            String s_price = setPriceEdit.getText().toString().trim();
            if (ValidateUtil.isEmpty(s_price)){
                UIUtils.showToast(CarDetailPersonalActivity.this,"请输入出价金额");
            }else {
                BigDecimal price = ValidateUtil.parseOffer(CarDetailPersonalActivity.this, s_price);
                if (price == null){
                    return;
                }
                // Converts units of ten thousand to base units; for example, 1.5 becomes 15000.0.
                // get0point then formats the result into bidPrice, which is kept in a field
                // because the success handler appends it to the SET_PRICE event tag. The deposit
                // is always sent as "0".
                price = price.multiply(new BigDecimal("10000"));
                bidPrice = ValidateUtil.get0point(price);
                HttpRequest.postForJson(CarDetailPersonalActivity.this,"https://api.cartrade.example/muc/v6/cardealers/android/v1/add_auction_record/",
                        "token", SharedPrefsUtil.getValue(CarDetailPersonalActivity.this,"login_token",""),
                        "price",bidPrice,"deposit","0","used_car_id",carId);
                // The dialog closes as soon as the request is sent. The reply handler acts only on
                // success.
                inputDialog.dismiss();
            }
        });

        closeIcon.setOnClickListener(v -> inputDialog.dismiss());
    }

    /**
     * Formatted amount of the most recently submitted bid, read by the auction-record reply
     * handler.
     */
    private String bidPrice;

    /**
     * Sends the initial requests; each reply is handled under its own tag in onEventMainThread.
     * The condition request reads the login token from preferences again, using the same key that
     * token was read from in onCreate.
     */
    private void initData() {
        HttpRequest.post(this,"https://api.cartrade.example/muc/v6/cardealers/android/v2/used_car_detail/",
                "token",token,
                "used_car_id",carId);
        String serverToken = SharedPrefsUtil.getValue(CarDetailPersonalActivity.this,"login_token","");
        HttpRequest.post(this,"https://api.cartrade.example/muc/v6/cardealers/v2/initial_condition/","token",serverToken,"used_car_id",carId);
        // The message-log request is sent only when the screen was opened with an "eid" extra, and
        // it carries the "fr" extra with it.
        if (!ValidateUtil.isEmpty(eventId)){
            HttpRequest.post(this,"https://api.cartrade.example/muc/v6/mp/v1/msglog/","token",token,"fr",fromSource,"eid",eventId);
        }
    }

    /**
     * Lollipop is needed because the app-bar listener below calls setStatusBarColor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        // Skeleton over the photo container. The detail reply handler hides it whether the request
        // succeeded or not.
        ViewSkeletonScreen.Builder builder = Skeleton.bind(picContainer);
        builder.load(R.layout.skeleton_car_detail)
                .duration(3000)
                .shimmer(false)
                .color(R.color.grey3)
                .angle(30);
        skeletonScreen = builder.show();
        // All these views share onClick, which switches on the view id.
        backButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        shopNameText.setOnClickListener(this);
        showPhoneLayout.setOnClickListener(this);
        reportIcon.setOnClickListener(this);

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based; for example, page index 2 of 8 photos shows "3/8".
                pageIndicatorText.setText((position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // Once the bar has collapsed past four fifths of its range, the status bar turns
            // opaque white; below that point the translucent flag is added back. The product is
            // computed in int before dividing, so a range of 500 gives a threshold of 400. A zero
            // offset skips both branches.
            if (verticalOffset != 0){
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() * 4/5){
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().setStatusBarColor(getResources().getColor(R.color.white1));
                } else if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() * 4/5){
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
            // fraction runs from 0 when expanded to 1 when collapsed. The title text gains opacity
            // and the title bar loses it in step; for example, an offset of -250 in a range of 500
            // gives 0.5 for both.
            float fraction = Math.abs(verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange();
            titleText.setTextColor(ValidateUtil.changeAlpha(getResources().getColor(R.color.car_title), fraction));
            titleLayout.setAlpha(1 - fraction);
        });

        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {

            //存放矩形边界坐标的对象Rect
            Rect scrollBounds = new Rect();
            //获取scrollBounds，表示scrollview的边界区域
            scrollView.getHitRect(scrollBounds);
            // Window y of the detection list's top, which falls as the page scrolls up.
            detectionRecycler.getLocationInWindow(screenLocation);
            //获取RecyclerView在屏幕上的坐标y
            int y = screenLocation[1];

            //自己计算的距离，表示选中第几组.
            int dp126 = DensityUtils.dpTopx(CarDetailPersonalActivity.this, 126f);
            // Number of measured sections. It stays 0 until the layout listener has run, which
            // keeps the array reads below from running on null arrays.
            int sum = sectionSelected == null ? 0 : sectionSelected.length;

            // The sticky strip appears once the list's top reaches 126 dp from the window top.
            if (screenLocation[1] <= dp126) {
                stickyTitleRecycler.setVisibility(View.VISIBLE);
            } else {
                stickyTitleRecycler.setVisibility(View.GONE);
            }
            //滑动标题栏
            if (sum > 5) {
                // Each band is one section tall, stacked upward from the 126 dp line. Section 0 is
                // active while y is in [dp126 - h0, dp126), section 1 covers the h1 pixels above
                // that, and so on. For example, dp126 = 378 px and h0 = 600 make section 0 active
                // for y from -222 up to 377. This block runs only with more than five sections,
                // and selectSection is called only when the band's section is not already
                // selected.
                if (y >= dp126 - sectionHeights[0] && y < dp126) {
                    if (!sectionSelected[0]){
                        selectSection(0);
                    }
                } else if (y >= (dp126-sectionHeights[0]) - sectionHeights[1] && y < dp126-sectionHeights[0]) {
                    if (!sectionSelected[1]){
                        selectSection(1);
                    }
                } else if (y >= ((dp126-sectionHeights[0]) - sectionHeights[1]) - sectionHeights[2] && y < (dp126 - sectionHeights[0]) - sectionHeights[1]) {
                    if (!sectionSelected[2]){
                        selectSection(2);
                    }
                } else if (y >= (((dp126-sectionHeights[0]) - sectionHeights[1]) - sectionHeights[2]) - sectionHeights[3] && y < (dp126-sectionHeights[0] - sectionHeights[1]) - sectionHeights[2]) {
                    if (!sectionSelected[3]){
                        selectSection(3);
                    }
                }else if (y >= ((((dp126-sectionHeights[0]) - sectionHeights[1]) - sectionHeights[2]) - sectionHeights[3]) - sectionHeights[4] && y < (dp126-sectionHeights[0] - sectionHeights[1] - sectionHeights[2]) - sectionHeights[3]) {
                    if (!sectionSelected[4]){
                        selectSection(4);
                    }
                }else if (y >= (((((dp126-sectionHeights[0]) - sectionHeights[1]) - sectionHeights[2]) - sectionHeights[3]) - sectionHeights[4]) - sectionHeights[5] && y < (dp126-sectionHeights[0] - sectionHeights[1] - sectionHeights[2] - sectionHeights[3]) - sectionHeights[4]) {
                    if (!sectionSelected[5]){
                        selectSection(5);
                    }
                }else if (sum > 6 && y < (((((dp126-sectionHeights[0]) - sectionHeights[1]) - sectionHeights[2]) - sectionHeights[3]) - sectionHeights[4]) - sectionHeights[5]) {
                    if (!sectionSelected[6]){
                        selectSection(6);
                    }
                }
            }
        });
    }

    /**
     * Takes measurements on the first layout pass after data is set. Each listener removes itself
     * on its first call, so it measures once. The arrays are sized to the children the list has
     * attached at that moment. The scroll content height is taken from the scroll view's first
     * child. initDetectionList calls this after filling the adapters so the rows are already there
     * to measure.
     */
    private void registerLayoutListeners() {
        detectionRecycler.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        detectionRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        sectionHeights = new int[detectionRecycler.getChildCount()];
                        sectionSelected = new boolean[detectionRecycler.getChildCount()];
                        detectionHeight = detectionRecycler.getHeight();
                        LogUtils.e("rvDetailHeight",""+detectionHeight);
                        for (int i = 0; i < detectionRecycler.getChildCount(); ++i) {
                            View childView = detectionRecycler.getChildAt(i);
                            sectionHeights[i] = childView.getHeight();
                            sectionSelected[i] = false;
                        }
                    }
                });
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        scrollContentHeight = scrollView.getChildAt(0).getHeight();
                    }
                });
    }

    /**
     * Bottom popup offering two navigation apps for the shop. It dims the activity to 30% while
     * open, and the dismiss listener restores full opacity. Each option first checks with
     * GetVersionUtils.isAvilible that the app's package is installed, then builds a URI from the
     * shop name and coordinates in carDetail. Either way the popup is then dismissed.
     */
    private void showMapDialog() {
        ValidateUtil.backgroundAlpha(CarDetailPersonalActivity.this,0.3f);
        View view = View.inflate(CarDetailPersonalActivity.this,R.layout.popup_map,null);
        mapPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mapPopup.setTouchable(true);
        TextView amapText = view.findViewById(R.id.tv_amap);
        TextView baiduText = view.findViewById(R.id.tv_baidu);
        TextView cancelText = view.findViewById(R.id.tv_cancel);
        amapText.setText("高德地图");
        baiduText.setText("百度地图");
        amapText.setOnClickListener(v -> {
            if (GetVersionUtils.isAvilible(CarDetailPersonalActivity.this,"com.autonavi.minimap")){
                Intent amapIntent = new Intent();
                amapIntent.setAction(Intent.ACTION_VIEW);
                amapIntent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri uri = Uri.parse("androidamap://viewMap?sourceApplication=cartrade&poiname="+carDetail.getData().getShop_info().getName()+"&lat="+carDetail.getData().getShop_info().getLatitude()+"&lon="+carDetail.getData().getShop_info().getLongitude()+"&dev=0");
                amapIntent.setData(uri);
                startActivity(amapIntent);
            } else {
                UIUtils.showToast(CarDetailPersonalActivity.this,"未安装高德地图");
            }
            mapPopup.dismiss();
        });
        baiduText.setOnClickListener(v -> {
            if (GetVersionUtils.isAvilible(CarDetailPersonalActivity.this, "com.baidu.BaiduMap")) {
                String destination = "baidumap://map/direction?destination=name:"+carDetail.getData().getShop_info().getName()+"|latlng:"+carDetail.getData().getShop_info().getLatitude()+","+carDetail.getData().getShop_info().getLongitude()+"|addr:"+carDetail.getData().getShop_info().getName()+"&coord_type=bd09ll&mode=driving&src=andr.baidu.openAPIdemo";
                Intent baiduIntent = new Intent();
                baiduIntent.setData(Uri.parse(destination));
                startActivity(baiduIntent);
            } else {
                UIUtils.showToast(CarDetailPersonalActivity.this,"未安装百度地图");
            }
            mapPopup.dismiss();
        });
        cancelText.setOnClickListener(v -> mapPopup.dismiss());

        mapPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        mapPopup.setOnDismissListener(() -> {
            ValidateUtil.backgroundAlpha(CarDetailPersonalActivity.this,1.0f);
        });
    }

    /**
     * Single click handler for every view registered in initView, switching on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
            case R.id.rl_back:
                // A non-empty fromSource starts MainActivity before finishing. The same rule
                // applies in onKeyDown and when the detail request fails.
                if (!ValidateUtil.isEmpty(fromSource)){
                    startActivity(new Intent(CarDetailPersonalActivity.this, MainActivity.class));
                }
                finish();
                break;
            case R.id.iv_collect:
                String reqUrl = "";
                // The icon is disabled until the reply arrives, so a second tap cannot send a
                // second request. The image switches at once and the result handler switches it
                // back on "postError".
                collectIcon.setEnabled(false);
                if (collected){
                    collectIcon.setImageResource(R.drawable.collect);
                    reqUrl = "https://api.cartrade.example/muc/v6/cardealers/android/v1/cancel_collection/";
                    HttpRequest.post(CarDetailPersonalActivity.this,reqUrl,"token",token,"used_car_id",carId);
                }else {
                    collectIcon.setImageResource(R.drawable.collected);
                    reqUrl = "https://api.cartrade.example/muc/v6/cardealers/android/v1/add_collection/";
                    HttpRequest.post(CarDetailPersonalActivity.this,reqUrl,"token",token,"used_car_id",carId);
                }
                break;
            case R.id.actionButton:
                // Chooses by the label bindCarDetail set. With no bid yet, the stored company
                // status is checked before bidding; with an existing bid, DealDetailActivity opens
                // with type "1" and the car id.
                if (actionButton.getText().toString().trim().equals("我想要")){
                    String userinfoResult = SharedPrefsUtil.getValue(this,"user_info","");
                    if (!ValidateUtil.isEmpty(userinfoResult)){
                        UserInfoData userInfoData = gson.fromJson(userinfoResult,UserInfoData.class);
                        // Company status -1, or no stored user info, shows status dialog 1. Status
                        // 0 shows dialog 2. Any other status opens the bid dialog.
                        if (userInfoData.getData().getCust().getCompany_info().getStatus() == -1){
                            showStatusDialog(1);
                        } else if (userInfoData.getData().getCust().getCompany_info().getStatus() == 0){
                            showStatusDialog(2);
                        }else {
                            showBidDialog();
                        }
                    }else {
                        showStatusDialog(1);
                    }
                } else if (actionButton.getText().toString().trim().equals("查看详情")){
                    Intent dealDetailIntent = new Intent(this, DealDetailActivity.class);
                    dealDetailIntent.putExtra("type", "1");
                    dealDetailIntent.putExtra("car_id",carId);
                    startActivity(dealDetailIntent);
                }
                break;
            case R.id.tv_shop_name:
                showMapDialog();
                break;
            case R.id.ll_show_phone:
                // The first tap reveals the staff number. Once it is visible, a tap opens the
                // dialer with the number filled in; ACTION_DIAL does not place the call itself.
                if (staffPhoneText.getVisibility() == View.VISIBLE){
                    if (carDetail != null && carDetail.getData() != null){
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+carDetail.getData().getStaff_mobile()));
                        startActivity(intent);
                    }
                }else {
                    staffPhoneText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_report:
                Intent reportIntent = new Intent(CarDetailPersonalActivity.this, ReportActivity.class);
                reportIntent.putExtra("car_id",carId);
                startActivity(reportIntent);
                break;
        }
    }

    /**
     * Order matters here: views are injected before initView uses them, and the EventBus
     * registration and gson are set up before initData fires the requests whose replies need them.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Light status bar flag, so the status bar icons are drawn dark over the light header.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_car_detail_personal);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        fromSource = getIntent().getStringExtra("fr");
        eventId = getIntent().getStringExtra("eid");
        // -1 when no car id was passed; that value is still sent in the requests.
        carId = getIntent().getIntExtra("car_id",-1);

        listPosition = getIntent().getIntExtra("position",-1);
        token = SharedPrefsUtil.getValue(this,"login_token","");
        gson = new Gson();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so no further replies or events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * ResultEvent post时的接收方法
     * 这里可以接收到post事件
     * 这里抽取信息,和Tag对比,然后处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // Tags are request URLs, apart from "sendOffer". Failures come back as the string
        // "postError" for POST requests and "getError" for the template GET requests.
        String result = event.getResult();
        switch (event.getTag()) {
            case "https://api.cartrade.example/muc/v6/cardealers/android/v2/used_car_detail/":
                // Hidden on every detail reply, success or failure.
                skeletonScreen.hide();
                if (!result.equals("postError")){
                    try {
                        // org.json parses the reply first only to reject non-JSON text before Gson
                        // maps it. On a JSONException the fields stay unbound.
                        new JSONObject(result);
                        showCarDetail(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    if (!ValidateUtil.isEmpty(fromSource)){
                        startActivity(new Intent(CarDetailPersonalActivity.this,MainActivity.class));
                    }
                    finish();
                }
                break;
            case "https://api.cartrade.example/muc/v6/cardealers/v2/initial_condition/":
                try {
                    // There is no "postError" check here. That string is not JSON, so a failure
                    // lands in the catch and no template is requested. On success the "data"
                    // member is cached as a string, which loadConditionConfig and
                    // applyCarCondition parse later.
                    JSONObject jsonObject = new JSONObject(result);
                    String serverItem = jsonObject.getString("data");
                    SharedPrefsUtil.putValue(CarDetailPersonalActivity.this,"key_server_car_detail",serverItem);
                    loadConditionConfig();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "https://api.cartrade.example/muc/v6/cardealers/android/v1/add_collection/":
                // On success the flag is set and other screens are told. Without a list position
                // the event carries carId and the "add_collection2" tag; otherwise it carries the
                // position and "add_collection". On failure the icon is switched back.
                collectIcon.setEnabled(true);
                if (!result.equals("postError")){
                    collected = true;
                    collectIcon.setImageResource(R.drawable.collected);
                    if (listPosition == -1){
                        EventBus.getDefault().post(new MsgEvent(carId,"add_collection2"));
                    } else {
                        EventBus.getDefault().post(new MsgEvent(listPosition,"add_collection"));
                    }
                }else {
                    collectIcon.setImageResource(R.drawable.collect);
                }
                break;
            case "https://api.cartrade.example/muc/v6/cardealers/android/v1/cancel_collection/":
                // Same pattern as adding, with the cancel tags and the icons reversed.
                collectIcon.setEnabled(true);
                if (!result.equals("postError")){
                    collected = false;
                    collectIcon.setImageResource(R.drawable.collect);
                    if (listPosition == -1){
                        EventBus.getDefault().post(new MsgEvent(carId,"cancel_collection2"));
                    } else {
                        EventBus.getDefault().post(new MsgEvent(listPosition,"cancel_collection"));
                    }
                }else {
                    collectIcon.setImageResource(R.drawable.collected);
                }
                break;
            case "https://api.cartrade.example/muc/v6/cardealers/android/v1/add_auction_record/":
                if (!result.equals("postError")){
                    // On success the amount goes out in the event tag and the detail is requested
                    // again, so the price row and action button switch to their bid state.
                    EventBus.getDefault().post(new MsgEvent(carId,"SET_PRICE"+bidPrice));
                    UIUtils.showToast(CarDetailPersonalActivity.this,"出价成功");
                    HttpRequest.post(CarDetailPersonalActivity.this,"https://api.cartrade.example/muc/v6/cardealers/android/v2/used_car_detail/",
                            "token",token,
                            "used_car_id",carId);
                }
                break;
            // Another part of the app reports an offer under this tag; "offerSuc" triggers a
            // detail reload.
            case "sendOffer":
                if(result.equals("offerSuc")) {
                    HttpRequest.post(CarDetailPersonalActivity.this,"https://api.cartrade.example/muc/v6/cardealers/android/v2/used_car_detail/",
                            "token",token,
                            "used_car_id",carId);
                }
                break;
            // Both template URLs are handled the same way. The raw template is cached under
            // "detectionBasicResult" before the section list is built from it.
            case "https://cdn.cartrade.example/common/vehicle_condition_2.json":
            case "https://cdn.cartrade.example/common/vehicle_condition_4-a.json":
                if(!result.equals("getError")){
                    LogUtils.e("result",result);
                    SharedPrefsUtil.putValue(CarDetailPersonalActivity.this,"detectionBasicResult",result);
                    initDetectionList(result);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The back key does the same as the back buttons and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (!ValidateUtil.isEmpty(fromSource)){
                startActivity(new Intent(CarDetailPersonalActivity.this,MainActivity.class));
            }
            finish();
            return true;
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reloads the detail when another screen reports a cancelled or changed bid, so this screen's
     * price row stays current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msg) {
        String tag = msg.getTag();
        msg.getMsg();
        if (tag.equals("cancelPrice") || tag.equals("CHANGE_PRICE")){
            HttpRequest.post(CarDetailPersonalActivity.this,"https://api.cartrade.example/muc/v6/cardealers/android/v2/used_car_detail/",
                    "token",token,
                    "used_car_id",carId);
        }
    }

    /**
     * Replaces the stored intent so later getIntent calls see the new one. The extras read in
     * onCreate are not read again here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Marks exactly one section as selected, then moves the highlight on both tab strips and
     * scrolls each strip to that tab. Requires sectionSelected to have been created by the layout
     * listener.
     */
    private void selectSection(int position) {
        for (int i = 0; i < sectionSelected.length; i++) {
            sectionSelected[i] = i == position;
        }
        titleAdapter.setSelectPosition(position);
        stickyTitleAdapter.setSelectPosition(position);
        titleRecycler.smoothScrollToPosition(position);
        stickyTitleRecycler.smoothScrollToPosition(position);
    }

    /**
     * Status dialog 245 dp high and 90% of the display wide, with t choosing its content: 1 asks
     * for dealer certification, 2 says review is pending, 3 asks for vouchers. Its action opens
     * CertificationActivity for 1, only closes for 2, and opens VoucherUpdateActivity for 3. In
     * this class onClick passes only 1 and 2.
     */
    private void showStatusDialog(int t) {
        final AlertDialog inputDialog = new AlertDialog.Builder(CarDetailPersonalActivity.this).create();
        View view = View.inflate(CarDetailPersonalActivity.this, R.layout.dialog_car_status, null);
        ImageView closeIcon = view.findViewById(R.id.iv_close);
        ImageView statusImg = view.findViewById(R.id.iv_status_img);
        TextView statusText = view.findViewById(R.id.tv_status_text);
        TextView statusExplain = view.findViewById(R.id.tv_status_explain);
        TextView statusAction = view.findViewById(R.id.tv_status_action);
        inputDialog.setView(view);
        inputDialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
        lp.height = DensityUtils.dpTopx(CarDetailPersonalActivity.this,245);
        lp.width = (int) (display.getWidth() * 0.9);  //设置宽度
        inputDialog.getWindow().setAttributes(lp);
        inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (t == 1){
            statusExplain.setVisibility(View.GONE);
            statusText.setText("啊哦~ 通过车商认证后才能出价");
            statusImg.setImageResource(R.drawable.user_error_icon);
            statusAction.setText("立即认证车商");
        }else if (t == 2){
            statusExplain.setVisibility(View.VISIBLE);
            statusText.setText("Cartrade会尽快给您审核身份，请耐心等候");
            statusExplain.setText("啊哦~ 通过车商认证后才能出价");
            statusImg.setImageResource(R.drawable.user_error_icon);
            statusAction.setText("知道了");
        } else if (t == 3){
            statusExplain.setVisibility(View.VISIBLE);
            statusText.setText("上传审核通过后才可继续出价哦");
            statusExplain.setText("您有10个交易未上传凭证");
            statusImg.setImageResource(R.drawable.user_niu_icon);
            statusAction.setText("去上传凭证");
        }

        closeIcon.setOnClickListener(v -> inputDialog.dismiss());
        statusAction.setOnClickListener(v -> {
            if (t == 1){
                //立即认证车商
                startActivity(new Intent(CarDetailPersonalActivity.this,CertificationActivity.class));
            }else if (t == 2){
                //知道了
            }else if (t == 3){
                //去上传凭证
                Intent intent = new Intent(CarDetailPersonalActivity.this,VoucherUpdateActivity.class);
                // Reads carDetail, so this branch needs the detail reply to have been loaded.
                intent.putExtra("carDesc",carDetail.getData().getCar_attrs());
                intent.putExtra("car_id",carDetail.getData().getId());
                intent.putExtra("price",carDetail.getData().getPrice());
                startActivity(intent);
            }
            inputDialog.dismiss();
        });
    }

    /**
     * Picks the inspection template from car_condition.version in the cached reply: 0 or no
     * version gives the older template and 1 the newer one. Any other version, or no car_condition
     * at all, requests nothing, so the section list is never built. The template reply is handled
     * under its URL tag in onEventMainThread.
     */
    private void loadConditionConfig() {
        String result = SharedPrefsUtil.getValue(this,"key_server_car_detail","");
        LogUtils.e("serverResult",result);
        Map carConditionMap = (Map) JSON.parseObject(result).get("car_condition");
        if (carConditionMap != null){
            if (carConditionMap.containsKey("version")){
                // The cast unboxes the Integer that fastjson yields for a small whole-number
                // value.
                int version = (int) carConditionMap.get("version");
                if (version == 0){
                    String oldDetectionJsonUrl = "https://cdn.cartrade.example/common/vehicle_condition_2.json";
                    HttpRequest.get(CarDetailPersonalActivity.this,oldDetectionJsonUrl);
                }else if (version == 1){
                    String newDetectionJsonUrl = "https://cdn.cartrade.example/common/vehicle_condition_4-a.json";
                    HttpRequest.get(CarDetailPersonalActivity.this,newDetectionJsonUrl);
                }
            }else {
                String oldDetectionJsonUrl = "https://cdn.cartrade.example/common/vehicle_condition_2.json";
                HttpRequest.get(CarDetailPersonalActivity.this,oldDetectionJsonUrl);
            }
        }
    }

    /**
     * Passes the same photo list to the vertical photo list and to the banner. The banner is tied
     * to this activity's lifecycle through addBannerLifecycleObserver, and its page changes update
     * the shared counter text.
     */
    private void initBanner(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(CarDetailPersonalActivity.this);
        picRecycler.setLayoutManager(layoutManager);
        CarPicPersonalAdapter adapter = new CarPicPersonalAdapter(CarDetailPersonalActivity.this,images);
        picRecycler.setAdapter(adapter);
        banner.addBannerLifecycleObserver(CarDetailPersonalActivity.this).setAdapter(new CarDetailBannersAdapter(CarDetailPersonalActivity.this,images))
                .setIndicator(new CircleIndicator(CarDetailPersonalActivity.this),false);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicatorText.setText((position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Copies the parsed reply into the views; it expects showCarDetail to have set carDetail and
     * images first.
     */
    private void bindCarDetail() {
        if (images != null) {
            // The counter starts from imagePager's current item. When there are no images it is
            // left unchanged.
            pageIndicatorText.setText((imagePager.getCurrentItem() + 1) + "/" + images.size());
        }

        // The title is the region in square brackets followed by the car attributes.
        carTitleText.setText("["+ carDetail.getData().getRegion() +"]"+carDetail.getData().getCar_attrs());
        carNumText.setText(carDetail.getData().getCar_num()+"");
        if (carDetail.getData().isIs_collection()){
            collectIcon.setImageResource(R.drawable.collected);
            collected = true;
        }else {
            collectIcon.setImageResource(R.drawable.collect);
            collected = false;
        }

        noteText.setText(carDetail.getData().getRemark());

        // The remark fills both the note text and the separate remark row. The row is hidden when
        // the remark is empty.
        if (!ValidateUtil.isEmpty(carDetail.getData().getRemark())){
            remarkLayout.setVisibility(View.VISIBLE);
            remarkText.setText(carDetail.getData().getRemark());
        } else {
            remarkLayout.setVisibility(View.GONE);
        }

        // Mileage is shown in units of ten thousand kilometres.
        mileageText.setText(ValidateUtil.getValue(carDetail.getData().getMile())+"万公里");
        registerTimeText.setText(carDetail.getData().getRegister_time());
        emissionText.setText(ValidateUtil.isEmpty(carDetail.getData().getExhaust_emission())? "未知" : carDetail.getData().getExhaust_emission());
        locationText.setText(carDetail.getData().getCar_no_location());
        displacementText.setText(carDetail.getData().getDisplacement());
        colorText.setText(carDetail.getData().getColor());
        transmissionText.setText(carDetail.getData().getMt_at());
        skylightText.setText(carDetail.getData().getIs_skylight());
        noteText.setText(carDetail.getData().getRemark());

        loanText.setText(carDetail.getData().getIs_loan());
        useNatureText.setText(carDetail.getData().getUse_nature());
        transferCountText.setText(carDetail.getData().getTransfer_count()+"");

        // An empty price or a numeric zero means no bid yet: the no-bid label shows, the price is
        // hidden and the action button gets the bid label. Otherwise the dealer's own price shows
        // and the button switches to the details label, which also changes the onClick branch.
        if (ValidateUtil.isEmpty(carDetail.getData().getPrice()) || Double.parseDouble(carDetail.getData().getPrice()) == 0){
            myPriceLabel.setText("暂未出价");
            myPriceText.setVisibility(View.GONE);
            actionButton.setText("我想要");
        }else {
            myPriceLabel.setText("我的出价：");
            myPriceText.setVisibility(View.VISIBLE);
            myPriceText.setText(ValidateUtil.getPrice(carDetail.getData().getPrice()));
            actionButton.setText("查看详情");
        }

        if (!ValidateUtil.isEmpty(carDetail.getData().getExpected_price())){
            expectedPriceText.setText("¥"+ ValidateUtil.getPrice(carDetail.getData().getExpected_price()));
        } else {
            expectedPriceText.setText("暂无价格");
        }

        // With a delivery scope, the creation time is shown with a "from" suffix. Without one,
        // delivery_time is shown directly and the scope text is left untouched.
        if (!ValidateUtil.isEmpty(carDetail.getData().getDelivery_scope())){
            deliveryScopeText.setText(carDetail.getData().getDelivery_scope());
            deliveryText.setText(carDetail.getData().getCreate_time()+"起");
        } else {
            deliveryText.setText(carDetail.getData().getDelivery_time());
        }

        // The shop row is shown only when shop info with a name exists. Names of 10 or more
        // characters show the long-name view instead of the short one; otherwise the row keeps its
        // existing visibility.
        if (carDetail.getData().getShop_info() != null && !ValidateUtil.isEmpty(carDetail.getData().getShop_info().getName())){
            shopLayout.setVisibility(View.VISIBLE);
            String shopName = carDetail.getData().getShop_info().getName();
            shopNameText.setText(shopName);
            if (shopName.length() >= 10){
                shopNameShortText.setVisibility(View.GONE);
                shopNameLongText.setVisibility(View.VISIBLE);
            }else {
                shopNameShortText.setVisibility(View.VISIBLE);
                shopNameLongText.setVisibility(View.GONE);
            }
        }

        String carStatus = carDetail.getData().getStatus();
        // The bid row is visible only for these five car statuses.
        if (carStatus.equals("CANDIDATE") || carStatus.equals("DISCUSS") || carStatus.equals("CONSIGN") || carStatus.equals("DEAL") || carStatus.equals("CONFIRM")){
            bidLayout.setVisibility(View.VISIBLE);
        }else {
            bidLayout.setVisibility(View.GONE);
        }

        if (carDetail.getData().isIs_report()){
            reportIcon.setVisibility(View.VISIBLE);
        }else {
            reportIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the section list from the template JSON. Each top-level key becomes a group that
     * starts finished with a count of 0, and each item under it starts in the normal state. Layout
     * managers and adapters for all three lists are recreated on every call, so a repeated
     * template reply rebuilds everything from scratch. It ends by registering the measuring
     * listeners and applying the car's condition.
     */
    private void initDetectionList(String result) {
        // The TypeToken makes Gson build LinkedHashMaps at every level, keeping the template's key
        // order.
        Type type = new TypeToken<LinkedHashMap<String,LinkedHashMap<String,LinkedHashMap<String,String>>>>(){}.getType();
        detectionNames = new ArrayList<>();
        detectionGroups = new ArrayList<>();

        new SeriaMap();

        LinearLayoutManager layoutManager = new LinearLayoutManager(CarDetailPersonalActivity.this);
        detectionRecycler.setLayoutManager(layoutManager);
        detectionAdapter = new CarDetectionAdapter(CarDetailPersonalActivity.this);
        detectionRecycler.setAdapter(detectionAdapter);

        LinearLayoutManager detectionTitleManager = new LinearLayoutManager(CarDetailPersonalActivity.this);
        detectionTitleManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleRecycler.setLayoutManager(detectionTitleManager);
        titleAdapter = new DetectionTitleAdapter(CarDetailPersonalActivity.this);
        titleRecycler.setAdapter(titleAdapter);

        LinearLayoutManager stickyTitleManager = new LinearLayoutManager(CarDetailPersonalActivity.this);
        stickyTitleManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickyTitleRecycler.setLayoutManager(stickyTitleManager);
        stickyTitleAdapter = new DetectionTitleAdapter(CarDetailPersonalActivity.this);
        stickyTitleRecycler.setAdapter(stickyTitleAdapter);

        // A tab click highlights the tab on both strips and scrolls the page to that section. The
        // list's top is taken as the content height minus the list height minus 100 dp, plus the
        // heights of the earlier sections. For example, 5000 - 2000 - 300 = 2700, and tab 2 with
        // heights 400 and 500 adds 900 to give 3600.
        titleAdapter.setOnRecItemClickListener(dstPosition -> {
            titleAdapter.setSelectPosition(dstPosition);
            stickyTitleAdapter.setSelectPosition(dstPosition);
            int dp100 = DensityUtils.dpTopx(CarDetailPersonalActivity.this, 100f);
            int dstPoint = scrollContentHeight - detectionHeight - dp100;
            if (dstPosition != 0){
                int sum = 0;
                for (int i = 0; i < dstPosition; i++) {
                    sum += sectionHeights[i];
                }
                dstPoint += sum;
            }
            scrollView.smoothScrollTo(0,dstPoint);
        });

        // The sticky strip uses the same highlight and scroll computation as the inline strip.
        stickyTitleAdapter.setOnRecItemClickListener(dstPosition -> {
            titleAdapter.setSelectPosition(dstPosition);
            stickyTitleAdapter.setSelectPosition(dstPosition);
            int dp100 = DensityUtils.dpTopx(CarDetailPersonalActivity.this, 100f);
            int dstPoint = scrollContentHeight - detectionHeight - dp100;
            if (dstPosition != 0){
                int sum = 0;
                for (int i = 0; i < dstPosition; i++) {
                    sum += sectionHeights[i];
                }
                dstPoint += sum;
            }
            scrollView.smoothScrollTo(0,dstPoint);
        });

        detectionMap = gson.fromJson(result, type);
        detectionNames.addAll(detectionMap.keySet());

        for (int i = 0; i < detectionNames.size(); i++) {
            DetectionMsgData detectionMsgData = new DetectionMsgData();
            detectionMsgData.setDetectionMsg(detectionNames.get(i));
            detectionMsgData.setFinished(true);
            detectionMsgData.setDetectionMsgCount(0);
            LinkedHashMap<String,LinkedHashMap<String,String>> nextMap = detectionMap.get(detectionNames.get(i));
            // These fields are reassigned for every group, so after the loop they hold the last
            // group's items. Each group keeps its own list through setData.
            detailNames = new ArrayList<>();
            detailBeans = new ArrayList<>();
            detailNames.addAll(nextMap.keySet());
            for (int j = 0; j < detailNames.size(); j++) {
                DetectionMsgData.DataBean dataBean = new DetectionMsgData.DataBean();
                dataBean.setDetectionDetail(detailNames.get(j));
                dataBean.setDetectionDetailState("正常");
                detailBeans.add(dataBean);
            }
            detectionMsgData.setData(detailBeans);
            detectionGroups.add(detectionMsgData);
        }
        detectionAdapter.setNewData(detectionGroups);
        titleAdapter.setNewData(detectionGroups);
        stickyTitleAdapter.setNewData(detectionGroups);
        // Registered after the adapters have data, so the coming layout pass measures populated
        // rows. The condition is applied last, once every structure it reads exists.
        registerLayoutListeners();
        applyCarCondition();
    }

    /**
     * Parses the whole reply, keeps its photos for the banner and counters, then builds the banner
     * before binding the fields.
     */
    private void showCarDetail(String result) {
        carDetail = gson.fromJson(result,CarDetailPersonalData.class);
        images = carDetail.getData().getImages();
        initBanner();
        bindCarDetail();
    }

}
