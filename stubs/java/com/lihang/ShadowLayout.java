// Stand-in for ShadowLayout (com.github.lihangleo2:ShadowLayout), which no registry serves (JitPack
// only): a FrameLayout that draws a blurred rounded-rectangle shadow around its children. Written
// from the app's calls only: the XML constructor, setShadowColor, setShadowLimit, setCornerRadius.
package com.lihang;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The children are laid out inside a margin of {@code shadowLimit} pixels on every side; the shadow
 * (a rounded rectangle of {@code cornerRadius} in the shadow colour, blurred by {@code shadowLimit})
 * is drawn behind them and shows in that margin.
 */
public class ShadowLayout extends FrameLayout {

    /** Colour used until setShadowColor is called: black at about 16% opacity. */
    private static final int DEFAULT_SHADOW_COLOR = 0x2a000000;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shadowRect = new RectF();
    private int shadowColor = DEFAULT_SHADOW_COLOR;
    private int shadowLimit;
    private int cornerRadius;

    /**
     * Reads none of the XML attributes. In lihangleo2's ShadowLayout the shadow settings mostly
     * come from those attributes; here they come only from the setters.
     */
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless told otherwise; blur mask filters need a software layer.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    /** Width of the shadow in pixels; the children move inwards by the same amount. */
    public void setShadowLimit(int limit) {
        shadowLimit = Math.max(0, limit);
        setPadding(shadowLimit, shadowLimit, shadowLimit, shadowLimit);
        invalidate();
    }

    /** Corner radius of the shadow's rectangle, in pixels. */
    public void setCornerRadius(int radius) {
        cornerRadius = Math.max(0, radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadowLimit <= 0 || getWidth() <= 2 * shadowLimit || getHeight() <= 2 * shadowLimit) {
            return;
        }
        shadowRect.set(shadowLimit, shadowLimit, getWidth() - shadowLimit, getHeight() - shadowLimit);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowLimit, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
    }
}
