/*
 * Draws a vertical wheel of strings around a fractional scroll position and turns touches into
 * changes of that position. Each drag step moves position through moveBy; on release settleTo
 * animates it to a whole index, and only the end of that animation sets currentSelected and calls
 * the listener. onDraw reads position on every frame, so every path that changes it ends in
 * invalidate. setData and setSelected cancel any running settle first, so its end cannot overwrite
 * the new position.
 */
package com.smart.mdcardealer.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling wheel picker for a list of strings. The item at the centre is the selected one, drawn
 * largest and darkest; the others shrink and fade with their distance from the centre. After a
 * drag or fling the wheel settles on the nearest item and the listener gets its text. With
 * setIsLoop(true) (the default) the list wraps around; otherwise it stops at both ends.
 * setSelected only moves the wheel and does not call the listener.
 */
public class DatePickerView extends View {

    /**
     * Items spaced this many "small text" heights apart.
     */
    private static final float ITEM_SPACING = 2.8f;
    /**
     * Alpha range: the centre item is fully opaque, and items a quarter of the height or more away
     * stay at 120 of 255.
     */
    private static final int MAX_ALPHA = 255;
    private static final int MIN_ALPHA = 120;
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    private final List<String> dataList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starting values only: init replaces them from the screen density, and onSizeChanged replaces
     * them again from the view height.
     */
    private float maxTextSize = 40;
    private float minTextSize = 20;
    private float itemHeight = 56;

