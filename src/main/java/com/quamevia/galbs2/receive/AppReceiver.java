package com.quamevia.galbs2.receive;

/**
 * Tags under which the app's background online-state checks log their failures.
 */
public class AppReceiver {
    /** The check run by the daemon service. */
    public static final String ERROR_ACTION = "AppReceiver.ERROR_ACTION";
    /** The check run when the app starts. */
    public static final String ERROR_MESSAGE = "AppReceiver.ERROR_MESSAGE";
}
