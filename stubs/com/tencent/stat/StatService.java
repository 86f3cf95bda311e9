/* Plain stand-in for Tencent's analytics SDK (not served by any registry; it reports to an analytics service): events are sent
 * nowhere; with debug on they are written to the device log only. */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatService {
    public static void trackCustomEvent(Context context, String eventId, String... args) {
        if (StatConfig.debug) {
            Log.d("StatService", "event " + eventId + " " + Arrays.toString(args));
        }
    }
}
