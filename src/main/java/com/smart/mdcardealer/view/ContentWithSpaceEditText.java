/*
 * A TextWatcher reformats the text after every edit. format strips all spaces, caps the characters
 * at the sum of the group sizes, and inserts one space at each group boundary. It then moves the
 * cursor back behind the same character it followed. setContentType switches the group table, the
 * allowed characters, the keyboard and the length limit, then regroups the text already in the
 * field.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that groups what is typed with spaces. The grouping depends on the content type:
 * phone number 3-4-4 (11 digits), bank card in groups of 4 (up to 19 digits), ID card 6-8-4
 * (18 characters, the last may be X). Callers strip the spaces with replace(" ", "").
 */
public class ContentWithSpaceEditText extends AppCompatEditText {

    private static final int TYPE_PHONE = 0;
    private static final int TYPE_CARD = 1;
    private static final int TYPE_ID_CARD = 2;

    private static final int[] PHONE_GROUPS = {3, 4, 4};
    /**
     * Sums to 19 digits; the last group of 3 has no space after it, so up to 23 characters are
     * shown.
     */
    private static final int[] CARD_GROUPS = {4, 4, 4, 4, 3};
    private static final int[] ID_CARD_GROUPS = {6, 8, 4};

    private int contentType = TYPE_PHONE;
    private int[] groups = PHONE_GROUPS;
    /**
     * Set while format writes its own result, so the TextWatcher it triggers does not format
     * again.
     */
    private boolean formatting = false;

    public ContentWithSpaceEditText(Context context) {
        super(context);
        // Every constructor runs init after super, so the watcher exists only once the field is
        // fully built; text set during super construction is not formatted until the next edit.
        init();
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        applyContentType();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    format(s);
                }
            }
        });
    }

    /**
     * 0 phone number (3-4-4), 1 bank card (groups of 4), 2 ID card (6-8-4). The text already in
     * the field is regrouped.
     */
    public void setContentType(int contentType) {
        // Any value other than 1 or 2 falls to the default branch and uses the phone format.
        this.contentType = contentType;
        applyContentType();
        Editable text = getText();
        if (text != null) {
            format(text);
        }
    }

    private void applyContentType() {
        switch (contentType) {
            case TYPE_CARD:
                groups = CARD_GROUPS;
                // The space is allowed so the separators that format inserts pass the key
                // listener; setRawInputType then picks the keyboard without replacing that
                // listener.
                setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
                setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case TYPE_ID_CARD:
                groups = ID_CARD_GROUPS;
                setKeyListener(DigitsKeyListener.getInstance("0123456789xX "));
                // A text keyboard, so that the final X can be typed.
                setRawInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                groups = PHONE_GROUPS;
                setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
                setRawInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }
        // Room for the separating spaces too.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxContentLength() + groups.length - 1)});
    }

    private int maxContentLength() {
        int max = 0;
        for (int group : groups) {
            max += group;
        }
        return max;
    }

    /**
     * Rewrites s with one space after each full group, keeping the cursor after the same
     * character it followed before.
     */
    private void format(Editable s) {
        String raw = s.toString();
        // Taken before the text is rewritten, so it still reflects where the user was typing.
        int cursor = getSelectionEnd();
        int charsBeforeCursor = 0;
        int maxContent = maxContentLength();
        StringBuilder content = new StringBuilder();
        // Characters beyond the maximum are dropped, so pasted overlong text is cut rather than
        // rejected.
        for (int i = 0; i < raw.length() && content.length() < maxContent; i++) {
            char ch = raw.charAt(i);
            if (ch == ' ') {
                continue;
            }
            content.append(contentType == TYPE_ID_CARD ? Character.toUpperCase(ch) : ch);
            // Counts only kept non-space characters left of the cursor, which is what locates it
            // again after the spaces move.
            if (i < cursor) {
                charsBeforeCursor++;
            }
        }
        StringBuilder formatted = new StringBuilder();
        int groupIndex = 0;
        int inGroup = 0;
        int newCursor = -1;
        for (int i = 0; i < content.length(); i++) {
            // A space is added only before the next character of a new group, never after the last
            // group, so a full group with nothing after it ends without a trailing space.
            if (groupIndex < groups.length - 1 && inGroup == groups[groupIndex]) {
                formatted.append(' ');
                groupIndex++;
                inGroup = 0;
            }
            formatted.append(content.charAt(i));
            inGroup++;
            // Typing "1381234" with the cursor at 7 gives "138 1234" and newCursor 8, just after
            // the last 4.
            if (i + 1 == charsBeforeCursor) {
                newCursor = formatted.length();
            }
        }
        // A cursor at the very start stays at 0, since the loop above never matches zero
        // characters.
        if (charsBeforeCursor == 0) {
            newCursor = 0;
        }
        if (newCursor < 0) {
            newCursor = formatted.length();
        }
        String result = formatted.toString();
        // The text is rewritten only when it changed, so a no-op edit does not fire the watcher
        // again.
        if (!result.equals(raw)) {
            formatting = true;
            s.replace(0, s.length(), result);
            formatting = false;
        }
        // Only a focused field gets a new selection, so regrouping from setContentType does not
        // place a cursor in an unfocused field; the min guards against a cursor past the end.
        if (cursor >= 0 && hasFocus()) {
            setSelection(Math.min(newCursor, s.length()));
        }
    }
}
