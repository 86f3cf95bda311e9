/*
 * Shrinks the text size until the current text fits the view's width inside its padding. The
 * starting size is read once at construction, and the fit is redone when the text changes or the
 * width changes.
 */
package com.quamevia.galbs2.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView {

    private Paint paint;

    private float textSize;

    private float minTextSize;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // A separate copy of the view's paint, so trial sizes can be measured without changing
        // what is drawn.
        paint.set(this.getPaint());
        textSize = this.getTextSize();
    }

    private void fitTextToWidth(String text, int width) {
        if (width > 0) {
            // For example, a 200 px wide view with 10 px padding on each side leaves 180 px for
            // the text.
            int avaliableWidth = width - this.getPaddingLeft() - this.getPaddingRight();
            float trySize = textSize;
            // Each smaller size is measured with the paint, and the one that fits goes to the view.
            paint.setTextSize(trySize);
            if (trySize > minTextSize && width > 0 && paint.measureText(text) > avaliableWidth) {
                do {
                    // Drops one pixel per step and stops at minTextSize even if the text still
                    // overflows.
                    trySize -= 1;
                    if (trySize <= minTextSize) {
                        trySize = minTextSize;
                        break;
                    }
                    paint.setTextSize(trySize);
                } while (paint.measureText(text) > avaliableWidth);
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextToWidth(this.getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fitTextToWidth(text.toString(), this.getWidth());
    }
}
