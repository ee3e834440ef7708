/*
 * Shows the account tab inside MainActivity: the user's header, counters and certification state,
 * with taps on its tiles routed to other screens. A cached profile JSON from preferences is bound
 * at once on resume. HttpRequest calls return later as ResultEvent objects tagged with the request
 * URL, and onEventMainThread sends each one to a binder or a preference write. EventBus delivery
 * runs only between onResume and onPause. Taps first check the stored login flag; most tiles then
 * open their screen only for company status 1, and CertificationActivity otherwise.
 */
package com.smart.mdcardealer.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarAllGarageActivity;
import com.smart.mdcardealer.activity.CarOrderActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.CertificationAuditActivity;
import com.smart.mdcardealer.activity.CollectionActivity;
import com.smart.mdcardealer.activity.DataActivity;
import com.smart.mdcardealer.activity.DealActivity;
import com.smart.mdcardealer.activity.DeliveryActivity;
import com.smart.mdcardealer.activity.DeliveryManagerActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.MeActivity;
import com.smart.mdcardealer.activity.MessageActivity;
import com.smart.mdcardealer.activity.MoneyActivity;
import com.smart.mdcardealer.activity.PersonalManagerActivity;
import com.smart.mdcardealer.activity.ShareDataActivity;
import com.smart.mdcardealer.activity.SigningActivity;
import com.smart.mdcardealer.activity.SystemSetActivity;
import com.smart.mdcardealer.data.AnalyticData;
import com.smart.mdcardealer.data.GarageNumberData;
import com.smart.mdcardealer.data.LoginData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.QRCodeUtil;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.CircleView;
import com.smart.mdcardealer.view.RoundImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view in the layout shares this one listener, and onClick tells them apart by
 * view id.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private RoundImageView avatarView;
    private TextView nameText, companyText, certifyText, completedCountText;
    private TextView deliveryCountText, percentText, auctionCountText, shelvesCountText, contractText;
    private CircleView progressCircle;
    private TextView verifyTipsText;
    private TextView unreadBadge;
    private ImageView messageIcon, statusIcon;
    private LinearLayout profileLayout;
    private LinearLayout deliveryManagerLayout, deliveryLayout, dealLayout, carOrderLayout;
    private LinearLayout moneyLayout, signingLayout, garageLayout, carManagerLayout, contractLayout;
    private RelativeLayout statusBanner, auditBanner;
    private RelativeLayout headerLayout, collectionLayout, personalManagerLayout;
    private RelativeLayout wechatLayout, settingsLayout, serviceLayout;
    private RelativeLayout dataLayout, shareLayout;
    private Gson gson;
    /**
     * Parsed profile. It stays null until either the cached JSON or a profile response has been
     * bound, and onClick refuses most taps while it is null.
     */
    private UserInfoData userInfo;
    private MainActivity mainActivity;
    private View rootView;
    /**
     * Image address of the service QR code, filled from the QR response. While it is null or
     * empty, a service tap requests it instead of showing the dialog.
     */
    private String qrCodeUrl;
    // Set when the service QR dialog should open as soon as its image URL arrives
    private boolean showQrOnLoad;
    /**
     * Company id taken from the last bound profile and sent to SigningActivity as the company_id
     * extra.
     */
    private int companyId;
    /**
     * Admin flag from the last bound profile, also written to preferences under the isAdmin key.
     */
    private boolean isAdmin;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        // initViews reads rootView, so it must run after the inflate. It also uses mainActivity,
        // which onCreate has already set because onCreate precedes onCreateView.
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity or this cast throws ClassCastException. The reference is
        // the context for preferences, requests, Glide and dialogs, and it supplies loginWithJg
        // and the fragment manager.
        mainActivity = (MainActivity) getActivity();
        // One Gson instance is reused by every binder that parses a response.
        gson = new Gson();
    }

    /**
     * Looks up each view in the inflated layout and sets this fragment as its click listener.
     * onCreateView calls it once per view creation, so the fields always point at the current view
     * tree.
     */
    private void initViews() {
        avatarView = rootView.findViewById(R.id.avatarView);
        nameText = rootView.findViewById(R.id.nameText);
        companyText = rootView.findViewById(R.id.companyText);
        certifyText = rootView.findViewById(R.id.certifyText);
        statusIcon = rootView.findViewById(R.id.statusIcon);
        profileLayout = rootView.findViewById(R.id.profileLayout);
        deliveryManagerLayout = rootView.findViewById(R.id.deliveryManagerLayout);
        deliveryLayout = rootView.findViewById(R.id.deliveryLayout);
        garageLayout = rootView.findViewById(R.id.garageLayout);
        statusBanner = rootView.findViewById(R.id.statusBanner);
        auditBanner = rootView.findViewById(R.id.auditBanner);
        collectionLayout = rootView.findViewById(R.id.collectionLayout);
        personalManagerLayout = rootView.findViewById(R.id.personalManagerLayout);
        wechatLayout = rootView.findViewById(R.id.wechatLayout);
        settingsLayout = rootView.findViewById(R.id.settingsLayout);
        serviceLayout = rootView.findViewById(R.id.serviceLayout);
        settingsLayout = rootView.findViewById(R.id.settingsLayout);
        completedCountText = rootView.findViewById(R.id.completedCountText);
        deliveryCountText = rootView.findViewById(R.id.deliveryCountText);
        dealLayout = rootView.findViewById(R.id.dealLayout);
        carOrderLayout = rootView.findViewById(R.id.carOrderLayout);
        headerLayout = rootView.findViewById(R.id.headerLayout);
        moneyLayout = rootView.findViewById(R.id.moneyLayout);
        LinearLayout statisticsLayout = rootView.findViewById(R.id.statisticsLayout);
        dataLayout = rootView.findViewById(R.id.dataLayout);
        progressCircle = rootView.findViewById(R.id.progress_circle);
        shareLayout = rootView.findViewById(R.id.shareLayout);
        carManagerLayout = rootView.findViewById(R.id.carManagerLayout);
        contractLayout = rootView.findViewById(R.id.contractLayout);
        percentText = rootView.findViewById(R.id.percentText);
        auctionCountText = rootView.findViewById(R.id.auctionCountText);
        shelvesCountText = rootView.findViewById(R.id.shelvesCountText);
        signingLayout = rootView.findViewById(R.id.signingLayout);
        contractText = rootView.findViewById(R.id.contractText);
        verifyTipsText = rootView.findViewById(R.id.verifyTipsText);
        messageIcon = rootView.findViewById(R.id.messageIcon);
        unreadBadge = rootView.findViewById(R.id.unreadBadge);
        profileLayout.setOnClickListener(this);
        certifyText.setOnClickListener(this);
        auditBanner.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        personalManagerLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        carOrderLayout.setOnClickListener(this);
        dealLayout.setOnClickListener(this);
        deliveryManagerLayout.setOnClickListener(this);
        deliveryLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        signingLayout.setOnClickListener(this);
        garageLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        statusIcon.setOnClickListener(this);
        carManagerLayout.setOnClickListener(this);
        contractLayout.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        if (SharedPrefsUtil.getBooleanValue(mainActivity, "is_white", false)) {
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps exactly one EventBus registration
        // while the fragment is visible. EventBus rejects a second register of the same
        // subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        // The login flag decides between loading the profile and drawing the logged-out header. It
        // is rechecked on every resume, so the header follows any change made while the fragment
        // was away.
        if (SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false)) {
            loadProfile();
        } else {
            showLoggedOutHeader();
        }
    }

    /**
     * Binds any cached profile right away so the header is filled before the network replies. It
     * then sends three requests with the stored token, or an empty string when there is none. The
     * replies come back in any order through onEventMainThread, keyed by URL.
     */
    private void loadProfile(){
        String json = SharedPrefsUtil.getValue(mainActivity, "user_info", "");
        if (!ValidateUtil.isEmpty(json)) {
            bindUserInfo(json);
        }
        // The profile reply replaces the cached user_info and binds again, so the cached view only
        // shows until it arrives.
        HttpRequest.post(mainActivity, "https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/", "token",
                SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
        // The white-list reply only stores the is_white flag in preferences.
        HttpRequest.postForJson(mainActivity, "https://api.dealerapp.example/muc/v6/cardealers/b2b/check_white_list/", "token",
                SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
        // The analysis reply fills the shelves, auction and percentage views through
        // bindAnalytics.
        HttpRequest.postForJson(mainActivity, "https://api.dealerapp.example/muc/v6/cardealers/android/v2/get_user_analysis/", "token",
                SharedPrefsUtil.getValue(mainActivity, "login_token", ""), "date_type", "5");
    }
    /**
     * Opens VXManagerFragment as a cancelable dialog fragment, passing the linked avatar and
     * nickname under the keys iconUrl and name. It reads userInfo without its own check, so it is
     * reached only through onClick after the userInfo guard.
     */
    private void showVxDialog() {
        VXManagerFragment vxManagerFragment = new VXManagerFragment();
        vxManagerFragment.setCancelable(true);
        Bundle bundle = new Bundle();
        bundle.putString("iconUrl", userInfo.getData().getCust().getVx_info().getVx_avatar());
        bundle.putString("name", userInfo.getData().getCust().getVx_info().getVx_nickname());
        vxManagerFragment.setArguments(bundle);
        vxManagerFragment.show(mainActivity.getSupportFragmentManager(), "vx");
        // Passes 0.3f and the activity to ValidateUtil.backgroundAlpha once the dialog has been
        // shown.
        ValidateUtil.backgroundAlpha(mainActivity, 0.3f);
    }

    /**
     * A logged-out tap on any view goes to login through the host activity. A logged-in tap is
     * routed by view id to a screen or a dialog.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        boolean isLogin = SharedPrefsUtil.getBooleanValue(mainActivity, "isLogin", false);
        if (isLogin) {
            // userInfo stays null until a cached or fetched profile is bound. The four ids
            // exempted here lead to branches that never read userInfo, so only they work before
            // then; every other tap is dropped.
            if (userInfo == null && v.getId() != R.id.dataLayout && v.getId() != R.id.serviceLayout
                    && v.getId() != R.id.settingsLayout && v.getId() != R.id.statusIcon) {
                return;
            }
            // Whichever branch runs fills this one Intent; the dialog branches leave it unused.
            Intent intent = new Intent();
            switch (v.getId()) {
                // Feature tiles share one gate: the company info must exist and its status must
                // equal 1, otherwise CertificationActivity opens instead. For example, status 0 or
                // missing company info on this tile leads to certification, while status 1 leads
                // to CarOrderActivity.
                case R.id.carOrderLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, CarOrderActivity.class);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.dealLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, DealActivity.class);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.carManagerLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, DeliveryManagerActivity.class);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.shareLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, ShareDataActivity.class);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                // The data screen needs neither a bound profile nor a company status.
                case R.id.dataLayout:
                    intent.setClass(mainActivity, DataActivity.class);
                    startActivity(intent);
                    break;
                case R.id.deliveryLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, DeliveryActivity.class);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.deliveryManagerLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, DeliveryManagerActivity.class);
                            // Opens the same activity as the car manager tile but adds position 1
                            // to the extras, while that tile sends no position.
                            intent.putExtra("position", 1);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.profileLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, MeActivity.class);
                            intent.putExtra("user_id", userInfo.getData().getCust().getId());
                            intent.putExtra("from", "MeFragment");
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.moneyLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            // The admin flag is read straight from the current company info rather
                            // than from the isAdmin field; both come from the same bound profile.
                            intent.putExtra("is_admin", userInfo.getData().getCust().getCompany_info().isIs_admin());
                            intent.setClass(mainActivity, MoneyActivity.class);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                // Signing and contract tiles lead to the same screen. companyId was set by
                // bindUserInfo from the same profile that passed the status check.
                case R.id.signingLayout:
                case R.id.contractLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, SigningActivity.class);
                            intent.putExtra("company_id", companyId);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.garageLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, CarAllGarageActivity.class);
                            intent.putExtra("position", 0);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                // The certification entry inverts the usual gate. Status 0 opens
                // CertificationAuditActivity with type certification, while any other status,
                // including 1, or missing company info opens CertificationActivity.
                case R.id.certifyText:
                case R.id.auditBanner:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 0) {
                            intent.setClass(mainActivity, CertificationAuditActivity.class);
                            intent.putExtra("type", "certification");
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.wechatLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, PersonalManagerActivity.class);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.collectionLayout:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, CollectionActivity.class);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.serviceLayout:
                    // If the QR URL from the onStart prefetch is already known, the dialog opens
                    // now. Otherwise the flag is set and the same request is sent, and the QR
                    // branch of onEventMainThread opens the dialog when the reply lands.
                    if (!ValidateUtil.isEmpty(qrCodeUrl)) {
                        showServiceQrDialog("", "");
                    } else {
                        showQrOnLoad = true;
                        HttpRequest.post(mainActivity, "https://api.dealerapp.example/muc/v6/customer/v1/customer_service_qrcode/", "token",
                                SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
                    }
                    break;
                case R.id.settingsLayout:
                    intent.setClass(mainActivity, SystemSetActivity.class);
                    startActivity(intent);
                    break;
                case R.id.personalManagerLayout:
                    showVxDialog();
                    break;
                // The status icon shows the info dialog, which needs no profile data.
                case R.id.statusIcon:
                    showInfoDialog();
                    break;
                // Messages use the same status-1 gate as the other feature tiles.
                case R.id.messageIcon:
                    if (userInfo.getData().getCust().getCompany_info() != null) {
                        if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
                            intent.setClass(mainActivity, MessageActivity.class);
                        } else {
                            intent.setClass(mainActivity, CertificationActivity.class);
                        }
                    } else {
                        intent.setClass(mainActivity, CertificationActivity.class);
                    }
                    startActivity(intent);
                    break;
            }
        } else {
            // Any tap while logged out asks the host activity to start login, and nothing else
            // runs.
            if (mainActivity != null) {
                mainActivity.loginWithJg();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unregistered, the fragment receives no responses that arrive while it is paused;
        // onResume requests the profile again anyway.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Prefetches the service QR URL on every start, logged in or not, using the stored token or an
     * empty string. The reply is handled in onEventMainThread only if it arrives after onResume
     * has registered.
     */
    @Override
    public void onStart() {
        super.onStart();
        HttpRequest.post(mainActivity, "https://api.dealerapp.example/muc/v6/customer/v1/customer_service_qrcode/", "token",
                SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
    }

    /**
     * Fills the header with the fixed logged-out prompt texts and shows the right-arrow icon in
     * the status slot. A tap on that icon then counts as a logged-out tap and starts login.
     */
    private void showLoggedOutHeader() {
        nameText.setText("登录/注册");
        nameText.setTextColor(getResources().getColor(R.color.colorWhite));
        companyText.setText("点击登录，海量好车等你来拍");
        companyText.setTextColor(getResources().getColor(R.color.colorWhiteAlpha));
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.ic_arrow_right);
    }

    /**
     * Parses a profile JSON into userInfo and redraws the header, counters and badge. It runs for
     * the cached JSON in loadProfile and for every profile reply, both on the main thread, so view
     * updates are allowed.
     */
    private void bindUserInfo(String result) {
        userInfo = gson.fromJson(result, UserInfoData.class);
        companyId = userInfo.getData().getCust().getCompany_info().getId();
        isAdmin = userInfo.getData().getCust().getCompany_info().isIs_admin();
        // Writes the admin flag under isAdmin on each bind, overwriting the previous value.
        SharedPrefsUtil.putValue(mainActivity, "isAdmin", isAdmin);
        nameText.setText(userInfo.getData().getCust().getName());
        nameText.setTextColor(getResources().getColor(R.color.colorCccccc));
        // The second header line shows the company name when there is one, else the customer's
        // mobile number; an empty company name, for example, falls back to the mobile.
        if (userInfo.getData().getCust().getCompany_info() != null) {
            if (!ValidateUtil.isEmpty(userInfo.getData().getCust().getCompany_info().getName())) {
                companyText.setText(userInfo.getData().getCust().getCompany_info().getName());
            } else {
                companyText.setText(userInfo.getData().getCust().getMobile());
            }
        } else {
            companyText.setText(userInfo.getData().getCust().getMobile());
        }
        // The avatar loads only when a URL is present. Glide shows default_avatar while loading
        // and on failure, and an empty URL leaves whatever image the view already has.
        if (!ValidateUtil.isEmpty(userInfo.getData().getCust().getAvatar())) {
            Glide.with(mainActivity).load(userInfo.getData().getCust().getAvatar())
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarView);
        }
        // Header look follows company status. -1 hides the icon and shows the status banner; 0
        // shows the question icon with the banner; 1 shows the certified icon and hides the
        // banner; 3 hides the icon; 2 shows a toast and the banner. Only 1 uses bg_limit, the rest
        // use bg_limit_transparent. A status outside these five leaves the views as the previous
        // bind set them.
        if (userInfo.getData().getCust().getCompany_info().getStatus() == -1) {
            statusIcon.setVisibility(View.GONE);
            statusBanner.setVisibility(View.VISIBLE);
            headerLayout.setBackground(getResources().getDrawable(R.drawable.bg_limit_transparent));
        } else if (userInfo.getData().getCust().getCompany_info().getStatus() == 0) {
            statusIcon.setVisibility(View.VISIBLE);
            statusBanner.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_question);
            headerLayout.setBackground(getResources().getDrawable(R.drawable.bg_limit_transparent));
        } else if (userInfo.getData().getCust().getCompany_info().getStatus() == 1) {
            headerLayout.setBackground(getResources().getDrawable(R.drawable.bg_limit));
            statusIcon.setVisibility(View.VISIBLE);
            statusBanner.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_certified);
        } else if (userInfo.getData().getCust().getCompany_info().getStatus() == 3) {
            statusIcon.setVisibility(View.GONE);
            // With verification tips, the tips appear in the audit banner and the status banner
            // turns INVISIBLE, which keeps its layout space. Without tips the status banner shows
            // and the audit banner is removed.
            if (!ValidateUtil.isEmpty(userInfo.getData().getCust().getCompany_info().getVerify_tips())) {
                statusBanner.setVisibility(View.INVISIBLE);
                auditBanner.setVisibility(View.VISIBLE);
                verifyTipsText.setText(userInfo.getData().getCust().getCompany_info().getVerify_tips());
            } else {
                statusBanner.setVisibility(View.VISIBLE);
                auditBanner.setVisibility(View.GONE);
            }
            headerLayout.setBackground(getResources().getDrawable(R.drawable.bg_limit_transparent));
        } else if (userInfo.getData().getCust().getCompany_info().getStatus() == 2) {
            UIUtils.showToast(mainActivity, "账号被禁用");
            headerLayout.setBackground(getResources().getDrawable(R.drawable.bg_limit_transparent));
            statusIcon.setVisibility(View.GONE);
            statusBanner.setVisibility(View.VISIBLE);
        }
        // Appending "" turns each number into text; a bare int passed to setText would be taken as
        // a string resource id.
        deliveryCountText.setText(userInfo.getData().getDelivery_count() + "");
        completedCountText.setText(userInfo.getData().getCompleted_count() + "");
        contractText.setText(userInfo.getData().getE_contract() + "");
        if (ValidateUtil.isEmpty(userInfo.getData().getUnread_msg() + "")) {
            unreadBadge.setVisibility(View.GONE);
        } else {
            // The unread badge shows only for a count above zero: 3 shows it, 0 hides it.
            if (userInfo.getData().getUnread_msg() > 0) {
                unreadBadge.setVisibility(View.VISIBLE);
            } else {
                unreadBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the analysis area from the analysis reply. local_per drives both the ring and the
     * label, so a value of 45 gives progress 45 and the text 45%.
     */
    private void bindAnalytics(String result) {
        AnalyticData analyticData = gson.fromJson(result, AnalyticData.class);
        shelvesCountText.setText(String.valueOf(analyticData.getData().getLocal_shelves_count()));
        auctionCountText.setText(String.valueOf(analyticData.getData().getAuction_local_count()));
        progressCircle.setProgress(analyticData.getData().getLocal_per());
        percentText.setText(analyticData.getData().getLocal_per() + "%");
    }

    private void bindGarageCount(String result) {
        GarageNumberData garageNumberData = gson.fromJson(result, GarageNumberData.class);
        garageNumberData.getData().getTotal();
        garageNumberData.getData().getOnsale();
        garageNumberData.getData().getInstock();
    }

    /**
     * Builds the customer service dialog from popup_service_layout. Glide fetches the QR image
     * from qrCodeUrl as a bitmap, and the back, call and download texts each do their action and
     * then close the dialog. Both callers run it only after qrCodeUrl has been set.
     */
    private void showServiceQrDialog(String content1, String content2) {
        View qrView = View.inflate(mainActivity, R.layout.popup_service_layout, null);
        ImageView backView = qrView.findViewById(R.id.backView);
        ImageView qrCodeView = qrView.findViewById(R.id.qrCodeView);
        TextView callText = qrView.findViewById(R.id.callText);
        TextView loadText = qrView.findViewById(R.id.loadText);
        RequestBuilder<Bitmap> fs = Glide.with(mainActivity).asBitmap();
        fs.load(qrCodeUrl);
        fs.into(qrCodeView);
        androidx.appcompat.app.AlertDialog qrDialog = new androidx.appcompat.app.AlertDialog.Builder(mainActivity).create();
        qrDialog.setView(qrView);
        // The width is changed after show(), once the dialog window exists with its attributes. It
        // is set to 90% of the display width, so a 1080-pixel display gives (int) 972.0 = 972
        // pixels.
        qrDialog.show();
        Display d = mainActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = qrDialog.getWindow().getAttributes();
        params.width = (int) (d.getWidth() * 0.90d);
        qrDialog.getWindow().setAttributes(params);
        // A transparent window background lets only the inflated layout's own drawing show around
        // the content.
        qrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        backView.setOnClickListener(v -> qrDialog.dismiss());
        // ACTION_DIAL opens the dialer with the fixed number filled in but does not place the
        // call, so no call permission is needed.
        callText.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "12345678900"));
            startActivity(intent);
            qrDialog.dismiss();
        });
        // Hands the QR URL and the activity to QRCodeUtil.downLoad, then closes the dialog.
        loadText.setOnClickListener(v -> {
            QRCodeUtil.downLoad(qrCodeUrl, mainActivity);
            qrDialog.dismiss();
        });
    }

    /**
     * Receives every ResultEvent on the main thread while registered. The tag is the request URL
     * and picks the branch, and a tag that is not listed is ignored. Most branches skip a result
     * equal to postError, which marks a failed request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        switch (tag) {
            case "https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/":
                // The shared progress dialog in ProgressUtils is closed and cleared on any profile
                // reply, including postError, so a failed request does not leave it showing.
                AlertDialog dialog = ProgressUtils.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                if (!result.equals("postError")) {
                    SharedPrefsUtil.putValue(mainActivity, "user_info", result);
                    bindUserInfo(result);
                }
                break;
            // A login reply stores the login flag, token, user id and phone, resumes JPush and
            // sets the push alias. It then requests the profile with the newly stored token.
            case "https://api.dealer-app.example/muc/v6/cardealers/android/v1/login_b2b/":
                if (!result.equals("postError")) {
                    LoginData loginData = gson.fromJson(result, LoginData.class);
                    SharedPrefsUtil.putValue(mainActivity, "isLogin", true);
                    SharedPrefsUtil.putValue(mainActivity, "login_token", loginData.getToken());
                    SharedPrefsUtil.putValue(mainActivity, "user_id", loginData.getCust().getId());
                    SharedPrefsUtil.putValue(mainActivity, "phone", loginData.getCust().getMobile());
                    JPushInterface.resumePush(mainActivity);
                    // The JPush sequence number is the integer of characters 1 to 4 of the mobile
                    // string, e.g. 0123456789 gives 1234, and the alias is the full mobile string.
                    // A mobile shorter than five characters, or with non-digits there, would
                    // throw.
                    JPushInterface.setAlias(mainActivity,
                            Integer.parseInt(loginData.getCust().getMobile().substring(1, 5)),
                            loginData.getCust().getMobile());
                    HttpRequest.post(mainActivity, "https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/", "token",
                            SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
                }
                break;
            case "https://api.dealerapp.example/muc/v6/cardealers/b2b/android/garage_count/":
                if (!result.equals("postError")) {
                    // The garage count reply is cached under key_GARAGE_LIST before being parsed.
                    SharedPrefsUtil.putValue(mainActivity, "key_GARAGE_LIST", result);
                    bindGarageCount(result);
                }
                break;
            case "https://api.dealerapp.example/muc/v6/cardealers/android/v1/bind_wechat/":
                if (!result.equals("postError")) {
                    UIUtils.showToast(mainActivity, "绑定成功");
                    // After a successful bind_wechat reply the profile is fetched again, so
                    // userInfo and the data later passed to VXManagerFragment reflect the link.
                    HttpRequest.post(mainActivity, "https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/", "token", SharedPrefsUtil.getValue(mainActivity, "login_token", ""));
                }

                break;
            case "https://api.dealerapp.example/muc/v6/cardealers/android/v2/get_user_analysis/":
                if (!result.equals("postError")) {
                    bindAnalytics(result);
                }
                break;
            // The QR reply is read as an outer object whose data field is itself parsed as JSON,
            // and then img_src is taken; e.g. {"data":{"img_src":"u"}} sets qrCodeUrl to u. A
            // postError result is not valid JSON, so it lands in the catch and leaves qrCodeUrl
            // unchanged.
            case "https://api.dealerapp.example/muc/v6/customer/v1/customer_service_qrcode/":
                LogUtils.e("GET_CONNECT_URL", result);
                try {
                    JSONObject json = new JSONObject(result);
                    String data = json.getString("data");
                    json = new JSONObject(data);
                    qrCodeUrl = json.getString("img_src");
                    // The dialog opens here only for a pending service tap, and clearing the flag
                    // stops later prefetch replies from opening it again. On a parse failure the
                    // flag stays set until a reply parses.
                    if (showQrOnLoad) {
                        showServiceQrDialog("", "");
                        showQrOnLoad = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // The white-list reply stores data.is_white in preferences under is_white, where
            // initViews reads it on the next view creation.
            case "https://api.dealerapp.example/muc/v6/cardealers/b2b/check_white_list/":
                try {
                    JSONObject json = new JSONObject(result);
                    String data = json.getString("data");
                    json = new JSONObject(data);
                    boolean isWhite = json.getBoolean("is_white");
                    SharedPrefsUtil.putValue(mainActivity, "is_white", isWhite);
                    LogUtils.e("is_white", isWhite ? "true" : "false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows the dialog_not_authorize layout as a dialog sized to 90% of the display width on a
     * transparent background, and its text button closes it.
     */
    private void showInfoDialog() {
        View infoView = View.inflate(mainActivity, R.layout.dialog_not_authorize, null);
        TextView button = infoView.findViewById(R.id.textButton);
        androidx.appcompat.app.AlertDialog infoDialog = new androidx.appcompat.app.AlertDialog.Builder(mainActivity).create();
        infoDialog.setView(infoView);
        infoDialog.show();
        Display d = mainActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = infoDialog.getWindow().getAttributes();
        params.width = (int) (d.getWidth() * 0.90d);
        infoDialog.getWindow().setAttributes(params);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        button.setOnClickListener((l) -> infoDialog.dismiss());

    }
}
