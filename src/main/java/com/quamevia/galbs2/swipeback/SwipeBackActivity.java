package com.quamevia.galbs2.swipeback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.ButterKnife;

public class SwipeBackActivity extends FragmentActivity {
    private SwipeBackHelper swipeBackHelper;

    /**
     * Falls back to the swipe layout's views when the normal lookup misses, which can happen after
     * the layout is reparented.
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
        // Helper must exist before onPostCreate, which attaches the layout.
        swipeBackHelper =  new SwipeBackHelper(this);
        swipeBackHelper.initSwipeLayout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attached after the content view is set up, in onPostCreate.
        swipeBackHelper.attachToActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds views after every layout-id content change.
        ButterKnife.bind(this);//此处开始先用butterknife
    }
}
