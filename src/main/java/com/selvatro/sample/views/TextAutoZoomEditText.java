package com.selvatro.sample.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * An EditText (used as a one-line title) that shrinks its text size so the text fits its width,
 * down to half the size set in the layout, and grows back for shorter text.
 */
public class TextAutoZoomEditText extends AppCompatEditText {

    private final float mMaxTextSize;

    public TextAutoZoomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText();
        }
    }

    private void fitText() {
        // The superclass calls onTextChanged before this class sets mMaxTextSize.
        if (mMaxTextSize == 0) {
            return;
        }
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText() == null ? "" : getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        float minSize = mMaxTextSize / 2;
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
