/*
 * Two-step bid dialog for one car: the price is typed in units of ten thousand yuan, limited while
 * typing, and sent first to a balance check, then to an add-bid or change-bid request. The
 * canOffer flag holds which step is active; it becomes true only when the balance check reports
 * that a bid may be made, and the back icon resets it. PriceFragment's static type, car id and
 * record id decide the request and its label, and the static reason is filled in by ReasonDialog
 * before a changed bid is sent. Results and dismissal go out as EventBus events, and a low-balance
 * answer opens a recharge prompt.
 */
package com.smart.mdcardealer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.RechargeActivity;
import com.smart.mdcardealer.activity.TeamsActivity;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.fragment.PriceFragment;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OfferDialog extends BasePage implements View.OnClickListener {
    private ImageView closeIcon;
    private EditText priceInput;
    private EditText hintInput;// 提示
    private TextView agreementLink;//竞价协议
    private TextView chargeRuleLink;//收费规则
    private Button submitButton;
    private ImageView backIcon;
    private LinearLayout chargeLayout;
    private TextView offerText;
    private TextView serviceChargeText;

    private RelativeLayout warningLayout;
    private TextView warningText;
    /**
     * False means the next submit only runs the balance check; handleResponse sets it from the
     * server's is_can_offer, and the back icon sets it false again.
     */
    private boolean canOffer = false;
    /**
     * Static so that ReasonDialog can set it through setReason without holding this dialog; it is
     * sent as the reason field only in the change-bid request.
     */
    private static String reason;

    public OfferDialog(Activity context) {
        super(context);
    }

    /**
     * Both hints get an AbsoluteSizeSpan in dp (20 for the price, 14 for the note) over their
     * whole text, so the hint size is set apart from the size of typed text.
     */
    private void initHints() {
        SpannableString ss = new SpannableString("¥0.0");
        //设置hint的大小
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceInput.setHint(new SpannedString(ss));
        SpannableString hs = new SpannableString("若没有中标，将全额退还");
        //设置hint的大小
        AbsoluteSizeSpan aahs = new AbsoluteSizeSpan(14, true);
        hs.setSpan(aahs, 0, hs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintInput.setHint(new SpannedString(hs));
    }

    private void updateOfferText() {
        if (ValidateUtil.isEmpty(PriceFragment.getType()) || PriceFragment.getType().equals("setPrice")) {
            offerText.setText("我想要");
        } else {
            offerText.setText("修改出价");
        }
    }

    @Override
    public void initView() {
        super.initView();
        // rootView is the field inherited from BasePage, so it must be inflated here before any
        // findViewById below.
        rootView = View.inflate(activity, R.layout.dialog_offer, null);
        closeIcon = (ImageView) rootView.findViewById(R.id.close_icon);
        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        priceInput = (EditText) rootView.findViewById(R.id.edit_price);
        serviceChargeText = (TextView) rootView.findViewById(R.id.text_service_charge);
        hintInput = (EditText) rootView.findViewById(R.id.edit_hint);
        agreementLink = (TextView) rootView.findViewById(R.id.link_agreement);
        chargeRuleLink = (TextView) rootView.findViewById(R.id.link_fee_rule);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        rootView.findViewById(R.id.notify_icon);
        LinearLayout text_layout = (LinearLayout) rootView.findViewById(R.id.text_layout);
        TextView notify_text = (TextView) rootView.findViewById(R.id.text_notify);
        chargeLayout = (LinearLayout) rootView.findViewById(R.id.ll_charge);
        offerText = (TextView) rootView.findViewById(R.id.text_offer);
        warningLayout = (RelativeLayout) rootView.findViewById(R.id.rl_warning);
        warningText = (TextView) rootView.findViewById(R.id.text_warning);
        updateOfferText();

        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
        chargeRuleLink.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        initHints();
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // No dot (posDot -1), or a dot as the first character, is checked only against the
                // upper bound. Example: typing "9999" parses to 9999 > 999, so the last digit is
                // dropped and "999" is set with the cursor at the end.
                if (posDot <= 0) {
                    try {
                        if (Double.parseDouble(s.toString()) > 999.0) {
                            UIUtils.showToast(activity, "出价范围为0.05～999万元");
                            temp = temp.substring(0, temp.length() - 1);
                            priceInput.setText(temp);
                            priceInput.setSelection(temp.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // More than two digits after the dot: the third decimal is removed, e.g.
                    // "1.234" has dot at 1, so index 4 goes and "1.23" remains.
                    if (s.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    } else if (s.length() - posDot - 1 == 2) {
                        // With exactly two decimals the lower bound is checked: "0.04" is below
                        // 0.05, so the toast shows and the field is cleared; this parse has no try
                        // block, unlike the other two branches.
                        if (Double.parseDouble(s.toString()) < 0.05) {
                            UIUtils.showToast(activity, "出价范围为0.05～999万元");
                            s.clear();
                        }
                    } else {
                        // Zero or one digit after the dot is checked only against 999, e.g.
                        // "1000.5" parses to 1000.5 and the last character is dropped.
                        try {
                            if (Double.parseDouble(s.toString()) > 999.0) {
                                UIUtils.showToast(activity, "出价范围为0.05～999万元");
                                temp = temp.substring(0, temp.length() - 1);
                                priceInput.setText(temp);
                                priceInput.setSelection(temp.length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                List<View> views = new ArrayList<>();
                views.add(hintInput);
                views.add(priceInput);
                // The keyboard is hidden before any check, so it closes even when the input is
                // rejected below.
                ValidateUtil.hideSoftKeyboard(activity, views);
                String inputPrice = priceInput.getText().toString().trim();
                if (ValidateUtil.isEmpty(inputPrice)) {
                    UIUtils.showToast(activity, "请输入出价金额");
                    return;
                }
                // A null from parseOffer stops the submit here; any message for the user is left
                // to parseOffer, which is given the activity.
                BigDecimal inputValue = ValidateUtil.parseOffer(activity, inputPrice);
                if (inputValue == null) {
                    return;
                }
                // The input is in ten thousand yuan, so it is scaled to yuan before get0point: 1.5
                // becomes 15000.
                String price = ValidateUtil.get0point(inputValue.multiply(new BigDecimal("10000")));
                // Second step: the balance check already passed, so the real bid goes out. A new
                // bid (empty type or "setPrice") posts to add_auction_record with deposit 0 and
                // the car id; "changePrice" posts to update_auction_record with the reason from
                // ReasonDialog and the record id; any other type sends nothing.
                if (canOffer) {
                    if (ValidateUtil.isEmpty(PriceFragment.getType()) || PriceFragment.getType().equals("setPrice")) {
                        requestServer("https://api.dealer-app.example/muc/v6/cardealers/android/v1/add_auction_record/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""), "price", price, "deposit", "0", "used_car_id", PriceFragment.getCarId());
                    } else if (PriceFragment.getType().equals("changePrice")) {
                        requestServer("https://api.dealer-app.example/muc/v6/cardealers/android/v2/update_auction_record/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""), "price", price, "reason", reason, "record_id", PriceFragment.getRecordId());
                    }
                } else {
                    // First step: only the balance check is sent; its answer in handleResponse
                    // either moves the dialog to the confirm state or opens the recharge prompt.
                    requestServer("https://api.dealer-app.example/muc/v6/cardealers/android/v1/balance_check/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""), "price", price);
                }
                break;
            case R.id.back_icon:
                // Puts every view the confirm state changed back to the input state, so the price
                // can be edited and the next submit runs the balance check again.
                priceInput.setEnabled(true);
                updateOfferText();
                chargeLayout.setVisibility(View.INVISIBLE);
                submitButton.setText("下一步");
                backIcon.setVisibility(View.GONE);
                closeIcon.setVisibility(View.VISIBLE);
                canOffer = false;
                warningLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.close_icon:
                // The dialog does not close itself; a subscriber of this "dismissDialog" event
                // does.
                EventBus.getDefault().post(new MsgEvent("dismiss", "dismissDialog"));
                break;
            case R.id.link_agreement:
                Intent intent = new Intent(activity, TeamsActivity.class);
                intent.putExtra("type", "bidding_agreement");
                activity.startActivity(intent);
                break;
            case R.id.link_fee_rule:
                Intent intent_fee = new Intent(activity, TeamsActivity.class);
                intent_fee.putExtra("type", "service_charge");
                activity.startActivity(intent_fee);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
    }


    public static void setReason(String reason) {
        OfferDialog.reason = reason;
    }

    /**
     * obs is read as key/value pairs, so its length must be even and each key a String; a "token"
     * pair becomes a header and the others become body parameters. Example: ("token", t, "price",
     * p) gives header token=t and body price=p, plus the version added below.
     */
    public void requestServer(String url, Object... obs) {
        RequestParams entity = new RequestParams(url);
        for (int i = 0; i < obs.length; i = i + 2) {
            if (obs[i].equals("token")) {
                entity.setHeader((String) obs[i], (String) obs[i + 1]);
            } else {
                entity.addBodyParameter((String) obs[i], obs[i + 1]);
            }
        }
        // The app version name is sent with every request made here, after the caller's pairs.
        entity.addBodyParameter("version", GetVersionUtils.getVersionName(activity));
        // Connect timeout of 10000 ms; a timeout reaches onError below.
        entity.setConnectTimeout(10000);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("result", result);
                try {
                    // The url is passed along so that handleResponse can tell the three requests
                    // apart; a malformed or incomplete response only prints its JSONException.
                    handleResponse(url, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.i("error", ex.toString());
                // Network and server errors are handed to CodeUtils.code with the exception text.
                CodeUtils.code(activity, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Matches url against the three exact strings sent by onClick, so an endpoint must be changed
     * in both places.
     */
    private void handleResponse(String url, String result) throws JSONException {
        if (url.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v1/balance_check/")) {
            JSONObject object = new JSONObject(result);
            // A nonzero errcode from the balance check is ignored: the dialog stays in the input
            // state with no message.
            if (object.getInt("errcode") == 0) {
                String data = object.getString("data");
                JSONObject jo = new JSONObject(data);
                String service_charge = jo.getString("service_charge");
                // Stored before the branch, so the next submit sends the real bid only when this
                // is true.
                canOffer = jo.getBoolean("is_can_offer");
                boolean is_warn = jo.getBoolean("is_warn");
                if (canOffer) {
                    // The warning is made visible only here and hidden only by the back icon.
                    if (is_warn) {
                        String warningStr = jo.getString("warning_message");
                        warningLayout.setVisibility(View.VISIBLE);
                        warningText.setText("　　" + warningStr);
                    }
                    // Confirm state: the price is locked, the service charge from the response is
                    // shown as "¥<charge>元", and the back icon replaces the close icon.
                    priceInput.setEnabled(false);
                    offerText.setText("确定出价");
                    chargeLayout.setVisibility(View.VISIBLE);
                    serviceChargeText.setText("¥" + service_charge + "元");
                    submitButton.setText("确定");
                    backIcon.setVisibility(View.VISIBLE);
                    closeIcon.setVisibility(View.GONE);
                } else {
                    String cant_offer_reason = jo.getString("cant_offer_reason");
                    showRechargeDialog(cant_offer_reason);
                }
            }
        } else if (url.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v1/add_auction_record/")) {
            JSONObject object = new JSONObject(result);
            int errcode = object.getInt("errcode");
            // Success toasts, asks for the dialog to close, then posts "offerSuc" so that
            // subscribers can react to the new bid.
            if (errcode == 0) {
                UIUtils.showToast(activity, "出价成功");
                EventBus.getDefault().post(new MsgEvent("dismiss", "dismissDialog"));
                EventBus.getDefault().post(new ResultEvent("offerSuc", "sendOffer"));
            } else if (errcode == -1) {
                String msg = object.getString("errmsg");
                if (msg.contains("余额")) {
                    showRechargeDialog(msg);
                } else {
                    CodeUtils.code(activity, result);
                }
            } else {
                CodeUtils.code(activity, result);
            }
        } else if (url.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v2/update_auction_record/")) {
            JSONObject object = new JSONObject(result);
            int errcode = object.getInt("errcode");
            // Same handling as the add-bid case, but the success event is "changePriceSuc".
            if (errcode == 0) {
                UIUtils.showToast(activity, "修改出价成功");
                EventBus.getDefault().post(new MsgEvent("dismiss", "dismissDialog"));
                EventBus.getDefault().post(new ResultEvent("changePriceSuc", "sendOffer"));
            } else if (errcode == -1) {
                String msg = object.getString("errmsg");
                if (msg.contains("余额")) {
                    showRechargeDialog(msg);
                } else {
                    CodeUtils.code(activity, result);
                }
            } else {
                CodeUtils.code(activity, result);
            }
        }
    }

    /**
     * 出价余额不足弹窗
     */
    private void showRechargeDialog(String message) {
        // The layout is inflated fresh on each call, so every low-balance answer opens a new
        // dialog showing the server's message.
        View dialogView = View.inflate(activity, R.layout.dialog_add_fail, null);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close_icon);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.image_icon);
        TextView text_main = (TextView) dialogView.findViewById(R.id.text_main);
        TextView text_sub = (TextView) dialogView.findViewById(R.id.text_hint);
        TextView pay_btn = (TextView) dialogView.findViewById(R.id.pay_btn);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(dialogView);
        // The window attributes are changed after show(): 245 dp high and 90% of the screen width,
        // e.g. 972 px on a 1080 px wide display.
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.height = DensityUtils.dpTopx(activity, 245.0F);
        params.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(params);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        text_sub.setVisibility(View.GONE);
        text_main.setText(message);
        icon.setImageResource(R.drawable.money_pack);
        pay_btn.setText("立即充值");
        close.setOnClickListener(v -> dialog.dismiss());
        pay_btn.setOnClickListener(v -> {
            // "pay_source" is stored as "deal" before RechargeActivity starts, then the prompt
            // closes.
            SharedPrefsUtil.putValue(activity, "pay_source", "deal");
            Intent intent = new Intent(activity, RechargeActivity.class);
            activity.startActivity(intent);
            dialog.dismiss();
        });
    }
}
