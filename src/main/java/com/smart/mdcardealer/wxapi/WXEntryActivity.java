/*
 * Turns the auth code that WeChat hands back into a backend request, then acts on the login
 * answer. loginWeixin sends the request with SessionManager.loginTag as its state, and onResp
 * reads that static again to choose between the bind and login posts, so the tag must stay the
 * same until WeChat answers. The activity is registered on the default EventBus for its whole life
 * and reacts only to the ResultEvent tagged with the login URL. The bind path closes at once. The
 * login path stays open until that answer arrives, then stores the session or hands the WeChat
 * profile on, and closes.
 */
package com.smart.mdcardealer.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PhoneActivity;
import com.smart.mdcardealer.data.LoginData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.utils.ActivityCollector;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat login and binding. loginWeixin asks WeChat for an auth code; WeChat answers through this
 * activity (no layout). With SessionManager.loginTag "bind" the code is posted to bind_wechat, whose
 * answer MeFragment handles. With "login" the code is posted to wechat_login: an answer with a token
 * logs in (as VerifyActivity does), one without (no phone bound yet) opens PhoneActivity with the
 * WeChat unionid, openid, nick_name and avatar.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String APP_ID = "WECHAT_APP_ID";
    private static final String URL_BIND = "https://api.dealerapp.example/muc/v6/cardealers/android/v1/bind_wechat/";
    private static final String URL_LOGIN = "https://api.dealerapp.example/muc/v6/cardealers/android/v1/wechat_login/";

    private IWXAPI api;

    /**
     * Both the callers of loginWeixin and onCreate get their handle here; handleIntent can only
     * parse WeChat's answer once the app id is registered on it.
     */
    public static IWXAPI initWeiXin(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    public static void loginWeixin(Context context, IWXAPI api) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The answer's state field is never checked; onResp reads SessionManager.loginTag again
        // instead.
        req.state = SessionManager.loginTag;
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before handleIntent, so the activity is already subscribed when
        // onResp posts the login request.
        EventBus.getDefault().register(this);
        api = initWeiXin(this);
        // Started by the app (no WeChat data) or with nothing to do: close at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent WeChat delivered.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancel, a denial or a non-auth answer sends nothing to the backend.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        String code = ((SendAuth.Resp) resp).code;
        // Only the exact tag "bind" binds; any other tag, including null, takes the login path.
        if ("bind".equals(SessionManager.loginTag)) {
            // Without a stored token the post carries "". The screen closes right away, so the
            // bind answer is handled elsewhere.
            HttpRequest.post(this, URL_BIND, "token", SharedPrefsUtil.getValue(this, "login_token", ""), "code", code);
            finish();
        } else {
            // No finish here: the screen waits for this post's ResultEvent in onEventMainThread.
            HttpRequest.post(this, URL_LOGIN, "code", code,
                    "registration_id", JPushInterface.getRegistrationID(getApplicationContext()),
                    "device_type", 1,
                    "imei", GetVersionUtils.getIMEI(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // Every ResultEvent on the default bus arrives here, so answers to other URLs are skipped.
        if (!URL_LOGIN.equals(event.getTag())) {
            return;
        }
        String result = event.getResult();
        // A failed post closes the screen without a message.
        if (result.equals("postError")) {
            finish();
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // optString gives "" for a missing key, so a missing or empty token leads to the
            // phone-binding branch.
            if (!ValidateUtil.isEmpty(json.optString("token"))) {
                LoginData loginData = new Gson().fromJson(result, LoginData.class);
                SharedPrefsUtil.putValue(this, "isLogin", true);
                SharedPrefsUtil.putValue(this, "login_token", loginData.getToken());
                SharedPrefsUtil.putValue(this, "user_id", loginData.getCust().getId());
                SharedPrefsUtil.putValue(this, "phone", loginData.getCust().getMobile());
                JPushInterface.resumePush(this);
                // The alias sequence is digits two to five of the mobile, e.g. "13800138000" gives
                // substring "3800", which is 3800.
                JPushInterface.setAlias(this, Integer.parseInt(loginData.getCust().getMobile().substring(1, 5)), loginData.getCust().getMobile());
                // Earlier screens are closed first, so Back from MainActivity does not return to
                // the login flow.
                ActivityCollector.finishAll();
                startActivity(new Intent(this, MainActivity.class));
                if (JVerificationInterface.isInitSuccess()) {
                    JVerificationInterface.dismissLoginAuthActivity();
                }
            } else {
                // No phone bound to this WeChat account yet: bind one by SMS.
                JSONObject info = json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
                // A missing field is passed on as "".
                Intent intent = new Intent(this, PhoneActivity.class);
                intent.putExtra("unionid", info.optString("unionid"));
                intent.putExtra("openid", info.optString("openid"));
                intent.putExtra("nick_name", info.optString("nick_name"));
                intent.putExtra("avatar", info.optString("avatar"));
                startActivity(intent);
            }
        } catch (JSONException e) {
            // An unparsable answer is only logged; the screen still closes below.
            e.printStackTrace();
        }
        // Every login answer that reaches this point ends the activity.
        finish();
    }
}
