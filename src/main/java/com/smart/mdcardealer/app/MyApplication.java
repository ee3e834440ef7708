/*
 * Prepares the app process. It installs MultiDex before anything else, then sets up the xUtils
 * framework in onCreate. Only when the has_show flag in shared preferences is already true does
 * onCreate start the third-party SDKs through initThirdParty. That method starts crash reporting,
 * one-tap verification, push with Xiaomi push logging discarded, and the payment cashier's WeChat
 * API. It is public and takes any Context.
 */
package com.smart.mdcardealer.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import com.gnete.upbc.cashier.GnetePayConfig;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.x;

public class MyApplication extends Application {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile MyApplication instance = null;


    public static MyApplication getInstance() {
        if (instance == null) {
            synchronized (MyApplication.class) {
                if (instance == null) {
                    instance = new MyApplication();
                }
            }
        }
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(false);
        // From Android 9 (API 28) on, xUtils gets a hostname verifier that passes every check to
        // the platform's default HttpsURLConnection verifier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            x.Ext.setDefaultHostnameVerifier((hostname, session) ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
        }
        // The flag defaults to false, so on a first launch onCreate starts none of the SDKs.
        boolean hasShow = SharedPrefsUtil.getBooleanValue(this, "has_show", false);
        if (hasShow) {
            initThirdParty(this);
        }

    }

    public void initThirdParty(Context context) {
        CrashReport.initCrashReport(context, "BUGLY_APP_ID", false);
        JVerificationInterface.setDebugMode(false);
        // The start time is taken before init so the callback can work out how many milliseconds
        // initialisation took.
        final long timeBeginConsist = System.currentTimeMillis();//开始时间
        JVerificationInterface.init(context, (i, s) -> {
            long timeEndConsist = System.currentTimeMillis();//获得结束时间
            String result = "[init] code = " + i + " result = " + s + " consists = " + (timeEndConsist - timeBeginConsist);
        });

        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);

        // Every method here is empty, so Xiaomi push log output is dropped.
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String tag) {

            }

            @Override
            public void log(String content, Throwable t) {

            }

            @Override
            public void log(String content) {

            }
        });

        GnetePayConfig.builder().createWXAPI(context, "WECHAT_APP_ID");
    }
}
