/*
 * Shows a web page in a WebView, with the page chosen by the "type" extra. onCreate injects the
 * views and reads the "type" and "url" extras. initView then maps the type to a URL: a fixed
 * agreement page, or the "payUrl" or "link_url" extra. initWeb configures the WebView, shows a
 * progress dialog and loads that URL. Its WebViewClient closes the dialog when a page finishes,
 * sends tel: links to the dialer, and opens RechargeStateActivity with the stored orderId when any
 * requested URL contains "mdstates". The screen finishes whenever it stops, and onDestroy tears
 * the WebView down.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.wxapi.RechargeStateActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TeamsActivity extends BaseWhiteThemeActivity {
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.backButton)
    private TextView titleText;
    private WebSettings webSettings;
    private String type;
    private String url;
    private String orderId;

    /**
     * Must run after onCreate has read the extras, because switching on a null String throws
     * NullPointerException. A type that matches no case leaves url as the "url" extra read in
     * onCreate.
     */
    private void initView(){

            switch (type) {
                case "team":
                    url = "https://home.dealerapp.example/term_of_service_b.html";
                    break;
                case "privacy":
                    url = "https://home.dealerapp.example/privacy_policy_b.html";
                    break;
                case "bidding_agreement":
                    url = "https://home.dealerapp.example/bidding_agreement.html";
                    break;
                case "service_charge":
                    url = "https://home.dealerapp.example/service_charge_agreement.html";
                    break;
                case "pay":
                    // Only the pay case sets orderId; for every other type the interceptor below
                    // forwards a null orderId.
                    url = getIntent().getStringExtra("payUrl");
                    orderId = getIntent().getStringExtra("orderId");
                    break;
                case "price":
                    // Only the "price" type replaces the header text; the other types keep the
                    // text from the layout.
                    titleText.setText("中标规则");
                    url = "https://home.dealerapp.example/bidding_rules.html";
                    break;
                case "banner":
                    url = getIntent().getStringExtra("link_url");
                    break;

            }

            // The header view is injected from the backButton id, so tapping it closes the screen.
            titleText.setOnClickListener(view -> finish());

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWeb() {
        // The dialog opened here is closed only in onPageFinished below, through the static
        // progressDialog that ProgressUtils shares.
        ProgressUtils.setProgress(this, "加载中");
        //获取WebView设置对象
        webSettings = webView.getSettings();
        //打开js
        webSettings.setJavaScriptEnabled(true);
        //支持多窗口打开
        webSettings.setSupportMultipleWindows(true);
        //允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //支持缩放功能
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        //隐藏缩放按钮
        webSettings.setDisplayZoomControls(false);
        //设置WebView加载页面文字的渲染比例
        webSettings.setTextZoom(100);
        webSettings.setSaveFormData(true);
        //设置页面适应屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);

        // Mixed-content mode and third-party cookie settings exist only from Lollipop on, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //开启图片加载功能
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        //开启应用的缓冲机制
        webSettings.setAppCacheEnabled(true);
        // Mode 0 is Context.MODE_PRIVATE, so the directory is private to the app; it becomes the
        // app cache path, capped below at 1024 * 1024 * 20 = 20,971,520 bytes.
        String cacheDirPath = this.getDir("cache", 0).getPath();
        //设置应用缓存路径
        webSettings.setAppCachePath(cacheDirPath);
        //设置开启缓存能使用的最大空间
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        //开启DOM 存储功能
        webSettings.setDomStorageEnabled(true);
        //开启数据库存储
        webSettings.setDatabaseEnabled(true);
        //使用默认缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Removes these named JavaScript interfaces and ignores any exception, so the remaining
        // setup still runs.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        //加载对应的 url
        webView.loadUrl(url);
        // The posted call runs on a later main-thread pass, after the load request has been
        // queued, and invokes the page's own setHeader function.
        webView.post(() -> webView.loadUrl("javascript:setHeader(application/x-www-form-urlencoded)"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both checks are needed because onPageFinished fires for every page load, and the
                // dialog may be null or already dismissed by then.
                if (ProgressUtils.progressDialog != null) {
                    if (ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String urls) {
                // Runs for every resource the page requests, not only for navigations; lowercasing
                // makes the "mdstates" match case-insensitive.
                String url = urls.toLowerCase();
                LogUtils.e("url",url);

                // On a match, the screen moves to the recharge result with the pay orderId and
                // closes; the super call still returns the default response, so the resource loads
                // normally.
                if (url.contains("mdstates")) {
                    Intent intent = new Intent(TeamsActivity.this, RechargeStateActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    finish();
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView never navigates on its own: tel: links open the
                // dialer with the number prefilled, and any other URL is loaded explicitly into
                // this same view.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);    //启动电话程序
                } else {
                    view.loadUrl(url);   //加载新的url
                }
                return true;
            }

        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weburl);
        x.view().inject(this);
        // The "url" extra is only the fallback; every listed type except "pay" and "banner"
        // replaces it with a fixed page, and those two replace it with their own extras.
        type = getIntent().getStringExtra("type");
        url = getIntent().getStringExtra("url");
        initView();
        initWeb();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blanks the page and clears history, then detaches the view from its parent before
            // destroy; nulling the field makes the null check skip a second teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop keeps this page out of the back stack once it is hidden, for example
        // after the dialer opens for a tel: link.
        finish();
    }
}
