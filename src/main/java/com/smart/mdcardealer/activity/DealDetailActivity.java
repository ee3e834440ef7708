/*
 * Shows the detail of one used-car bid order and lets the dealer raise or cancel the bid. onCreate
 * reads the car id, login token and order type from the launching intent, registers with EventBus
 * and posts the order-detail request while a skeleton placeholder covers the content. Every
 * network reply arrives in onEventMainThread as a ResultEvent whose tag picks the handler: the
 * detail reply is parsed into orderData and drawn, a price update triggers a fresh detail request,
 * and a cancellation closes the screen. orderData is the state shared by the click handlers and
 * both dialogs, which read the record id from it.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CarOrderData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class DealDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(2131231791)
    private TextView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.iv_car_image)
    private RoundCornerImageView carImage;
    @ViewInject(R.id.tv_car_name)
    private TextView carAttrsText;
    @ViewInject(R.id.tv_car_init_reg_mile)
    private TextView registerInfoText;
    @ViewInject(R.id.tv_offer_price)
    private TextView priceText;

    @ViewInject(R.id.ll_loading_view)
    private LinearLayout loadingContainer;
    @ViewInject(R.id.tv_pay_price)
    private TextView bottomButton;

    @ViewInject(R.id.tv_status)
    private TextView statusText;
    @ViewInject(R.id.ll_car_info)
    private LinearLayout carInfoLayout;
    @ViewInject(R.id.iv_arror)
    private ImageView arrowIcon;
    @ViewInject(R.id.tv_price_label)
    private TextView priceLabelText;
    @ViewInject(R.id.tv_offer)
    private TextView offerButton;
    @ViewInject(R.id.tv_price_history)
    private TextView priceHistoryButton;
    @ViewInject(R.id.tv_up_time)
    private TextView createTimeText;
    @ViewInject(R.id.tv_k)
    private TextView unitText;
    @ViewInject(R.id.ll_action)
    private LinearLayout actionLayout;
    @ViewInject(R.id.tv_cancel_price)
    private TextView cancelAuctionButton;


    @ViewInject(R.id.rl_delivery)
    private RelativeLayout deliveryLayout;
    @ViewInject(R.id.tv_delivery_time)
    private TextView deliveryTimeText;

    /**
     * Id of the used car taken from the "car_id" extra; -1 when the extra is absent. It is sent
     * with every detail request and in every MsgEvent posted from here.
     */
    private int carId;
    /**
     * Token read once in onCreate from shared preferences, with an empty string when none is
     * stored. The follow-up detail requests read the preference again instead of using this field.
     */
    private String loginToken;
    /**
     * Placeholder shown over loadingContainer from initData until the first detail reply is
     * handled.
     */
    private SkeletonScreen skeletonScreen;
    /**
     * Parsed detail reply; null until the first detail response arrives and replaced on each
     * refresh. The car-info click is ignored while it is null, and both dialogs read the record id
     * from it.
     */
    private CarOrderData orderData;
    private Gson gson;

    /**
     * Order category from the "type" extra. requestPhonePermission only recognises "1", "2" and
     * "3"; any other value leaves the type-specific views as they were inflated.
     */
    private String type;
    /**
     * Status string of the car from the latest detail reply, used to decide whether the action row
     * is shown.
     */
    private String carStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView=getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_car_info);
        x.view().inject(this);
        // Registration happens before initData posts the request, so the detail reply cannot be
        // delivered before this activity is subscribed.
        EventBus.getDefault().register(this);
        gson = new Gson();
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        type = getIntent().getStringExtra("type");
        // Falls back to -1 when the extra is missing; that value is then sent to the server
        // unchanged.
        carId = getIntent().getIntExtra("car_id", -1);
        LogUtils.e("car_id",""+carId);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering replies to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131231791:
                finish();
                break;
            case R.id.ll_car_info:
                if (orderData == null) {
                    break;
                }
                // Sales mode picks the detail screen: 1 opens CarDetailPersonalActivity, 2 opens
                // CarDetailCertificationActivity, and any other value opens nothing.
                if (orderData.getData().getUsed_car().getSales_mode()==1){
                    Intent intent1 = new Intent(this, CarDetailPersonalActivity.class);
                    intent1.putExtra("car_id", carId);
                    startActivity(intent1);
                }else if (orderData.getData().getUsed_car().getSales_mode()==2){
                    Intent intent1 = new Intent(this, CarDetailCertificationActivity.class);
                    intent1.putExtra("car_id", carId);
                    startActivity(intent1);
                }
                break;
            case 2131231782:
                showEmptyAction();
                break;
            case R.id.tv_price_history:
                Intent intent = new Intent(this, PriceActivity.class);
                intent.putExtra("used_car_id", carId);
                startActivity(intent);
                break;
            case R.id.tv_offer:
                showOfferDialog();
                break;
            case R.id.tv_cancel_price:
                showCancelAuctionDialog();
                break;
        }
    }

    /**
     * Registers this activity as the click listener for every clickable view, so all taps are
     * routed through the single onClick switch by view id.
     */
    private void initView() {
        backButton.setOnClickListener(this);
        titleText.setText("订单详情");
        carInfoLayout.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        offerButton.setOnClickListener(this);
        priceHistoryButton.setOnClickListener(this);
        cancelAuctionButton.setOnClickListener(this);
    }

    private void initData() {
        // The skeleton uses the car-list skeleton layout, no shimmer, a 3000 ms duration and a 30
        // degree angle. It stays visible until the detail reply hides it.
        ViewSkeletonScreen.Builder builder = Skeleton.bind(loadingContainer);
        builder.load(R.layout.car_list_skeleton);
        builder.duration(3000);
        builder.shimmer(false);
        builder.color(R.color.color_1af0f0f0);
        builder.angle(30);
        skeletonScreen = builder.show();
        // The reply is not returned here; it comes back later through onEventMainThread as a
        // ResultEvent tagged with this same URL.
        HttpRequest.postForJson(DealDetailActivity.this, "https://api.vehicle-market.example/muc/v6/cardealers/android/v2/used_car_order_detail/", "token", loginToken, "used_car_id", carId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        // The result is either the response body or a marker string: "postError" on failure, and
        // "changePriceSuc" for the "sendOffer" tag.
        String result = resultEvent.getResult();
        String tagHead = resultEvent.getTag();
        // The tag is first mapped to a small code, 0 to 3, and the second switch acts on it.
        // Unknown tags keep -1 and fall through both switches with no effect.
        int groupListForWhat = -1;
        //switch当中可以是字符串
        switch (tagHead) {
            case "https://api.vehicle-market.example/muc/v6/cardealers/android/v2/used_car_order_detail/":
                groupListForWhat = 0;
                break;
            case "sendOffer":
                groupListForWhat = 1;
                break;
            case "https://api.vehicle-market.example/muc/v6/cardealers/android/v2/update_auction_record/":
                groupListForWhat = 2;
                break;
            case "https://api.vehicle-market.example/muc/v6/cardealers/v1/cancel_auction/":
                groupListForWhat = 3;
                break;
        }
        switch (groupListForWhat) {
            case 0:
                // Hidden on every detail reply, including the refreshes triggered after a price
                // change, not only on the first one.
                skeletonScreen.hide();
                if (!result.equals("postError")) {
                    orderData = gson.fromJson(result, CarOrderData.class);
                    // Despite its name this call only fills the views from orderData; it requests
                    // no permission.
                    requestPhonePermission();
                } else {
                    // Without the first detail the screen has nothing to show, so a failed request
                    // closes it.
                    finish();
                }
                break;
            case 1:
                if (result.equals("changePriceSuc")){
                    HttpRequest.post(this, "https://api.vehicle-market.example/muc/v6/cardealers/android/v2/used_car_order_detail/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "used_car_id", carId);
                }
                break;
            case 2:
                if (!"postError".equals(result)) {
                    // Other screens learn of the new price through this MsgEvent, tagged with the
                    // car id and "CHANGE_PRICE". The detail is then requested again so the shown
                    // price matches the server.
                    EventBus.getDefault().post(new MsgEvent(carId, "CHANGE_PRICE"));
                    HttpRequest.post(this, "https://api.vehicle-market.example/muc/v6/cardealers/android/v2/used_car_order_detail/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "used_car_id", carId);
                }
                break;
            case 3:
                if (!"postError".equals(result)) {
                    // Listeners are told the bid on this car was cancelled before the screen
                    // closes; on failure the screen stays open so the user can retry.
                    EventBus.getDefault().post(new MsgEvent(carId, "cancelPrice"));
                    UIUtils.showToast(this, "操作成功");
                    finish();
                }else {
                    UIUtils.showToast(this, "操作失败，请重试");
                }
                break;
        }
    }


    private void requestPhonePermission() {
        // Views are only filled when the reply carries a data object; otherwise they keep their
        // inflated content.
        if (orderData.getData() != null) {
            carAttrsText.setText(orderData.getData().getUsed_car().getCar_attrs());
            StringBuilder stringBuilder = new StringBuilder();
            // Builds a line such as "2019-05 | 3.2万公里" from the register time and the mileage
            // formatted by ValidateUtil.getValue, followed by a fixed ten-thousand-kilometre unit.
            registerInfoText.setText(stringBuilder
                    .append(orderData.getData().getUsed_car().getRegister_time()
                    ).append(" | ")
                    .append(ValidateUtil.getValue(orderData.getData().getUsed_car().getMile()))
                    .append("万公里"));
            Glide.with(this).asBitmap().load(orderData.getData().getUsed_car().getLogo_image()).placeholder(2131165366).error(2131165366).into(carImage);
            createTimeText.setText(orderData.getData().getCreate_time());
            carStatus = orderData.getData().getUsed_car().getStatus();

            // The action row with the offer, cancel and history buttons is shown only while the
            // car is in one of these four selling states, whatever the order type.
            if (carStatus.equals("CANDIDATE") || carStatus.equals("DISCUSS") || carStatus.equals("CONSIGN") || carStatus.equals("ONSALE")){
                actionLayout.setVisibility(View.VISIBLE);
            }else {
                actionLayout.setVisibility(View.GONE);
            }

            // Type "1" is a bid still awaiting confirmation and shows the dealer's own offer; type
            // "2" is a closed deal; type "3" is a deal that did not go through.
            if (type.equals("1")) {
                //竞拍中
                priceLabelText.setText("出价金额");
                statusText.setText("待确认");
                priceText.setText(ValidateUtil.getPrice(orderData.getData().getPrice()));
                statusText.setBackground(getResources().getDrawable(R.drawable.shape_bid_order_waiting));
                statusText.setTextColor(Color.parseColor("#638DFD"));
                arrowIcon.setVisibility(View.GONE);
                deliveryLayout.setVisibility(View.GONE);
            } else if (type.equals("2")) {
                //已成交
                statusText.setText("已成交");
                statusText.setBackground(null);
                statusText.setTextColor(getResources().getColor(R.color.blue));
                offerButton.setVisibility(View.GONE);
                unitText.setText("元");
                // A closed deal in CONFIRM status still shows the offered price. Any other status
                // shows the final price and the actual delivery time instead.
                if (orderData.getData().getUsed_car().getStatus().equals("CONFIRM")) {
                    priceLabelText.setText("出价金额");
                    priceText.setText(ValidateUtil.getPrice(orderData.getData().getPrice()));
                    arrowIcon.setVisibility(View.GONE);
                    deliveryLayout.setVisibility(View.GONE);
                }else {
                    priceLabelText.setText("成交金额");
                    priceText.setText(orderData.getData().getUsed_car().getFinal_price());
                    arrowIcon.setVisibility(View.GONE);
                    deliveryLayout.setVisibility(View.VISIBLE);
                    deliveryTimeText.setText(orderData.getData().getUsed_car().getActual_delivery_time());
                }
            } else if (type.equals("3")) {
                //未成交
                priceLabelText.setText("出价金额");
                statusText.setText("未成交");
                priceText.setText(ValidateUtil.getPrice(orderData.getData().getPrice()));
                statusText.setBackground(null);
                statusText.setTextColor(getResources().getColor(R.color.black));
                bottomButton.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
                offerButton.setVisibility(View.GONE);
                deliveryLayout.setVisibility(View.GONE);
            }
        }
    }


    private void showEmptyAction() {
    }


    private void showOfferDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_offer_car_price, null);
        TextView closeText = dialogView.findViewById(R.id.close_button);
        ImageView deleteButton = dialogView.findViewById(R.id.iv_back);
        TextView protocolText = dialogView.findViewById(R.id.et_password_register);
        EditText priceEditText = dialogView.findViewById(R.id.et_feedback);
        TextView sendOfferButton = dialogView.findViewById(2131231848);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(dialogView);
        alertDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Dialog takes 90% of the display width, for example 972 px on a 1080 px wide screen. The
        // width must be set after show(), once the window exists.
        params.width = (int) (display.getWidth() * 0.9);
        alertDialog.getWindow().setAttributes(params);
        // A transparent background lets the rounded shape of the inflated layout show instead of
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        priceEditText.setFocusable(true);
        priceEditText.setFocusableInTouchMode(true);
        priceEditText.requestFocus();
        // Keeps the keyboard open as soon as the dialog appears, so the price can be typed without
        // another tap.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //edittext 小数点后两位验证
        priceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Price is typed in units of ten thousand yuan and limited to 0.05 through 999
                // with at most two decimals. Edits made here fire this watcher again, so each rule
                // is checked afresh on the edited text.
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // posDot > 0 means a dot after at least one digit; a leading dot such as ".5" is
                // handled by the no-dot branch, where it parses as 0.5 and is kept.
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        // Removes the third decimal: in "12.345" the dot is at 2, three decimals
                        // remain, and deleting index 5 leaves "12.34".
                        s.delete(posDot + 3, posDot + 4);
                    } else if (temp.length() - posDot - 1 == 2) {
                        // With exactly two decimals the minimum is checked, so "0.04" is below
                        // 0.05 and the field is cleared.
                        if (Double.parseDouble(s.toString()) < 0.05) {
                            UIUtils.showToast(DealDetailActivity.this, "出价范围为0.05～999万元");
                            s.clear();
                        }
                    } else {
                        try {
                            if (Double.parseDouble(s.toString()) > 999) {
                                UIUtils.showToast(DealDetailActivity.this, "出价范围为0.05～999万元");
                                // Drops the last character to bring the value back under the
                                // limit, e.g. "1000.5" becomes "1000.", and the cursor is moved to
                                // the end.
                                String sub = temp.substring(0, temp.length() - 1);
                                priceEditText.setText(sub);
                                priceEditText.setSelection(sub.length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // An empty field, as left by clearing, makes parseDouble throw; the exception
                    // is caught and the text stays empty. "1000" is cut to "100".
                    try {
                        if (Double.parseDouble(s.toString()) > 999) {
                            UIUtils.showToast(DealDetailActivity.this, "出价范围为0.05～999万元");
                            String sub = temp.substring(0, temp.length() - 1);
                            priceEditText.setText(sub);
                            priceEditText.setSelection(sub.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        closeText.setOnClickListener(v -> {
            Intent intent = new Intent(this, TeamsActivity.class);
            intent.putExtra("type", "bidding_agreement");
            startActivity(intent);
        });
        protocolText.setOnClickListener(v -> {
            Intent intent = new Intent(this, TeamsActivity.class);
            intent.putExtra("type", "service_charge");
            startActivity(intent);
        });
        deleteButton.setOnClickListener(v -> alertDialog.dismiss());
        sendOfferButton.setOnClickListener(v -> {
            String price = priceEditText.getText().toString().trim();
            // An empty entry is refused with a prompt, and nothing is sent.
            if (ValidateUtil.isEmpty(price)) {
                UIUtils.showToast(DealDetailActivity.this, "请输入出价金额");
                return;
            }
            // A null result means the entry failed parsing and the dialog stays open for
            // correction.
            BigDecimal bigDecimal = ValidateUtil.parseOffer(DealDetailActivity.this, price);
            if (bigDecimal == null) {
                return;
            }
            // Converts ten-thousand units to yuan before sending, for example 12.34 becomes
            // 123400.00, which ValidateUtil.get0point then formats.
            BigDecimal multiply = bigDecimal.multiply(new BigDecimal("10000"));
            String p = ValidateUtil.get0point(multiply);
            // Uses the order's record id, so orderData must already be loaded. The reply arrives
            // tagged with this URL and is handled as code 2 in onEventMainThread.
            HttpRequest.postForJson(this, "https://api.vehicle-market.example/muc/v6/cardealers/android/v2/update_auction_record/", "token", loginToken, "price", p, "record_id", orderData.getData().getId());
            alertDialog.dismiss();
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras; the fields
        // read in onCreate are not refreshed here.
        setIntent(intent);
    }


    /**
     * Confirmation dialog for withdrawing the bid; confirming sends the order's id as the auction
     * id and closes the dialog.
     */
    private void showCancelAuctionDialog() {
        View dialogView = View.inflate(this, R.layout.cancel_auction_dailog, null);
        TextView messageText = dialogView.findViewById(R.id.tv_content);
        TextView cancelButton = dialogView.findViewById(R.id.tv_cancel);
        TextView sureButton = dialogView.findViewById(2131231848);

        messageText.setText("确定取消出价？");
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(dialogView);
        alertDialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Slightly narrower than the offer dialog, at 80% of the display width, for example 864 px
        // on a 1080 px screen.
        params.width = (int) (display.getWidth() * 0.8);
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        cancelButton.setOnClickListener(view -> alertDialog.dismiss());

        sureButton.setOnClickListener(view -> {
            // The reply comes back tagged with the cancel URL and is handled as code 3, which
            // notifies listeners and closes this screen on success.
            HttpRequest.postForJson(DealDetailActivity.this, "https://api.vehicle-market.example/muc/v6/cardealers/v1/cancel_auction/", "token", loginToken, "auction_id", orderData.getData().getId());
            alertDialog.dismiss();
        });

    }

}
