/*
 * Provides shared activity lifecycle handling and a one-tap phone-number login flow for
 * subclasses. onCreate and onDestroy register and unregister each activity with ActivityCollector,
 * so other screens can finish the whole stack. loginWithJg first asks once for phone-state
 * permission. It then either falls back to PhoneActivity or builds a customized JVerification auth
 * page and starts loginAuth. The auth-page event listener closes the shared progress dialog and
 * keeps privacyChecked in step with the checkbox, which the custom icon handlers read; getToken
 * fetches an HMS push token on a worker thread and posts it with the stored login token.
 */
package com.smart.mdcardealer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jpush.android.api.JPushInterface;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.utils.ActivityCollector;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.wxapi.WXEntryActivity;

import hms.agc.services.config.ServicesConfig;

public class BaseActivity extends AppCompatActivity{
    private static String TAG = "BaseActivity";
    /**
     * Mirrors the auth page's privacy checkbox. It is set by the page events in loginWithJg (cmd 6
     * sets true, cmd 7 sets false) and read by the custom icon and label click handlers. It starts
     * false, matching setPrivacyState(false).
     */
    private boolean privacyChecked;

    /**
     * 申请读取电话状态权限
     */
    private void requestPhonePermission() {
        // Runtime permission requests exist only from API 23 up; below that the permission is
        // granted at install, so only the flag is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
            }
        }
        // The flag is stored whether or not the user grants the permission, so loginWithJg prompts
        // at most once and a denied permission is not asked for again.
        SharedPrefsUtil.putValue(this,"hasRequest",true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only passes through to the superclass; the result for request code 1000 is not
        // inspected, so login continues whatever the user chose.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied for every subclass before its own setContentView, letting layouts draw under the
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Pairs with removeActivity in onDestroy, so the collector holds exactly the screens that
        // have been created and not yet destroyed.
        ActivityCollector.addActivity(this);
        initView();
        initData();
    }

    private void initView(){
    }

    private void initData(){
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        // Clears the shared static toast reference on each destroy, so the field no longer holds a
        // toast that may have been created with this activity.
        if (UIUtils.toast != null){
            UIUtils.toast = null;
        }
    }

    /**
     * dismiss当前页面
     */
    public void dissmissLogin(){
        // Closes the one-tap auth page opened by loginWithJg; the loginAuth callback does the same
        // for code 6004 and for unhandled codes.
        JVerificationInterface.dismissLoginAuthActivity();
    }


    //获取华为token
    public void getToken() {
        // The HMS lookup runs on a new thread so the caller is not blocked, which means the upload
        // below is also started from that worker thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The app id is read from the bundled services configuration under
                    // client/app_id and passed with the "HCM" scope to request the token.
                    String appId = ServicesConfig.fromContext(BaseActivity.this).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(BaseActivity.this).getToken(appId, "HCM");
                    // An empty or null token is skipped. A failure arrives only as an
                    // ApiException, which is logged and not retried.
                    if(!TextUtils.isEmpty(token)) {
                        uploadHuaweiToken(token);
                    }
                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
    }

    //上传华为token
    private void uploadHuaweiToken(String token) {
        // Defaults to an empty string when nothing is stored, and the request is still sent with
        // that empty value.
        String login_token = SharedPrefsUtil.getValue(this,"login_token","");
        HttpRequest.post(this, "https://api.dealer-app.example/muc/v6/cardealers/android/v1/update_huawei_token/",
                "token", login_token,"huawei_token",token);
    }


    public void loginWithJg() {
        // hasRequest is written by requestPhonePermission, so the permission dialog appears only
        // on the first login attempt.
        if (!SharedPrefsUtil.getBooleanValue(this,"hasRequest",false)){
            requestPhonePermission();
        }
        // When checkVerifyEnable reports false, the custom page is never built and the user goes
        // straight to code login.
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            Intent intent = new Intent(this, PhoneActivity.class);
            startActivity(intent);
            return;
        }
        // This dialog is closed by the first auth-page event in onEvent, or by the fallback branch
        // of the loginAuth callback.
        ProgressUtils.setProgress(this,"请稍后...");
        //自定义授权布局：微信登录图标
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.weixin);
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The icon sits 120dp above the page bottom and its label 100dp above it, both centred, so
        // the text lands under the icon; DensityUtils converts the dp values to pixels.
        imgLayoutParams.setMargins(0, 0, 0, DensityUtils.dpTopx(this, 120));
        imageView.setLayoutParams(imgLayoutParams);

        TextView textView6 = new TextView(this);
        textView6.setText("微信登陆");
        textView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView6.setTextColor(getResources().getColor(R.color.my_color_cc));
        RelativeLayout.LayoutParams layoutParam6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParam6.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParam6.setMargins(0,0,0,DensityUtils.dpTopx(this,100));
        textView6.setLayoutParams(layoutParam6);

        TextView textView = new TextView(this);
        textView.setText("验证码登陆");
        textView.setTextColor(getResources().getColor(R.color.my_color_99));
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Added below as a nav control view, this text sits at the right end of the title bar,
        // 15dp down and 20dp in from the edge.
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParam.setMargins(0, DensityUtils.dpTopx(this,15), DensityUtils.dpTopx(this,20), 0);
        textView.setLayoutParams(layoutParam);
        //设置授权页面内按钮控件（包括位置和触发事件）
        JVerificationInterface.setCustomUIWithConfig(new JVerifyUIConfig.Builder()
                //背景图
                .setAuthBGImgPath("main_bg")
                //设置导航栏颜色
                .setNavColor(Color.WHITE)
                //设置导航栏标题文字
                .setNavText("登录")
                //设置导航栏标题文字颜色
                .setNavTextColor(Color.WHITE)
                //设置导航返回图标
                .setNavReturnImgPath("back")
                //设置导航栏图标宽（dp）
                .setNavReturnBtnWidth(10)
                .setNavReturnBtnWidth(10)
                //设置导航栏图标x轴偏移量（dp）
                .setNavReturnBtnOffsetX(15)
                //logo区域
                .setLogoWidth(70)//宽度(dp)
                .setLogoHeight(70)//高度(dp)
                .setLogoHidden(false)//是否隐藏
                //手机号码栏
                //设置号码栏字体颜色
                .setNumberColor(getResources().getColor(R.color.my_color_99))
                //设置号码栏字体大小
                .setNumberSize(16)
                //登陆按钮
                //设置一键登录按钮文字
                .setLogBtnText("本机号码一键登录")
                //设置一键登录按钮文字大小(单位sp)
                .setLogBtnTextSize(14)
                //设置一键登录按钮高度(dp)
                .setLogBtnHeight(46)
                //设置一键登录按钮文字颜色
                .setLogBtnTextColor(Color.WHITE)
                //设置一键登录按钮图片
                .setLogBtnImgPath("btnbg")
                //隐私条款文字设置
                .setPrivacyText("登录即同意《", "》和《", "》、《", "》并使用本机号码登录")
                //隐私条款
                .setAppPrivacyOne("服务条款","https://home.dealer-app.example/term_of_service_b.html")
                .setAppPrivacyTwo("隐私政策","https://home.dealer-app.example/privacy_policy_b.html")
                .setAppPrivacyColor(getResources().getColor(R.color.my_color_cc), getResources().getColor(R.color.my_color_cc))
                //设置未选中check_box图片
                .setUncheckedImgPath("login_normal")
                //设置选中check_box图片
                .setCheckedImgPath("login_selected")
                //设置复选框未选中提示
                .enableHintToast(true, Toast.makeText(this, "请勾选隐私协议", Toast.LENGTH_SHORT))
                //设置check_box大小
                .setPrivacyCheckboxSize(13)
                //隐私条款字体大小
                .setPrivacyTextSize(12)
                //设置slogan字体颜色
                .setSloganTextColor(Color.WHITE)
                //设置logo相对于标题栏下边缘y偏移（dp）
                .setLogoOffsetY(80)
                //设置授权页logo
                .setLogoImgPath("logo_cm")
                //设置号码栏相对于标题栏下边缘y偏移（dp）
                .setNumFieldOffsetY(170)
                //设置slogan文字相对于标题栏下边缘y偏移（dp）
                .setSloganOffsetY(230)
                //设置登录按钮相对于标题栏下边缘y偏移（dp）
                .setLogBtnOffsetY(254)
                //号码栏字号
                .setNumberSize(18)
                //设置授权页默认check_box选中状态
                .setPrivacyState(false)
                .setNavTransparent(false)
                //隐私条款相对于导航栏上边缘y偏移
                .setPrivacyTopOffsetY(320)
                //slogan字体大小
                .setSloganTextSize(11)
                .setSloganOffsetY(200)
                .setSloganHidden(false)
                .setSloganTextColor(getResources().getColor(R.color.my_color_white_bg))
                .setPrivacyNavColor(getResources().getColor(R.color.my_color_red))
                .setStatusBarHidden(false)
                .setStatusBarColorWithNav(true)


                .addCustomView(imageView, false, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                        // The click is gated on privacyChecked, which the page events set. When
                        // the box is unchecked it shows the same hint text as the built-in toast
                        // instead of starting the login.
                        if (privacyChecked) {
                            Intent intent = new Intent(BaseActivity.this, WXEntryActivity.class);
                            BaseActivity.this.startActivity(intent);
                            SessionManager.loginTag = "login";
                            WXEntryActivity.loginWeixin(BaseActivity.this,WXEntryActivity.initWeiXin(BaseActivity.this));
                        } else {
                            Toast.makeText(BaseActivity.this, "请勾选隐私协议", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .addCustomView(textView6, false, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                        // Same handling as the icon above, so tapping the label behaves
                        // identically.
                        if (privacyChecked) {
                            Intent intent = new Intent(BaseActivity.this, WXEntryActivity.class);
                            BaseActivity.this.startActivity(intent);
                            SessionManager.loginTag = "login";
                            WXEntryActivity.loginWeixin(BaseActivity.this,WXEntryActivity.initWeiXin(BaseActivity.this));
                        } else {
                            Toast.makeText(BaseActivity.this, "请勾选隐私协议", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNeedStartAnim(true)//授权页弹出动画   默认动画
                .setNeedCloseAnim(true)//授权页关闭动画   默认动画
                //导航栏右侧验证码登录入口
                .addNavControlView(textView, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                        // Unlike the icon and the label, this entry is not gated on the privacy
                        // checkbox.
                        Intent intent = new Intent(BaseActivity.this, PhoneActivity.class);
                        startActivity(intent);
                    }
                })
                .build());
        // Only result code 6000 continues the login, and the callback's content is forwarded as
        // the loginToken.
        JVerificationInterface.loginAuth(this, true,  (code, content, operator) -> {
            if (code == 6000) {
                // Reopens the progress dialog, since the page events have already closed the first
                // one.
                ProgressUtils.setProgress(BaseActivity.this,"请稍后...");
                // Sends the token with the push registration id, the fixed device_type 1 and the
                // IMEI from GetVersionUtils.
                HttpRequest.postForJson(this, "https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/","loginToken",content,"registration_id", JPushInterface.getRegistrationID(getApplicationContext()),"device_type",1,"imei",GetVersionUtils.getIMEI(this));
            } else if (code == 6002) {
            } else if (code == 6004) {
                // Code 6004 only closes the auth page and leaves the user on the calling screen;
                // code 6002 is ignored entirely.
                JVerificationInterface.dismissLoginAuthActivity();
            } else {
                // Every other code falls back to code login. The dialog is closed through
                // runOnUiThread so it is touched on the main thread, and the field is nulled so
                // later checks see no dialog.
                runOnUiThread(() -> {
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                });
                JVerificationInterface.dismissLoginAuthActivity();
                startActivity(new Intent(this,PhoneActivity.class));
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                LogUtils.e(TAG, "[Event]. [" + cmd + "]message=" + msg);
                // Any auth-page event closes the dialog, so the first event after the page opens
                // ends the wait started in loginWithJg.
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                // Only events 6 and 7 change the privacy flag; all other events are only logged.
                if (cmd == 6) {
                    privacyChecked = true;
                }else if (cmd == 7){
                    privacyChecked = false;
                }

            }
        });
    }

}
