package com.quamevia.commons.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM card and phone identity from TelephonyManager. getImsi and getImei keep the first value
 * read (or the one set) for the process; getSubscriberId2 and readDeviceId always read afresh. A
 * value the system refuses (no permission, no SIM) reads as null.
 */
public class SimInfo {

	private static String imsi;
	private static String imei;

	/**
	 * The SIM's state; the values are TelephonyManager's SIM_STATE_* plus one, so 2 is no SIM and 6
	 * is ready.
	 */
	public enum SimState {
		SIM_STATE_UNKNOWN(1),
		SIM_STATE_ABSENT(2),
		SIM_STATE_PIN_REQUIRED(3),
		SIM_STATE_PUK_REQUIRED(4),
		SIM_STATE_NETWORK_LOCKED(5),
		SIM_STATE_READY(6);

		private final int value;

		SimState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static SimState getSimState(Context context) {
		switch (telephony(context).getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			return SimState.SIM_STATE_ABSENT;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			return SimState.SIM_STATE_PIN_REQUIRED;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			return SimState.SIM_STATE_PUK_REQUIRED;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			return SimState.SIM_STATE_NETWORK_LOCKED;
		case TelephonyManager.SIM_STATE_READY:
			return SimState.SIM_STATE_READY;
		default:
			return SimState.SIM_STATE_UNKNOWN;
		}
	}

	/** The phone's own number as the SIM holds it. */
	public static String getLine1Number2(Context context) {
		try {
			return telephony(context).getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The SIM's IMSI as read now. */
	public static String getSubscriberId2(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The phone's IMEI as read now. */
	public static String readDeviceId(Context context) {
		try {
			return telephony(context).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static synchronized String getImsi(Context context) {
		if (imsi == null) {
			imsi = getSubscriberId2(context);
		}
		return imsi;
	}

	public static synchronized String getImei(Context context) {
		if (imei == null) {
			imei = readDeviceId(context);
		}
		return imei;
	}

	public static synchronized void setImsi(String value) {
		imsi = value;
	}

	public static synchronized void setImei(String value) {
		imei = value;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
