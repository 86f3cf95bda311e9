package com.quamevia.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Random;

/**
 * The installed app's own facts: its version code from PackageManager, and the push client id, a
 * positive number drawn once per installation and kept in the app's preferences.
 */
public class AppInfoUtil {

	private static final String FILE_NAME = "com.quamevia.commons.APP_INFO";
	private static final String KEY_CLIENT_ID = "clientId";

	private static AppInfoUtil instance;

	private final Context context;

	private AppInfoUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppInfoUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfoUtil(context);
		}
		return instance;
	}

	/** The installed package's versionCode, 0 if it can't be read. */
	public int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public synchronized int getClientId() {
		SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		int clientId = prefs.getInt(KEY_CLIENT_ID, 0);
		if (clientId == 0) {
			clientId = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
			prefs.edit().putInt(KEY_CLIENT_ID, clientId).commit();
		}
		return clientId;
	}
}
