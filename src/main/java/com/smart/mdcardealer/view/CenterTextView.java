/*
 * Works in two steps. adjustGravity, run before each measure, aligns the text toward the side of a
 * single compound drawable. onDraw then shifts the whole canvas by half the free width, moving
 * text and icon together to the centre. Both steps use hasOneSideDrawable, so they agree on when
 * the shift applies.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that centres its text together with a left or right compound drawable, so the icon
 * sits right next to the text instead of at the edge of the view. With drawables on both sides, or
 * none, it behaves as a TextView with centred text.
 */
public class CenterTextView extends AppCompatTextView {

    public CenterTextView(Context context) {
        super(context);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Done here rather than in the constructor: drawableStart/End are only resolved later.
        adjustGravity();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void adjustGravity() {
        // The vertical part of the gravity set in XML or code is kept; only the horizontal part is
        // replaced.
        int vertical = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal;
        if (hasOneSideDrawable()) {
            // The text is laid out from the drawable's side; onDraw then shifts the whole block.
            horizontal = getCompoundDrawables()[0] != null ? Gravity.LEFT : Gravity.RIGHT;
        } else {
            horizontal = Gravity.CENTER_HORIZONTAL;
        }
        // setGravity is called only on a real change, so measuring does not keep requesting
        // another layout.
        if (getGravity() != (horizontal | vertical)) {
            setGravity(horizontal | vertical);
        }
    }

    private boolean hasOneSideDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        // True only when exactly one of left and right is set; top and bottom drawables are
        // ignored.
        return (drawables[0] != null) != (drawables[2] != null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null || !hasOneSideDrawable()) {
            super.onDraw(canvas);
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawable = drawables[0] != null ? drawables[0] : drawables[2];
        float textWidth = 0;
        // The widest line counts, so multi-line text is centred as one block.
        for (int i = 0; i < layout.getLineCount(); i++) {
            textWidth = Math.max(textWidth, layout.getLineWidth(i));
        }
        // With a 300px view, no padding, 100px of text, a 24px icon and 8px drawable padding: body
        // 132, space 168, shift 84 right for a left icon.
        float bodyWidth = textWidth + drawable.getBounds().width() + getCompoundDrawablePadding();
        float space = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
        int save = canvas.save();
        // No shift when the body already fills or overflows the width, so the content never moves
        // past the padding.
        if (space > 0) {
            canvas.translate(drawables[0] != null ? space / 2 : -space / 2, 0);
        }
        super.onDraw(canvas);
        // Restoring the saved count undoes the translate for whatever is drawn after this view.
        canvas.restoreToCount(save);
    }
}
