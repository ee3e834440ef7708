/*
 * Shows one wholesale bid on a car and lets the dealer cancel it, change it or open follow-up
 * screens. The bid record comes either from the "dataBean" extra or, when a "car_id" extra is
 * present, from a my_auction request. That request's response arrives as a ResultEvent through
 * EventBus. requestPhonePermission fills the views and picks the action buttons from
 * auction_status. The add and cancel dialogs post requests whose results also return as
 * ResultEvents; OnEventMainThread routes them by URL tag, updates the screen and posts MsgEvent
 * notices to other subscribers.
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
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CarOrderData2;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class CarOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private TextView backButton;

    @ViewInject(R.id.title_text)
    private TextView titleText;

    @ViewInject(R.id.thumb_image)
    private RoundCornerImageView thumbImage;

    @ViewInject(R.id.car_name)
    private TextView carNameText;

    @ViewInject(R.id.desc_text)
    private TextView registerInfoText;

    @ViewInject(R.id.guide_price)
    private TextView guidePriceText;

    @ViewInject(R.id.status_text)
    private TextView statusText;

    @ViewInject(R.id.time_text)
    private TextView timeText;

    @ViewInject(R.id.cancel_price_text)
    private TextView cancelPriceText;


    @ViewInject(R.id.modify_price_text)
    private TextView modifyPriceText;

    @ViewInject(R.id.dealer_layout)
    private LinearLayout dealerLayout;

    @ViewInject(R.id.action_layout)
    private LinearLayout actionLayout;

    /**
     * Label before the price. It is set to "我的出价" for statuses 1 and 3 and left at the layout's
     * text for status 2.
     */
    @ViewInject(R.id.my_price_text2)
    private TextView myPriceLabel;

    @ViewInject(R.id.price_text)
    private TextView priceText;

    @ViewInject(R.id.time_text2)
    private TextView timeLabel;

    /**
     * Bid record behind every view and request here. It is null until the intent extra or the
     * my_auction response supplies it.
     */
    private CarOrderData2.DataBean dataBean;
    /**
     * Last submitted price in yuan. It is kept so the add_auction response handler can show and
     * broadcast the exact value that was sent.
     */
    private String price;
    /**
     * Car id from the intent, or -1 when absent; only a real id triggers the my_auction fetch.
     */
    private int carId;


    /**
     * Opens the bid entry dialog, where the amount is typed in units of ten thousand yuan. A text
     * watcher trims the input as it is typed, and the submit button converts the amount and posts
     * it to add_auction. The screen itself changes only when the response arrives.
     */
    private void showAddPriceDialog() {
        View addPriceView = View.inflate(this, R.layout.layout_add_price, null);
        ImageView closeBtn = addPriceView.findViewById(R.id.close_btn);
        TextView guidePriceText = addPriceView.findViewById(R.id.guide_price);
        EditText priceInputText = addPriceView.findViewById(R.id.et_city);
        Button submit = addPriceView.findViewById(R.id.bt_submit);

        AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setView(addPriceView);
        dialog.show();
        Display d = getWindowManager().getDefaultDisplay();  // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
        // For example, a 1080 px wide display gives a 972 px wide dialog (1080 * 0.9, truncated by
        // the int cast).
        p.width = (int) (d.getWidth() * 0.9);  // 宽度设置为屏幕的0.9
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);
        // The transparent window background lets the inflated layout's own background show instead
        // of the default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        guidePriceText.setText(ValidateUtil.getPrice(dataBean.getGuide_price()));
        priceInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Editing s, or calling setText, inside afterTextChanged runs this method again on the
            // new text, so each branch sees the result of the previous trim.
            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString(); //获取输入的文本，转化成字符串
                int position = string.indexOf("."); //获取小数点的位置
                // position > 0 needs at least one digit before the dot. A leading dot such as ".5"
                // falls to the no-dot branch, where it parses as 0.5.
                if (position > 0) {
                    // Counts the digits after the dot. For "12.345", position is 2 and 6 - 2 - 1 =
                    // 3, so the character at index 5 is deleted, leaving "12.34".
                    if (string.length() - position - 1 > 2) {
                        //小数点后超过两位时，删除第三位小数
                        s.delete(position + 3, position + 4);
                    } else if(string.length() - position - 1 == 2){
                        // The lower bound is checked only once exactly two decimals are typed:
                        // "0.04" parses below 0.05, so the toast shows and the whole field is
                        // cleared.
                        double inputPrice = Double.parseDouble(s.toString());
                        if(inputPrice < 0.05){
                            UIUtils.showToast(CarOrderDetailActivity.this,"出价范围为0.05～999万元");
                            s.clear();
                        }
                    } else {
                        //小数点后不足两位时，超过999则删除最后输入的字符
                        try {
                            double inputPrice = Double.parseDouble(s.toString());
                            if(inputPrice > 999){
                                UIUtils.showToast(CarOrderDetailActivity.this,"出价范围为0.05～999万元");
                                // Removes only the last typed character, then puts the cursor back
                                // at the end, since setText would otherwise reset it.
                                String price = string.substring(0,string.length() - 1);
                                priceInputText.setText(price);
                                priceInputText.setSelection(price.length());
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } else {
                    //没有小数点时，超过999则删除最后输入的字符
                    try {
                        // A field emptied by clear() or by deleting the last digit gives "", whose
                        // parse throws NumberFormatException. The catch ignores it and the empty
                        // field stays.
                        double inputPrice = Double.parseDouble(s.toString());
                        if(inputPrice > 999){
                            UIUtils.showToast(CarOrderDetailActivity.this,"出价范围为0.05～999万元");
                            // For example, typing a fourth digit in "1000" parses above 999, so
                            // the field becomes "100".
                            String price = string.substring(0,string.length() - 1);
                            priceInputText.setText(price);
                            priceInputText.setSelection(price.length());
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        // Submit hides the keyboard, rejects an empty field, lets parseOffer validate the text,
        // then converts the amount to yuan and posts it.
        submit.setOnClickListener(view -> {
            List<View> list = new ArrayList<>();
            list.add(priceInputText);
            ValidateUtil.hideSoftKeyboard(this, list);
            String priceText = priceInputText.getText().toString().trim();
            if (ValidateUtil.isEmpty(priceText)) {
                UIUtils.showToast(this, "请输入出价金额");
                return;
            }
            // 输入单位为万元，换算为元
            BigDecimal bigDecimal = ValidateUtil.parseOffer(this, priceText);
            // A null from parseOffer ends the submit without a request, and the dialog stays open.
            if (bigDecimal == null) {
                return;
            }
            BigDecimal multiplyDecimal = new BigDecimal("10000");
            // For input "12.34" the product is 123400.00; get0point turns it into the string that
            // is sent and stored.
            bigDecimal = bigDecimal.multiply(multiplyDecimal);
            price = ValidateUtil.get0point(bigDecimal);
            // The response is handled in OnEventMainThread under this same URL tag. price is
            // assigned before the post so that handler can read it.
            HttpRequest.postForJson(this, "https://api.shop.example/muc/v6/b2b/add_auction/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "price", price, "car_id", dataBean.getId());

            // The dialog closes as soon as the request is sent, without waiting for the response.
            dialog.dismiss();


        });

        closeBtn.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * Asks for confirmation before withdrawing the bid. Confirming posts del_auction for this car,
     * and the response handler then broadcasts the cancellation and closes the screen.
     */
    private void showCancelPriceDialog() {
        View addPriceView = View.inflate(this, R.layout.layout_delete_order, null);
        TextView deleteText = addPriceView.findViewById(R.id.tv_delete);
        TextView titleText = addPriceView.findViewById(R.id.title_text);
        Button send = addPriceView.findViewById(R.id.send);
        Button cancel = addPriceView.findViewById(R.id.cancel);


        AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setView(addPriceView);
        dialog.show();
        Display d = getWindowManager().getDefaultDisplay();  // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9);  // 宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteText.setText("确定取消出价？");
        cancel.setOnClickListener(view -> {
            dialog.dismiss();

        });

        send.setOnClickListener(view -> {
            HttpRequest.post(this, "https://api.shop.example/muc/v6/b2b/del_auction/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "car_id", dataBean.getId());
            dialog.dismiss();


        });

    }

    /**
     * Wires the header and action buttons. Each handler reads dataBean when tapped, not when
     * wired, so a record that arrives later is used.
     */
    private void initView() {
        titleText.setText("订单详情");
        backButton.setOnClickListener(view -> finish());
        cancelPriceText.setOnClickListener(view -> {
            if (dataBean != null) {
                showCancelPriceDialog();
            }
        });
        modifyPriceText.setOnClickListener(view -> {
            if (dataBean == null) {
                return;
            }
            // The same button acts by status: 1 (pending) opens the bid dialog, 2 (deal made)
            // opens CarOrderUpdateActivity for this car, and any other status does nothing.
            if (dataBean.getAuction_status() == 1) {
                showAddPriceDialog();
            } else if (dataBean.getAuction_status() == 2) {
                Intent intent = new Intent(this, CarOrderUpdateActivity.class);
                intent.putExtra("car_id", dataBean.getId());
                startActivity(intent);
            }
        });
        dealerLayout.setOnClickListener(view -> {
            if (dataBean == null) {
                return;
            }
            Intent intent = new Intent(this, CarDetailDealerActivity.class);
            intent.putExtra("car_id", dataBean.getId());
            startActivity(intent);
        });
    }

    /**
     * Receives every ResultEvent on the main thread and uses the URL tag to tell which request
     * finished. A result of "postError" is ignored for all three URLs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventMainThread(ResultEvent event) {
        String url = event.getTag();
        String result = event.getResult();

        if (url.equals("https://api.shop.example/muc/v6/b2b/my_auction/")) {
            if (!result.equals("postError")) {
                CarOrderData2 carOrderData = (CarOrderData2) JSON.parseObject(result, CarOrderData2.class);
                // A null or empty data list leaves the screen untouched. Otherwise only the first
                // record is used, then the views are filled.
                if (carOrderData.getData() == null || carOrderData.getData().isEmpty()) {
                    return;
                }
                dataBean = carOrderData.getData().get(0);
                requestPhonePermission();
            }
        } else if (url.equals("https://api.shop.example/muc/v6/b2b/del_auction/")) {
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "操作成功");
                // Tells other subscribers which car's bid was withdrawn, then closes this screen.
                EventBus.getDefault().post(new MsgEvent(dataBean.getId(),"CANCEL_WHOLESALE_PRICE"));
                finish();

            }
        } else if (url.equals("https://api.shop.example/muc/v6/b2b/add_auction/")) {
            if (!result.equals("postError")) {
                priceText.setText(ValidateUtil.getPrice(price));
                // The message text is "changePrice" followed by the stored price string, e.g.
                // "changePrice123400" for a price of "123400".
                EventBus.getDefault().post(new MsgEvent(dataBean.getId(),"changePrice" + price));
                UIUtils.showToast(this, "操作成功");

            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_offer_for_vehicles_details);
        x.view().inject(this);
        // Registered before any request is posted, so the my_auction response cannot be delivered
        // before this subscriber is listening.
        EventBus.getDefault().register(this);

        // Click handlers set in initView ignore taps while dataBean is unset, as it is while the
        // my_auction request is pending.
        dataBean = (CarOrderData2.DataBean) getIntent().getSerializableExtra("dataBean");
        // With a real car_id the record is fetched again and the views fill in when the response
        // arrives. With -1 the views are filled at once from the intent's dataBean.
        carId = getIntent().getIntExtra("car_id", -1);
        initView();
        if (carId != -1) {
            HttpRequest.postForJson(this, "https://api.shop.example/muc/v6/b2b/my_auction/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "car_id", carId, "size", 10, "page", 1);

        } else {
            requestPhonePermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate. Without it the bus would keep holding this activity
        // and deliver events to it after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills every detail view from dataBean and shows the action buttons for its auction_status.
     * It is called both directly from onCreate and from the my_auction response.
     */
    @SuppressLint("SetTextI18n")
    private void requestPhonePermission() {
        carNameText.setMaxLines(2);
        carNameText.setText(dataBean.getBrand() + " " + dataBean.getSeries() + " " + dataBean.getModel());
        StringBuilder descStr = new StringBuilder();
        if (!ValidateUtil.isEmpty(dataBean.getExhaust_emission())) {
            // Shows register time, mileage in units of ten thousand kilometres and, only when
            // present, the exhaust emission value, joined by " | ".
            registerInfoText.setText(descStr.append(dataBean.getRegister_time()).append(" | ").append(ValidateUtil.getValue(dataBean.getMiles())).append("万公里").append(" | ").append(dataBean.getExhaust_emission()));
        } else {
            registerInfoText.setText(descStr.append(dataBean.getRegister_time()).append(" | ").append(ValidateUtil.getValue(dataBean.getMiles())).append("万公里"));
        }
        // Loads the thumbnail as a bitmap with 20 px rounded corners, showing the moren drawable
        // while loading and on failure.
        RequestBuilder requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.load(dataBean.getThumb_image());
        ((RequestBuilder) ((RequestBuilder) requestBuilder.placeholder(R.drawable.moren)).error(R.drawable.moren))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(thumbImage);
        guidePriceText.setText("指导价：" + ValidateUtil.getPrice(dataBean.getGuide_price()));
        // Status 1 (pending): the cancel and modify buttons both show, and the price and time are
        // the bid's own.
        if (dataBean.getAuction_status() == 1) {
            actionLayout.setVisibility(View.VISIBLE);
            cancelPriceText.setVisibility(View.VISIBLE);
            modifyPriceText.setVisibility(View.VISIBLE);
            cancelPriceText.setText("取消出价");
            modifyPriceText.setText("修改出价");
            statusText.setText("待确认");
            myPriceLabel.setText("我的出价");

            priceText.setText(ValidateUtil.getPrice(dataBean.getAuction_price()));


            timeLabel.setText("出价时间");

            timeText.setText(dataBean.getAuction_create_time());
        } else if (dataBean.getAuction_status() == 2) {
            // Status 2 (deal made): cancel is hidden, and the modify button, relabelled for
            // uploading documents, shows only when status equals "CONFIRM". The time shown is the
            // confirm time, not the bid time.
            if (dataBean.getStatus().equals("CONFIRM")) {
                modifyPriceText.setVisibility(View.VISIBLE);
                modifyPriceText.setText("上传资料");
            } else {
                modifyPriceText.setVisibility(View.GONE);
            }
            actionLayout.setVisibility(View.VISIBLE);
            cancelPriceText.setVisibility(View.GONE);
            statusText.setText("已成交");
            priceText.setText(ValidateUtil.getPrice(dataBean.getAuction_price()));

            timeLabel.setText("成交时间");

            timeText.setText(dataBean.getConfirm_time());
        } else if (dataBean.getAuction_status() == 3) {
            // Status 3 (no deal): the whole action row is hidden, so no action can be tapped. Any
            // other status leaves the views at their layout defaults.
            actionLayout.setVisibility(View.GONE);
            statusText.setText("未成交");
            myPriceLabel.setText("我的出价");

            priceText.setText(ValidateUtil.getPrice(dataBean.getAuction_price()));

            timeLabel.setText("出价时间");

            timeText.setText(dataBean.getAuction_create_time());
        }
    }
}
