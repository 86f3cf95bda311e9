package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The watch's alarms, from pushes and SMS, listed by kind on the message screen that Main's
 * more menu opens; leaving the screen marks them read and drops the chat notices.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessagesTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	/** An SMS-DELIVER PDU from number (11 digits) with a UCS-2 body. */
	private static byte[] pdu(String number, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0); // no SMSC
		out.write(0x04); // SMS-DELIVER
		out.write(number.length());
		out.write(0x81);
		String digits = number + "F";
		for (int i = 0; i + 1 < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0); // protocol
		out.write(0x08); // UCS-2
		byte[] time = {0x62, 0x21, (byte) 0x91, 0x01, 0, 0, 0};
		out.write(time, 0, time.length);
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	private static void sms(String number, String body) {
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		intent.putExtra("pdus", new Object[] {pdu(number, body)});
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		AppDriver.frame();
	}

	/** The task's top screen, which the app asks for before it posts a notification. */
	private static void onTop(Class<? extends Activity> screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
				.setTasks(Collections.singletonList(task));
	}

	/**
	 * Waits until count alarms are stored. The app hands each push on by an alarm whose request
	 * code is the time in ms, and under the test's clock two pushes in one turn would share it.
	 */
	private static void stored(final int count) {
		VoiceChatTest.until(count + " stored alarms", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AlarmMsgDaoImpl.getInstance().fetchAllMsg().size() == count;
			}
		});
	}

	/** The message screen that Main's more menu opens, with its lifecycle's controller. */
	private static ActivityController<ActivityMsg> messages(Main main) {
		main.findViewById(R.id.more_function).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_system_info)
				.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityMsg.class.getName(), intent.getComponent().getClassName());
		ActivityController<ActivityMsg> screen = Robolectric.buildActivity(ActivityMsg.class, intent).setup();
		AppDriver.frame();
		return screen;
	}

	/** The rows' texts of the tab's list. */
	private static String rows(Activity screen, int tab) {
		GridView menu = (GridView) screen.findViewById(R.id.pedometer_menu_grid);
		menu.performItemClick(menu.getChildAt(tab), tab, tab);
		AppDriver.frame();
		StringBuilder texts = new StringBuilder();
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				ListView list = (ListView) f.getView().findViewById(R.id.msg_list);
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					View row = list.getAdapter().getView(i, null, list);
					texts.append(((TextView) row.findViewById(R.id.msg_text)).getText()).append('|');
				}
			}
		}
		return texts.toString();
	}

	@Test
	public void pushedAndTextedAlarmsAreListedByKindAndReadOnceTheScreenIsLeft() {
		final Main main = VoiceChatTest.main();
		onTop(Main.class);
		AppDriver.server.watchEvent(AppDriver.WATCH, Command.CARE_SOS.getCode(), "SOS!");
		stored(1);
		AppDriver.server.watchEvent(AppDriver.WATCH, Command.ELETRONIC_FENCE_ALARM.getCode(), "Left school");
		stored(2);
		AppDriver.server.watchEvent(AppDriver.WATCH, Command.CARE_LOWER_BATTERY_ALARM.getCode(), "Battery low");
		stored(3);
		AppDriver.server.watchTalk(AppDriver.WATCH, "hello", 0);
		stored(4);
		sms(AppDriver.WATCH, "SOS by SMS");
		stored(5);
		TextView badge = (TextView) main.findViewById(R.id.alarm_count_text);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("5", badge.getText().toString());
		NotificationManager notifications = main.getSystemService(NotificationManager.class);
		assertEquals(main.getString(R.string.alarm_new_alarmmsg),
				shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());

		ActivityController<ActivityMsg> controller = messages(main);
		final Activity screen = controller.get();
		onTop(ActivityMsg.class);
		String all = rows(screen, 0);
		for (String text : new String[] {"SOS! (network)", "Left school (network)", "Battery low (network)",
				"SOS by SMS (SMS)", main.getString(R.string.alarm_new_chat_msg)}) {
			assertTrue(all + " lacks " + text, all.contains(text));
		}
		assertEquals("Left school (network)|", rows(screen, 1));
		String sos = rows(screen, 2);
		assertTrue(sos, sos.contains("SOS! (network)|") && sos.contains("SOS by SMS (SMS)|") && sos.length() == 32);
		// the care tab holds the chat notices too
		String care = rows(screen, 3);
		assertTrue(care, care.contains("Battery low (network)|") && care.contains(main.getString(R.string.alarm_new_chat_msg))
				&& !care.contains("SOS"));
		// a new alarm shows on the open list
		AppDriver.server.watchEvent(AppDriver.WATCH, Command.CARE_AGAINST_FALL_ALARM.getCode(), "Fell down");
		VoiceChatTest.until("the new alarm", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(screen, 3).contains("Fell down (network)|");
			}
		});

		controller.pause().stop().destroy();
		AppDriver.frame();
		// the chat notice is dropped
		assertEquals(5, AlarmMsgDaoImpl.getInstance().fetchAllMsg().size());
		for (AlarmMsg alarm : AlarmMsgDaoImpl.getInstance().fetchAllMsg()) {
			assertTrue(alarm.getRespMsg(), alarm.getIsRead());
		}
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void onlyTheWatchsTextsWithAnAlarmWordAreKept() {
		Main main = VoiceChatTest.main();
		onTop(Main.class);
		sms("13800000002", "SOS from another watch");
		sms(AppDriver.WATCH, "Good night");
		sms(AppDriver.WATCH, "Battery: " + main.getString(R.string.alarm_keyword_low_power));
		assertEquals(1, AlarmMsgDaoImpl.getInstance().fetchAllMsg().size());
		assertEquals(Command.CARE_LOWER_BATTERY_ALARM.getCode(), AlarmMsgDaoImpl.getInstance().fetchAllMsg().get(0).getRespType());
		assertFalse(rows(messages(main).get(), 3).isEmpty());
	}
}

