package com.quamevia.galbs2.swipeback;

import android.app.Activity;
import android.os.Build;

/**
 * Lets the screen below show through an activity while its content is being swiped away.
 */
public class SwipeBackUtils {

    /**
     * Turns the activity's window translucent; before Android 11 the platform offers no public
     * way to do it, and the window stays as it is.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(true);
        }
    }
}
