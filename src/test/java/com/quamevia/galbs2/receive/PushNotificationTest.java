package com.quamevia.galbs2.receive;

import static com.quamevia.galbs2.testing.AppDriver.WATCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.GuardianDaoImpl;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.testing.PushDriver;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.activity.ActivityMsg;
import com.quamevia.galbs2.view.activity.Activity_login;
import com.quamevia.galbs2.view.activity.IMManagerActivity;
import com.quamevia.galbs2.view.activity.LockScreenNotification;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.standin.StandInControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The watch's pushes, through the push stand-in and the app's push service, become stored
 * messages, Main's alarm count and notifications that open their screens; the lock-screen notice.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() throws Exception {
		AppDriver.stopStandIns();
		PushDriver.cleanUp();
	}

	/** logs in; the push service starts as the login asks; Main is on top */
	private Main listening() {
		Main main = (Main) AppDriver.loginToMain();
		PushDriver.startPushService(PushDriver.lastPushStart());
		PushDriver.foreground(Main.class);
		return main;
	}

	private int stored(String sender, Command type) {
		return AlarmMsgDaoImpl.getInstance().fetchAllMsgBySenderAndType(sender, type.getCode()).size();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(Notification n, String key) {
		return String.valueOf(n.extras.getCharSequence(key));
	}

	/** taps the notification and returns the screen it opens */
	private Intent open(Notification n) throws Exception {
		n.contentIntent.send();
		AppDriver.frame();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void anSosIsStoredCountedOnMainAndItsNotificationOpensTheMessages() throws Exception {
		Main main = listening();
		AppDriver.server.watchEvent(WATCH, Command.CARE_SOS.getCode(), "SOS at school");
		PushDriver.deliverPushesUntil("the SOS", new Callable<Boolean>() {
			public Boolean call() { return stored(WATCH, Command.CARE_SOS) > 0; }
		});

		List<AlarmMsg> stored = AlarmMsgDaoImpl.getInstance().fetchAllMsgBySenderAndType(WATCH,
				Command.CARE_SOS.getCode());
		assertEquals(1, stored.size());
		assertEquals("SOS at school", stored.get(0).getRespMsg());
		assertEquals("1", ((TextView) main.findViewById(R.id.alarm_count_text)).getText().toString());
		assertEquals(80, SettingsStore.getInstance().getBatVol());

		Notification n = notification(2);
		assertEquals(WATCH, text(n, Notification.EXTRA_TITLE));
		assertEquals(String.format(app.getString(R.string.alarm_receive_noread_alarmmsgs), 1),
				text(n, Notification.EXTRA_TEXT));
		assertEquals(ActivityMsg.class.getName(), open(n).getComponent().getClassName());
	}

	@Test
	public void anotherWatchsAlarmIsDroppedACallReminderHasItsOwnTextAndAResetPasswordLogsOut() throws Exception {
		listening();
		AppDriver.server.watchEvent("13800000002", Command.CARE_SOS.getCode(), "SOS");
		AppDriver.server.watchEvent(WATCH, Command.CARE_CALL_REMINDER.getCode(), "Call me");
		PushDriver.deliverPushesUntil("the call reminder", new Callable<Boolean>() {
			public Boolean call() { return stored(WATCH, Command.CARE_CALL_REMINDER) > 0; }
		});
		assertEquals(0, stored("13800000002", Command.CARE_SOS));
		Notification call = notification(2);
		assertEquals(app.getString(R.string.alarm_new_call_reminder), String.valueOf(call.tickerText));
		assertEquals(String.format(app.getString(R.string.alarm_receive_noread_call_reminder), 1),
				text(call, Notification.EXTRA_TEXT));

		AppDriver.server.watchEvent(WATCH, Command.RESET_PASSWORD.getCode(), "");
		PushDriver.deliverPushesUntil("the logout", new Callable<Boolean>() {
			public Boolean call() { return !SettingsStore.getInstance().isLogin(); }
		});
		Notification login = notification(3);
		assertEquals(app.getString(R.string.reset_password_success), text(login, Notification.EXTRA_TEXT));
		assertEquals(Activity_login.class.getName(), open(login).getComponent().getClassName());
	}

	@Test
	public void aChatMessageIsNotifiedAndItsNotificationOpensTheChat() throws Exception {
		listening();
		// chat notices come once the track password has been given (TrackCheckActivity)
		SettingsStore.getInstance().setTrackChecked(true).commit();
		AppDriver.server.watchTalk(WATCH, "hello", 0);
		PushDriver.deliverPushesUntil("the chat notice", new Callable<Boolean>() {
			public Boolean call() { return notification(1) != null; }
		});

		Notification n = notification(1);
		assertEquals(String.format(app.getString(R.string.alarm_receive_noread_msgs), 1),
				text(n, Notification.EXTRA_TEXT));
		Intent chat = open(n);
		assertEquals(IMManagerActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(WATCH, chat.getStringExtra(SettingsStore.SPF_KEY_SEND_SMS));
		// a guardian's message is noticed too, and the sender it keeps leaves the setting for
		// commands by SMS readable
		StandInControl.addGuardian(AppDriver.server, WATCH, "13900000002", "Dad");
		StandInControl.guardianSays(AppDriver.server, WATCH, "13900000002", "Dad", "hi");
		PushDriver.deliverPushesUntil("the guardian's notice", new Callable<Boolean>() {
			public Boolean call() { return GuardianDaoImpl.getInstance().findGuardianByPhoneNum("13900000002") != null; }
		});
		SettingsStore.getInstance().commit();
		assertTrue(SettingsStore.getInstance().isSendSms());
	}

	@Test
	public void theScreenGoingOffShowsTheLockScreenNoticeThatADoubleTapCloses() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppDriver.waitFor("the lock-screen notice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i = shadowOf(app).peekNextStartedActivity();
				return i != null && LockScreenNotification.class.getName().equals(i.getComponent().getClassName());
			}
		});
		LockScreenNotification notice = Robolectric
				.buildActivity(LockScreenNotification.class, shadowOf(app).getNextStartedActivity()).setup().get();
		for (int tap = 0; tap < 2; tap++) {
			notice.findViewById(R.id.lock_screen_layout).dispatchTouchEvent(
					MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		assertTrue(notice.isFinishing());
	}
}
