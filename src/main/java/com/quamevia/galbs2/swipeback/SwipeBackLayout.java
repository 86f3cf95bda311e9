package com.quamevia.galbs2.swipeback;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content so that dragging it from the left edge to the right closes the
 * activity. Let go past the threshold the activity finishes, otherwise the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    /** Share of the width past which a released drag closes the activity. */
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScroll(int edgeFlag, float fraction);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    private boolean edgeTouched;
    private boolean dragging;
    private boolean overThreshold;
    private float downX, downY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * Moves the window's content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || contentView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                overThreshold = false;
                edgeTouched = downX <= edgeSize;
                if (edgeTouched) {
                    for (SwipeListener listener : listeners) {
                        listener.onEdgeTouch(EDGE_LEFT);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    /** A move from the edge that goes more to the right than up or down starts the drag. */
    private void checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (edgeTouched && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture || contentView == null || !edgeTouched) {
            return super.onTouchEvent(ev);
        }
        int width = Math.max(1, getWidth());
        float offset = Math.max(0, ev.getX() - downX);
        float fraction = Math.min(1f, offset / width);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Reached here without the intercept when the content took no part in the touch.
                checkDragStart(ev);
                if (!dragging) {
                    break;
                }
                contentView.setTranslationX(offset);
                for (SwipeListener listener : listeners) {
                    listener.onScroll(EDGE_LEFT, fraction);
                }
                if (!overThreshold && fraction >= SCROLL_THRESHOLD) {
                    overThreshold = true;
                    for (SwipeListener listener : listeners) {
                        listener.onScrollOverThreshold();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && fraction >= SCROLL_THRESHOLD && activity != null) {
                    contentView.setTranslationX(width);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    contentView.setTranslationX(0);
                }
                dragging = false;
                edgeTouched = false;
                break;
            default:
                break;
        }
        // A touch that began at the edge stays with this layout until it ends.
        return true;
    }
}
