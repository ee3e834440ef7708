/*
 * Sends HTTP requests through xUtils and reports each outcome on the default EventBus as a
 * ResultEvent whose second argument is normally the request URL, which subscribers use to tell
 * responses apart. Each method builds RequestParams, attaches a token or version where it needs
 * one, and posts the request asynchronously. The callback then posts either the raw response body
 * or a fixed error string such as "postError", "getError", "putError" or "deleteError". On a
 * server-side failure code, most methods also hand the response to CodeUtils.code with the calling
 * Activity.
 */
package com.smart.mdcardealer.utils.httpUtil;

import android.app.Activity;

import com.google.gson.Gson;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Only static methods, with no shared fields, so the only shared state is the default EventBus and
 * the stored login token.
 */
public class HttpRequest {

    /**
     * Varargs are read as alternating key/value pairs, so params must have even length; an odd
     * count makes params[i + 1] read past the end. A key of "token" becomes a request header
     * instead of a body field.
     */
    public static void postForJson(final Activity activity, final String url, Object... params) {
        RequestParams requestParams = new RequestParams(url);
        // The app version name goes out as a header here, unlike postInt, which sends it as a body
        // parameter.
        requestParams.setHeader("version", GetVersionUtils.getVersionName(activity));
        Gson gson = new Gson();
        Map<String,Object> map = new HashMap<>();
        // Example: ("token", "abc", "id", 5) sets header token=abc and leaves the map as {id=5}.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i].equals("token")) {
                requestParams.setHeader((String) params[i], (String) params[i + 1]);
            } else {
                // A non-String key throws ClassCastException before any request is sent; a
                // repeated key keeps only its last value.
                map.put((String) params[i], params[i + 1]);
            }
        }
        // Gson serializes the remaining pairs into one JSON object, so the body is {"id":5} for
        // the example above; HashMap gives no fixed field order.
        String jsonResult = gson.toJson(map);

        LogUtils.e("jsonResult",jsonResult);
        requestParams.setBodyContent(jsonResult);
        // Eight seconds here and in post; the other methods allow ten.
        requestParams.setConnectTimeout(8000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("onSuccess",data);
                // The signature endpoint's reply is forwarded unparsed, since it is not checked
                // for an errcode field.
                if (url.endsWith("/customer/v1/get_android_signature/")){
                    EventBus.getDefault().post(new ResultEvent(data, url));
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // getInt throws JSONException if errcode is missing or not numeric; the
                        // catch below only prints it, so subscribers then receive no event at all.
                        int anInt = jsonObject.getInt("errcode");
                        if (anInt == 0) {
                            // These two list endpoints get "subscribe" appended to the event key,
                            // so a subscriber that matches the plain URL will not receive their
                            // results.
                            if (url.endsWith("/muc/v6/cardealers/b2b/android/car_list/")||
                                    url.endsWith("/muc/v6/cardealers/android/v2/used_car_list/")){
                                EventBus.getDefault().post(new ResultEvent(data, url + "subscribe"));
                            }else {
                                EventBus.getDefault().post(new ResultEvent(data, url));
                            }

                        } else {
                            // The error event is posted before CodeUtils.code, which gets the full
                            // response body to act on the server's error.
                            EventBus.getDefault().post(new ResultEvent("postError", url));
                            CodeUtils.code(activity, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                // Transport failures (timeouts, HTTP errors) use the same "postError" key as
                // errcode failures, but CodeUtils gets the exception text instead of a response
                // body.
                e.printStackTrace();
                LogUtils.e("error",e.getMessage());
                EventBus.getDefault().post(new ResultEvent("postError", url));
                CodeUtils.code(activity,e.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                e.printStackTrace();
                // Cancellation reports "postError" but skips CodeUtils.
                EventBus.getDefault().post(new ResultEvent("postError", url));

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Takes an already-serialized JSON string, so callers build the body themselves and no "token"
     * pair handling or version header applies.
     */
    public static void postForJson2(final Activity activity, final String url, String params) {
        RequestParams requestParams = new RequestParams(url);
        // The token comes from stored preferences under "login_token"; if none is stored, an empty
        // token header is sent.
        String token = SharedPrefsUtil.getValue(activity, "login_token", "");
        requestParams.setHeader("token", token);
        String json=params;
        LogUtils.e("jsonResult",json);
        // The string is sent as given; no validation happens before the request.
        requestParams.setBodyContent(json);
        requestParams.setConnectTimeout(10000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("onSuccess",data);
                    if (url.endsWith("/customer/v1/get_android_signature/")){
                        EventBus.getDefault().post(new ResultEvent(data, url));
                    }else {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int anInt = jsonObject.getInt("errcode");
                            if (anInt == 0) {
                                EventBus.getDefault().post(new ResultEvent(data, url));
                            } else {
                                EventBus.getDefault().post(new ResultEvent("postError", url));
                                CodeUtils.code(activity, data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                e.printStackTrace();
                LogUtils.e("error",e.getMessage());
                EventBus.getDefault().post(new ResultEvent("postError", url));
                CodeUtils.code(activity,e.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ResultEvent("postError", url));

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Same key/value pair rule as postForJson, but fields go out as form body parameters rather
     * than a JSON body.
     */
    public static void postInt(final Activity activity, final String url, int page,int size,Object... params) {
        RequestParams requestParams = new RequestParams(url);
        int i = 0;
        while (i < params.length) {
            if (params[i].equals("token")) {
                requestParams.setHeader((String) params[i], (String) params[i + 1]);
            } else {
                // addBodyParameter receives the raw Object value, so its string form depends on
                // xUtils' conversion.
                requestParams.addBodyParameter((String) params[i], params[i + 1]);
            }
            i += 2;
        }
        // Paging values are added after the caller's pairs, so a caller pair named "page" or
        // "size" sits alongside these rather than replacing them.
        requestParams.addBodyParameter("page",page);
        requestParams.addBodyParameter("size",size);
        String versionName = GetVersionUtils.getVersionName(activity);
        // Version travels in the body for this method only; post and postForJson send it as a
        // header.
        requestParams.addBodyParameter("version",versionName);
        requestParams.setConnectTimeout(10000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("onSuccess",data);
                if (url.endsWith("/customer/v1/get_android_signature/")){
                    EventBus.getDefault().post(new ResultEvent(data, url));
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int anInt = jsonObject.getInt("errcode");
                        if (anInt == 0) {
                            EventBus.getDefault().post(new ResultEvent(data, url));
                        } else {
                            EventBus.getDefault().post(new ResultEvent("postError", url));
                            CodeUtils.code(activity, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                // Logs the exception through LogUtils.i rather than printing a stack trace, then
                // reports failure like the other post methods.
                LogUtils.i("error", e.toString());
                LogUtils.i("error", e.getLocalizedMessage());
                EventBus.getDefault().post(new ResultEvent("postError", url));
                CodeUtils.code(activity,e.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                e.printStackTrace();
                LogUtils.i("onCancelled:", e.getMessage());
                LogUtils.i("onCancelled:", e.getLocalizedMessage());
                EventBus.getDefault().post(new ResultEvent("postError", url));
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Form-encoded POST with the same pair rule as postInt but no paging fields; the version name
     * is a header.
     */
    public static void post(final Activity activity, final String url, Object... params) {
        LogUtils.d("post",url);
        RequestParams requestParams = new RequestParams(url);
        int i = 0;
        while (i < params.length) {
            if (params[i].equals("token")) {
                // Only the exact key "token" is lifted into a header; any other key, however
                // named, stays in the form body.
                requestParams.setHeader((String) params[i], (String) params[i + 1]);
            } else {
                requestParams.addBodyParameter((String) params[i], params[i + 1]);
            }
            i += 2;
        }
        String versionName = GetVersionUtils.getVersionName(activity);
        requestParams.setHeader("version",versionName);
        requestParams.setConnectTimeout(8000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("onSuccess",data);
                    if (url.endsWith("/customer/v1/get_android_signature/")  ){
                        EventBus.getDefault().post(new ResultEvent(data, url));
                    }else {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int anInt = jsonObject.getInt("errcode");
                            if (anInt == 0) {
                                EventBus.getDefault().post(new ResultEvent(data, url));
                            } else {
                                EventBus.getDefault().post(new ResultEvent("postError", url));
                                if (url.equals("https://api.autotrade.example/muc/v6/cardealers/android/v1/login_b2b/")||
                                    url.equals("https://api.autotrade.example/muc/v6/cardealers/android/v1/ver_code_login/")){
                                    // no special handling for the login endpoints
                                }

                                // Reached for any nonzero errcode, including the two login
                                // endpoints compared just above.
                                CodeUtils.code(activity, data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                // Both the exception text and its localized message are logged before the failure
                // event, then CodeUtils receives the exception string.
                LogUtils.i("error", e.toString());
                LogUtils.i("error", e.getLocalizedMessage());
                EventBus.getDefault().post(new ResultEvent("postError", url));
                CodeUtils.code(activity,e.toString());


            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                e.printStackTrace();
                LogUtils.i("onCancelled:", e.getMessage());
                LogUtils.i("onCancelled:", e.getLocalizedMessage());
                EventBus.getDefault().post(new ResultEvent("postError", url));
            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * The varargs are ignored; only the URL and a timestamp are sent.
     */
    public static void get(final Activity activity, String url, Object... params) {
        RequestParams requestParams = new RequestParams(url);
        // The current time in milliseconds differs between calls, so two requests to the same URL
        // never carry the same "tm" value.
        requestParams.addBodyParameter("tm", System.currentTimeMillis());
        requestParams.setConnectTimeout(10000);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // GET responses are forwarded without any errcode or code check, so subscribers
                // must judge success from the body.
                EventBus.getDefault().post(new ResultEvent(s, url));
            }

            @Override
            public void onError(Throwable e, boolean b) {
                e.printStackTrace();
                e.getMessage();
                // Errors and cancellations share "getError", and neither invokes CodeUtils.
                EventBus.getDefault().post(new ResultEvent("getError", url));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                e.getMessage();
                EventBus.getDefault().post(new ResultEvent("getError", url));

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Builds a JSON body from key/value pairs with org.json rather than Gson and sends it with
     * PUT.
     */
    public static void putForJson(final Activity activity, String url, Object... params) {
        RequestParams requestParams = new RequestParams(url);
        String token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // The stored token goes in an "Authorization" header here, unlike the "token" header used
        // by the post methods.
        requestParams.setHeader("Authorization", token);
        JSONObject jsonParams = new JSONObject();
        int i = 0;
        try {
            // There is no special "token" key here; every pair becomes a JSON field, and pairs
            // must still come in even count.
            while (i < params.length) {
                // JSONObject.put throws JSONException for a null key or a non-finite number, which
                // ends the loop.
                jsonParams.put((String) params[i], params[i + 1]);
                i += 2;
            }
        } catch (JSONException e) {
            // After such a failure, the pairs added before it are still sent; the rest are
            // dropped.
            e.printStackTrace();
        }
        String json = jsonParams.toString();
        requestParams.setBodyContent(json);
        requestParams.setConnectTimeout(10000);
        x.http().request(HttpMethod.PUT, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Success means a numeric "code" field equal to 200, not an errcode of 0 as in
                    // the post methods.
                    int anInt = jsonObject.getInt("code");
                    if (anInt == 200) {
                        EventBus.getDefault().post(new ResultEvent(data, url));
                    } else {
                        // Non-200 codes post "putError" and pass the body to CodeUtils; a body
                        // without "code" posts nothing.
                        EventBus.getDefault().post(new ResultEvent("putError", url));
                        CodeUtils.code(activity, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                e.printStackTrace();
                // Network failure reports "putError" but, unlike a bad code, does not reach
                // CodeUtils.
                e.getMessage();
                EventBus.getDefault().post(new ResultEvent("putError", url));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                e.getMessage();
                EventBus.getDefault().post(new ResultEvent("putError", url));

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Sends a prebuilt body with the Authorization header, judging success by code 200 as
     * putForJson does.
     */
    public static void postForData(final Activity activity, final String url, Object params) {
        RequestParams requestParams = new RequestParams(url);
        String token = SharedPrefsUtil.getValue(activity, "login_token", "");
        requestParams.setHeader("Authorization", token);
        // params must be a String or null; any other type throws ClassCastException before the
        // request is sent.
        requestParams.setBodyContent((String) params);
        requestParams.setConnectTimeout(10000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int anInt = jsonObject.getInt("code");
                    if (anInt == 200) {
                        EventBus.getDefault().post(new ResultEvent(data, url));
                    } else {
                        // Failures here use the keys "onError" and "onCancelled" instead of a
                        // "postError" value, so subscribers must check for those strings.
                        EventBus.getDefault().post(new ResultEvent("onError", url));
                        CodeUtils.code(activity, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                e.printStackTrace();
                e.getMessage();
                EventBus.getDefault().post(new ResultEvent("onError", url));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                e.printStackTrace();
                // Cancellation has its own "onCancelled" key, so subscribers can tell it apart
                // from a failure.
                EventBus.getDefault().post(new ResultEvent("onCancelled", url));
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * DELETE with no body, authorized by the stored token, and with success again meaning code
     * 200.
     */
    public static void delete(final Activity activity, String url) {
        RequestParams requestParams = new RequestParams(url);
        String token = SharedPrefsUtil.getValue(activity, "login_token", "");
        requestParams.setHeader("Authorization", token);
        requestParams.setConnectTimeout(10000);
        x.http().request(HttpMethod.DELETE, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int anInt = jsonObject.getInt("code");
                    if (anInt == 200) {
                        EventBus.getDefault().post(new ResultEvent(data, url));
                    } else {
                        // CodeUtils runs before the "deleteError" event here, the reverse of the
                        // other methods.
                        CodeUtils.code(activity, data);
                        EventBus.getDefault().post(new ResultEvent("deleteError", url));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                e.printStackTrace();
                e.getMessage();
                // Transport errors and cancellations both post "deleteError" without calling
                // CodeUtils.
                EventBus.getDefault().post(new ResultEvent("deleteError", url));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                e.getMessage();
                EventBus.getDefault().post(new ResultEvent("deleteError", url));
            }

            @Override
            public void onFinished() {

            }
        });

    }

}
