/*
 * Wraps ViewPager's two touch entry points in a try/catch, so an IllegalArgumentException thrown
 * while handling a gesture is logged and the event is reported as unhandled instead of
 * propagating. All other behaviour is inherited unchanged.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for the photo viewer. Zoomable pages (PhotoView) can make ViewPager's touch handling
 * throw "pointerIndex out of range" on multi-touch; that IllegalArgumentException is swallowed
 * here instead of crashing the app.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not intercept, so the child page keeps the
            // gesture after the failed event.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // False reports the event as not consumed, so it can still travel back up to the
            // parent.
            return false;
        }
    }
}
