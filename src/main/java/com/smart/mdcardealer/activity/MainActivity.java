/*
 * Main screen that hosts four tab fragments in a pager driven by a radio group, and gates the
 * publish button and the second tab on login and certification flags kept in shared preferences.
 * On creation it posts a version check and, for logged-in users, a one-time alias deletion. Both
 * replies come back as ResultEvents through EventBus, matched by the request URL used as their
 * tag, and are received only between onStart and onStop. A newer server version leads either to an
 * install prompt for an APK already downloaded with the same version name, or to an update dialog
 * that starts UpdateService and shows a progress dialog fed by "downloading" MsgEvents. Other
 * MsgEvents handle the agreement answer, install confirmation and the wholesale mask overlay.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.app.MyApplication;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.data.VersionData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.fragment.AgreementFragment;
import com.smart.mdcardealer.fragment.BaseFragment;
import com.smart.mdcardealer.fragment.CertificationFragment;
import com.smart.mdcardealer.fragment.HomeFragment;
import com.smart.mdcardealer.fragment.MeFragment;
import com.smart.mdcardealer.fragment.SellCarFragment;
import com.smart.mdcardealer.services.UpdateService;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.NotificationsUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseActivity {

    @ViewInject(R.id.view_pager)
    private NoScrollViewPager viewPager;

    @ViewInject(R.id.rg_main)
    private RadioGroup radioGroup;
    @ViewInject(R.id.publish_car)
    private ImageView publishImage;

    @ViewInject(R.id.mask_view)
    private View maskView;
    /**
     * Tab to show, read from the intent extra "position"; onNewIntent selects the home tab for 0
     * and the sell tab for any other value.
     */
    private int position;

    private Gson gson;

    /**
     * Filled from the version reply in onEventMainThread and read by showUpdateDialog; forceUpdate
     * makes that dialog impossible to dismiss without updating.
     */
    boolean forceUpdate;
    /**
     * Reset to "1" when the server version is not newer than the installed one.
     */
    String versionCode;
    String versionName;
    String downloadUrl;
    String description;
    /**
     * Set only when external storage is mounted, otherwise stays null; the version handler and the
     * install handler both build a File from it.
     */
    private String apkPath;
    /**
     * These three views are created by showProgressDialog, which the "downloading" handler relies
     * on having run first.
     */
    AlertDialog progressDialog;
    TextView progressText;
    ProgressBar progressBar;
    /**
     * Push click extras "fr" and "eid", forwarded to the message-log endpoint in onNewIntent.
     */
    private String source;
    private String eventId;
    /**
     * Latches after the first "yes" wholesale answer, so later wholesaleCar events no longer touch
     * the mask.
     */
    private boolean wholesaleConfirmed = false;

    /*版本更新*/
    private void checkVersion() {
        // The reply arrives as a ResultEvent whose tag is this same URL, so the string must match
        // the one compared in onEventMainThread.
        HttpRequest.post(this, "https://api.dealer-app.example/muc/v6/cardealers/android/v1/version/", "app_name", "示例二手车-车商版");
    }

    private void showAgreementDialog() {
        AgreementFragment dialog = new AgreementFragment();
        dialog.show(getSupportFragmentManager(), "agreement");
        // Not cancelable, so the user must answer; the "private_type" handler in onMsgEvent reacts
        // to an "agree" message.
        dialog.setCancelable(false);
    }

    /**
     * 提示开启通知权限，可跳转到应用设置页
     */
    private void showPermissionDialog() {
        final View dialogView = View.inflate(this, R.layout.notification_permission_layout, null);
        ImageView close = dialogView.findViewById(R.id.img_remind_close);
        Button goSetting = dialogView.findViewById(R.id.go_settings);

        final androidx.appcompat.app.AlertDialog permissionRemind = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        permissionRemind.setView(dialogView);
        permissionRemind.show();
        /*调整弹出框大小*/
        Display d = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = permissionRemind.getWindow().getAttributes();  //获取对话框当前的参数值
        // Dialog width is 80% of the display width, e.g. 1080 px gives 864 px; it is applied after
        // show() because the window attributes are only sized once shown.
        p.width = (int) (d.getWidth() * 0.8);
        permissionRemind.getWindow().setAttributes(p);     //设置生效
        // Color 0 is fully transparent, so only the inflated layout's own background is drawn.
        permissionRemind.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        close.setOnClickListener(view -> {
            permissionRemind.dismiss();

        });

        goSetting.setOnClickListener(view -> {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens this app's page in system settings, where the user can turn notifications on.
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(localIntent);
            permissionRemind.dismiss();
        });

    }

    private void initData() {
        // List order is the tab order: pager page i matches radio button child i, index 1 is the
        // login-gated tab and index 2 hides the mask.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new CertificationFragment());
        fragments.add(new SellCarFragment());
        fragments.add(new MeFragment());

        // With this behavior only the visible fragment reaches the resumed state; the others stop
        // at started.
        FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(adapter);

        //判断是否存在存储卡
        boolean sdExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdExist) {
            // Resolved here, before checkVersion, so the version reply can compare it with an
            // already-downloaded APK.
            apkPath = GetVersionUtils.getApkPath(getApplicationContext());
        }

        checkVersion();
    }

    @SuppressLint("NewApi")
    private void initView() {

        publishImage.setOnClickListener(view -> {
            // Logged-in users with a stored company status of 1 may publish; any other status, or
            // no stored user, goes to certification.
            if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
                // Gson returns null for the empty default string, which the null check on the next
                // line covers.
                UserInfoData userInfoData = gson.fromJson(SharedPrefsUtil.getValue(this, "user_info", ""), UserInfoData.class);
                if (userInfoData != null && userInfoData.getData().getCust().getCompany_info().getStatus() == 1) {
                    startActivity(new Intent(this, PublishCarActivity.class));
                } else {//未认证
                    startActivity(new Intent(this, CertificationActivity.class));
                }
            } else {//未登录
                loginWithJg();
            }

        });



        // Checked before the listener is attached, so this initial selection does not trigger page
        // navigation.
        radioGroup.check(R.id.rb_home);
        // A limit of 3 keeps all four pages alive, the current one plus the other three.
        viewPager.setOffscreenPageLimit(3);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Derives the page from the button's position in the group, so child order must match
            // the fragment list.
            int index = group.indexOfChild(group.findViewById(checkedId));
            if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
                viewPager.setCurrentItem(index, true);
            } else {
                // A guest choosing tab 1 is sent back to home; that check re-enters this listener
                // with index 0 and moves the pager to page 0 before login starts.
                if (index == 1) {
                    radioGroup.check(R.id.rb_home);
                    loginWithJg();
                } else {
                    viewPager.setCurrentItem(index, true);
                }
            }
            // The mask overlay is hidden whenever the sell tab, index 2, is picked.
            if (index != 0 && index == 2) {
                maskView.setVisibility(View.GONE);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the radio group in step with the pager; RadioGroup.check returns early for
                // the already-checked id, so this does not loop with the listener above.
                int id = radioGroup.getChildAt(i).getId();
                radioGroup.check(id);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Time of the last back press that showed the hint; 0 makes the first press always show it.
     */
    private long lastBackPressTime = 0;

    /**
     * Example: a press at 10000 ms compares 10000 - 0 > 1500, shows the hint and stores 10000; a
     * press at 11000 ms sees 1000 and sends the user to the home screen, leaving this activity
     * alive.
     */
    public void exit() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 1500) {
            UIUtils.showToast(this, "再按一次退出");

            lastBackPressTime = System.currentTimeMillis();
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
    }

    public void exits() {
        // Finishes the activity and then ends the whole process.
        finish();
        System.exit(0);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status bar icons; this flag needs API 23, hence the annotation on the method.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_main);
        // xUtils fills the @ViewInject fields here, so it must run before initView touches them.
        x.view().inject(this);
        position = getIntent().getIntExtra("position", 0);
        gson = new Gson();
        initView();
        initData();
        // Before the agreement has been shown, the window is dimmed to 30% and the agreement
        // dialog appears; the notification prompt then waits for the "agree" event.
        if (!SharedPrefsUtil.getBooleanValue(this, "has_show", false)) {
            ValidateUtil.backgroundAlpha(this, (float) 0.3);
            showAgreementDialog();
        } else {
            if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
                if (!NotificationsUtils.areNotificationsEnabled(this)) {
                    showPermissionDialog();
                }
                // Repeats on each launch until a successful reply sets "has_delete" in
                // onEventMainThread.
                if (!SharedPrefsUtil.getBooleanValue(this, "has_delete", false)) {
                    if (!ValidateUtil.isEmpty(SharedPrefsUtil.getValue(this, "token",""))) {
                        HttpRequest.postForJson(this, "https://api.dealer-app.example/muc/v6/cardealers/android/v1/delete_alias/", "token", SharedPrefsUtil.getValue(this, "token", ""), "platform", "android");
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the mask so that the wholesale overlay starts out visible.
        maskView.setVisibility(View.VISIBLE);

    }

    /**
     * EventBus delivers on the main thread; a result of "postError" marks a failed request and is
     * skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

        if (tag.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v1/version/")) {
            if (!result.equals("postError")) {
                VersionData versionResult = gson.fromJson(result, VersionData.class);

                description = versionResult.getData().getDescription();
                versionCode = versionResult.getData().getVersion_code();
                versionName = versionResult.getData().getVersion_name();
                downloadUrl = versionResult.getData().getDownload_url();
                forceUpdate = versionResult.getData().isForce_update();
                // Parses the server code as an integer, e.g. "25" against an installed 24 counts
                // as newer; a non-numeric code would throw here.
                if (!ValidateUtil.isEmpty(versionCode) && Integer.parseInt(versionCode) > GetVersionUtils.getVersionCode(this)) {
                    String currentApkVersionName = GetVersionUtils.getApkVersionName(this, apkPath);
                    // An APK at apkPath with the advertised version name is already downloaded, so
                    // the user is asked to install it instead of downloading again.
                    if (currentApkVersionName != null && currentApkVersionName.equals(versionName)) {
                        Intent intent = new Intent(this, DialogUtilsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("message", "新版本已下载，是否立即安装？");
                        intent.putExtra("result", new File(apkPath));
                        startActivity(intent);
                    } else {
                        showUpdateDialog("version");
                    }
                } else {
                    versionCode = "1";
                }
            }
        } else if (tag.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v1/delete_alias/")) {
            if (!result.equals("postError")) {
                // Only a successful reply stops the alias deletion from being sent on later
                // launches.
                SharedPrefsUtil.putValue(this, "has_delete", true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so exit() decides between showing the hint and leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String tag = event.getTag();
        if (tag.equals("installApk")) {
            String message = (String) event.getMsg();
            // Installs the downloaded APK through a content URI and grants read access so the
            // package installer can open the file.
            if (message.equals("ensure")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(GetUriUtil.getUriForFile(this, new File(apkPath)), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (message.equals("cancel")) {

            }
        } else if (tag.equals("downloading")) {
            String message = (String) event.getMsg();
            // The message is a percentage string, e.g. "42" shows 42% and sets the bar to 42; at
            // 100 the dialog closes itself.
            progressText.setText("正在下载:" + message + "%");
            progressBar.setProgress(Integer.parseInt(message));
            if (progressBar.getProgress() == 100) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } else if (tag.equals("private_type")) {
            String msg = (String) event.getMsg();
            if (msg.equals("agree")) {
                // Records consent first, and only then initializes the third-party SDKs and
                // prompts for notifications.
                SharedPrefsUtil.putValue(this, "hasAgree", true);
                MyApplication.getInstance().initThirdParty(this);
                if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
                    if (!NotificationsUtils.areNotificationsEnabled(this)) {
                        showPermissionDialog();
                    }
                }
            }

        } else if (tag.equals("wholesaleCar")) {
            String message = (String) event.getMsg();
            // Until confirmed, "yes" shows the mask and latches, while any other answer hides it.
            if (!wholesaleConfirmed) {
                if (message.equals("yes")) {
                    maskView.setVisibility(View.VISIBLE);
                    wholesaleConfirmed = true;
                } else {
                    maskView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the extras below come from the new push or launch, not the
        // original one.
        setIntent(intent);
        source = getIntent().getStringExtra("fr");
        eventId = getIntent().getStringExtra("eid");
        position = getIntent().getIntExtra("position", 0);

        if (!ValidateUtil.isEmpty(eventId)) {
            // This request sends the value stored under "login_token", not "token".
            HttpRequest.post(this, "https://api.dealer-app.example/muc/v6/mp/v1/msglog/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "fr", source, "eid", eventId);
        }
        if (position == 0) {
            radioGroup.check(R.id.rb_home);
        } else {
            radioGroup.check(R.id.rb_sell);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when a phone is stored and "key_has_push" is false; JPush resumes and the
        // alias is set to the phone number.
        if (!ValidateUtil.isEmpty(SharedPrefsUtil.getValue(this, "phone", "")) && !SharedPrefsUtil.getBooleanValue(this, "key_has_push", false)) {
            runOnUiThread(() -> {
                JPushInterface.resumePush(MainActivity.this);
                // The sequence number is characters 1 to 4 of the phone, e.g. "13812345678" gives
                // "3812", i.e. 3812; a phone shorter than five characters or with non-digits there
                // would throw.
                JPushInterface.setAlias(this, Integer.parseInt(SharedPrefsUtil.getValue(this, "phone", "").substring(1, 5)), SharedPrefsUtil.getValue(this, "phone", ""));
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so results and progress posted while the
        // activity is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates the views that the "downloading" handler updates, so it must run before progress
     * events arrive.
     */
    public void showProgressDialog() {
        final View dialogView = View.inflate(this, R.layout.progress_dialog_layout, null);
        progressText = dialogView.findViewById(R.id.download_progress);
        progressBar = dialogView.findViewById(R.id.progress_bar);

        progressDialog = new AlertDialog.Builder(this).create();

        progressDialog.setView(dialogView);
        progressDialog.show();
        // Back or an outside tap cancels the dialog, and the listener then dismisses it; the
        // download itself is not stopped here.
        progressDialog.setOnCancelListener(DialogInterface::dismiss);
    }

    /**
     * Only the "version" type fills the texts and starts a download; a forced update leaves no way
     * to close the dialog except updating.
     */
    private void showUpdateDialog(String type) {
        final View dialogView = View.inflate(this, R.layout.update_version_layout, null);
        TextView versionDes = dialogView.findViewById(R.id.version_des);
        TextView newVersionCode = dialogView.findViewById(R.id.new_version);
        Button nowUpload = dialogView.findViewById(R.id.right_now);
        Button later = dialogView.findViewById(R.id.later);

        AlertDialog mDialog = new AlertDialog.Builder(this).create();

        mDialog.setView(dialogView);
        mDialog.show();
        /*调整弹出框大小*/
        Display d = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // 90% of the display width, e.g. 1080 px gives 972 px.
        p.width = (int) (d.getWidth() * 0.9);
        mDialog.getWindow().setAttributes(p);     //设置生效
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        if (type.equals("version")) {
            versionDes.setText(description);
            newVersionCode.setVisibility(View.VISIBLE);
            newVersionCode.setText("最新版本：" + versionName);
            nowUpload.setText("立即更新");
            later.setText("稍后再说");
            if (forceUpdate) {
                mDialog.setCancelable(false);
                later.setVisibility(View.GONE);
            }
        }

        later.setOnClickListener(view -> mDialog.dismiss());
        nowUpload.setOnClickListener(view -> {
            if (type.equals("version")) {

                // Hands the app name and trimmed download URL to UpdateService, then opens the
                // progress dialog that its "downloading" events update.
                Intent i = new Intent(MainActivity.this, UpdateService.class);
                i.putExtra("appName", getString(R.string.app_name));
                i.putExtra("url", downloadUrl.trim());
                startService(i);
                showProgressDialog();

            }
            mDialog.dismiss();
        });

    }
}
