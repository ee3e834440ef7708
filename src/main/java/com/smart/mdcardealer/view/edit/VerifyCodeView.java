/*
 * Builds a row of six equal-width boxes in code, with a transparent, cursorless numeric EditText
 * of the same height laid over it. The real text entry is therefore invisible, and the boxes only
 * mirror it. Each text change runs showCode to repaint the digits and the highlighted border, then
 * notifies the listener. clearEdit goes through the same text watcher, so the listener sees the
 * reset as well.
 */
package com.smart.mdcardealer.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * SMS code entry: a row of 6 boxes, one digit each. The digits go into one hidden EditText laid
 * over the boxes; every change is copied into the boxes and reported to the listener:
 * inputComplete() once all boxes are filled, invalidContent() while the code is incomplete
 * (including after a deletion or clearEdit()).
 */
public class VerifyCodeView extends RelativeLayout {

    /**
     * Also used as the length-filter limit on the hidden field, so the field can never hold more
     * digits than there are boxes.
     */
    private static final int CODE_LENGTH = 6;
    private static final int BOX_SIZE_DP = 44;
    private static final int COLOR_BOX = Color.parseColor("#DDDDDD");
    private static final int COLOR_BOX_ACTIVE = Color.parseColor("#333333");

    private EditText editText;
    private TextView[] boxes;
    private InputCompleteListener inputCompleteListener;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    public VerifyCodeView(Context context) {
        super(context);
        init(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int boxSize = dp(BOX_SIZE_DP);

        LinearLayout boxRow = new LinearLayout(context);
        boxRow.setOrientation(LinearLayout.HORIZONTAL);
        boxes = new TextView[CODE_LENGTH];
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(COLOR_BOX_ACTIVE);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            // Width 0 with weight 1 shares the row equally among the boxes. The 8dp left margin on
            // every box except the first leaves gaps only between boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, boxSize, 1);
            if (i > 0) {
                lp.leftMargin = dp(8);
            }
            boxRow.addView(box, lp);
            boxes[i] = box;
        }
        // The box row is added before the EditText, so the field is drawn on top and receives
        // touches over the boxes.
        addView(boxRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boxSize));

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setCursorVisible(false);
        // Transparent text, no background and no cursor keep the real field invisible while it
        // still takes focus and input.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setLongClickable(false);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boxSize));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode();
                if (inputCompleteListener != null) {
                    // Every text change produces exactly one callback: inputComplete when the
                    // sixth digit arrives, and invalidContent on each edit before that and after
                    // any deletion.
                    if (s.length() >= CODE_LENGTH) {
                        inputCompleteListener.inputComplete();
                    } else {
                        inputCompleteListener.invalidContent();
                    }
                }
            }
        });
        // Taps anywhere on the boxes bring up the keyboard for the hidden field.
        setOnClickListener(v -> showKeyboard());
        editText.setOnClickListener(v -> showKeyboard());
        // Paints the empty state once at construction, so the first box shows the active border
        // before any input.
        showCode();
    }

    private void showCode() {
        String code = editText.getText().toString();
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            // The box that takes the next digit gets the dark border.
            boolean active = i == Math.min(code.length(), CODE_LENGTH - 1);
            // A new drawable is built for each box on every change, because each box needs its own
            // stroke colour.
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setCornerRadius(dp(4));
            border.setStroke(dp(1), active ? COLOR_BOX_ACTIVE : COLOR_BOX);
            boxes[i].setBackground(border);
        }
    }

    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; in that case the field is focused but no keyboard is
        // requested.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private int dp(int dp) {
        // The cast truncates toward zero: 4dp at density 2.625 is 10.5, which becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * The digits typed so far (up to 6).
     */
    public String getEditContent() {
        return editText.getText().toString();
    }

    /**
     * Empties all boxes; the listener then gets invalidContent().
     */
    public void clearEdit() {
        editText.setText("");
    }
}
