/*
 * Tests WeChat login started from the SMS login screen. askWeChatFromSmsLogin ticks the privacy
 * box, taps the WeChat row and checks that WeChat was asked with state login. Each test then opens
 * WXEntryActivity with WeChat's code, which goes to wechat_login. A bound phone ends in a saved
 * login and the main screen; an answer without one sends the user back to SMS login to bind a
 * phone.
 */
package com.smart.mdcardealer.wxapi;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PhoneActivity;

import org.junit.Test;

import backend.Backend;

import static com.smart.mdcardealer.ShellJobs.installWeChat;
import static com.smart.mdcardealer.ShellJobs.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXEntryActivityTest extends AppTest {

    /** SMS login's WeChat row, tapped with the privacy box ticked: the app asks WeChat for a login code. */
    private static void askWeChatFromSmsLogin() throws Exception {
        installWeChat();
        PhoneActivity phone = open(PhoneActivity.class);
        ((CheckBox) phone.findViewById(R.id.cb_privacy)).setChecked(true);
        phone.findViewById(R.id.phone_login_ll).performClick();
        assertTrue(phone.isFinishing());
        Intent toWeChat = null;
        // Keeps the last started intent aimed at the WeChat package; if there was none, toWeChat
        // stays null and the next line fails.
        for (Intent i : startedAll()) {
            toWeChat = "com.tencent.mm".equals(i.getComponent().getPackageName()) ? i : toWeChat;
        }
        assertEquals("login", toWeChat.getStringExtra("_wxapi_sendauth_req_state"));
    }

    @Test
    public void weChatLoginWithABoundPhoneLogsIn() throws Exception {
        askWeChatFromSmsLogin();
        WXEntryActivity entry = open(WXEntryActivity.class, weChatAnswers("wx-code-2", "login"));
        // The code is the first form field, and more fields follow the &.
        assertTrue(request("/v1/wechat_login/").body.startsWith("code=wx-code-2&"));
        waitFor("the login", entry::isFinishing);
        assertNotNull(startedOf(MainActivity.class));
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("sample-login-token-0001", prefs().getString("login_token", ""));
    }

    @Test
    public void weChatLoginWithoutAPhoneAsksForOneBySms() throws Exception {
        // This answer carries only WeChat ids and profile fields, with no login token, which
        // routes the user to phone binding.
        Backend.answer("/muc/v6/cardealers/android/v1/wechat_login/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":"
                + "{\"unionid\":\"u-1\",\"openid\":\"o-1\",\"nick_name\":\"老王\",\"avatar\":\"https://img.dealer.example/wx1.png\"}}");
        askWeChatFromSmsLogin();
        open(WXEntryActivity.class, weChatAnswers("wx-code-3", "login"));
        request("/v1/wechat_login/");
        waitFor("the SMS login", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent bindPhone = startedOf(PhoneActivity.class);
        assertEquals("u-1", bindPhone.getStringExtra("unionid"));
        assertEquals("o-1", bindPhone.getStringExtra("openid"));
        PhoneActivity phone = open(PhoneActivity.class, bindPhone);
        // In phone-binding mode the WeChat row is hidden, and no login is saved yet.
        assertEquals(View.GONE, phone.findViewById(R.id.phone_login_ll).getVisibility());
        assertTrue(!prefs().getBoolean("isLogin", false));
    }
}
