/*
 * Collects a want-to-buy request for a car and posts it to the server. Brand and series arrive as
 * MsgEvents tagged car_brand and car_series. The two price fields are trimmed to two decimals and
 * kept between 0.05 and 999 as they are typed; the prompt gives the unit as ten thousand yuan.
 * Tapping submit first runs requestPhonePermission, which copies every input into fields and
 * validates them. Only if that passes does submitPurchase read those fields and post them. The
 * reply comes back as a ResultEvent tagged with the request URL, and any result other than
 * postError closes the screen.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.sort.SortActivity;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发布求购
 */
public class SendPurchaseActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.layout_car_select)
    private RelativeLayout layoutCarSelect;
    @ViewInject(R.id.et_car_model)
    private EditText etCarModel;
    @ViewInject(R.id.et_min_price)
    private EditText etMinPrice;
    @ViewInject(R.id.et_max_price)
    private EditText etMaxPrice;
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_describe)
    private EditText etDescribe;
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;

    /**
     * Form values shared between steps. carBrand and carSeries are set by onMsgEvent. The others
     * are copied from the inputs by requestPhonePermission just before submitPurchase reads them.
     * token is read once in onCreate.
     */
    private String token, carBrand, carSeries, minPrice, maxPrice, mobile, describe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏字体为黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131427422);
        // Binds the @ViewInject fields, so it must run after setContentView and before initView
        // touches any of them.
        x.view().inject(this);
        //注册
        EventBus.getDefault().register(this);
        // The token is cached once, with an empty default if no login token is stored, and is sent
        // as-is with the submit.
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        initData();
    }

    /**
     * Converts both prices by multiplying by 10000. For example, "12.5" becomes 125000.0 before
     * formatting, and 999, the largest the watchers let through, becomes 9990000, which fits in an
     * int. The string returned by ValidateUtil.get0point must parse as an integer for
     * Integer.parseInt. Relies on requestPhonePermission having just filled minPrice, maxPrice,
     * mobile and describe.
     */
    private void submitPurchase() {
        String minF = ValidateUtil.get0point(new BigDecimal(minPrice).multiply(new BigDecimal("10000")));
        String maxF = ValidateUtil.get0point(new BigDecimal(maxPrice).multiply(new BigDecimal("10000")));
        // The reply is handled in onEventMainThread by matching this same URL as the event tag, so
        // the two strings must stay identical.
        HttpRequest.postForJson(SendPurchaseActivity.this, "https://api.dealerhub.example/muc/v6/cardealers/b2b/android/add_purchase/", "token", token,
                "car_brand", carBrand, "car_series", carSeries, "min_price", Integer.parseInt(minF), "max_price", Integer.parseInt(maxF), "mobile", mobile, "describe", describe);
    }

    private void initData() {
    }

    private void initView() {
        tvTitle.setText("发布求购");
        // Pre-fills the contact number with the phone saved in preferences, or empty if none is
        // saved.
        etPhone.setText(SharedPrefsUtil.getValue(this, "phone", ""));
        tvBack.setOnClickListener(this);
        layoutCarSelect.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // Limits the minimum price while typing. Input with a dot after the first character keeps
        // at most two decimals. With exactly two decimals, a value under 0.05 is cleared, e.g.
        // "0.04". Otherwise a value above 999 loses its last character, e.g. "1000" becomes "100".
        etMinPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tempString = editable.toString();

                //保留两位小数
                if (tempString.indexOf(".") > 0) {
                    int posDat = tempString.indexOf(".");
                    // Counts the digits after the dot. For "12.345" the dot is at index 2 and
                    // 6-2-1 = 3, so the character at index 5 is removed, giving "12.34". Changing
                    // the Editable calls this watcher again with the shortened text.
                    if (tempString.length() - posDat - 1 > 2) {
                        editable.delete(posDat + 3, posDat + 4);
                    } else if (tempString.length() - posDat - 1 == 2) {
                        //两位小数时检查最低价格
                        if (Double.parseDouble(editable.toString()) < 0.05) {
                            // The lower bound is checked only here, at two decimals, so "0.0" is
                            // accepted while typing and "0.04" is wiped.
                            UIUtils.showToast(SendPurchaseActivity.this, "价格范围为0.05～999万元");
                            editable.clear();
                        }
                    } else {
                        // One decimal: only the upper bound applies, and a parse failure is
                        // printed and ignored.
                        try {
                            if (Double.parseDouble(editable.toString()) > 999) {
                                UIUtils.showToast(SendPurchaseActivity.this, "价格范围为0.05～999万元");
                                // setText re-enters this watcher with the shorter text;
                                // setSelection then puts the cursor back at its end.
                                etMinPrice.setText(tempString.substring(0, tempString.length() - 1));
                                etMinPrice.setSelection(tempString.substring(0, tempString.length() - 1).length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No dot past the first character. An empty field or a lone "." fails to parse
                    // here and is swallowed. ".5" parses as 0.5, but only the upper bound is
                    // checked.
                    try {
                        if (Double.parseDouble(editable.toString()) > 999) {
                            UIUtils.showToast(SendPurchaseActivity.this, "价格范围为0.05～999万元");
                            etMinPrice.setText(tempString.substring(0, tempString.length() - 1));
                            etMinPrice.setSelection(tempString.substring(0, tempString.length() - 1).length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The submit button's state follows this field's length alone. The max-price
                // watcher does the same for its own field, so whichever price was edited last
                // decides it.
                if (editable.length() > 0) {
                    btnSubmit.setAlpha(1);
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setAlpha(0.5f);
                    btnSubmit.setEnabled(false);
                }
            }
        });
        // Applies the same rules as the minimum-price watcher, to the maximum-price field.
        etMaxPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tempString = editable.toString();

                //保留两位小数
                if (tempString.indexOf(".") > 0) {
                    int posDat = tempString.indexOf(".");
                    if (tempString.length() - posDat - 1 > 2) {
                        editable.delete(posDat + 3, posDat + 4);
                    } else if (tempString.length() - posDat - 1 == 2) {
                        //两位小数时检查最低价格
                        if (Double.parseDouble(editable.toString()) < 0.05) {
                            UIUtils.showToast(SendPurchaseActivity.this, "价格范围为0.05～999万元");
                            editable.clear();
                        }
                    } else {
                        try {
                            if (Double.parseDouble(editable.toString()) > 999) {
                                UIUtils.showToast(SendPurchaseActivity.this, "价格范围为0.05～999万元");
                                etMaxPrice.setText(tempString.substring(0, tempString.length() - 1));
                                etMaxPrice.setSelection(tempString.substring(0, tempString.length() - 1).length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (Double.parseDouble(editable.toString()) > 999) {
                            UIUtils.showToast(SendPurchaseActivity.this, "价格范围为0.05～999万元");
                            etMaxPrice.setText(tempString.substring(0, tempString.length() - 1));
                            etMaxPrice.setSelection(tempString.substring(0, tempString.length() - 1).length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (editable.length() > 0) {
                    btnSubmit.setAlpha(1);
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setAlpha(0.5f);
                    btnSubmit.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_car_select:
                // Opens SortActivity to pick a car, with this screen's name in the from extra. The
                // chosen brand and series are handled by onMsgEvent.
                Intent intent = new Intent(this, SortActivity.class);
                intent.putExtra("from", "SendPurchaseActivity");
                startActivity(intent);
                break;
            case R.id.btn_submit:
                // Validation must pass before submitting, because it is also what copies the input
                // values that submitPurchase sends.
                if (requestPhonePermission()) {
                    submitPurchase();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String key = event.getTag();
        String api = event.getResult();
        switch (key) {
            case "https://api.dealerhub.example/muc/v6/cardealers/b2b/android/add_purchase/":
                // Success is any result other than the postError marker. On postError nothing is
                // shown and the form stays open.
                if (!api.equals("postError")) {
                    UIUtils.showToast(this, "发布成功");
                    finish();
                }
                break;

        }
    }

    /**
     * The series case builds the displayed text from carBrand, so the brand is expected first.
     * Other tags are ignored, and msg must be a String for either cast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        String key = msgEvent.getTag();
        Object msg = msgEvent.getMsg();
        switch (key) {
            case "car_brand":
                //品牌
                carBrand = (String) msg;
                break;
            case "car_series":
                //车系
                carSeries = (String) msg;
                etCarModel.setText(carBrand + " " + carSeries);
                break;
        }
    }

    //校验输入
    private boolean requestPhonePermission() {

        // Every input is read and trimmed before any check, so submitPurchase sends exactly the
        // values validated here.
        minPrice = etMinPrice.getText().toString().trim();
        maxPrice = etMaxPrice.getText().toString().trim();
        mobile = etPhone.getText().toString().trim();
        describe = etDescribe.getText().toString().trim();

        // Checks run in form order and stop at the first failure, each with its own toast. The
        // description is never checked and may be empty.
        if (ValidateUtil.isEmpty(carBrand)) {
            UIUtils.showToast(SendPurchaseActivity.this, "请选择车型");
            return false;
        }
        if (ValidateUtil.isEmpty(carSeries)) {
            UIUtils.showToast(SendPurchaseActivity.this, "请选择车系");
            return false;
        }

        if (ValidateUtil.isEmpty(minPrice)) {
            UIUtils.showToast(SendPurchaseActivity.this, "请输入最低价格");
            return false;
        }
        if (ValidateUtil.isEmpty(maxPrice)) {
            UIUtils.showToast(SendPurchaseActivity.this, "请输入最高价格");
            return false;
        }
        // Both prices were checked non-empty just above. Equal prices pass; min "20" with max "15"
        // is rejected.
        if (Float.parseFloat(minPrice) > Float.parseFloat(maxPrice)) {
            UIUtils.showToast(SendPurchaseActivity.this, "最高价格不能低于最低价格");
            return false;
        }
        if (ValidateUtil.isEmpty(mobile)) {
            UIUtils.showToast(SendPurchaseActivity.this, "请输入联系电话");
            return false;
        }

        return true;
    }


}
