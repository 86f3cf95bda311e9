package com.quamevia.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The IMSI, IMEI and SIM state last read at login, kept in the app's preferences for the push
 * client's screens.
 */
public class PhoneStatePrefs {

	private static final String FILE_NAME = "com.quamevia.commons.PHONE_STATE";
	private static final String KEY_IMSI = "imsi";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_SIM_STATE = "simState";

	private static PhoneStatePrefs instance;

	private final SharedPreferences preferences;

	private PhoneStatePrefs(Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PhoneStatePrefs getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneStatePrefs(context.getApplicationContext());
		}
		return instance;
	}

	public String getImsi() {
		return preferences.getString(KEY_IMSI, null);
	}

	public void setImsi(String imsi) {
		preferences.edit().putString(KEY_IMSI, imsi).commit();
	}

	public void setImei(String imei) {
		preferences.edit().putString(KEY_IMEI, imei).commit();
	}

	public void setSimState(int simState) {
		preferences.edit().putInt(KEY_SIM_STATE, simState).commit();
	}
}
