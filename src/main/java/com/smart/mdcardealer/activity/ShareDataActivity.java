/*
 * Shows share statistics for the dealer's shop and lets the user share the shop page to WeChat
 * Moments. On start it reads the saved user profile for the company id and user name, then
 * requests the statistics, which arrive as a ResultEvent and fill the count views. The share
 * button first asks the server for a share id. When that reply arrives, the id is stored and a
 * WeChat webpage message built from the company id and share id is sent. Two tabs switch a
 * ViewPager between two fragments, and setView keeps the tab highlight in step with the page.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.data.ShareAnalyticsData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.fragment.BaseFragment;
import com.smart.mdcardealer.fragment.ShareMoreFragment;
import com.smart.mdcardealer.fragment.ShareNewFragment;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.wxapi.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 分享统计
 */
public class ShareDataActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_high_intention)
    private TextView tvHighIntention;
    @ViewInject(R.id.tv_browse_count)
    private TextView tvBrowseCount;
    @ViewInject(R.id.tv_yesterday_browse)
    private TextView tvYesterdayBrowse;
    @ViewInject(R.id.tv_user_count)
    private TextView tvUserCount;
    @ViewInject(R.id.tv_yesterday_user)
    private TextView tvYesterdayUser;
    @ViewInject(R.id.layout_tab_more)
    private LinearLayout layoutTabMore;
    @ViewInject(R.id.tv_tab_more)
    private TextView tvTabMore;
    @ViewInject(R.id.layout_tab_new)
    private LinearLayout layoutTabNew;
    @ViewInject(R.id.tv_tab_new)
    private TextView tvTabNew;
    @ViewInject(R.id.indicator_more)
    private View indicatorMore;
    @ViewInject(R.id.indicator_new)
    private View indicatorNew;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.btn_share)
    private Button btnShare;
    @ViewInject(R.id.btn_garage)
    private Button btnGarage;

    private Gson gson;
    private ArrayList<BaseFragment> fragments;
    /**
     * Holds the share id from the latest get_share_id reply. It starts empty and is overwritten
     * before each WeChat send.
     */
    private String shareId = "";
    /**
     * companyId and userName come from the stored profile in initData and are reused for every
     * share.
     */
    private int companyId;
    private String userName;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏字体为黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131427423);
        // Must follow setContentView and come before initView, which uses the injected views.
        x.view().inject(this);
        //注册
        EventBus.getDefault().register(this);
        gson = new Gson();
        initView();
        initData();
    }

    //分享店铺到微信朋友圈
    private void requestPhonePermission() {

        // Builds a webpage share whose link comes from SessionManager using companyId and shareId.
        // It must therefore run after the share id reply has been parsed. The title puts the user
        // name in front of a fixed recommendation phrase.
        WXWebpageObject webpageObject = new WXWebpageObject();
        String url = SessionManager.buildDealerShareUrl(companyId, shareId);
        webpageObject.webpageUrl = url;
        LogUtils.e("webpageUrl", url);
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = userName + "向您推荐好车";
        msg.description = "欢迎关注我的店铺";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The thumbnail is a drawable resource turned into PNG bytes for thumbData.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), 2131165558);
        byte[] thumbByte = BitmapUtils.toPngBytes(bmp, true);
        msg.thumbData = thumbByte;
        // The transaction string is built from the webpage type. The Timeline scene sends the
        // message to Moments rather than to a chat.
        req.transaction = ValidateUtil.buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // A new WeChat API object is created for each share with the app id given here, and the
        // request is sent through it.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.sendReq(req);

    }


    private void initData() {
        // Requires a saved profile JSON, since Gson returns null for an empty string. The getter
        // chain below also needs data, cust and company_info to be present.
        String user_info = SharedPrefsUtil.getValue(this, "user_info", "");
        UserInfoData dataBean = gson.fromJson(user_info, UserInfoData.class);
        companyId = dataBean.getData().getCust().getCompany_info().getId();
        userName = dataBean.getData().getCust().getName();
        String token = SharedPrefsUtil.getValue(this, "login_token", "");
        // The reply is shown by showShareStatistics through onEventMainThread.
        HttpRequest.postForJson(this, "https://api.dealerhub.example/muc/v6/cardealers/android/v1/share_statistics/", "token", token);
    }

    private void initView() {
        tvTitle.setText("分享统计");
        tvBack.setOnClickListener(this);
        tvHighIntention.setOnClickListener(this);
        layoutTabMore.setOnClickListener(this);
        layoutTabNew.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnGarage.setOnClickListener(this);

        // Page 0 is the ShareMoreFragment and page 1 the ShareNewFragment, matching the tab
        // positions that setView uses.
        fragments = new ArrayList<>();
        ShareMoreFragment hotCarFragment = new ShareMoreFragment();
        ShareNewFragment rank1Fragment = new ShareNewFragment();
        fragments.add(hotCarFragment);
        fragments.add(rank1Fragment);
        // With two pages, a limit of 1 keeps both fragments created, while the adapter's behavior
        // flag resumes only the page on screen.
        viewPager.setOffscreenPageLimit(1);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(fragments, getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(fragmentAdapter);
        // Highlights the first tab before any paging happens.
        setView(0);
        //0位置为当前显示页
        viewPager.setCurrentItem(0, true);
        // Swipes update the tabs through onPageSelected. A tab tap therefore runs setView twice,
        // which only restyles the same views again.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Styles the two tab labels. The selected one gets a bold typeface with its indicator shown;
     * the other gets the default typeface with its indicator hidden. Both keep the same text size,
     * and any position other than 0 or 1 changes nothing.
     */
    private void setView(int position) {
        switch (position) {
            case 0:
                tvTabMore.setTextColor(getResources().getColor(2131034198));
                tvTabMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131100420));
                tvTabMore.setTypeface(Typeface.DEFAULT_BOLD);
                indicatorMore.setVisibility(View.VISIBLE);

                tvTabNew.setTextColor(getResources().getColor(2131034205));
                tvTabNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131100420));
                tvTabNew.setTypeface(Typeface.DEFAULT);
                indicatorNew.setVisibility(View.GONE);
                break;
            case 1:
                tvTabMore.setTextColor(getResources().getColor(2131034205));
                tvTabMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131100420));
                tvTabMore.setTypeface(Typeface.DEFAULT);
                indicatorMore.setVisibility(View.GONE);

                tvTabNew.setTextColor(getResources().getColor(2131034198));
                tvTabNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131100420));
                tvTabNew.setTypeface(Typeface.DEFAULT_BOLD);
                indicatorNew.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_share:
                // Sharing starts with a server call for a share id with share_type 1. The WeChat
                // send happens only when the reply arrives in onEventMainThread.
                String token = SharedPrefsUtil.getValue(this, "login_token", "");
                HttpRequest.postForJson(this, "https://api.dealerhub.example/muc/v6/cardealers/android/v1/get_share_id/", "token", token, "share_type", 1);
                break;
            case R.id.btn_garage:
                Intent intent = new Intent(this, CarAllGarageActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_tab_more:
                // A tab tap restyles the tabs and animates the pager to the matching page.
                setView(0);
                //0位置为当前显示页
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.layout_tab_new:
                setView(1);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tv_high_intention:
                Intent intent1 = new Intent(this, ShareHighIntentionActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String key = event.getTag();
        String api = event.getResult();

        switch (key) {
            // The reply's data field is itself a JSON string holding sid. A parse error is
            // printed, nothing is sent and no toast appears; only a postError result shows the
            // failure toast.
            case "https://api.dealerhub.example/muc/v6/cardealers/android/v1/get_share_id/":
                if (!api.equals("postError")) {
                    try {
                        JSONObject jsonObject = new JSONObject(api);
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        shareId = jsonObject1.getString("sid");
                        requestPhonePermission();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    UIUtils.showToast(this, "分享失败！");
                }
                break;
            case "https://api.dealerhub.example/muc/v6/cardealers/android/v1/share_statistics/":
                // Statistics failures are silent, and the count views are left as they are.
                if (!api.equals("postError")) {
                    showShareStatistics(api);
                }
                break;

        }
    }

    //显示分享统计数据
    private void showShareStatistics(String result) {
        // Reads two groups from data, browsing_history and browsing_user, each with a total and a
        // yesterday count. Totals go to the count views; yesterday counts go to the yesterday
        // views, which are also recoloured.
        ShareAnalyticsData shareAnalyticsData = gson.fromJson(result, ShareAnalyticsData.class);
        int statisticsNum = shareAnalyticsData.getData().getBrowsing_history().getStatistics_num();
        int yesterdayNum = shareAnalyticsData.getData().getBrowsing_history().getYesterday_num();
        int statisticsNum2 = shareAnalyticsData.getData().getBrowsing_user().getStatistics_num();
        int yesterdayNum2 = shareAnalyticsData.getData().getBrowsing_user().getYesterday_num();
        tvBrowseCount.setText(statisticsNum + "");
        tvUserCount.setText(statisticsNum2 + "");
        tvYesterdayBrowse.setText("" + yesterdayNum);
        tvYesterdayBrowse.setTextColor(getResources().getColor(2131034180));
        tvYesterdayUser.setText("" + yesterdayNum2);
        tvYesterdayUser.setTextColor(getResources().getColor(2131034180));
    }


}
