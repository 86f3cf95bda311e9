package com.quamevia.galbs2.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quamevia.cloud.push.CloudService;
import com.quamevia.cloud.push.PushClient;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Test helper for the push jobs: starts CloudService with the intent the app sent, as Android
 * would, and fires the alarms that PushDispatcher sets for its broadcasts.
 */
public final class PushDriver {

	public static final String START_PUSH = "com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION";

	/** push singletons that keep a previous test's application */
	private static final String[] SURVIVORS = { "com.quamevia.cloud.push.PushDispatcher#instance",
			"com.quamevia.cloud.push.AlarmScheduler#instance", "com.quamevia.galbs2.receive.NotificationHelper#instance",
			"com.quamevia.galbs2.receive.VoiceDownloader#instance",
			"com.quamevia.galbs2.receive.GroupVoiceDownloader#instance",
			"com.quamevia.galbs2.receive.VoiceSender#instance", "com.quamevia.galbs2.receive.VoiceReceiver#instance" };

	private PushDriver() {
	}

	/** after a test: leaves no push singleton and no stored message to the next test */
	public static void cleanUp() throws Exception {
		AlarmMsgDaoImpl.getInstance().clearMsgs();
		MsgDaoImpl.getInstance().clearMsgs();
		MsgGroupDaoImpl.getInstance().clearMsgs();
		for (String field : SURVIVORS) {
			int hash = field.indexOf('#');
			Field f = Class.forName(field.substring(0, hash)).getDeclaredField(field.substring(hash + 1));
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** the last service start with the push action that the app sent */
	public static Intent lastPushStart() {
		Application app = RuntimeEnvironment.getApplication();
		Intent found = null;
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (START_PUSH.equals(i.getAction())) {
				found = i;
			}
		}
		assertNotNull("the app started no push service", found);
		assertEquals(CloudService.class.getName(),
				app.getPackageManager().resolveService(found, 0).serviceInfo.name);
		return found;
	}

	/** hands intent to a new CloudService as Android does, and waits for the push connection */
	public static ServiceController<CloudService> startPushService(Intent intent) {
		ServiceController<CloudService> service = Robolectric.buildService(CloudService.class, intent).create()
				.startCommand(0, 1);
		AppDriver.waitFor("the push connection", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PushClient.getInstance().isConnected();
			}
		});
		return service;
	}

	/** the phone's top task, which NotificationHelper asks for */
	public static void foreground(Class<?> activity) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/**
	 * Fires the broadcasts that PushDispatcher sets as alarms, as the alarm manager does at their
	 * time, until done holds.
	 */
	public static void deliverPushesUntil(String what, final Callable<Boolean> done) {
		final AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		AppDriver.waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
					PendingIntent operation = alarm.operation;
					if (operation != null && shadowOf(operation).isBroadcastIntent()) {
						am.cancel(operation);
						operation.send();
					}
				}
				return done.call();
			}
		});
		AppDriver.frame();
	}
}
