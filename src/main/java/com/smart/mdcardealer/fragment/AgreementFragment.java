/*
 * Shows a bottom-anchored dialog with a web page and two buttons, and records the user's choice.
 * onAttach keeps the host as MainActivity, onCreateView wires both buttons and then calls
 * initWebView to configure and load the page, onStart sizes the dialog window, and onDestroy tears
 * the WebView down. Agreeing sends device details to CrashReport, stores "has_show", posts an
 * "agree" event and turns JCollectionAuth on. Disagreeing calls the activity's exits() and turns
 * it off. Both buttons dismiss the dialog and reset the background alpha to 1.0 first.
 */
package com.smart.mdcardealer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.jiguang.api.utils.JCollectionAuth;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

public class AgreementFragment extends DialogFragment {
    /**
     * Cast from getActivity() in onAttach, so this dialog can only be attached to a MainActivity;
     * any other host throws ClassCastException there.
     */
    private MainActivity activity;
    private WebView webView;
    private WebSettings webSettings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_agreement, container, false);
        webView = view.findViewById(R.id.webView);
        Button btn_agree = view.findViewById(R.id.btn_agree);
        Button btn_disagree = view.findViewById(R.id.btn_disagree);

        // CrashReport receives the device id and model only after the user agrees. "has_show" is
        // saved as true in shared preferences before the "agree" event is posted with tag
        // "private_type", so subscribers that read the preference see the new value.
        btn_agree.setOnClickListener(v -> {
            dismiss();
            ValidateUtil.backgroundAlpha(activity, 1.0f);
            CrashReport.setDeviceId(activity, GetVersionUtils.getIMEI(activity));
            CrashReport.setDeviceModel(activity, GetVersionUtils.getDeviceModel());
            SharedPrefsUtil.putValue(activity, "has_show", true);
            EventBus.getDefault().post(new MsgEvent("agree", "private_type"));
            JCollectionAuth.setAuth(activity, true);
        });

        // Nothing is written to "has_show" on this path. JCollectionAuth is set to false only
        // after activity.exits() returns.
        btn_disagree.setOnClickListener(v -> {//不同意，关闭弹窗
            dismiss();
            ValidateUtil.backgroundAlpha(activity, 1.0f);
            activity.exits();
            JCollectionAuth.setAuth(activity, false);
        });
        initWebView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the reset to null let a second onDestroy pass skip the teardown. The
        // page is blanked and its history cleared before destroy() is called.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the dialog starts, after the dialog and its window exist. The window is
        // full width, pinned to the bottom and three quarters of the display height. For example,
        // a 1920 px tall display gives a height of 1440. dimAmount 0 leaves the screen behind it
        // undimmed.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display wm = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) (wm.getHeight() * 0.75);
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Called from onCreateView once webView has been found, so every setting here applies
        // before the first page load below.
        webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);

        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js弹窗
        webSettings.setPluginState(WebSettings.PluginState.ON);//支持插件

        // 支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);

        //保存表单数据
        webSettings.setSaveFormData(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(false);
        // From API 21 on, mixed HTTP/HTTPS content runs in compatibility mode, and third-party
        // cookies must be enabled per WebView through CookieManager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0以上需要针对cookie单独设置
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Images load automatically only on KitKat and later. Older versions leave this flag off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // The app cache lives in the app-private directory returned by getDir("cache"). Its limit
        // is 1024 * 1024 * 20 = 20,971,520 bytes (20 MB).
        webSettings.setAppCacheEnabled(true);
        String appCachePath = activity.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        webSettings.setDomStorageEnabled(true);

        // 是否使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        // Removes three JavaScript interface names from the WebView. Any exception is swallowed,
        // so a failure here does not stop the page from loading.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        // The setHeader script is queued with post, so it runs on the UI thread in a later pass,
        // after this loadUrl has been issued.
        webView.loadUrl("https://home.example/privacy_policy_b.html");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setHeader(application/x-www-form-urlencoded)");
            }
        });

        // The client is installed after loadUrl has been called. Its callbacks apply to requests
        // and navigations the WebView handles from this point on.
        webView.setWebViewClient(new WebViewClient() {
            //缓存url的拦截--统一使用小写
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only the URL passed to super and the log is lowercased. The response returned is
                // whatever the default implementation gives for that lowercased URL.
                String regularUrl = url.toLowerCase();
                LogUtils.e("url", regularUrl);
                WebResourceResponse response = super.shouldInterceptRequest(view, regularUrl);

                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制网页在WebView中去打开，如果为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);
                return true;
            }
        });
    }
}
