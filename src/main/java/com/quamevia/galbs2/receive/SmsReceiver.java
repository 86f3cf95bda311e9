/*
 * Turns incoming SMS from the current pupil's phone into stored alarm messages. The PDUs are
 * joined into one body, matched against keyword strings to choose an alarm command, saved through
 * the alarm DAO, and every message screen whose static handler is set receives the command code as
 * what. Texts from other numbers or without any keyword are dropped.
 */
package com.quamevia.galbs2.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsMessage;

import com.quamevia.commons.SensitiveConstants;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.utils.FormatUtils;
import com.quamevia.galbs2.view.activity.AlarmMsgFragment;
import com.quamevia.galbs2.view.activity.CareMsgFragment;
import com.quamevia.galbs2.view.activity.FenceMsgFragment;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.galbs2.view.activity.SosMsgFragment;

import java.util.Date;

public class SmsReceiver extends BroadcastReceiver {

	private static final String smsAction =SensitiveConstants.getSmsReceiverSMSRECEIVEACTION();

	private NotificationHelper notifier;

	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();

	private AlarmMsgDaoImpl alarmDao = AlarmMsgDaoImpl.getInstance();

	@Override
	public void onReceive(Context context, Intent intent) {
		notifier = NotificationHelper.getInstance(context);
		String action = intent.getAction();
		if (smsAction.equals(action)) {
			SmsMessage[] messages = null;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each element of the pdus extra is one raw PDU; a long text arrives as several,
				// parsed here in order.
				Object[] objs = (Object[]) bundle.get("pdus");
				messages = new SmsMessage[objs.length];

				for (int i = 0; i < objs.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) objs[i]);
				}
			}

			// The first part's originating address, normalised, identifies the sender of the whole
			// text; String.valueOf turns a null address into the text "null".
			String sender = FormatUtils.normalizePhone(String
					.valueOf(messages[0].getOriginatingAddress()));
			// 70 is only the starting capacity; the buffer grows for longer multipart bodies.
			StringBuffer buffer = new StringBuffer(70);
			for (int i = 0; i < messages.length; i++) {
				buffer.append(messages[i].getMessageBody());
			}
			String msgBody = buffer.toString();

			PupilInfo pupil = pupilDao.getCurrPupil();
			// The normalised sender must equal the current pupil's phone exactly, otherwise the
			// text is ignored.
			if (pupil == null || !sender.equals(pupil.getPhone()))
				return;

			// ELETRONIC_FENCE_ALARM is kept when only the pupil keyword matches. Each later match
			// overwrites the command, so the last matching check wins: a body with both SOS and
			// the low-power keyword is stored as CARE_LOWER_BATTERY_ALARM.
			ProtocolConstants.Command command = ProtocolConstants.Command.ELETRONIC_FENCE_ALARM;
			boolean shouldNotifyAlarm = false;

			if (msgBody.contains(context
					.getString(R.string.alarm_keyword_pupil))) {
				shouldNotifyAlarm = true;
			}
			if (msgBody.contains("SOS")) {
				shouldNotifyAlarm = true;
				command = ProtocolConstants.Command.CARE_SOS;
			}
			if (msgBody.contains(context
					.getString(R.string.alarm_keyword_drop))
					|| msgBody
							.contains(context
									.getString(R.string.alarm_keyword_change_sim))) {
				shouldNotifyAlarm = true;
				command = ProtocolConstants.Command.CARE_AGAINST_FALL_ALARM;
			}
			if (msgBody.contains(context
					.getString(R.string.alarm_keyword_low_power))) {
				shouldNotifyAlarm = true;
				command = ProtocolConstants.Command.CARE_LOWER_BATTERY_ALARM;
			}
			if (msgBody.contains(context
					.getString(R.string.alarm_keyword_systolic_blood))
					|| msgBody
							.contains(context
									.getString(R.string.alarm_keyword_diastolic_blood))) {
				shouldNotifyAlarm = true;
				command = ProtocolConstants.Command.HEALTH_BLOOD_ALARM;
			}
			if (msgBody.contains(context
					.getString(R.string.alarm_keyword_temperature))) {
				shouldNotifyAlarm = true;
				command = ProtocolConstants.Command.HEALTH_THERMOMETER_ALARM;
			}
			// These two keywords are literal strings rather than resources, so they match that
			// exact text whatever the locale.
			if (msgBody.contains("睡眠时间") || msgBody.contains("睡眠质量")) {
				shouldNotifyAlarm = true;
				command = ProtocolConstants.Command.HEALTH_SLEEP_ALARM;
			}

			if (shouldNotifyAlarm) {
				// The stored alarm takes its time from the first part's timestamp, and its type
				// from the chosen command's code, which is also the what value sent to every
				// handler below.
				AlarmMsg newMsg = new AlarmMsg(new Date(
						messages[0].getTimestampMillis()), 0, sender, msgBody,
						command.getCode(), 2, false);
				alarmDao.addMsg(newMsg);

				// Each screen is told independently and a null handler just skips it; a fresh
				// Message is obtained per handler because one Message cannot be queued twice.
				if (Main.alarmHandler != null) {
					Message message = Message.obtain();
					message.what = command.getCode();
					Main.alarmHandler.sendMessage(message);
				}

				if (AlarmMsgFragment.messageHandler != null) {
					Message message = Message.obtain();
					message.what = command.getCode();
					AlarmMsgFragment.messageHandler.sendMessage(message);
				}
				if (FenceMsgFragment.messageHandler != null) {
					Message message = Message.obtain();
					message.what = command.getCode();
					FenceMsgFragment.messageHandler.sendMessage(message);
				}
				if (SosMsgFragment.messageHandler != null) {
					Message message = Message.obtain();
					message.what = command.getCode();
					SosMsgFragment.messageHandler.sendMessage(message);
				}
				if (CareMsgFragment.messageHandler != null) {
					Message message = Message.obtain();
					message.what = command.getCode();
					CareMsgFragment.messageHandler.sendMessage(message);
				}
			}
		}
	}
}
