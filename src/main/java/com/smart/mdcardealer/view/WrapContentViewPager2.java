/*
 * Lets a wrap_content ViewPager take the height of one chosen page. After the normal measure pass
 * has populated the pages, it finds the page at heightPosition and measures it at the pager's
 * content width with unlimited height. It then measures the pager again, using that height plus
 * the vertical padding as an exact size. resetHeight moves the chosen position and triggers a new
 * layout. A scrollable flag gates both touch paths, so swiping can be switched off.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose height follows the page at the position last given to resetHeight, instead of
 * taking the tallest page or the whole space. It applies when the pager's height is not exact
 * (wrap_content). Swiping can be turned off with setScrollble(false).
 */
public class WrapContentViewPager2 extends ViewPager {

    /**
     * Position of the page whose height the pager adopts; it stays 0 until resetHeight is called.
     */
    private int heightPosition = 0;
    private boolean scrollable = true;

    public WrapContentViewPager2(Context context) {
        super(context);
    }

    public WrapContentViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures again so that the pager takes the height of the page at position.
     */
    public void resetHeight(int position) {
        heightPosition = position;
        requestLayout();
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass also creates the pages (ViewPager populates while measuring).
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact height from the parent or the layout wins, so nothing is adjusted.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        View page = findPage(heightPosition);
        if (page == null) {
            // If that page is not instantiated yet, the pager keeps the height from the first
            // pass.
            return;
        }
        int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // An unspecified height lets the page report its full content height. For example, 300px
        // of content with 16px top and bottom padding on the pager gives a pager height of 332px.
        page.measure(MeasureSpec.makeMeasureSpec(Math.max(pageWidth, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The page view shown at position, or null if it is not instantiated. Once laid out, a page's
     * position follows from its left edge (ViewPager places page i at i × (page width + margin));
     * before the first layout the pages are taken in the order they were added. A page added since
     * the last layout is not found until the next one.
     */
    private View findPage(int position) {
        int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.isDecor) {
                continue;
            }
            if (clientWidth > 0) {
                if (child.getWidth() == 0) {
                    // Added after the last layout: its left edge says nothing yet.
                    continue;
                }
                // Example: with no padding, a client width of 1080 and no margin, a child whose
                // left edge is at 2160 is position 2. Rounding absorbs small offsets.
                int childPosition = Math.round((child.getLeft() - getPaddingLeft()) / (float) (clientWidth + getPageMargin()));
                if (childPosition == position) {
                    return child;
                }
            } else if (index == position) {
                return child;
            }
            index++;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, the pager never intercepts, so views inside a page still get their
        // touches.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
