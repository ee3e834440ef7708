/*
 * An edit field that shows a clear icon in its right compound slot while it has focus and text.
 * init picks the icon and adds a TextWatcher that updates the icon as the text changes.
 * onFocusChanged updates it when focus moves, and onTouchEvent empties the field when a touch is
 * released over the icon. Showing and hiding swap the same Drawable in and out of the right slot
 * and leave the other three slots as they are.
 */
package com.smart.mdcardealer.sort;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * 带清除按钮的输入框（城市、品牌搜索）。The clear icon is the right compound drawable from the
 * layout, or appcompat's clear icon when the layout sets none. It shows only while the field has
 * focus and text, and a tap on it empties the field, which also reaches the TextWatchers.
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Kept even while hidden, because hiding removes it from the compound slots.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            // drawableEnd in the layout
            clearDrawable = getCompoundDrawablesRelative()[2];
        }
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(getContext(), androidx.appcompat.R.drawable.abc_ic_clear_material);
        }
        if (clearDrawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set once here from the drawable's own size.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only while focused, so text that code sets into an unfocused field does not
                // bring up the icon.
                if (isFocused()) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Overridden rather than set as a listener, so a page's own OnFocusChangeListener still works.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    /**
     * A touch released over the icon's column (right padding up to the icon's left edge) clears
     * the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Testing the right slot means taps do nothing while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The total right padding includes the icon and its drawable padding. With width 600,
            // padding 20 and a 48-wide icon, the touch must fall between 532 and 580.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
            }
        }
        // Still passed on, so focus, cursor placement and click handling work as usual.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
