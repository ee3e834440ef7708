/*
 * Runs the account-deletion screen. On open it sends a deletion code to the stored phone number,
 * waits for six characters, then asks the user to drag a slider to the end to submit. The
 * submission posts the code with the login token, and the reply arrives on the main thread as a
 * ResultEvent through EventBus, tagged with the request URL. Success clears the session, finishes
 * every collected activity and restarts at SplashActivity; failure clears the entry and resets the
 * slider. A Handler-driven 60-second countdown keeps the resend control disabled between sends.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.ActivityCollector;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.VerificationSeekBar;
import com.smart.mdcardealer.view.edit.VerifyCodeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Cancellation2Activity extends BaseActivity implements View.OnClickListener {
    private String phone;
    @ViewInject(R.id.title_back_tv)
    private TextView backButton;
    @ViewInject(R.id.title_name_tv)
    private TextView titleText;
    @ViewInject(R.id.account_text)
    private TextView accountText;
    @ViewInject(R.id.verify_code_view)
    private VerifyCodeView verifyCodeView;
    @ViewInject(R.id.resend)
    private TextView resendButton;
    @ViewInject(R.id.slide_verify_bar)
    private VerificationSeekBar slideVerifyBar;
    @ViewInject(R.id.slider_hint)
    private TextView sliderHintText;
    @ViewInject(R.id.confirm_layout)
    private RelativeLayout confirmLayout;
    /**
     * Holds the latest entered code. It is read when the slider reaches the end, so the submitted
     * value is the entry at that moment.
     */
    private String verifyCode;

    // 验证码重新发送倒计时
    private int countdown = 60;
    /**
     * Created with the activity on the main thread, so the countdown runnable updates views there.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count and reschedules itself one second later. Starting from
            // 60, the first text shown is "59s", and the 60th tick reaches 0 and re-enables
            // resend.
            countdown--;
            if (countdown > 0) {
                resendButton.setText(countdown + "s后可重新发送");
                resendButton.setTextColor(getResources().getColor(R.color.my_color_translucent99));
                handler.postDelayed(this, 1000);
                resendButton.setEnabled(false);
            } else {
                resendButton.setText("重新获取验证码");
                resendButton.setTextColor(getResources().getColor(R.color.my_color_99));
                resendButton.setEnabled(true);
                // No new post happens in this branch, so the chain stops, and countdown stays 0
                // until sendVerifyCode resets it.
                handler.removeCallbacks(runnable);
            }
        }
    };

    public void initView(){

        titleText.setText("注销账号");
        // Requires a phone of at least 11 characters. For example, 13812345678 shows as "138 1234
        // 5678", while a shorter stored value makes substring throw.
        accountText.setText(phone.substring(0,3)+" "+phone.substring(3,7)+" "+phone.substring(7,11));
        backButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        //输入验证码监听
        verifyCodeView.setInputCompleteListener( new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                verifyCode = verifyCodeView.getEditContent();
                // Both callbacks apply the same check, so the confirm area shows only while
                // exactly six characters are entered and hides again when one is deleted.
                if (verifyCode.length()==6){
                    confirmLayout.setVisibility(View.VISIBLE);
                }else{
                    confirmLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void invalidContent() {
                verifyCode = verifyCodeView.getEditContent();
                if (verifyCode.length()==6){
                    confirmLayout.setVisibility(View.VISIBLE);
                }else{
                    confirmLayout.setVisibility(View.GONE);
                }
            }
        });
        //滑块监听
        slideVerifyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The hint turns white once progress passes 70 and goes back to the grey color
                // otherwise.
                if (progress>70){
                    sliderHintText.setTextColor(getResources().getColor(R.color.white));
                }else{
                    sliderHintText.setTextColor(getResources().getColor(R.color.my_color_BD));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a release at the maximum submits; any other release snaps the slider back
                // to 0.
                if(seekBar.getProgress()==seekBar.getMax()){
                    // Disabled to block a second submission while waiting; only the failure branch
                    // of onEventMainThread enables it again.
                    slideVerifyBar.setEnabled(false);
                    HttpRequest.post(Cancellation2Activity.this,"https://api.dealer-app.example/muc/v6/b2b/un_register_account/",
                            "code",verifyCode,
                            "token",SharedPrefsUtil.getValue(Cancellation2Activity.this,"login_token",""));
                }else{
                    seekBar.setProgress(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_tv:
                finish();
                break;
            case R.id.resend:
                sendVerifyCode();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_cancellation2);

        // Injection must follow setContentView, because the fields are looked up in the inflated
        // layout, and must precede initView, which uses them.
        x.view().inject(this);//将该页面的控件跟上述控件绑定在一起
        // Registered before the first request is sent, so no ResultEvent is missed; onDestroy
        // unregisters it.
        EventBus.getDefault().register(Cancellation2Activity.this);
        phone = SharedPrefsUtil.getValue(this,"phone","");
        // phone must be read first, because both the send and the formatting in initView use it.
        sendVerifyCode();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent messageEvent) {
        String tag = messageEvent.getTag();
        String result = messageEvent.getResult();
        // Only the result tagged with the deletion URL is handled here; the reply to the code-send
        // request is ignored.
        if (tag.equals("https://api.dealer-app.example/muc/v6/b2b/un_register_account/")){
            // Any result other than the "postError" marker counts as success.
            if (!result.equals("postError")){
                SessionManager.clearLoginData(this);
                ActivityCollector.finishAll();
                startActivity(new Intent(Cancellation2Activity.this, SplashActivity.class));
                finish();
            }else{
                // On failure the user has to enter the code again and drag the slider again.
                verifyCodeView.clearEdit();
                slideVerifyBar.setEnabled(true);
                slideVerifyBar.setProgress(0);
            }
        }
    }

    // 开始倒计时并发送注销验证码
    private void sendVerifyCode() {
        // countdown is 60 before the first send and 0 after a finished countdown, so each send
        // restarts from 60. The request goes out at once, while the first tick waits a second.
        if (countdown > 0) {
            handler.postDelayed(runnable, 1000);
        }else{
            countdown = 60;
            handler.postDelayed(runnable, 1000);
        }
        // Spaces are stripped from the phone before it is sent.
        HttpRequest.post(this, "https://api.dealer-app.example/muc/v6//users/v1/send_cust_unregister_code/","mobile", phone.replace(" ",""),"token",SharedPrefsUtil.getValue(this,"login_token",""));
    }
}
