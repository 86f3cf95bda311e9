package com.quamevia.commons;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared date formats and preference names. The formats are those of the server's dates and of
 * the request header's timestamp.
 */
public class AppConstants {

	/** Dates, e.g. 2017-01-03. */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/** Dates with time of day, e.g. 2017-01-03 08:05:00 (19 characters, as the packets' fields). */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/** The request header's 14-character timestamp, e.g. 20170103080500. */
	public static final SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	/** Preference key of the logged-in account's name. */
	public static final String userName = "userName";

	/** Preference file of the start-up settings. */
	public static final String initConfig = "initConfig";
}
