/*
 * Builds and posts status-bar notifications for unread chat messages, alarm messages and a login
 * prompt, counting unread items through the DAO singletons and skipping chat and alarm
 * notifications when the matching screen is already in front. notifyMsgType is the entry for chat
 * messages: with the qlsz flag set and type 1 it first fetches the guardian list over HTTP and
 * posts through notifyGuardianMsgs only in the success callback; every other case goes straight to
 * notifyChatMsgs. Chat notifications share one id and alarm notifications another, so a newer one
 * replaces the older one of its kind. The static NotificationManager and DAO fields are set by the
 * singleton's constructor, so getInstance must run before any notify method.
 */
package com.quamevia.galbs2.receive;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.GuardianDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.entity.QueryGuardianResponseInfo;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.activity.ActivityMsg;
import com.quamevia.galbs2.view.activity.Activity_login;
import com.quamevia.galbs2.view.activity.TalkActivity;
import com.quamevia.galbs2.view.activity.TalkListActivity;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class NotificationHelper {

	private static final String logTag = NotificationHelper.class
			.getSimpleName();

	/**
	 * Notification ids: each kind reuses its own id, so posting again replaces the earlier
	 * notification of that kind instead of adding a new one.
	 */
	private static int msgNotifyId = 1;

	private static int alarmNotifyId = 2;

	private static int loginNotifyId = 3;

	private static NotificationHelper instance;

	private static NotificationManager notificationManager;

	private static MsgDaoImpl msgDao;

	private static MsgGroupDaoImpl msgGroupDao;

	private PupilInfoDaoImpl pupilInfoDao;

	private AlarmMsgDaoImpl alarmMsgDao;

	/**
	 * Reassigned at the start of every notify method, so it only ever holds the state of the most
	 * recently built notification.
	 */
	private NotificationCompat.Builder builder = null;

	/**
	 * Only the NotificationManager is taken from the context; the DAOs come from their own
	 * singletons.
	 */
	private NotificationHelper(Context context) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		msgDao = MsgDaoImpl.getInstance();
		msgGroupDao = MsgGroupDaoImpl.getInstance();
		pupilInfoDao = PupilInfoDaoImpl.getInstance();
		alarmMsgDao = AlarmMsgDaoImpl.getInstance();
	}

	/**
	 * The context given on the first call is the one whose NotificationManager is kept; contexts
	 * passed on later calls are not used here.
	 */
	public synchronized static NotificationHelper getInstance(Context context) {
		if (instance == null)
			instance = new NotificationHelper(context);
		return instance;
	}

	/**
	 * Posts the chat notification for a guardian sender (type 1) once the guardian list has been
	 * fetched, saving that list and passing it to the click receiver in a bundle under
	 * "guardian_list".
	 */
	private void notifyGuardianMsgs(final Context context, String sender,
			List<GuardianEntity> guardlistinfo) {
		if (!shouldNotify(context, sender, 1))
			return;

		String groupId = SettingsStore.getInstance().getGroupId();
		// new messages of GUARDIAN
		List<MsgBeanGroup> list = msgGroupDao.findUnReadMsg(sender,
				1, groupId);

		// A null or empty unread list gives 0 and no notification is posted, but the guardian list
		// is still saved and the send-SMS flag still set, because both happen before the count
		// check.
		int msgCount = 0;
		if (list != null && list.size() > 0) {
			msgCount = list.size();
		}
		GuardianDaoImpl.getInstance().saveOrUpdate(guardlistinfo);
		SettingsStore.getInstance().setSendSmsFlag(sender);

		Intent intent = new Intent(context, NotificationClickReceiver.class);
		Bundle bundle = new Bundle();
		bundle.putString(SettingsStore.SPF_KEY_SEND_SMS, sender);
		bundle.putSerializable("guardian_list",
				(Serializable) guardlistinfo);
		intent.putExtra("bundle", bundle);

		builder = new NotificationCompat.Builder(context);
		// setDefaults(5) combines DEFAULT_SOUND (1) and DEFAULT_LIGHTS (4), so the notification
		// plays sound and uses lights but does not vibrate by default. FLAG_UPDATE_CURRENT
		// replaces the extras of an existing matching PendingIntent, so a click delivers the
		// latest sender.
		builder.setAutoCancel(true)
				.setTicker(context.getString(R.string.alarm_new_msg))
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher))
				.setContentIntent(PendingIntent.getBroadcast(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT)).setDefaults(5);
		if (msgCount > 0) {
			String contentText = buildNotifyText(context, sender,
					1);
			String contentInfo = String.format(
					context.getString(R.string.alarm_receive_noread_msgs),
					msgCount);
			builder.setContentTitle(contentText).setContentText(contentInfo);
			Notification notification = builder.build();
			notification.icon = R.drawable.ic_launcher;
			notificationManager.notify(msgNotifyId, notification);
			// When the talk list's static handler is set, message 0 tells it the unread count in
			// arg1 and the sender in obj.
			if (TalkListActivity.handler != null) {
				Message message = TalkListActivity.handler.obtainMessage(0);
				message.arg1 = msgCount;
				message.obj = sender;
				TalkListActivity.handler.sendMessage(message);
			}
		}

	}

	/**
	 * Loads the guardian list from the server, then notifies of guardian
	 * messages.
	 * 
	 * @param context
	 * @param sender
	 */
	private void fetchGuardians(final Context context, final String sender) {
		// With neither mobile nor Wi-Fi connected it shows a toast and returns, so no guardian
		// notification is posted for this message at all.
		NetworkStatus networkStatus = new NetworkStatus(context);
		if ((!networkStatus.isMobileConnected())
				&& (!networkStatus.isWifiConnected())) {
			ToastUtils.showToastWithDuration(context,
					context.getString(R.string.network_exception),
					Toast.LENGTH_SHORT);
			return;
		}
		RequestInfo request = new RequestInfo(context,
				ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.GUARDIAN_LIST_QUERY);
		// The query body is empty; the module and command in RequestInfo select the guardian-list
		// query, and the packet's serialised bytes are posted as the raw HTTP entity.
		ContentPacket query = new ContentPacket("", request);
		byte[] b = query.newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(b);
		HttpHelper.post(
				context,
				context.getResources().getString(R.string.url_user_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Any HTTP failure is reported with the fixed code -555 and nothing is
						// notified.
						ErrorCodeHandler.showErrorToast(context, logTag, -555);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// An empty response is ignored, and any exception while parsing or
						// handling is only printed, so in both cases no notification appears.
						if (!TextUtils.isEmpty(responseString)) {
							QueryGuardianResponseInfo info;
							try {
								info = GsonHelper
										.fromJson(responseString,
												QueryGuardianResponseInfo.class);
								int state = info.getState();
								// State 1 means success; any other state is shown through the
								// error toast with that state as its code.
								if (state == 1) {
									List<GuardianEntity> guardianlist = info
											.getGuardianList();
									// A null or empty list skips both the notification and the
									// refresh of the cached config.
									if (guardianlist != null
											&& guardianlist.size() > 0) {
										notifyGuardianMsgs(context, sender,
												guardianlist);
										// The cached guardian items are rebuilt from the fresh
										// list only when a config and its list already exist; the
										// AppConfigration instance is needed just to create the
										// inner JsonGuardian objects.
										if (GalbsAllData.getAppConfig() != null
												&& GalbsAllData.getAppConfig().guardianItems != null) {
											GalbsAllData.getAppConfig().guardianItems
													.clear();
											AppConfigration appc = new AppConfigration();
											for (int i = 0; i < guardianlist
													.size(); i++) {
												AppConfigration.JsonGuardian gg = appc.new JsonGuardian();
												gg.guardian = guardianlist
														.get(i).getPhone();
												gg.guardian_Time = guardianlist
														.get(i).getServerTime();
												gg.isMain = guardianlist.get(i)
														.getIsMain();
												gg.cornet = guardianlist.get(i)
														.getCornet();
												gg.headUrl = guardianlist.get(i)
														.getHeadUrl();
												gg.nickName = guardianlist
														.get(i).getNickName();
												GalbsAllData
														.getAppConfig().guardianItems
														.add(gg);
											}
										}
									}
								} else {
									ErrorCodeHandler.showErrorToast(context,
											logTag, state);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Notify msgs sent from either GUARDIAN, EQUIPMENT, or GROUP
	 * 
	 * @param context
	 * @param sender
	 * @param senderType
	 */
	private void notifyChatMsgs(final Context context, String sender,
			int senderType) {
		// Returns early for a null sender or when shouldNotify finds the matching chat screen in
		// front.
		if (!shouldNotify(context, sender, senderType))
			return;
		String groupId = SettingsStore.getInstance().getGroupId();
		Intent intent = new Intent(context, NotificationClickReceiver.class);
		int msgCount = 0;
		// With the qlsz flag, counts come from the group table: for a group (type 2) every unread
		// group message counts whoever sent it, otherwise only this sender's. Without the flag,
		// counts come from the per-phone message table.
		if (AppUtils.getInstance().hasQlszFlag()) {
			List<MsgBeanGroup> list = msgGroupDao.findUnReadMsg(sender,
					senderType, groupId);
			if (senderType == 2)
				msgCount = msgGroupDao.findUnReadMsg(senderType, groupId)
						.size();
			else
				msgCount = list.size();

		} else {
			msgCount = msgDao.findUnReadMsgByPhone(sender).size();
		}

		// Unlike the guardian path, the sender goes directly on the intent rather than inside a
		// bundle.
		intent.putExtra(SettingsStore.SPF_KEY_SEND_SMS, sender);

		builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(true)
				.setTicker(context.getString(R.string.alarm_new_msg))
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher))
				.setContentIntent(PendingIntent.getBroadcast(context, 15, intent,
						PendingIntent.FLAG_UPDATE_CURRENT)).setDefaults(5);
		if (msgCount > 0) {
			String contentText = buildNotifyText(context, sender, senderType);
			String contentInfo = String.format(
					context.getString(R.string.alarm_receive_noread_msgs),
					msgCount);
			builder.setContentTitle(contentText).setContentText(contentInfo);
			Notification notification = builder.build();
			notification.icon = R.drawable.ic_launcher;
			notificationManager.notify(msgNotifyId, notification);
			// For a group the talk list is told the group id instead of the member's number; the
			// title above was already built from the original sender.
			if (senderType == 2) {
				sender = groupId;
			}
			if (TalkListActivity.handler != null) {
				Message message = TalkListActivity.handler.obtainMessage(0);
				message.arg1 = msgCount;
				message.obj = sender;
				TalkListActivity.handler.sendMessage(message);
			}

		}
	}

	/**
	 * With the qlsz flag, type 1 formats the guardian template with the sender while 0 and 2 use
	 * fixed equipment and group texts; any other type, or no flag, returns the sender unchanged.
	 */
	private String buildNotifyText(Context context, String sender,
			int senderType) {
		if (AppUtils.getInstance().hasQlszFlag()) {
			switch (senderType) {
			case 1:
				sender = String.format(
						context.getString(R.string.chat_receive_guardian_msg),
						sender);
				break;
			case 0:
				sender = context.getString(R.string.chat_receive_eq_msg);
				break;
			case 2:
				sender = context.getString(R.string.chat_receive_group_msg);
				break;
			default:
				break;
			}
		}
		return sender;
	}

	/**
	 * Counts every unread alarm from this sender and, if there is at least one, posts a
	 * notification titled with the sender that opens ActivityMsg.
	 */
	public void notifyAlarmMsgs(Context context, String sender) {
		if (!shouldNotifyAlarm(context, sender))
			return;
		int count = alarmMsgDao.findUnReadMsgBySender(sender).size();
		Intent intent = new Intent(context, ActivityMsg.class);
		// CLEAR_TOP reuses an ActivityMsg already in the task and closes the activities above it
		// instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(true)
				.setTicker(context.getString(R.string.alarm_new_alarmmsg))
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher))
				.setContentIntent(PendingIntent.getActivity(context, 15, intent,
						PendingIntent.FLAG_UPDATE_CURRENT)).setDefaults(5);
		if (count > 0) {
			String contentInfo = String.format(
					context.getString(R.string.alarm_receive_noread_alarmmsgs),
					count);
			builder.setContentTitle(sender).setContentText(contentInfo);
			Notification notification = builder.build();
			notification.icon = R.drawable.ic_launcher;
			notificationManager.notify(alarmNotifyId, notification);
		}
	}

	/**
	 * Only a null sender is rejected.
	 */
	public boolean isValidSender(Context context, String sender) {
		return sender != null;
	}

	/**
	 * Apart from the null check it always posts, with caller-supplied ticker, title and text, and
	 * opens the login screen; its own id keeps it from replacing chat or alarm notifications.
	 */
	public void notifyLoginRequired(Context context, String appName,
			String sender, String content) {
		if (!isValidSender(context, sender))
			return;
		Intent intent = new Intent(context, Activity_login.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(true)
				.setTicker(appName)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher))
				.setContentIntent(PendingIntent.getActivity(context, 15, intent,
						PendingIntent.FLAG_UPDATE_CURRENT)).setDefaults(5);
		builder.setContentTitle(sender).setContentText(content);
		Notification notification = builder.build();
		notification.icon = R.drawable.ic_launcher;
		notificationManager.notify(loginNotifyId, notification);
	}

	/**
	 * A null phone suppresses the notification. With the qlsz flag any message is suppressed while
	 * the top activity's class name contains IMManagerActivity; without it, only messages from the
	 * phone currently open in TalkActivity are suppressed.
	 */
	public boolean shouldNotify(Context context, String phone,
			int senderType) {
		if (phone == null)
			return false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested and its top activity is read, so this expects the
		// returned list to be non-empty.
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
		ComponentName activityInfo = appProcesses.get(0).topActivity;
		if (AppUtils.getInstance().hasQlszFlag()) {
			if (activityInfo.getClassName().contains(
					"IMManagerActivity")) {
				return false;
			}
			return true;
		}
		if (activityInfo.getClassName().contains("TalkActivity")
				&& TalkActivity.currentPhone.equals(phone)) {
			return false;
		}
		return true;
	}

	/**
	 * Suppresses alarm notifications while ActivityMsg is on top; otherwise allows them only when
	 * the sender equals the current pupil's phone.
	 */
	public boolean shouldNotifyAlarm(Context context, String sender) {
		if (sender == null)
			return false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
		ComponentName activityInfo = appProcesses.get(0).topActivity;
		if (activityInfo.getClassName().contains("ActivityMsg")) {
			return false;
		}
		// This expects a current pupil with a phone number to be stored.
		PupilInfo current = pupilInfoDao.getCurrPupil();
		if (current.getPhone().equals(sender))
			return true;
		return false;
	}

	/**
	 * Nothing is posted when the track setting is off. Guardian messages under the qlsz flag take
	 * the network path, so the guardian list is refreshed before their notification appears.
	 */
	public void notifyMsgType(Context context, final String sender,
			int msgType) {
		if (!SettingsStore.getInstance().isTrackChecked())
			return;
		if (AppUtils.getInstance().hasQlszFlag()) {
			if (msgType == 1) {
				fetchGuardians(context, sender);
			} else
				notifyChatMsgs(context, sender, msgType);
		} else
			notifyChatMsgs(context, sender, msgType);
	}

	/**
	 * Like notifyAlarmMsgs but counts only unread alarms of the given type, switching to
	 * call-reminder wording when the type is the care call reminder code; both methods use
	 * alarmNotifyId, so each replaces the other's notification.
	 */
	public void notifyAlarmOfType(Context context, String sender, int type) {
		if (!shouldNotifyAlarm(context, sender))
			return;
		int count = alarmMsgDao.findUnReadMsgBySenderAndType(sender, type)
				.size();
		Intent intent = new Intent(context, ActivityMsg.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		builder = new NotificationCompat.Builder(context);

		String title, body;
		title = context.getString(R.string.alarm_new_alarmmsg);
		body = context.getString(R.string.alarm_receive_noread_alarmmsgs);

		if (type == ProtocolConstants.Command.CARE_CALL_REMINDER.getCode()) {
			title = context.getString(R.string.alarm_new_call_reminder);
			body = context.getString(R.string.alarm_receive_noread_call_reminder);
		}

		builder.setAutoCancel(true)
				.setTicker(title)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher))
				.setContentIntent(PendingIntent.getActivity(context, 15, intent,
						PendingIntent.FLAG_UPDATE_CURRENT)).setDefaults(5);
		if (count > 0) {
			// Either body string is a format template filled with the count, e.g. 3 unread
			// reminders put 3 into its placeholder.
			String contentInfo = String.format(body, count);
			builder.setContentTitle(sender).setContentText(contentInfo);
			Notification notification = builder.build();
			notification.icon = R.drawable.ic_launcher;
			notificationManager.notify(alarmNotifyId, notification);
		}
	}
}
