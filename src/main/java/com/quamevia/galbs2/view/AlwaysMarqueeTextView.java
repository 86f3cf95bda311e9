/*
 * A text view that reports itself as always focused, so a marquee on it keeps scrolling even when
 * some other view actually holds input focus.
 */
package com.quamevia.galbs2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always return true, making the text marquee
     */
    @Override
    public boolean isFocused() {
        // The view's real focus state is never consulted.
        return true;
    }
}
