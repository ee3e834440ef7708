/*
 * Settings screen for cache size and clearing, version check and in-app update, privacy and team
 * pages, feedback, logout and account cancellation. onCreate resolves the apk path, shows the
 * cache size and posts a version request, and the ResultEvent reply fills the latest-version
 * fields and toggles a badge. Tapping the version item runs requestPhonePermission. That either
 * requests again, shows a toast, offers to install an already-downloaded apk through
 * DialogUtilsActivity, or shows an update dialog that starts UpdateService and a progress dialog.
 * Progress and install choices arrive as MsgEvents, and installing goes ahead only when the
 * archive's package name and signatures match the installed app.
 */
package com.smart.mdcardealer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.data.VersionData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.services.UpdateService;
import com.smart.mdcardealer.utils.ActivityCollector;
import com.smart.mdcardealer.utils.CleanDataUtils;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.io.File;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SystemSetActivity extends BaseActivity implements View.OnClickListener  {
    @ViewInject(R.id.back_layout)
    private TextView backText;
    @ViewInject(R.id.clear_cache_layout)
    private RelativeLayout clearCacheLayout;
    @ViewInject(R.id.cache_size_text)
    private TextView cacheSizeText;
    @ViewInject(R.id.version_layout)
    private RelativeLayout versionLayout;
    @ViewInject(R.id.dot)
    private TextView versionBadge;
    @ViewInject(R.id.privacy_layout)
    private RelativeLayout privacyLayout;
    @ViewInject(R.id.team_layout)
    private RelativeLayout teamLayout;
    @ViewInject(R.id.feedback_layout)
    private RelativeLayout feedbackLayout;
    @ViewInject(R.id.logout_text)
    private TextView logoutText;
    @ViewInject(R.id.version_text)
    private TextView versionLabel;
    @ViewInject(R.id.change_identity)
    private RelativeLayout changeIdentityLayout;
    @ViewInject(R.id.cancellation_layout)
    private RelativeLayout cancellationLayout;
    /**
     * Set only when external storage is mounted, otherwise it stays null; the version check and
     * the install step both read it.
     */
    private String apkPath;
    /**
     * progressText, progressBar and downloadDialog are created by showProgressDialog and updated
     * by the "downloading" MsgEvent.
     */
    private TextView progressText;
    private ProgressBar progressBar;
    private AlertDialog downloadDialog;
    /**
     * updateDescription through forceUpdate are filled from the version reply. latestVersionCode
     * stays empty until a reply arrives, and forceUpdate hides the dialog's cancel button.
     */
    String updateDescription;
    private Gson gson;
    String latestVersionCode;
    String latestVersionName;
    String downloadUrl;
    boolean forceUpdate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_system_set);
        // Injection must follow setContentView, because initView reads the injected views straight
        // away.
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        String token = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        initData();
    }

    /**
     * Builds one confirm dialog for several types: "cache", "version", "version2", "logout" and
     * "change". It is sized to 90% of the display width with a transparent window background. A
     * forced update makes the dialog non-cancelable and hides its cancel button, so updating is
     * the only choice.
     */
    private void showConfirmDialog(String type) {
        View dialogView = View.inflate(this, R.layout.dialog_ensure_2, null);
        TextView tipText = dialogView.findViewById(R.id.content_text);
        TextView versionText = dialogView.findViewById(R.id.title_text);
        Button cancel = dialogView.findViewById(R.id.cancel);
        Button sure = dialogView.findViewById(R.id.sure);

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (type.equals("cache")) {
            tipText.setText("确定清理缓存？");
        } else if (type.equals("version")) {
            tipText.setText(updateDescription);
            versionText.setVisibility(View.VISIBLE);
            versionText.setText("最新版本：" + latestVersionName);
            sure.setText("立即更新");
            cancel.setText("稍后再说");
            if (forceUpdate) {
                dialog.setCancelable(false);
                cancel.setVisibility(View.GONE);
            }
        } else if (type.equals("version2")) {
            tipText.setText("当前已是最新版本");
        } else if (type.equals("logout")) {
            tipText.setText("确定退出登录？");
        } else if (type.equals("change")) {
            tipText.setText("确定切换身份？");
        }
        cancel.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        // The confirm button acts only for "cache", "version" and "logout"; the other types just
        // close. For "version", UpdateService gets the app name and the trimmed download URL, and
        // the progress dialog opens at the same time.
        sure.setOnClickListener((v) -> {
            if (type.equals("cache")) {
                CleanDataUtils.clearAllCache(this);
                try {
                    cacheSizeText.setText(CleanDataUtils.getTotalCacheSize(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.equals("version")) {
                Intent intent = new Intent(this, UpdateService.class);
                intent.putExtra("appName", getString(R.string.app_name));
                intent.putExtra("url", downloadUrl.trim());
                startService(intent);
                showProgressDialog();
            }else if (type.equals("logout")) {
                logout();
            }
            dialog.dismiss();
        });
    }

    /**
     * Decides what the version item does. With no version known yet, it only requests one again,
     * so the user taps once more after the reply. For example, a server code of "105" against an
     * installed 104 counts as newer. If the apk at apkPath reports the same version name,
     * DialogUtilsActivity offers to install it. Otherwise the update dialog shows, and a code not
     * above the installed one shows a toast.
     */
    private void requestPhonePermission() {
        if (!ValidateUtil.isEmpty(latestVersionCode)) {
            int newCode = Integer.parseInt(latestVersionCode);
            int oldCode = GetVersionUtils.getVersionCode(this);
            if (newCode > oldCode) {
                String localApkVersion = GetVersionUtils.getApkVersionName(this, apkPath);
                if (localApkVersion != null && localApkVersion.equals(latestVersionName)) {
                    Intent intent = new Intent(this, DialogUtilsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("message", "新版本已下载，是否立即安装？");
                    intent.putExtra("result", new File(apkPath));
                    startActivity(intent);
                } else {
                    showConfirmDialog("version");
                }
            } else {
                UIUtils.showToast(SystemSetActivity.this, "当前已是最新版本");
            }
        } else {
            requestVersion();
        }
    }

    private void requestVersion() {
        // Posts the app name; onEventMainThread matches the reply by this URL.
        HttpRequest.post(this, "https://api.dealer-app.example/muc/v6/cardealers/android/v1/version/", "app_name",
                "小美二手车-车商版");
    }

    /**
     * Clears the login data, finishes every collected activity and restarts from SplashActivity,
     * so no screen from the logged-in session stays on the back stack.
     */
    private void logout() {
        SessionManager.clearLoginData(this);
        ActivityCollector.finishAll();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void initData() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            apkPath = GetVersionUtils.getApkPath(getApplicationContext());
        }
        // A failure while measuring the cache is only printed, so the screen still opens with the
        // size text unset.
        try {
            cacheSizeText.setText(CleanDataUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestVersion();
    }

    private void initView() {
        versionLabel.setText("V " + GetVersionUtils.getVersionName(this));
        backText.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        changeIdentityLayout.setOnClickListener(this);
        cancellationLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            // This item clears the cache at once, without the "cache" confirm dialog, and then
            // shows the new size.
            case R.id.clear_cache_layout:
                CleanDataUtils.clearAllCache(this);
                try {
                    cacheSizeText.setText(CleanDataUtils.getTotalCacheSize(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.version_layout:
                requestPhonePermission();
                break;
            case R.id.privacy_layout:
                Intent intent = new Intent(this, TeamsActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);
                break;
            case R.id.team_layout:
                Intent intent1 = new Intent(this, TeamsActivity.class);
                intent1.putExtra("type", "team");
                startActivity(intent1);
                break;
            case R.id.feedback_layout:
                // Feedback opens only when the "isLogin" preference is true; otherwise a toast
                // asks the user to log in.
                if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
                    startActivity(new Intent(this, FeedbackActivity.class));

                } else {
                    UIUtils.showToast(SystemSetActivity.this, "请先登陆！");
                }
                break;
            case R.id.logout_text:
                showConfirmDialog("logout");
                break;
            case R.id.change_identity:
                showConfirmDialog("change");
                break;
            case R.id.cancellation_layout:
                startActivity(new Intent(this, CancellationActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent events) {
        String url = events.getTag();
        String result = events.getResult();
        if (url.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v1/version/")) {
            if (!result.equals("postError")) {
                VersionData data = gson.fromJson(result, VersionData.class);
                updateDescription = data.getData().getDescription();
                latestVersionCode = data.getData().getVersion_code();
                latestVersionName=data.getData().getVersion_name();
                downloadUrl=data.getData().getDownload_url();
                forceUpdate=data.getData().isForce_update();
                if (!ValidateUtil.isEmpty(latestVersionCode)
                        && Integer.parseInt(latestVersionCode) > GetVersionUtils.getVersionCode(this)) {
                    versionBadge.setVisibility(View.VISIBLE);
                } else {
                    versionBadge.setVisibility(View.GONE);
                    latestVersionCode = "1";
                }

            } else {
                versionBadge.setVisibility(View.GONE);
            }
        }


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent events) {
        String status = (String) events.getMsg();
        String tag = events.getTag();
            if (tag.equals("installApk")) {
                if (status.equals("ensure")) {
                    if (!isSignedLikeInstalledApp(new File(apkPath))) {
                        UIUtils.showToast(SystemSetActivity.this, "安装包校验失败");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    //授予读取该文件的权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(GetUriUtil.getUriForFile(this, new File(apkPath)),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (status.equals("cancel")) {

                }
            } else if (tag.equals("downloading")) {
                progressText.setText("正在下载:" + status + "%");
                progressBar.setProgress(Integer.parseInt(status));
                if (progressBar.getProgress() == 100) {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
            }
        }


    /**
     * Returns true only when the archive parses, carries signatures and has this app's package
     * name, and when Arrays.equals finds the same signatures in the same order as the installed
     * package. Any lookup failure returns false.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 进度条显示
     */
    public void showProgressDialog() {
        // Each call builds a new dialog and replaces all three fields. Cancelling it only
        // dismisses the dialog; UpdateService keeps running.
        View progressView = View.inflate(SystemSetActivity.this, R.layout.dialog_progress, null);
        progressText = progressView.findViewById(R.id.progress_text);
        progressBar = progressView.findViewById(R.id.pb_progressBar);
        downloadDialog = new AlertDialog.Builder(SystemSetActivity.this).create();
        downloadDialog.setView(progressView);
        downloadDialog.show();
        downloadDialog.setOnCancelListener((dialogInterface) -> {
            dialogInterface.dismiss();
        });
    }
}
