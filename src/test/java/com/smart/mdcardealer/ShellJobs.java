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

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the start, login, update, push and legal-page tests (issue #11): the signed-in state, the started
 * screens, the SMS code field, and WeChat's side of its login and binding, done the way WeChat does it.
 */
public final class ShellJobs {

    private ShellJobs() {
    }

    /** The stand-in's profile answer, as the app stores it in pref user_info. */
    public static String profile() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data"),
                    "muc/v6/cardealers/android/v2/profile.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A signed-in dealer who has accepted the agreement, with the given profile answer stored. */
    public static void signIn(String profile) {
        AppTest.prefs().edit().putBoolean("has_show", true).putBoolean("isLogin", true).putString("login_token", "t1")
                .putString("phone", "13800138000").putString("user_info", profile).commit();
    }

    /** Every activity started since the last look, oldest first. */
    public static List<Intent> startedAll() {
        List<Intent> all = new ArrayList<>();
        for (Intent i; (i = AppTest.started()) != null; ) {
            all.add(0, i);
        }
        return all;
    }

    /** The started activity of that class, or null. */
    public static Intent startedOf(Class<?> type) {
        for (Intent i : startedAll()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The field a user types the SMS code into (VerifyCodeView's own EditText). */
    public static EditText codeField(ViewGroup codeView) {
        for (int i = 0; i < codeView.getChildCount(); i++) {
            if (codeView.getChildAt(i) instanceof EditText) {
                return (EditText) codeView.getChildAt(i);
            }
        }
        throw new AssertionError("no code field");
    }

    /** Puts WeChat on the device: package com.tencent.mm signed as the WeChat SDK expects. */
    public static void installWeChat() throws Exception {
        java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(AppTest.app().getPackageManager()).installPackage(wx);
    }

    /**
     * WeChat's answer to the app's auth request (the intent WeChat sends to the app's .wxapi.WXEntryActivity):
     * the user allowed it and WeChat gives this code.
     */
    public static Intent weChatAnswers(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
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
        Context weChat = new ContextWrapper(AppTest.app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(weChat, args);
        return AppTest.started();
    }
}
