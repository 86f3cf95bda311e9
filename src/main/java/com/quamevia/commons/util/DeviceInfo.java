package com.quamevia.commons.util;

import android.content.Context;
import android.os.Build;

import com.quamevia.cloud.R;
import com.quamevia.cloud.context.ContextRegistry;

/**
 * The activation SMS: the text that identifies this phone to the server, and the server's SMS
 * numbers, used in turn.
 */
public class DeviceInfo {


	/** Hears which number index was picked, so that the next pick moves on from it. */
	public interface PhoneIndexCallback {
		void onIndexPicked(int index);
	}

	/**
	 * IMEI, IMSI and phone model, comma-separated (the activation command separates its fields
	 * with '#'). A value the phone doesn't give is left empty.
	 */
	public static String buildDeviceInfo(Context context) {
		return nonNull(SimInfo.getImei(context)) + "," + nonNull(SimInfo.getImsi(context)) + ","
				+ nonNull(Build.MODEL);
	}

	/**
	 * The number after the one at lastIndex, wrapping around (-1, nothing picked yet, gives the
	 * first); the callback hears its index.
	 */
	public static String pickPhoneNumber(int lastIndex, PhoneIndexCallback callback) {
		// The server's SMS numbers are the app's setting sms_center_numbers (at most 15, as the
		// saved index allows).
		String[] numbers = ContextRegistry.get().getContext().getResources().getStringArray(R.array.sms_center_numbers);
		int index = (Math.max(lastIndex, -1) + 1) % numbers.length;
		if (callback != null) {
			callback.onIndexPicked(index);
		}
		return numbers[index];
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
