/*
 * Renders the "me" page for a seller and reacts to the results of its own network calls. Each time
 * the page resumes, it registers with EventBus and checks the stored login flag. If logged in, it
 * shows the cached profile JSON right away and posts a refresh request. Responses come back as
 * ResultEvents tagged with the request URL, and the handler matches on that tag. The handler
 * stores login and profile data in shared preferences and redraws the views through bindUserInfo.
 * Clicks open other activities, start the user-key QR request, or, when logged out, hand off to
 * the host activity's login.
 */
package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarHistoryActivity;
import com.smart.mdcardealer.activity.FeedbackActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.MessageActivity;
import com.smart.mdcardealer.activity.SystemSetActivity;
import com.smart.mdcardealer.data.CLoginData;
import com.smart.mdcardealer.data.QRData;
import com.smart.mdcardealer.data.SellUserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.ColorQRCodeWriter;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;
import com.smart.mdcardealer.view.RoundImageView;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that must be hosted by MainActivity, because onCreate casts the host activity and
 * several branches call MainActivity-only methods on it.
 */
public class MeSellFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreate; it is used as the Context for preferences, requests,
     * Glide and dialogs.
     */
    private MainActivity mainActivity;
    private View rootView;
    /**
     * One Gson instance, reused to parse every JSON response handled by this fragment.
     */
    private Gson gson;

    private RoundImageView avatarImage;
    private TextView mobileText;
    private TextView statusText;
    private TextView noStatusText;
    private LinearLayout carInfoLayout;
    private ImageView statusIcon;
    private LinearLayout sellLayout;
    private RoundCornerImageView logoImage;
    private EllipsizxingTextView carAttrsText;
    private TextView placeholderText;
    private LinearLayout customerServiceLayout;
    private LinearLayout userKeyLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout feedbackLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the inflated root in a field because initViews looks every child up from it.
        rootView = inflater.inflate(R.layout.fragment_sell, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mainActivity and gson are set before any view
        // binding can use them.
        mainActivity = (MainActivity) getActivity();
        gson = new Gson();
    }

    /**
     * Caches the views that later updates need as fields. The temp-sell text and right QR icon are
     * looked up into locals only and are never used again.
     */
    private void initViews() {

        avatarImage = rootView.findViewById(R.id.my_avatar_image);
        mobileText = rootView.findViewById(R.id.mobile_text);
        TextView tempSellText = rootView.findViewById(R.id.temp_sell_text);

        statusText = rootView.findViewById(R.id.status_text);
        noStatusText = rootView.findViewById(R.id.no_status_info_text);
        placeholderText = rootView.findViewById(R.id.placeholder_text);
        carInfoLayout = rootView.findViewById(R.id.car_info_layout);
        statusIcon = rootView.findViewById(R.id.me_status_icon);
        ImageView rightQrIcon = rootView.findViewById(R.id.qr_image);
        sellLayout = rootView.findViewById(R.id.my_sell_layout);
        logoImage = rootView.findViewById(R.id.car_logo_image);
        carAttrsText = rootView.findViewById(R.id.car_desc_text);
        userKeyLayout = rootView.findViewById(R.id.user_key_layout);
        customerServiceLayout = rootView.findViewById(R.id.customer_service_layout);

        messageLayout = rootView.findViewById(R.id.layout_user_message);
        settingsLayout = rootView.findViewById(R.id.layout_setting);
        historyLayout = rootView.findViewById(R.id.layout_user_history);
        feedbackLayout = rootView.findViewById(R.id.layout_user_feedback);

        // This fragment is the single click listener for all seven rows, and onClick tells them
        // apart by view id.
        sellLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        userKeyLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);

        // The placeholder text starts hidden, and nothing else in this class shows it again.
        placeholderText.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The login state is re-read on every resume, so the page reflects a login or logout done in
     * another screen when the user returns.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        // Registration here, paired with unregister in onPause, means ResultEvents are only
        // received while the page is in the foreground. A response that arrives while paused is
        // not delivered to this handler.
        EventBus.getDefault().register(this);
        // Logged-in users get their profile loaded. Otherwise the page switches to a prompt state:
        // a green login/register label, the no-status text shown, and the car info block hidden.
        if (SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false)) {
            loadUserInfo();
        } else {
            // logged-out state
            statusIcon.setVisibility(View.VISIBLE);
            mobileText.setText("登录/注册");
            mobileText.setTextColor(getResources().getColor(R.color.colorGreenText));
            noStatusText.setVisibility(View.VISIBLE);
            carInfoLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(2131165447);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Draws cached data first, then refreshes. An empty cache (the "" default) skips the immediate
     * bind, so the page keeps its current views until the profile response arrives in
     * onEventMainThread.
     */
    private void loadUserInfo() {
        String info = SharedPrefsUtil.getValue(mainActivity, "key_sell_user_info", "");
        if (!ValidateUtil.isEmpty(info)) {
            bindUserInfo(info);
        }
        // Token is sent as the "token" form field. The response is delivered asynchronously as a
        // ResultEvent tagged with this same URL.
        HttpRequest.post(mainActivity, "https://api.dealerapp.example/muc/customer_android/v1/customer_profile/", "token",
                SharedPrefsUtil.getValue(mainActivity, "login_token", ""));

    }

    /**
     * Settings is the only row reachable without login. Every other row checks the login flag
     * first and, if it is false, calls the host's loginWithJg instead.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_setting) {
            Intent intent1 = new Intent();
            intent1.setClass(mainActivity, SystemSetActivity.class);
            startActivity(intent1);
        } else {
            if (SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false)) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.customer_service_layout:
                        showQrDialog("custom", "");
                        break;
                    case R.id.user_key_layout:
                        // Shows a blocking progress dialog. The get_user_key branch of the event
                        // handler dismisses it when the response arrives.
                        ProgressUtils.setProgress(mainActivity, "请稍后...");
                        // Sends the token plus ref_type=android. The returned user key becomes the
                        // content of the "me" QR dialog.
                        HttpRequest.post(mainActivity, "https://api.dealerapp.example/muc/development/v1/get_user_key/", "token",
                                SharedPrefsUtil.getValue(mainActivity, "login_token", ""),
                                "ref_type", "android");
                        break;
                    case R.id.layout_user_message:
                        intent.setClass(mainActivity, MessageActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.layout_user_history:
                        intent.setClass(mainActivity, CarHistoryActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.layout_user_feedback:
                        intent.setClass(mainActivity, FeedbackActivity.class);
                        startActivity(intent);
                        break;
                }
            } else {
                if (mainActivity != null) {
                    mainActivity.loginWithJg();
                }
            }
        }
    }

    /**
     * Runs on the main thread, so views can be updated directly. It dispatches on the event tag,
     * which is the URL of the request that produced it. A "postError" result is the failure marker
     * that each branch checks before parsing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ResultEvent event) {
        String tag = event.getTag();
        String data = event.getResult();
        if (tag.equals("https://api.dealerapp.example/muc/customer_android/v1/customer_profile/")) {
            // Dismisses and clears any shared progress dialog. The profile request itself does not
            // show one, but one may be left open by another request.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            if (!data.equals("postError")) {
                // Only successful profile JSON is cached, so a failed refresh keeps the last good
                // copy for the next resume.
                SharedPrefsUtil.putValue(mainActivity, "key_sell_user_info", data);
                bindUserInfo(data);
            }
        } else if (tag.equals("https://api.dealerapp.example/muc/customer_android/v1/login/")) {
            if (!data.equals("postError")) {
                CLoginData loginData = gson.fromJson(data, CLoginData.class);
                // Persists login state in this order before the profile request reads login_token
                // back out of preferences.
                SharedPrefsUtil.putValue(mainActivity, "isLogin", true);
                SharedPrefsUtil.putValue(mainActivity, "login_token", loginData.getToken());
                SharedPrefsUtil.putValue(mainActivity, "user_id", loginData.getId());
                SharedPrefsUtil.putValue(mainActivity, "phone", loginData.getMobile());

                // Push registration depends on the device brand. One brand group uses MiPush
                // aliases. Another group calls the host's getToken when getHWEMUI() is 10 or more,
                // and otherwise falls back to JPush like every remaining brand.
                String brand = GetVersionUtils.getDeviceBrand();
                if (brand.toLowerCase().contains("xiaomi") || brand.toLowerCase().contains("redmi")) {
                    MiPushClient.setAlias(mainActivity, loginData.getMobile(), null);

                } else if (brand.toLowerCase().contains("huawei") || brand.toLowerCase().contains("honor")) {
                    if (GetVersionUtils.getHWEMUI() >= 10) {
                        mainActivity.getToken();
                    } else {
                        JPushInterface.resumePush(mainActivity);
                        // The JPush sequence number is built from mobile characters 1 to 4. For
                        // example, "13812345678" gives substring "3812", so the sequence is 3812
                        // and the alias is the full number.
                        JPushInterface.setAlias(mainActivity, Integer.parseInt(loginData.getMobile().substring(1, 5)), loginData.getMobile());
                    }
                } else {
                    JPushInterface.resumePush(mainActivity);
                    JPushInterface.setAlias(mainActivity, Integer.parseInt(loginData.getMobile().substring(1, 5)), loginData.getMobile());
                }

                // Fetches the profile with the freshly stored token. The profile branch then
                // caches it and binds the views.
                HttpRequest.post(mainActivity, "https://api.dealerapp.example/muc/customer_android/v1/customer_profile/", "token",
                        SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
            }
        } else if (tag.equals("https://api.dealerapp.example/muc/development/v1/get_user_key/")) {
            // The dialog is dismissed here but the static field is left set. The profile branch
            // checks isShowing before dismissing, so a stale reference is tolerated there.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
            }

            if (!data.equals("postError")) {
                QRData qrData = gson.fromJson(data, QRData.class);
                // Shows the QR for the returned user key. A failure only toasts and shows no
                // dialog.
                showQrDialog("me", qrData.getData().getUser_key());
            } else {
                UIUtils.showToast(mainActivity, "生成失败");
            }
        }
    }

    /**
     * Parses the profile JSON and fills the header (mobile, avatar) and the car card. A null
     * status hides the card and shows the no-status text. Any other status shows the card with its
     * logo and a status label.
     */
    private void bindUserInfo(final String userInfo) {
        final SellUserInfoData userData = gson.fromJson(userInfo, SellUserInfoData.class);
        // Hides the logged-out status icon and switches the mobile text from the green login
        // prompt colour.
        statusIcon.setVisibility(View.GONE);
        mobileText.setText(userData.getUser().getMobile());
        mobileText.setTextColor(getResources().getColor(R.color.colorBgNoText));
        Glide.with(mainActivity)
                .load(userData.getUser().getAvatarUrl())
                .placeholder(R.drawable.ic_default_avatar)
                .error(R.drawable.ic_default_avatar)
                .into(avatarImage);

        // An empty car_attrs value falls back to a fixed prompt string, so the text never shows a
        // stale value from a previous bind.
        if (!ValidateUtil.isEmpty(userData.getData().getCar_attrs())) {
            carAttrsText.setText(userData.getData().getCar_attrs());
        } else {
            carAttrsText.setText("请完善车型");
        }

        if (userData.getData().getStatus() == null) {
            noStatusText.setVisibility(View.VISIBLE);
            carInfoLayout.setVisibility(View.GONE);
        } else {
            noStatusText.setVisibility(View.GONE);
            carInfoLayout.setVisibility(View.VISIBLE);

            Glide.with(mainActivity)
                    .load(userData.getData().getLogo_image())
                    .placeholder(R.drawable.default_car)
                    .error(R.drawable.default_car)
                    .into(logoImage);

            String status = userData.getData().getStatus();

            // Status strings not listed here leave statusText with whatever text and colour it had
            // before.
            switch (status) {
                case "PUBLISH-1":
                    //竞价中
                    statusText.setText("竞价中");
                    statusText.setTextColor(mainActivity.getResources().getColor(R.color.colorGreen));
                    break;
                case "DEAL":
                    //查看交车信息
                    statusText.setText("查看交车信息");
                    statusText.setTextColor(mainActivity.getResources().getColor(R.color.colorBlue));
                    break;
                case "CONFIRM":
                    // The two branches differ in colouring. False sets one colour on the whole
                    // label, while true builds a two-colour span.
                    if (!userData.getData().isIs_evaluation()) {
                        //交易成功,已评价
                        statusText.setText("交易成功,已评价");
                        statusText.setTextColor(mainActivity.getResources().getColor(R.color.colorGreen));
                    } else {
                        //交易成功,待评价
                        SpannableString statusStr = new SpannableString("交易成功,待评价");
                        // Span ends are exclusive. For this 8-character label, characters 0 to 4
                        // (including the comma) are green and 5 to 7 are blue.
                        statusStr.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.colorGreen)), 0, 5, 0);
                        statusStr.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.colorBlue)), 5, statusStr.length(), 0);
                        statusText.setText(statusStr);
                    }
                    break;
                case "FAIL":
                    //交易结束
                    statusText.setText("交易结束");
                    statusText.setTextColor(mainActivity.getResources().getColor(R.color.colorGreen));
                    break;
                case "PUBLISH-2":
                    //交易结束，选择洽谈车商
                    SpannableString statusStr = new SpannableString("交易结束，选择洽谈车商");
                    statusStr.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.colorGreen)), 0, 5, 0);
                    statusStr.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.colorBlue)), 5, statusStr.length(), 0);
                    statusText.setText(statusStr);
                    break;
                case "DRAFT":
                    //草稿
                    if (userData.getData().getAudit_status() == 0) {
                        statusText.setText("完善车辆信息");
                        statusText.setTextColor(Color.parseColor("#FFA320"));
                    } else if (userData.getData().getAudit_status() == 1) {
                        statusText.setText("审核中");
                        statusText.setTextColor(mainActivity.getResources().getColor(R.color.colorGreen));
                    } else if (userData.getData().getAudit_status() == 3) {
                        statusText.setText("审核未通过，重新提交资料");
                        statusText.setTextColor(mainActivity.getResources().getColor(R.color.colorGreen));
                    }
                    break;
            }
        }
    }

    /**
     * Builds and shows a QR dialog. "me" hides the title and encodes the given value in black at
     * 700×700. Any other type shows the title and encodes a fixed string in one colour at 600×600,
     * ignoring value.
     */
    private void showQrDialog(String qrType, String value) {
        View qrView = View.inflate(mainActivity, R.layout.dialog_show_qr, null);
        ImageView closeImage = qrView.findViewById(R.id.qr_cancel_image);
        ImageView qrImage = qrView.findViewById(R.id.qr_image);
        TextView qrTitle = qrView.findViewById(R.id.qr_dialog_title);

        if (qrType.equals("me")) {
            qrTitle.setVisibility(View.GONE);
            qrImage.setImageBitmap(ColorQRCodeWriter.encodeBitmap(value, 700, 700, Color.BLACK, Color.BLACK, Color.BLACK, true));
        } else {
            qrTitle.setVisibility(View.VISIBLE);
            qrImage.setImageBitmap(ColorQRCodeWriter.encodeBitmap("321我是客服", 600, 600, Color.parseColor("#FE5A2E"), Color.parseColor("#FE5A2E"), Color.parseColor("#FE5A2E"), true));
        }

        // The dialog is shown before its window attributes are changed, and the new width is
        // applied to the already showing window.
        AlertDialog qrDialog = new AlertDialog.Builder(mainActivity).create();
        qrDialog.setView(qrView);
        qrDialog.show();

        Display display = mainActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams qrParams = qrDialog.getWindow().getAttributes();
        // Width is 90% of the display width. For example, a 1080-pixel-wide display gives a
        // 972-pixel dialog.
        qrParams.width = (int) (display.getWidth() * 0.9);
        qrDialog.getWindow().setAttributes(qrParams);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // visible.
        qrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The close icon is the in-layout way to dismiss the dialog. The lambda captures the local
        // dialog instance created for this call.
        closeImage.setOnClickListener((view) -> {
            qrDialog.dismiss();
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
