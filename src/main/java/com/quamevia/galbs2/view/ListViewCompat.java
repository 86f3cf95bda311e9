/*
 * A list whose rows are SlideView items that get the touch stream themselves. On a press, the row
 * under the finger is remembered and later events go first to that row; once that row reports
 * isSliding, move events reach the list as cancels, so the list neither scrolls nor clicks.
 */
package com.quamevia.galbs2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewCompat extends ListView {

    //当前滑动的SlideView
    private SlideView slideView;


    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int position = pointToPosition(x, y);
                int firstPosition = getFirstVisiblePosition();
                if (position != INVALID_POSITION) {
                    // 新的 当前滑动的SlideView
                    slideView = (SlideView) getChildAt(position - firstPosition);
                }
            // ACTION_DOWN has no break and falls through here, so the press itself also reaches
            // the row.
            default:
                if (slideView != null) {
                    slideView.handleTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (slideView != null) {
                    slideView.handleTouchEvent(event);
                    if (slideView.isSliding) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
