/*
 * A TextView that reports focus at all times, so marquee scrolling, which TextView runs only for a
 * focused or selected view, keeps going without real focus.
 */
package com.quamevia.galbs2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 让TextView一直显示跑马灯状态
 */
public class ScrollForeverTextView extends TextView {

	public ScrollForeverTextView(Context context) {
		super(context);
	}

	public ScrollForeverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollForeverTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
