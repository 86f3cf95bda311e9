package com.quamevia.commons.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import java.io.File;

/**
 * The app's build identity and the device's state: the product and project ids (the app's
 * productID and projectID strings, looked up by name so that this shared code doesn't depend on
 * the app's R), whether the build is debuggable, and whether the device is rooted.
 */
public class SystemConfig {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sbin/su", "/vendor/bin/su" };

	private static SystemConfig instance;

	private final String productId;
	private final String projectId;
	private final boolean debugEnabled;

	private SystemConfig(Context context) {
		productId = appString(context, "productID");
		projectId = appString(context, "projectID");
		debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static synchronized SystemConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SystemConfig(context);
		}
		return instance;
	}

	public String getProductId() {
		return productId;
	}

	public String getProjectId() {
		return projectId;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * 1 when an su binary is present, else 0.
	 */
	public int getRootStatus() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return 1;
			}
		}
		return 0;
	}

	private static String appString(Context context, String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : res.getString(id);
	}
}
