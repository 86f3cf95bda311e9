package com.quamevia.galbs2.swipeback;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity {
    private SwipeBackHelper swipeBackHelper;

    /**
     * Same fallback lookup as SwipeBackActivity, for preference screens.
     */
    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        if (view == null) {
            if (swipeBackHelper != null) {
                return swipeBackHelper.findSwipeViewById(id);
            }
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout is inflated here and attached in onPostCreate.
        swipeBackHelper =  new SwipeBackHelper(this);
        swipeBackHelper.initSwipeLayout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.attachToActivity();
    }

}
