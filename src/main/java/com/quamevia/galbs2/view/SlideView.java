package com.quamevia.galbs2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quamevia.galbs2.R;

/**
 * A list row that slides left to show its delete button (the view with id holder) at its right
 * edge. ListViewCompat hands it the touch events. The listener hears when a slide starts
 * ({@link #SLIDE_STATUS_START_SCROLL}), when the row is left open ({@link #SLIDE_STATUS_ON}) and
 * when it closes again ({@link #SLIDE_STATUS_OFF}).
 */
public class SlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    /** True while a horizontal drag moves the row; the list then stops scrolling and clicking. */
    public boolean isSliding;

    private final FrameLayout contentHolder;
    private final View deleteHolder;
    private final int touchSlop;
    private OnSlideListener onSlideListener;
    private float downX, downY;
    private int downScrollX;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.slideview_merge, this);
        contentHolder = (FrameLayout) findViewById(R.id.slideview_content);
        deleteHolder = findViewById(R.id.holder);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        contentHolder.removeAllViews();
        contentHolder.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    /** Back to closed at once, without telling the listener (for a new or recycled row). */
    public void reset() {
        isSliding = false;
        scrollTo(0, 0);
    }

    /** Slides the row closed and tells the listener. */
    public void close() {
        reset();
        notifyListener(SLIDE_STATUS_OFF);
    }

    public void collapse() {
        close();
    }

    /** Slides the row open so that the delete button shows, and tells the listener. */
    public void open() {
        isSliding = false;
        scrollTo(deleteHolder.getWidth(), 0);
        notifyListener(SLIDE_STATUS_ON);
    }

    public void handleTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downScrollX = getScrollX();
                isSliding = false;
                notifyListener(SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - x;
                if (!isSliding && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(y - downY)) {
                    isSliding = true;
                }
                if (isSliding) {
                    int target = (int) (downScrollX + dx);
                    scrollTo(Math.max(0, Math.min(target, deleteHolder.getWidth())), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSliding || getScrollX() != 0) {
                    // Past half the button's width the row stays open, otherwise it closes.
                    if (getScrollX() * 2 >= deleteHolder.getWidth() && getScrollX() > 0) {
                        open();
                    } else {
                        close();
                    }
                }
                isSliding = false;
                break;
            default:
                break;
        }
    }

    private void notifyListener(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }
}
