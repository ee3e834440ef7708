/*
 * Builds the bid page of a paged dialog: it inflates the offer layout, shows the chosen payment
 * method and the balance, and posts the bid to the server. BasePage's constructor calls initView
 * and initData, so the views exist once construction returns. The static views are then reached
 * through showPayType and refreshBalance, which act on whichever page most recently ran initView.
 * Submitting sends the token as a header and the price, deposit, car id and app version as body
 * fields. The JSON errcode in the reply then decides the outcome: close the dialog through
 * EventBus, show a recharge prompt, or pass the reply to CodeUtils.
 */
package com.smart.mdcardealer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.RechargeActivity;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.fragment.PriceFragment;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AuctionOfferPage extends BasePage implements View.OnClickListener {

    /**
     * Static so that showPayType and refreshBalance can reach these views without an instance;
     * each new page's initView overwrites them.
     */
    private static ImageView payIcon;
    private static TextView payTypeText;
    private static TextView availableBalanceText;
    private static TextView depositText;
    /**
     * A field initializer here would run after BasePage's constructor and overwrite what initView
     * assigned, so fields set in initView have no initializers.
     */
    private ImageView backButton;
    private RelativeLayout balanceLayout;
    private Button submitButton;
    /**
     * Sent as the price body field on submit; being static, one value is shared by every page.
     */
    private static String offerPrice;
    /**
     * Assigned only after super(activity) returns, so it is still null while initView and initData
     * run; it is first read in onClick.
     */
    private String loginToken;

    public AuctionOfferPage(Activity activity) {
        super(activity);
        loginToken = SharedPrefsUtil.getValue(activity, "login_token", "");
    }

    /**
     * Rebuilds the balance line from PriceFragment's current balance and frozen amount; it needs
     * an AuctionOfferPage to have run initView first, since availableBalanceText is set there.
     */
    public static void refreshBalance() {
        availableBalanceText.setText("可用:¥" + PriceFragment.getBalance() + ",冻结不可用:¥" + PriceFragment.getFrozenAmount());
    }

    /**
     * 账户余额不足提示对话框
     **/
    private void showInsufficientBalanceDialog() {
        View dialogView = View.inflate(activity, R.layout.dialog_description_new, null);
        ImageView closeIcon = dialogView.findViewById(R.id.dialog_close);
        ImageView iconImage = dialogView.findViewById(R.id.dialog_icon);
        TextView messageText = dialogView.findViewById(R.id.description_message);
        TextView secondText = dialogView.findViewById(R.id.description_message_2);
        TextView rechargeButton = dialogView.findViewById(R.id.recharge_);
        AlertDialog alertDialog2 = new AlertDialog.Builder(activity).create();
        alertDialog2.setView(dialogView);
        // The dialog is shown first, and the size and transparent background below are then
        // applied to the already-shown window.
        alertDialog2.show();
        // 获取屏幕的宽度
        Display display2 = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params2 = alertDialog2.getWindow().getAttributes();
        params2.height = DensityUtils.dpTopx(activity, 245);
        // For example, a 1080-pixel-wide display gives a 972-pixel-wide dialog, while the height
        // is a fixed 245 dp converted to pixels.
        params2.width = (int) (display2.getWidth() * 0.9); // 宽度为屏幕宽度的0.9倍
        alertDialog2.getWindow().setAttributes(params2);
        alertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置背景色为透明，去除默认的黑色边框

        secondText.setVisibility(View.GONE);
        messageText.setText("账户余额不足，请充值");
        iconImage.setImageResource(R.mipmap.exception_icon);
        rechargeButton.setText("立即充值");
        /**
         * 对话框的取消按钮点击事件
         * */
        closeIcon.setOnClickListener(v -> alertDialog2.dismiss());
        /**
         * 对话框的立刻充值按钮点击事件
         * */
        rechargeButton.setOnClickListener(v -> {
            // Stores pay_source as deal in shared preferences before RechargeActivity starts, so
            // the value is already saved when that screen opens.
            SharedPrefsUtil.putValue(activity, "pay_source", "deal");
            Intent intent = new Intent(activity, RechargeActivity.class);
            activity.startActivity(intent);
            alertDialog2.dismiss();
        });

    }

    @Override
    public void initView() {
        super.initView();
        // Replaces BasePage's null rootView with the offer layout; every findViewById below
        // searches this tree.
        rootView = View.inflate(activity, R.layout.dialog_auctionoffer, null);

        backButton = (ImageView) rootView.findViewById(R.id.aop_back);
        depositText = (TextView) rootView.findViewById(R.id.bail);
        payIcon = (ImageView) rootView.findViewById(R.id.pay_icon);
        payTypeText = (TextView) rootView.findViewById(R.id.select_pay_type);
        availableBalanceText = (TextView) rootView.findViewById(R.id.available_balance);
        submitButton = (Button) rootView.findViewById(R.id.offer_submit);
        balanceLayout = (RelativeLayout) rootView.findViewById(R.id.aop_balance);
        backButton.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aop_back:
                // Posts code 0 with the change_pager tag, while PayTypePage posts 1 with the same
                // tag.
                EventBus.getDefault().post(new MsgEvent(0, "change_pager"));
                break;
            case R.id.offer_submit:
                // Arguments alternate key and value; the deposit is whatever depositText currently
                // shows, and the car id comes from PriceFragment.
                postAuctionRecord(
                        activity, "https://api.auction.example/muc/v6/cardealers/android/v1/add_auction_record/",
                        "token", loginToken,
                        "price", offerPrice,
                        "deposit", depositText.getText().toString(),
                        "used_car_id", PriceFragment.getCarId()
                );
                break;
        }
    }

    /**
     * Maps one of four tags to an icon and a label; any other string leaves both views unchanged.
     * PayTypePage picks the tag from the list position.
     */
    public static void showPayType(String payType) {
        if (payType.equals("wxPay")) {
            payIcon.setImageResource(R.mipmap.testpay_weixin);
            payTypeText.setText("微信支付");
        } else if (payType.equals("zhiPay")) {
            payIcon.setImageResource(R.mipmap.testpay_alipay);
            payTypeText.setText("支付宝支付");
        } else if (payType.equals("yuePay")) {
            payIcon.setImageResource(R.mipmap.pay_icon);
            payTypeText.setText("余额支付");
        }else if (payType.equals("bankPay")) {
            payIcon.setImageResource(R.mipmap.pay_icon_bank);
            payTypeText.setText("银行卡支付");
        }
    }

    public void postAuctionRecord(final Activity activity, String url,
                            Object... params) {
        RequestParams rp = new RequestParams(url);
        // Reads params as key/value pairs, stepping by two, so an odd count would index past the
        // end at the last key; keys must be Strings for the casts.
        for (int i = 0; i < params.length; i += 2) {
            // Only the token travels as an HTTP header; every other pair becomes a form body
            // field.
            if (params[i].equals("token")){
                rp.setHeader((String) params[i], (String) params[i + 1]);
            } else {
                rp.addBodyParameter((String) params[i], params[i + 1]);
            }
        }
        // The app version is appended after the caller's fields, so every request carries it.
        rp.addBodyParameter("version", GetVersionUtils.getVersionName(activity));
        rp.setConnectTimeout(1000 * 10);
        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException ex) {
                ex.printStackTrace();

                // Closes any progress dialog left open and clears the shared reference, so later
                // code sees no dialog.
                if (null != ProgressUtils.progressDialog && null != ProgressUtils.progressDialog && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != ProgressUtils.progressDialog && null != ProgressUtils.progressDialog && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                LogUtils.i("error", ex.toString());
                // CodeUtils gets the exception text here instead of a response body.
                CodeUtils.code(activity, ex.toString());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int errCode = obj.getInt("errcode");
                    // On success two events are posted: one tagged dismissDialog to close the
                    // dialog, and one carrying offerSuc to report the bid.
                    if (errCode == 0) {
                        UIUtils.showToast(activity, "出价成功");
                        //关闭对话框
                        EventBus.getDefault().post(new MsgEvent("dismiss", "dismissDialog"));
                        //通知出价成功
                        EventBus.getDefault().post(new ResultEvent("offerSuc", "sendOffer"));
                    } else if (errCode == -1) {
                        // Only errcode -1 whose errmsg contains the insufficient-balance phrase
                        // opens the recharge prompt; errcode -1 with any other message goes to
                        // CodeUtils like every other non-zero code.
                        if (obj.getString("errmsg").contains("余额不足")) {
                            showInsufficientBalanceDialog();
                        } else
                            CodeUtils.code(activity, result);
                    } else {
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }
}
