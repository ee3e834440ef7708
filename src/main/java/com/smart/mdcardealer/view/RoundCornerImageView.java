/*
 * Clips the canvas to a rounded rectangle covering the whole view before the normal ImageView
 * drawing runs, then restores the canvas so nothing drawn afterwards is clipped. The corner radius
 * is converted from dp to pixels once, at construction. The path and rectangle are reused on every
 * draw rather than allocated each time.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView with rounded corners (car photos): the image is clipped to a rounded rectangle with a
 * 4dp corner radius.
 */
public class RoundCornerImageView extends AppCompatImageView {

    private static final float RADIUS_DP = 4;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted once here: 4dp on a density-3 screen gives 12px. The value is not recomputed
        // later.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero-sized view has nothing to clip, so it takes the plain drawing path.
        if (getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
