/*
 * Reports app events and global properties to the Sensors Data analytics SDK through its shared
 * instance. The event methods put their parameters into a JSONObject and pass it to track under a
 * fixed event name. setLogin, setUserType and setPlatform instead register super properties, which
 * the SDK attaches to later events. setUserId binds the stored user id through login. A
 * JSONException while building an object is caught and printed, so the track or register call
 * after it is skipped.
 */
package com.smart.mdcardealer.utils;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsUtils {

    /**
     * 车商认证
     *
     * @param company_name 车商名称
     */

    public static void setCertifiEvent(String company_name,String region,boolean is_success,String fail_reason){
        try {

            JSONObject json = new JSONObject();
            json.put("company_name", company_name);
            json.put("region", region);
            json.put("is_success", is_success);
            json.put("fail_reason", fail_reason);
            // A null fail_reason leaves the key out, because JSONObject.put with a null value
            // removes the mapping rather than storing null.
            SensorsDataAPI.sharedInstance().track("CertifiedCardealer", json);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
    /**
     * 选择发布
     *
     */

    public static void setChoosePublishEvent(int car_id,String status,boolean is_success,String fail_reason){
        try {

            JSONObject json = new JSONObject();
            json.put("car_id", car_id);
            json.put("status", status);
            json.put("is_success", is_success);
            json.put("fail_reason", fail_reason);
            // car_id is stored as a JSON number and status as given, so the same car can be
            // tracked under several statuses.
            SensorsDataAPI.sharedInstance().track("choosePublish", json);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * 车辆发布
     *
     */

    public static void setPublishEvent(boolean is_success,String fail_reason){
        try {

            JSONObject json = new JSONObject();
            json.put("is_success", is_success);
            json.put("fail_reason", fail_reason);
            SensorsDataAPI.sharedInstance().track("CarPublishClick", json);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }





    /**
     * 登录点击
     *
     */

    public static void setLoginClickEvent(){
            // No properties are attached, so no JSONObject is built and no JSONException can
            // arise.
            SensorsDataAPI.sharedInstance().track("loginButtonClick");

    }


    /**
     * 登录
     *
     *
     * *quick_Login：是否为一键登录
     * * is_success：是否登录成功（true/false）
     *
     */
    public static void setLoginEvent(String account,String plat, boolean quick_Login, boolean is_success, String fail_reason){
        try {

            JSONObject json = new JSONObject();
            json.put("account", account);

                // plat must be non-null, since equals is called on it and only JSONException is
                // caught; any value other than these two leaves login_method absent.
                if (plat.equals("jiGuang")||plat.equals("SMS")) {
                    json.put("login_method", "手机号");
                }

            json.put("quick_Login", quick_Login);
            json.put("is_success", is_success);
            json.put("fail_reason", fail_reason);
            // The event name is the same for failed and successful logins, and is_success tells
            // them apart.
            SensorsDataAPI.sharedInstance().track("loginSuccess", json);
        } catch (JSONException e) {

            e.printStackTrace();
        }


    }

    /**
     * 标识是否已登录
     *
     */

    public static void setLogin(Context ctx){
        try {

            JSONObject json = new JSONObject();


            // Reads false when no isLogin flag has been saved, so a fresh install reports is_login
            // as false.
            json.put("is_login", SharedPrefsUtil.getBooleanValue(ctx, "isLogin",false));
            SensorsDataAPI.sharedInstance().registerSuperProperties(json);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }


    /**
     * 用户身份
     *
     */

    public static void  setUserType(){
        try {

            JSONObject json = new JSONObject();


            json.put("user_type", "B");  //B端用户
            SensorsDataAPI.sharedInstance().registerSuperProperties(json);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * 已保存用户id时以其登录
     *
     */

    public static void  setUserId(Context ctx){
        // -1 marks "no saved id": a stored 42 leads to login("42"), while an empty store makes no
        // login call at all.
        int user_id = SharedPrefsUtil.getValue(ctx, "user_id",-1);
        if(user_id!=-1){
            SensorsDataAPI.sharedInstance().login(String.valueOf(user_id));
        }


    }

    /**
     * 平台类型
     *
     */

    public static void  setPlatform(){
        try {
            JSONObject json = new JSONObject();
            // Registered as a super property, so every later event carries platform_type with no
            // per-call work.
            json.put("platform_type", "Android");
            SensorsDataAPI.sharedInstance().registerSuperProperties(json);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }


}
