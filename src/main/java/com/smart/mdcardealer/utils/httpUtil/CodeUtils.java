/*
 * Turns a failed server reply or error text into user feedback. A non-JSON string that mentions
 * 401, or a JSON errcode of 401, signs the user out and restarts at the splash screen. An errcode
 * of -1 or 302 shows the server's errmsg as a toast, other codes do nothing, and an unparsable
 * body shows a generic failure toast.
 */
package com.smart.mdcardealer.utils.httpUtil;

import android.app.Activity;
import android.content.Intent;

import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.activity.SplashActivity;
import com.smart.mdcardealer.utils.ActivityCollector;
import com.smart.mdcardealer.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeUtils {

    public static void code(Activity activity, String data){
        // Exception text is not JSON, so a 401 anywhere in it counts as an expired session before
        // any parsing.
        if (!data.trim().startsWith("{") && data.contains("401")){
            loginExpired(activity);
        }else {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing errmsg throws here and reaches the catch, even when errcode is
                // present.
                String msg = jsonObject.getString("errmsg");
                int code = jsonObject.getInt("errcode");
                if (code == -1 ||code == 302) {
                    UIUtils.showToast(activity, msg);
                } else if (code == 401) {
                    loginExpired(activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                UIUtils.showToast(activity,"加载失败，请重试");
            }
        }

    }

    /** Signs out and goes back to the splash screen. */
    private static void loginExpired(Activity activity) {
        SessionManager.clearLoginData(activity);
        ActivityCollector.finishAll();
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
        activity.finish();
        UIUtils.showToast(activity,"登录过期，请重新登录");
    }
}
