/*
 * Second step of phone login: sends a verification code by SMS to the number passed in the intent,
 * runs a 60-second resend countdown on the button, and logs in once the code view is filled. Both
 * network calls go through HttpRequest.post and come back as ResultEvents on the main thread,
 * matched by the request URL in the event tag, with the string "postError" marking a failed call.
 * A failed send resets the countdown so the user can retry at once. A successful login stores the
 * token and user data, sets the push alias, closes every tracked activity and opens MainActivity.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.LoginData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.ActivityCollector;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.edit.VerifyCodeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.backButton)
    private TextView backButton;
    @ViewInject(R.id.verifyCodeView)
    private VerifyCodeView codeView;
    @ViewInject(R.id.phoneText)
    private TextView phoneText;
    @ViewInject(R.id.resendButton)
    private TextView resendButton;
    /**
     * Number as the user typed it; spaces are stripped only when it is sent to the server.
     */
    private String phone;
    private Gson gson;
    /**
     * These four extras go unchanged from the starting intent into the login request and are null
     * when the caller did not set them.
     */
    private String unionId;
    private String openId;
    private String nickName;
    private String avatar;
    /**
     * Seconds left before a resend is allowed; 60 is a full wait and 0 means the timer has run
     * out.
     */
    private int countdown = 60;
    /**
     * Built while the activity is constructed on the main thread, so the countdown runnable may
     * update views directly.
     */
    Handler handler = new Handler();
    /**
     * Each tick lowers the counter and reschedules itself one second later. Starting from 60, the
     * first tick shows 59 and the sixtieth tick reaches 0, which re-enables the resend button and
     * stops the chain.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                resendButton.setText(countdown + "s后可重新发送");
                resendButton.setTextColor(getResources().getColor(R.color.color_999));
                handler.postDelayed(this, 1000);
                resendButton.setEnabled(false);
            }else{
                resendButton.setText("重新获取验证码");
                resendButton.setTextColor(getResources().getColor(R.color.theme_color));
                resendButton.setEnabled(true);

                // Drops any tick still queued, so nothing runs after the counter hits zero.
                handler.removeCallbacks(countdownRunnable);
            }
        }
    };

    private void initView() {
        phoneText.setText(phone);
        backButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        // Fires when every digit box is filled, so the login request goes out without a submit
        // button.
        codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                String verCode = codeView.getEditContent();
                loginWithCode(verCode);
            }

            @Override
            public void invalidContent() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;

            case R.id.resendButton:

                // A resend needs a number to send to; without one the user is sent back to enter
                // it again.
                if (!ValidateUtil.isEmpty(phone)) {
                    requestPhonePermission();
                } else {
                    UIUtils.showToast(this, "请重新输入手机号码");
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_verify);
        // Registered before any request is posted, so the send-code reply cannot arrive unheard.
        EventBus.getDefault().register(this);
        x.view().inject(this);
        // Must be read before initView, which shows it, and before the first send, which posts it.
        phone = getIntent().getStringExtra("phone");
        unionId = getIntent().getStringExtra("unionid");
        openId = getIntent().getStringExtra("openid");
        nickName = getIntent().getStringExtra("nick_name");
        avatar = getIntent().getStringExtra("avatar");
        gson = new Gson();
        initView();
        // The first code is sent as soon as the screen opens, which also starts the countdown.
        requestPhonePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String method = resultEvent.getTag();
        String result = resultEvent.getResult();
        if (method.equals("https://api.dealerapp.example/muc/v6/users/v1/send_cust_ver_code/")) {
            // A failed send puts the button straight back into its ready state instead of making
            // the user wait out the timer.
            if (result.equals("postError")) {
                countdown = 60;
                resendButton.setText("重新获取验证码");
                resendButton.setEnabled(true);
                resendButton.setTextColor(getResources().getColor(R.color.theme_color));
                handler.removeCallbacks(countdownRunnable);
            }
        } else if (method.equals("https://api.dealerapp.example/muc/v6/cardealers/android/v1/ver_code_login/")) {
            if (!result.equals("postError")) {
                // Token, user id and mobile are saved for later screens, and the isLogin flag
                // marks the session as active.
                LoginData loginData = gson.fromJson(result, LoginData.class);
                SharedPrefsUtil.putValue(VerifyActivity.this, "isLogin", true);
                SharedPrefsUtil.putValue(VerifyActivity.this, "login_token", loginData.getToken());
                SharedPrefsUtil.putValue(this, "user_id", loginData.getCust().getId());
                SharedPrefsUtil.putValue(this, "phone", loginData.getCust().getMobile());
                JPushInterface.resumePush(VerifyActivity.this);
                // The alias sequence number is read from characters two to five of the mobile, so
                // "12345678901" gives 2345.
                JPushInterface.setAlias(VerifyActivity.this, Integer.parseInt(loginData.getCust().getMobile().substring(1, 5)), loginData.getCust().getMobile());
                // Earlier login screens are closed before MainActivity starts, so Back cannot
                // return into the login flow.
                ActivityCollector.finishAll();
                Intent intent = new Intent(VerifyActivity.this, MainActivity.class);
                startActivity(intent);
                // The one-tap auth page may still be open under this screen, and it is only
                // dismissed when that SDK reports a successful init.
                if (JVerificationInterface.isInitSuccess()) {
                    JVerificationInterface.dismissLoginAuthActivity();
                }

                finish();
            } else {
                // Clearing the boxes lets the user type the code again, and the next full entry
                // triggers a new login attempt.
                codeView.clearEdit();
            }
        }
    }

    private void requestPhonePermission() {
        // A counter still above zero keeps its value. One that ran out is refilled to 60 before
        // the first tick is queued.
        if (countdown > 0) {
            handler.postDelayed(countdownRunnable, 1000);
        } else {
            countdown = 60;
            handler.postDelayed(countdownRunnable, 1000);
        }
        // Spaces are removed so "123 4567 8901" is sent as "12345678901".
        HttpRequest.post(this, "https://api.dealerapp.example/muc/v6/users/v1/send_cust_ver_code/", "mobile", phone.replace(" ", ""));
    }

    private void loginWithCode(String verCode) {
        // The push registration id and IMEI go with the code so the server can link this device to
        // the account.
        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
        GetVersionUtils.getDeviceBrand();
        HttpRequest.post(this, "https://api.dealerapp.example/muc/v6/cardealers/android/v1/ver_code_login/",
                "unionid", unionId,
                "open_id", openId,
                "nick_name", nickName,
                "avatar", avatar,
                "mobile", phone.replace(" ", ""),
                "ver_code", verCode,
                "registration_id", registrationID,
                "device_type", 1,
                "imei", GetVersionUtils.getIMEI(this)
        );
    }
}
