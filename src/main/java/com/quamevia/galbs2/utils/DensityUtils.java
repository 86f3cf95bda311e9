package com.quamevia.galbs2.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the current screen.
 */
public class DensityUtils {

    /** Rounds to the nearest pixel, e.g. 60dp at density 1.5 gives 90. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPx(Context context, float dip) {
        return dpToPx(context, dip);
    }
}
