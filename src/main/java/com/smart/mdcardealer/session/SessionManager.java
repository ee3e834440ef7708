/*
 * Holds process-wide session flags as static fields, plus logout and share-link helpers.
 * `clearLoginData` resets the stored login keys and, if a phone is saved, stops push and deletes
 * the alias. The share builders return a fixed page URL whose `redirect_back_url` value is already
 * percent-encoded, with the id and sid inserted as given.
 */
package com.smart.mdcardealer.session;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;

/**
 * session管理
 */

public class SessionManager {

    /**
     * Static flags live only as long as the process; `clearLoginData` resets `isAdmin` but not
     * these in-memory values.
     */
    public static boolean hasPush = false;
    public static boolean signAuth = false;
    public static String loginTag = "login";
    // 求购报价是否隐藏（报价列表的隐藏/取消隐藏）
    public static boolean hidden = false;
    // 当前用户是否公司管理员
    public static boolean isAdmin = false;


    /**
     * 清除登录信息
     */
    public static void clearLoginData(Context context) {
        SharedPrefsUtil.putValue(context, "key_has_push", false);
        SharedPrefsUtil.putValue(context, "isLogin", false);
        SharedPrefsUtil.putValue(context, "login_token", "");
        SharedPrefsUtil.putValue(context, "user_info", "");
        SharedPrefsUtil.putValue(context, "key_SIGN_AUTH", false);
        // Set by PersonalAdapter for the logged-in admin; the next account must not inherit it.
        isAdmin = false;
        // The saved phone is not cleared here, so it is still readable after logout.
        String stringValue = SharedPrefsUtil.getValue(context, "phone", "");
        if (!ValidateUtil.isEmpty(stringValue)) {
            JPushInterface.stopPush(context);
            // The four characters after the first are parsed as the int argument; for example,
            // "13812345678" gives "3812", which becomes 3812. A phone shorter than five characters
            // or with non-digits there makes this throw.
            JPushInterface.deleteAlias(context,Integer.parseInt(stringValue.substring(1,5)));
        }
    }



    public static String buildDealerShareUrl(int dealerId, String sid){
        // redirect_back_url中的参数需要urlEncode转码
        String baseDom = "http://fe-test.example/muc-usedcar/#/buyer/share_wx_aouth?redirect_back_url=";
        // Encoded form of `/buyer/share_dealer_homepage?first=1&id=<dealerId>&sid=<sid>`; `sid` is
        // appended without encoding.
        String path = "%2Fbuyer%2Fshare_dealer_homepage%3Ffirst%3D1%26id%3D"+dealerId+"%26sid%3D"+sid;

        return baseDom + path;
    }


    public static String buildCarShareUrl(int id, String sid){
        // redirect_back_url中的参数需要urlEncode转码
        String baseDom = "http://fe-test.example/muc-usedcar/#/buyer/share_wx_aouth?redirect_back_url=";
        // Same layout as the dealer link but points at `share_car_detail`, with `id` and `sid`
        // appended the same way.
        String path = "%2Fbuyer%2Fshare_car_detail%3Ffirst%3D1%26id%3D"+id+"%26sid%3D"+sid;

        return baseDom + path;
    }
}
