/*
 * Hosts five garage list fragments in a ViewPager under a row of tabs, and keeps the tab
 * highlight, the current page and two count badges in step. The starting page comes from the
 * launching intent's "position" extra. Tab clicks and swipes both route through setView, which
 * makes the selected label red and bold and shows its indicator. Counts come from a garage-count
 * request whose reply arrives as a ResultEvent. A MsgEvent can trigger a re-request, or a one-time
 * floating animated popup anchored to the publish text. Any touch-down dismisses that popup, and
 * the publish controls open PublishCarActivity.
 */
package com.smart.mdcardealer.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.fragment.BaseFragment;
import com.smart.mdcardealer.fragment.GarageDealingFragment;
import com.smart.mdcardealer.fragment.GarageEndFragment;
import com.smart.mdcardealer.fragment.GarageEvaluationFragment;
import com.smart.mdcardealer.fragment.GarageNoOnFragment;
import com.smart.mdcardealer.fragment.GarageWaitFragment;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class CarAllGarageActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.back_btn_top)
    private TextView backButton;

    @ViewInject(R.id.title_text_top)
    private TextView titleText;

    @ViewInject(R.id.dealing_layout)
    private LinearLayout dealingTabLayout;

    @ViewInject(R.id.dealing_label)
    private TextView dealingLabel;

    @ViewInject(R.id.dealing_indicator)
    private ImageView dealingIndicator;

    @ViewInject(R.id.waiting_layout)
    private LinearLayout waitingTabLayout;

    @ViewInject(R.id.no_on_label)
    private TextView noOnLabel;

    @ViewInject(R.id.no_on_indicator)
    private ImageView noOnIndicator;

    @ViewInject(R.id.end_layout)
    private LinearLayout endTabLayout;

    @ViewInject(R.id.end_label)
    private TextView endLabel;

    @ViewInject(R.id.end_indicator)
    private ImageView endIndicator;

    @ViewInject(R.id.all_cars_layout)
    private LinearLayout allCarsLayout;

    @ViewInject(R.id.evaluation_layout)
    private LinearLayout evaluationTabLayout;

    @ViewInject(R.id.evaluation_label)
    private TextView evaluationLabel;

    @ViewInject(R.id.evaluation_indicator)
    private ImageView evaluationIndicator;

    @ViewInject(R.id.assessed_count_text)
    private TextView assessedCountText;

    @ViewInject(R.id.onsale_layout)
    private LinearLayout onSaleTabLayout;

    @ViewInject(R.id.onsale_label)
    private TextView onSaleLabel;

    @ViewInject(R.id.onsale_indicator)
    private ImageView onSaleIndicator;

    @ViewInject(R.id.onsale_count_text)
    private TextView onSaleCountText;

    @ViewInject(R.id.view_page)
    private ViewPager viewPager;

    @ViewInject(R.id.publish_img)
    private ImageView publishIcon;

    @ViewInject(R.id.publish_text)
    private TextView publishText;

    /**
     * Null until requestPhonePermission first runs. It keeps pointing at the window after
     * dismissal, so later dismiss calls act on a popup that is already closed.
     */
    public PopupWindow popupWindow;

    // Fragment列表
    private ArrayList<BaseFragment> fragments;

    /**
     * Page index to show at start, read from the intent in onCreate. Values 0 to 4 follow the
     * fragment order set in initData.
     */
    private int currentPosition = 0;
    /**
     * Limits the popup to one showing per activity instance, however many "yes" messages arrive.
     */
    private boolean hasPopupShown = false;

    /**
     * The popup is built non-focusable, so touches outside it reach the activity, and every
     * ACTION_DOWN therefore dismisses it before normal dispatch. Other actions go to the window
     * first and fall back to onTouchEvent, the same order the default Activity dispatch uses.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(popupWindow != null){
                popupWindow.dismiss();
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Starts two endless back-and-forth animations. The first view grows from nothing to 90%
     * around its centre over 500 ms, combined with a 90%-to-100% pulse over 200 ms. The second
     * view drifts 5 px left and 15 px up over 500 ms. The 1-to-1 alpha leaves opacity unchanged. A
     * null view is skipped.
     */
    public static void animScaleIn(View first,View second){
        ScaleAnimation scaleAnimation = new ScaleAnimation(0,0.9f,0,0.9f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimation.setRepeatMode(ValueAnimator.REVERSE);
        ScaleAnimation animation2 = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        animation2.setDuration(200);
        animation2.setFillAfter(true);
        animation2.setRepeatCount(ValueAnimator.INFINITE);
        animation2.setRepeatMode(ValueAnimator.REVERSE);
        // true makes the set's own interpolator drive both scale children.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(animation2);
        if(first != null){
            first.startAnimation(animationSet);
        }
        // ABSOLUTE means the offsets are raw pixels, so the drift is the same physical distance
        // only at one screen density.
        TranslateAnimation translateAnimation = new TranslateAnimation( Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -5f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -15f);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        translateAnimation.setRepeatMode(ValueAnimator.REVERSE);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f,1f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimation.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimation.setFillAfter(true);
        AnimationSet animationSet1 = new AnimationSet(true);
        animationSet1.addAnimation(translateAnimation);
        animationSet1.addAnimation(alphaAnimation);
        if(second != null){
            second.startAnimation(animationSet1);
        }
    }

    /**
     * Inflates the floating layout into a wrap-content popup and shows it below publishText. It
     * then animates img_2 with the scale set and img_1 with the drift set.
     */
    private void requestPhonePermission() {
        View popuView = LayoutInflater.from(this).inflate(R.layout.handler_floating_layout, null);
        popupWindow = new PopupWindow(popuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        ImageView img1 = popuView.findViewById(R.id.img_1);
        ImageView img2 = popuView.findViewById(R.id.img_2);

        // The x offset is 100 dp converted by DensityUtils.dpTopx. The y offset of -120 pixels
        // lifts the popup above the anchor's bottom edge.
        popupWindow.showAsDropDown(publishText, DensityUtils.dpTopx(this, 100), -120);

        animScaleIn(img2, img1);
    }

    /**
     * The fragment order fixes the page indices that setView and onClick rely on:
     * GarageDealingFragment 0, GarageWaitFragment 1, GarageEvaluationFragment 2,
     * GarageNoOnFragment 3, GarageEndFragment 4.
     */
    private void initData(){
        fragments = new ArrayList<>();
        fragments.add(new GarageDealingFragment());
        fragments.add(new GarageWaitFragment());
        fragments.add(new GarageEvaluationFragment());
        fragments.add(new GarageNoOnFragment());
        fragments.add(new GarageEndFragment());
        // Two pages on each side of the current one stay attached. For example, from page 2 all
        // five pages remain loaded, and from page 0 pages 3 and 4 do not.
        viewPager.setOffscreenPageLimit(2);
        // With this behavior only the visible fragment reaches the resumed state, and the others
        // stay started.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(fragments, getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setCurrentItem(currentPosition, true);

        //获取车库各状态车辆数量
        HttpRequest.postForJson(
                this,
                "https://api.autotrade.example/muc/v6/b2b/garage_count/",
                "token",
                SharedPrefsUtil.getValue(this,"login_token","")
        );
    }

    /**
     * Needs the injected views, so it runs after x.view().inject in onCreate. It applies the
     * starting highlight and registers the page listener before initData attaches the adapter and
     * moves to currentPosition.
     */
    private void initView(){
        setView(currentPosition);
        backButton.setOnClickListener(this);
        titleText.setText("我的车库");
        allCarsLayout.setOnClickListener(this);
        dealingTabLayout.setOnClickListener(this);
        waitingTabLayout.setOnClickListener(this);
        endTabLayout.setOnClickListener(this);
        evaluationTabLayout.setOnClickListener(this);
        onSaleTabLayout.setOnClickListener(this);
        publishIcon.setOnClickListener(this);
        publishText.setOnClickListener(this);

        // Swipes report the new page here, so the tabs follow swipes as well as clicks.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
     * Each branch turns one label red and bold and shows its indicator, and resets the other four
     * to gray, regular weight and a hidden indicator. All five keep the same text size. Index 0 is
     * dealing, 1 evaluation, 2 on-sale, 3 no-on, 4 end. A position outside 0 to 4 changes nothing.
     */
    private void setView(int position) {
        if (position == 0) {
            dealingLabel.setTextColor(getResources().getColor(R.color.font_red));
            dealingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            dealingLabel.setTypeface(Typeface.DEFAULT_BOLD);
            dealingIndicator.setVisibility(View.VISIBLE);

            evaluationLabel.setTextColor(getResources().getColor(R.color.font_gray));
            evaluationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            evaluationLabel.setTypeface(Typeface.DEFAULT);
            evaluationIndicator.setVisibility(View.GONE);

            onSaleLabel.setTextColor(getResources().getColor(R.color.font_gray));
            onSaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            onSaleLabel.setTypeface(Typeface.DEFAULT);
            onSaleIndicator.setVisibility(View.GONE);

            noOnLabel.setTextColor(getResources().getColor(R.color.font_gray));
            noOnLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            noOnLabel.setTypeface(Typeface.DEFAULT);
            noOnIndicator.setVisibility(View.GONE);

            endLabel.setTextColor(getResources().getColor(R.color.font_gray));
            endLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            endLabel.setTypeface(Typeface.DEFAULT);
            endIndicator.setVisibility(View.GONE);

        } else if (position == 1) {
            dealingLabel.setTextColor(getResources().getColor(R.color.font_gray));
            dealingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            dealingLabel.setTypeface(Typeface.DEFAULT);
            dealingIndicator.setVisibility(View.GONE);

            evaluationLabel.setTextColor(getResources().getColor(R.color.font_red));
            evaluationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            evaluationLabel.setTypeface(Typeface.DEFAULT_BOLD);
            evaluationIndicator.setVisibility(View.VISIBLE);

            onSaleLabel.setTextColor(getResources().getColor(R.color.font_gray));
            onSaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            onSaleLabel.setTypeface(Typeface.DEFAULT);
            onSaleIndicator.setVisibility(View.GONE);

            noOnLabel.setTextColor(getResources().getColor(R.color.font_gray));
            noOnLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            noOnLabel.setTypeface(Typeface.DEFAULT);
            noOnIndicator.setVisibility(View.GONE);

            endLabel.setTextColor(getResources().getColor(R.color.font_gray));
            endLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            endLabel.setTypeface(Typeface.DEFAULT);
            endIndicator.setVisibility(View.GONE);

        }else if (position == 2) {
            dealingLabel.setTextColor(getResources().getColor(R.color.font_gray));
            dealingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            dealingLabel.setTypeface(Typeface.DEFAULT);
            dealingIndicator.setVisibility(View.GONE);

            evaluationLabel.setTextColor(getResources().getColor(R.color.font_gray));
            evaluationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            evaluationLabel.setTypeface(Typeface.DEFAULT);
            evaluationIndicator.setVisibility(View.GONE);

            onSaleLabel.setTextColor(getResources().getColor(R.color.font_red));
            onSaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            onSaleLabel.setTypeface(Typeface.DEFAULT_BOLD);
            onSaleIndicator.setVisibility(View.VISIBLE);

            noOnLabel.setTextColor(getResources().getColor(R.color.font_gray));
            noOnLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            noOnLabel.setTypeface(Typeface.DEFAULT);
            noOnIndicator.setVisibility(View.GONE);

            endLabel.setTextColor(getResources().getColor(R.color.font_gray));
            endLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            endLabel.setTypeface(Typeface.DEFAULT);
            endIndicator.setVisibility(View.GONE);

        }else if (position == 3) {
            dealingLabel.setTextColor(getResources().getColor(R.color.font_gray));
            dealingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            dealingLabel.setTypeface(Typeface.DEFAULT);
            dealingIndicator.setVisibility(View.GONE);

            evaluationLabel.setTextColor(getResources().getColor(R.color.font_gray));
            evaluationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            evaluationLabel.setTypeface(Typeface.DEFAULT);
            evaluationIndicator.setVisibility(View.GONE);

            onSaleLabel.setTextColor(getResources().getColor(R.color.font_gray));
            onSaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            onSaleLabel.setTypeface(Typeface.DEFAULT);
            onSaleIndicator.setVisibility(View.GONE);

            noOnLabel.setTextColor(getResources().getColor(R.color.font_red));
            noOnLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            noOnLabel.setTypeface(Typeface.DEFAULT_BOLD);
            noOnIndicator.setVisibility(View.VISIBLE);

            endLabel.setTextColor(getResources().getColor(R.color.font_gray));
            endLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            endLabel.setTypeface(Typeface.DEFAULT);
            endIndicator.setVisibility(View.GONE);

        }else if (position == 4) {
            dealingLabel.setTextColor(getResources().getColor(R.color.font_gray));
            dealingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            dealingLabel.setTypeface(Typeface.DEFAULT);
            dealingIndicator.setVisibility(View.GONE);

            evaluationLabel.setTextColor(getResources().getColor(R.color.font_gray));
            evaluationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            evaluationLabel.setTypeface(Typeface.DEFAULT);
            evaluationIndicator.setVisibility(View.GONE);

            onSaleLabel.setTextColor(getResources().getColor(R.color.font_gray));
            onSaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            onSaleLabel.setTypeface(Typeface.DEFAULT);
            onSaleIndicator.setVisibility(View.GONE);

            noOnLabel.setTextColor(getResources().getColor(R.color.font_gray));
            noOnLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            noOnLabel.setTypeface(Typeface.DEFAULT);
            noOnIndicator.setVisibility(View.GONE);

            endLabel.setTextColor(getResources().getColor(R.color.font_red));
            endLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_22));
            endLabel.setTypeface(Typeface.DEFAULT_BOLD);
            endIndicator.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        // Tab layouts do not map to pages in layout order: waiting_layout selects page 3 and
        // highlights noOnLabel, while evaluation_layout and onsale_layout select pages 1 and 2.
        // setView is called directly here, and onPageSelected calls it again when the page
        // actually changes.
        switch (v.getId()) {
            case R.id.back_btn_top:
                finish();
                break;
            case R.id.dealing_layout:
                viewPager.setCurrentItem(0, true);
                setView(0);
                break;
            case R.id.waiting_layout:
                viewPager.setCurrentItem(3, true);
                setView(3);
                break;
            case R.id.end_layout:
                viewPager.setCurrentItem(4, true);
                setView(4);
                break;
            case R.id.evaluation_layout:
                viewPager.setCurrentItem(1, true);
                setView(1);
                break;
            case R.id.onsale_layout:
                viewPager.setCurrentItem(2, true);
                setView(2);
                break;
            // Both publish views share one action. The popup is dismissed first so it is not left
            // showing over this activity's window when the next screen opens.
            case R.id.publish_img:
            case R.id.publish_text:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(this, PublishCarActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // Asks for dark status-bar icons, and replaces any other system UI flags with this one.
        int option= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);

        setContentView(R.layout.activity_car_all_garage);

        // Injection and EventBus registration come before initView and initData, because those
        // touch the injected views and post the count request whose reply must find this
        // subscriber.
        x.view().inject(this);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // Defaults to page 0 when the extra is absent.
        currentPosition = intent.getIntExtra("position", 0);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles only garage_count replies, matched by tag against the request URL. It ignores the
     * "postError" failure result, so the badges keep their last state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) throws JSONException {
        String result = event.getResult();
        String tag = event.getTag();
        if (tag.equals("https://api.autotrade.example/muc/v6/b2b/garage_count/")) {
            if (!result.equals("postError")) {
                // The data field is read with getString and parsed again. With org.json this works
                // whether the server sends a nested object or its JSON text. A missing key throws
                // the declared JSONException.
                JSONObject jsonObject = new JSONObject(result);
                String data = jsonObject.getString("data");
                JSONObject jsonObjectData = new JSONObject(data);
                String assessedCount = jsonObjectData.getString("assessed");
                String onSaleCount = jsonObjectData.getString("onsale");
                // Counts arrive as strings: "onsale":"3" shows a badge reading 3, and "0" hides
                // the badge. A non-numeric count makes parseInt throw.
                if (Integer.parseInt(onSaleCount) > 0) {
                    onSaleCountText.setVisibility(View.VISIBLE);
                    onSaleCountText.setText(onSaleCount);
                } else {
                    onSaleCountText.setVisibility(View.GONE);
                }
                if(Integer.parseInt(assessedCount) > 0){
                    assessedCountText.setVisibility(View.VISIBLE);
                    assessedCountText.setText(assessedCount);
                }else {
                    assessedCountText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * CHANGE_CAR_TYPE posts the count request again, so the badges refresh through
     * onEventMainThread. hasDealingCar carrying "yes" shows the popup, and hasPopupShown keeps it
     * from appearing more than once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String tag = event.getTag();
        if (tag.equals("CHANGE_CAR_TYPE")) {
            int source = (int) event.getMsg();
            // 重新获取车库数量
            HttpRequest.postForJson(
                this,
                "https://api.autotrade.example/muc/v6/b2b/garage_count/",
                "token",
                SharedPrefsUtil.getValue(this,"login_token","")
            );

        } else if (tag.equals("hasDealingCar")) {
            String msg = (String) event.getMsg();
            if (msg.equals("yes")) {
                // The flag is set only after the popup is shown, and it is never cleared, so later
                // "yes" messages are ignored for the life of this activity.
                if(!hasPopupShown){
                    requestPhonePermission();
                    hasPopupShown = true;
                }
            }
        }
    }
}
