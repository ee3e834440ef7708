/*
 * Draws a square-fitted ring inside the padding: a full grey circle, then an arc whose sweep is
 * progress percent of 360 degrees. setProgress clamps the value and triggers a redraw. Both paints
 * share a stroke width of 6dp, so the arc lies exactly over the track.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring-shaped progress indicator (the "出价率" circle): a grey track and a red arc that starts at
 * 12 o'clock and runs clockwise over progress percent of the ring. The percentage text itself is a
 * separate TextView.
 */
public class CircleView extends View {

    private static final float STROKE_DP = 6;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Percent, 0 to 100.
     */
    private float progress = 0;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_DP, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps make the arc ends rounded; they stick out past the arc ends by half the
        // stroke.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#E83A3A"));
    }

    /**
     * Sets the share of the ring to fill, in percent. Values outside 0–100 are clamped.
     */
    public void setProgress(float progress) {
        // For example, 150 becomes 100 and -3 becomes 0, so onDraw never sweeps more than a full
        // circle or backwards.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn when the space is no wider than the stroke, since the inset arc bounds
        // would be empty or inverted.
        if (size <= 2 * half) {
            return;
        }
        // Centres the square in whichever dimension is longer.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Inset by half the stroke because a stroke is centred on its path; a 100px view with an
        // 18px stroke gets bounds from 9 to 91.
        arcBounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        // At zero the arc is skipped, so the ring shows only the track.
        if (progress > 0) {
            // -90 degrees is 12 o'clock and positive sweeps run clockwise, so 25 percent sweeps 90
            // degrees to 3 o'clock.
            canvas.drawArc(arcBounds, -90, 360 * progress / 100, false, progressPaint);
        }
    }
}