    /**
     * Scroll position in items: the index shown at the centre, fractional while moving. With loop
     * it may leave 0..size-1 and is wrapped when read.
     */
    private float position = 0;
    /**
     * Index of the item the wheel last came to rest on; on a non-empty list every write clamps or
     * wraps it into 0..size-1.
     */
    private int currentSelected = 0;
    private boolean isLoop = true;
    /**
     * Y of the previous touch event, so each move applies only the distance covered since then.
     */
    private float lastY;
    /**
     * Obtained on the first touch event and recycled on release or cancel, so each gesture
     * measures its own velocity.
     */
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public DatePickerView(Context context) {
        super(context);
        init();
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(TEXT_COLOR);
        // With density 2 this gives 40 px and 28 px text, and items 28 × 2.8 = 78.4 px apart until
        // the view gets a size.
        float density = getResources().getDisplayMetrics().density;
        maxTextSize = 20 * density;
        minTextSize = 14 * density;
        itemHeight = minTextSize * ITEM_SPACING;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void setData(List<String> data) {
        // A settle still running would otherwise end on an index taken against the new list and
        // pass that item's text to the listener.
        stopSettling();
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        currentSelected = 0;
        position = 0;
        invalidate();
    }

    /**
     * Puts the item at index at the centre.
     */
    public void setSelected(int index) {
        if (dataList.isEmpty()) {
            return;
        }
        stopSettling();
        // Out-of-range indices are clamped: with ten items, 12 selects index 9 and -1 selects
        // index 0.
        currentSelected = Math.max(0, Math.min(dataList.size() - 1, index));
        position = currentSelected;
        invalidate();
    }

    /**
     * Puts the first item equal to text at the centre; unknown text leaves the wheel as it is.
     */
    public void setSelected(String text) {
        int index = dataList.indexOf(text);
        if (index >= 0) {
            setSelected(index);
        }
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
        invalidate();
    }

    private boolean looping() {
        // A single item never loops, so it is not drawn repeated above and below itself.
        return isLoop && dataList.size() > 1;
    }

    private int wrap(int index) {
        int size = dataList.size();
        // The second modulo turns Java's negative remainders into indices: with five items, -2 % 5
        // is -2, plus 5 gives 3; and 7 gives 2.
        return ((index % size) + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed size: five items high, about four large characters wide.
        int desiredHeight = (int) (itemHeight * 5) + getPaddingTop() + getPaddingBottom();
        int desiredWidth = Math.max(getSuggestedMinimumWidth(), (int) (maxTextSize * 4)) + getPaddingLeft() + getPaddingRight();
        // resolveSize keeps the desired size when there is no limit, caps it under AT_MOST, and
        // takes the given size under EXACTLY.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Five items fill the height.
        itemHeight = h / 5f;
        // With h = 500: items are 100 px apart, the small text is about 35.7 px and the centre
        // text 50 px.
        minTextSize = itemHeight / ITEM_SPACING;
        maxTextSize = minTextSize * 1.4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty() || getHeight() == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Three items either side of the position cover the two and a half that are visible plus
        // the one coming into view; at position 2.4, items -1 to 6 are tried.
        int first = (int) Math.floor(position) - 3;
        int last = (int) Math.ceil(position) + 3;
        for (int i = first; i <= last; i++) {
            if (!looping() && (i < 0 || i >= dataList.size())) {
                continue;
            }
            float distance = (i - position) * itemHeight;
            drawItem(canvas, dataList.get(looping() ? wrap(i) : i), centerX, centerY + distance, Math.abs(distance));
        }
    }

    /**
     * Size and alpha fall off along a parabola until a quarter of the view height from the centre.
     */
    private void drawItem(Canvas canvas, String text, float x, float y, float distance) {
        // Example with h = 500: an item one step (100 px) away gets scale 1 - (100/125)² = 0.36,
        // text of about 40.9 px and alpha 168.
        float scale = parabola(getHeight() / 4f, distance);
        paint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        paint.setAlpha((int) ((MAX_ALPHA - MIN_ALPHA) * scale + MIN_ALPHA));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative and fm.bottom is positive, so this baseline puts the middle of the
        // glyph box on y.
        float baseline = y - (fm.bottom + fm.top) / 2;
        canvas.drawText(text, x, baseline, paint);
    }

    private float parabola(float zero, float x) {
        // The result is 1 at x = 0 and 0.75 at half of zero; at zero and beyond it is 0, because
        // negative values are cut off.
        float f = 1 - (x / zero) * (x / zero);
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty() || !isEnabled()) {
            // Returning false leaves the gesture to the parent, and no further events of it reach
            // this view.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on a settling wheel stops it where it is; the cancel keeps that
                // settle's end from selecting anything.
                stopSettling();
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Velocity in px/s. Example: position 3.2, an upward fling of -1000 px/s and
                // itemHeight 100 give 3.2 + 2 = 5.2, which rounds to item 5.
                velocityTracker.computeCurrentVelocity(1000);
                // A fling carries on for about a fifth of a second's worth of its speed.
                float target = Math.round(position - velocityTracker.getYVelocity() * 0.2f / itemHeight);
                settleTo(target);
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settleTo(Math.round(position));
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    private void moveBy(float dy) {
        // Dragging down (positive dy) lowers position, so earlier items move into the centre.
        position -= dy / itemHeight;
        if (!looping()) {
            // Without loop the wheel stops at the first and last item; with loop, position is
            // unbounded and is wrapped when drawn.
            position = Math.max(0, Math.min(dataList.size() - 1, position));
        }
        invalidate();
    }

    private void settleTo(float target) {
        if (!looping()) {
            target = Math.max(0, Math.min(dataList.size() - 1, target));
        }
        // Kept unwrapped during the animation so a looping wheel keeps turning the way it was
        // flung; only the end wraps it, which shows the same item.
        final int targetIndex = Math.round(target);
        settleAnimator = ValueAnimator.ofFloat(position, targetIndex);
        // 150 ms plus 60 ms per item to cover, capped at 600 ms: two items take 270 ms, and eight
        // would take 630 ms, so they get 600.
        settleAnimator.setDuration((long) Math.min(600, 150 + 60 * Math.abs(targetIndex - position)));
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(animation -> {
            position = (float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() also calls onAnimationEnd, so this flag keeps a cancelled settle from
            // selecting and notifying.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                currentSelected = looping() ? wrap(targetIndex) : targetIndex;
                position = currentSelected;
                invalidate();
                if (selectListener != null) {
                    // Called after every settle, even when it ends on the item that was already
                    // selected.
                    selectListener.onSelect(dataList.get(currentSelected));
                }
            }
        });
        settleAnimator.start();
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
