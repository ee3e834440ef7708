/*
 * Custom view drawn entirely in onDraw: four translucent black rectangles surround a centred frame
 * rectangle, then eight short thick lines mark its corners. Paints and the corner length are set
 * once in the constructor from dp values. Only the frame's position depends on the view size, and
 * it is recomputed on every draw.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Scan-frame overlay laid over the camera preview of BankScanActivity: a white frame with corner
 * marks and the area outside it dimmed. The frame spans 4/5 of the width and the middle third of
 * the height, roughly the region BankScanActivity crops from each preview frame. Before the view
 * is laid out (or when it is drawn on its own) the screen size is used.
 */
public class CameraTopRectView extends View {

    /**
     * Fill without anti-aliasing; the mask rectangles are axis-aligned, so their edges need no
     * smoothing.
     */
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerLength;

    public CameraTopRectView(Context context) {
        this(context, null);
    }

    public CameraTopRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTopRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.argb(150, 0, 0, 0));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics));
        // 20dp, how far each corner mark runs along the frame from the corner.
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A size of zero means the view has not been laid out yet, so the frame is placed against
        // the full display instead.
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // For 1080x1920 the frame runs from x 108 to 972 and from y 640 to 1280.
        float left = width / 10f;
        float right = width * 9 / 10f;
        float top = height / 3f;
        float bottom = height * 2 / 3f;

        // Dimmed outside: above, below, left and right of the frame.
        canvas.drawRect(0, 0, width, top, maskPaint);
        // The top and bottom strips span the full width, and the side strips span only from top to
        // bottom, so no area is darkened twice.
        canvas.drawRect(0, bottom, width, height, maskPaint);
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, width, bottom, maskPaint);

        // Drawn after the mask so the 1dp stroke, centred on the frame edge, is not dimmed on its
        // outer half.
        canvas.drawRect(left, top, right, bottom, framePaint);

        float c = cornerLength;
        // Each corner gets one horizontal and one vertical 4dp line pointing into the frame; the
        // lines for the right side run with minus c and the bottom ones with minus c in y.
        canvas.drawLine(left, top, left + c, top, cornerPaint);
        canvas.drawLine(left, top, left, top + c, cornerPaint);
        canvas.drawLine(right, top, right - c, top, cornerPaint);
        canvas.drawLine(right, top, right, top + c, cornerPaint);
        canvas.drawLine(left, bottom, left + c, bottom, cornerPaint);
        canvas.drawLine(left, bottom, left, bottom - c, cornerPaint);
        canvas.drawLine(right, bottom, right - c, bottom, cornerPaint);
        canvas.drawLine(right, bottom, right, bottom - c, cornerPaint);
    }
}
