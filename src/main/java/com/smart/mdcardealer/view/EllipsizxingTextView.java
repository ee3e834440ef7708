/*
 * Holds the text the caller set in fullText and shows a cut copy. After each measure, fitText lays
 * fullText out at the content width. When it needs more lines than allowed, the result is the
 * lines that fit with the last one ending in "…". The view is then measured again with that text.
 * showText marks its own setText calls, so they never replace fullText.
 */
package com.smart.mdcardealer.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that ends with "…" when its text needs more lines than setMaxLines allows (the plain
 * ellipsize attribute is unreliable with more than one line). The full text is kept, so a later
 * size or max-lines change shows more of it again.
 */
public class EllipsizxingTextView extends AppCompatTextView {

    private CharSequence fullText;
    private boolean settingShownText = false;

    public EllipsizxingTextView(Context context) {
        super(context);
    }

    public EllipsizxingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizxingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!settingShownText) {
            // Only caller-supplied text is stored; the cut text from showText is never stored, so
            // no later fit is done from an already shortened copy.
            fullText = text;
        }
        super.setText(text, type);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Showing the full text again lets the next measure cut it for the new line count.
        if (fullText != null && !TextUtils.equals(fullText, getText())) {
            showText(fullText);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width excludes padding and compound drawables, matching the width the TextView wraps
        // its text in.
        CharSequence shown = fitText(getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
        if (shown != null && !TextUtils.equals(shown, getText())) {
            showText(shown);
            // Measured again because the shorter text can need fewer lines and so a smaller
            // height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void showText(CharSequence text) {
        settingShownText = true;
        setText(text);
        settingShownText = false;
    }

    /**
     * The full text cut to the allowed lines, the last one ending with "…"; the full text if it
     * fits; null if there is nothing to decide yet.
     */
    private CharSequence fitText(int width) {
        int maxLines = getMaxLines();
        // Nothing is cut when there is no text or width yet, or no positive finite line limit;
        // Integer.MAX_VALUE is TextView's default for no limit.
        if (fullText == null || width <= 0 || maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return null;
        }
        // The layout uses the view's own paint and spacing, so its line breaks match what the
        // TextView will draw.
        StaticLayout layout = new StaticLayout(fullText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getLineCount() <= maxLines) {
            return fullText;
        }
        int lastLineStart = layout.getLineStart(maxLines - 1);
        // Everything from the start of the last allowed line is joined into one line, so with a
        // limit of 2 the second and all later lines become one run for ellipsize.
        CharSequence rest = fullText.subSequence(lastLineStart, fullText.length()).toString().replace('\n', ' ');
        CharSequence lastLine = TextUtils.ellipsize(rest, getPaint(), width, TextUtils.TruncateAt.END);
        // The lines before the last one keep their original content, and the ellipsized last line
        // is appended after them.
        return new SpannableStringBuilder(fullText.subSequence(0, lastLineStart)).append(lastLine);
    }
}
