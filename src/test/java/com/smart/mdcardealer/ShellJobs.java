/*
 * Drives the app's login flows from the outside in Robolectric tests. codeField finds the text
 * field inside a code-entry view. installWeChat registers a package that the WeChat SDK accepts as
 * installed, so it has to run before the app's WeChat login is started. weChatAnswers then sends
 * the auth reply through the SDK's own sender and returns the intent that AppTest.started()
 * records as the next activity started.
 */
package com.smart.mdcardealer;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the login tests: the SMS code field, and WeChat's side of its login and binding, done the
 * way WeChat does it.
 */
public final class ShellJobs {

    private ShellJobs() {
    }

    /** The field a user types the SMS code into (VerifyCodeView's own EditText). */
    public static EditText codeField(ViewGroup codeView) {
        // Only direct children are searched, and the first EditText found wins; a field nested
        // deeper is not found, and the test fails with the AssertionError below.
        for (int i = 0; i < codeView.getChildCount(); i++) {
            if (codeView.getChildAt(i) instanceof EditText) {
                return (EditText) codeView.getChildAt(i);
            }
        }
        throw new AssertionError("no code field");
    }

    /** Puts WeChat on the device: package com.tencent.mm signed as the WeChat SDK expects. */
    public static void installWeChat() throws Exception {
        // The signature is read by reflection from the SDK's private constant, so the fake package
        // always carries the exact signature this SDK checks.
        java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) f.get(null))};
        // Installing through Robolectric's package manager shadow makes later package lookups for
        // com.tencent.mm find this signed entry.
        shadowOf(AppTest.app().getPackageManager()).installPackage(wx);
    }

    /**
     * WeChat's answer to the app's auth request (the intent WeChat sends to the app's .wxapi.WXEntryActivity):
     * the user allowed it and WeChat gives this code.
     */
    public static Intent weChatAnswers(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_OK marks the reply as the user allowing the request; the app reads code and state
        // from the bundle that toBundle fills.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = state;
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppTest.app().getPackageName();
        args.bundle = b;
        args.content = "weixin://sendresp?appid=WECHAT_APP_ID";
        // The wrapper reports com.tencent.mm as its package name, so the send below is made under
        // WeChat's package rather than the app's.
        Context weChat = new ContextWrapper(AppTest.app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // Sending starts the app's target activity through the shadowed context; started() then
        // hands back that intent so the caller can open the entry activity with it.
        MMessageActV2.send(weChat, args);
        return AppTest.started();
    }
}
