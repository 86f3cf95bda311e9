package com.quamevia.commons;

/**
 * Intent actions of the background services and the SMS receiver; they match the manifest.
 */
public class SensitiveConstants {

	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private static final String START_ALARM_ACTION = "com.quamevia.galbs2.action.START_ALARM";
	private static final String START_DAEMON_ACTION = "com.quamevia.galbs2.action.START_DAEMON";

	/** The system's broadcast for an incoming SMS. */
	public static String getSmsReceiverSMSRECEIVEACTION() {
		return SMS_RECEIVED_ACTION;
	}

	/** Starts DaemonService from an alarm: fork the daemon and restart KernelService. */
	public static String getACTIONSTARTALARM() {
		return START_ALARM_ACTION;
	}

	/** Starts DaemonService from KernelService: fork the daemon only. */
	public static String getSTARTDAEMONACTION() {
		return START_DAEMON_ACTION;
	}
}
