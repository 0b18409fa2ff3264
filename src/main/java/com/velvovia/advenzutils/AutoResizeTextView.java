/*
 * Fits the text to the view's inner height by shrinking only the drawn size, never the size a
 * caller set. The constructors and setTextSize record that starting size in pixels. A text change
 * restores it and flags a refit, and a real size change flags one too. onLayout then runs
 * resizeText before the superclass lays out: it measures the text with StaticLayout on a copy of
 * the paint and steps down one pixel at a time until the text fits or reaches 12sp, applying the
 * result through super.setTextSize so the recorded size survives.
 */
package com.velvovia.advenzutils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shrinks its text at layout time until it fits its height. The size set through
 * setTextSize is kept as the size to start from, and resetTextSize goes back to it.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 12;
    /**
     * Kept in pixels, since getTextSize returns pixels whatever unit was set.
     */
    private float textSize;
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        super(context);
        textSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        textSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        // Without this, new text would start from the size that was shrunk for the old text.
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) needsResize = true;
    }

    /**
     * Goes back to the size last set through setTextSize.
     */
    public void resetTextSize() {
        if (textSize > 0) {
            // Calling super skips the override, so textSize keeps the starting size.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Clears the text, so the next setText lays it out and fits it again.
     */
    public void resetText() {
        setText("");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || textSize <= 0) return;
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // A copy, so trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = textSize;
        paint.setTextSize(size);
        while (size > minSize && textHeight(text, paint, width) > height) {
            // Example: at density 2 the floor is 24px; from 30px the loop tries 29, 28 and so on,
            // and max makes the last step land exactly on 24.
            size = Math.max(size - 1, minSize);
            paint.setTextSize(size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        needsResize = false;
    }

    private int textHeight(CharSequence text, TextPaint paint, int width) {
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true).getHeight();
    }
}
