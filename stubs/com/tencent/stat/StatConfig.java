/* Plain stand-in for Tencent's analytics SDK config (not served by any registry; it reports to an analytics service): it only
 * keeps the debug switch. */
package com.tencent.stat;

public class StatConfig {
    static boolean debug;

    public static void setDebugEnable(boolean enable) {
        debug = enable;
    }
}
