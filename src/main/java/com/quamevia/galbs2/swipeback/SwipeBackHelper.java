package com.quamevia.galbs2.swipeback;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.quamevia.galbs2.R;

public class SwipeBackHelper {
    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity actity) {
        this.activity = actity;
    }

    /**
     * Returns null until initSwipeLayout has inflated the layout.
     */
    public View findSwipeViewById(int id) {
        if (swipeBackLayout != null) {
            return swipeBackLayout.findViewById(id);
        }
        return null;
    }

    /**
     * The window background is cleared so the content behind shows through while swiping.
     */
    public void initSwipeLayout() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent; attachToActivity places it into the window later.
        swipeBackLayout = (SwipeBackLayout) inflater.inflate(R.layout.swipeback_layout, null);

        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollOverThreshold() {
            }

            @Override
            public void onEdgeTouch(int state) {
                // The activity is made translucent once an edge touch starts, so the previous
                // screen is visible during the drag.
                SwipeBackUtils.convertActivityToTranslucent(activity);
            }

            @Override
            public void onScroll(int edgeFlag, float fraction) {
            }
        });
    }

    /**
     * Requires initSwipeLayout first, otherwise swipeBackLayout is null.
     */
    public void attachToActivity() {
        swipeBackLayout.attachToActivity(activity);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return this.swipeBackLayout;
    }
}
