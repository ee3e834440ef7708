/*
 * Filters touches before SeekBar sees them. A gesture whose first down point lies outside the
 * thumb's horizontal span is rejected as a whole, so only a drag that begins on the thumb can move
 * the progress. Later events of an accepted gesture go to SeekBar unchanged.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Slide-to-confirm SeekBar: a drag counts only if it starts on the thumb, so tapping the track
 * cannot jump the progress to the end. The caller decides what reaching the maximum means and
 * resets the progress otherwise.
 */
public class VerificationSeekBar extends AppCompatSeekBar {

    private final Rect thumbArea = new Rect();

    public VerificationSeekBar(Context context) {
        super(context);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view gets no further events of that gesture,
        // so a tap or a drag started elsewhere on the track never changes the progress.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isOnThumb(event.getX())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Whether x falls on the thumb. The thumb's bounds are relative to the padded track, which
     * SeekBar draws shifted by paddingLeft - thumbOffset.
     */
    private boolean isOnThumb(float x) {
        Drawable thumb = getThumb();
        if (thumb == null) {
            // Without a thumb drawable there is nothing to test against, so every touch is
            // allowed.
            return true;
        }
        thumbArea.set(thumb.getBounds());
        thumbArea.offset(getPaddingLeft() - getThumbOffset(), 0);
        return x >= thumbArea.left && x <= thumbArea.right;
    }
}
