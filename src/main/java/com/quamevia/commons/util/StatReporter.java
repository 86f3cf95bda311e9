package com.quamevia.commons.util;

import android.util.Log;

/**
 * Reports a statistics event, an event id with its value, to the log under the tag "StatReporter".
 */
public class StatReporter {

	private static final String TAG = "StatReporter";

	public static void report(int eventId, String value) {
		Log.i(TAG, eventId + ":" + value);
	}
}
