/*
 * Disables both of ViewPager's touch paths, so no swipe or drag ever changes the page; everything
 * else, including adapter handling and setCurrentItem, is inherited.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that can't be swiped: pages change only through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never steal the gesture, so the pages' own views still get their touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Because the event is not consumed, it bubbles up to the parent.
        return false;
    }
}
