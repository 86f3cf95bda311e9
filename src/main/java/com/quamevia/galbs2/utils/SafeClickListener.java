/*
 * Passes a click to onSingleClick only if at least 500 ms have passed since the previous click.
 */
package com.quamevia.galbs2.utils;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {

    public abstract void onSingleClick(View v);

    /**
     * Static, so the 500 ms window is shared by all instances, and every click, rejected ones too,
     * restarts it.
     */
    public static long lastClickTime;

    public boolean isFastClick(){
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime)>= 500) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }
    @Override
    public void onClick(View v) {
        if (!isFastClick()) {
            onSingleClick(v);
        }
    }
}
