package com.quamevia.commons.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The SMS service centre number of the phone's SIM, taken from the newest received SMS that
 * carries one. Empty when there is none or the inbox can't be read.
 */
public class SmscManager {

	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	private static final String SERVICE_CENTER = "service_center";

	private static SmscManager instance;

	private final Context context;
	private String smsc;

	private SmscManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SmscManager getInstance(Context context) {
		if (instance == null) {
			instance = new SmscManager(context);
		}
		return instance;
	}

	public synchronized String getSmsc() {
		if (TextUtils.isEmpty(smsc)) {
			smsc = readFromInbox();
		}
		return smsc;
	}

	private String readFromInbox() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SMS_INBOX, new String[] { SERVICE_CENTER },
					SERVICE_CENTER + " IS NOT NULL", null, "date DESC");
			if (cursor != null && cursor.moveToFirst()) {
				String value = cursor.getString(0);
				return value == null ? "" : value;
			}
		} catch (Exception e) {
			// no SMS provider or no permission to read it
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
}
