/*
 * Full-screen image viewer. onCreate reads a start index, a serializable list of image strings and
 * a type from the intent, and a ViewPager then shows one PictureSlideFragment per entry. A page
 * indicator updates as the pager scrolls. Taps on a picture arrive as EventBus MsgEvents that fade
 * and slide the back controls out or in. The activity stays registered with EventBus from onCreate
 * until onDestroy.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.fragment.PictureSlideFragment;
import com.smart.mdcardealer.view.HackyViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BigImageActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.pager)
    private HackyViewPager viewPager;
    @ViewInject(R.id.title_back_tv)
    private TextView pageIndicator;
    @ViewInject(R.id.back_image)
    private ImageView backImage;

    private ArrayList<String> imageList;
    private int startPosition;
    /**
     * Tracks whether the back controls are shown. toggleControls flips it after starting the
     * matching animation.
     */
    private boolean controlsVisible = true;
    /**
     * onCreate replaces this with the intent's "type" extra, which getStringExtra returns as null
     * when absent. The value is passed unchanged to every fragment.
     */
    private String imageType = "default";

    /**
     * 初始化View
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        pageIndicator.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed. The state
        // adapter keeps saved state for off-screen pages rather than live fragments.
        PictureSlidePagerAdapter pictureSlidePagerAdapter = new PictureSlidePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pictureSlidePagerAdapter);
        // Must come after setAdapter so the item exists. The index is the "position" extra, or 0
        // when it is missing.
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positon, float v, int i1) {
                // Shows a 1-based index over the list size; for example, position 2 of 5 images
                // reads "3/5".
                pageIndicator.setText(positon + 1 + "/" + imageList.size());
            } //当前的位置 滚动的位移 滚动的像素大小

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_tv:
            case R.id.back_image:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        // Adds fullscreen on top of the translucent status flag already set in
        // BaseActivity.onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏状态栏
        EventBus.getDefault().register(BigImageActivity.this);
        // Binding must happen before initView, which calls methods on the injected views.
        // imageList must also be read first, because the adapter's getCount uses it.
        x.view().inject(this);  //将该页面的控件跟上述控件绑定在一起
        //获取intent中的参数
        startPosition = getIntent().getIntExtra("position", 0);
        imageList = (ArrayList<String>) getIntent().getSerializableExtra("list");
        imageType = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent messageEvent) {
        String tag = messageEvent.getTag();
        String msg = (String) messageEvent.getMsg();
        // Only an event tagged "click" whose message is "picClick" toggles the controls; every
        // other event is ignored.
        if (tag.equals("click")) {
            if (msg.equals("picClick")) { //点击图片 隐藏或显示控制组件
                toggleControls();
            }
        }
    }

    /**
     * 隐藏或是显示控制组件
     */
    private void toggleControls() {
        if (controlsVisible) {
            // region Animation
            AnimationSet animationSet1 = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            animationSet1.addAnimation(alphaAnimation);

            // Moves the controls up 70 pixels while fading them to 0 over 500 ms. setFillAfter
            // keeps that end state, so the controls stay hidden once the animation ends.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -70);
            translateAnimation.setDuration(500);
            animationSet1.addAnimation(translateAnimation);
            animationSet1.setFillAfter(true);

            // One AnimationSet instance drives both views, so they move in step.
            backImage.startAnimation(animationSet1);
            pageIndicator.startAnimation(animationSet1);
            // endregion

            controlsVisible = false;
        } else {
            // region Animation
            AnimationSet animationSet1 = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            animationSet1.addAnimation(alphaAnimation);

            // Reverses the hide animation: it starts 70 pixels up and transparent, then returns to
            // rest at full opacity.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -70, 0);
            translateAnimation.setDuration(500);
            animationSet1.addAnimation(translateAnimation);
            animationSet1.setFillAfter(true);

            backImage.startAnimation(animationSet1);
            pageIndicator.startAnimation(animationSet1);
            // endregion

            controlsVisible = true;
        }
    }

    private class PictureSlidePagerAdapter extends FragmentStatePagerAdapter {

        public PictureSlidePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for each position from the list entry and imageType. The state
            // adapter may destroy it and build it again when the user pages away and back.
            return PictureSlideFragment.newInstance(imageList.get(position),imageType);
        }
    }
}
