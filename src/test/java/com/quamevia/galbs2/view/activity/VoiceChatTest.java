package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nightonke.boommenu.BoomMenuButton;
import com.quamevia.cloud.push.CloudService;
import com.quamevia.cloud.push.PushClient;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.model.TrackTarget;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.standin.ServerStandIn;
import com.quamevia.standin.StandInControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Voice chat with the watch, from Main's chat menu: the watch's voice that the push
 * stand-in brings is fetched and listed, and a recording (MicrophoneShadow) is uploaded and sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicrophoneShadow.class)
public class VoiceChatTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	/** Logs in, starts the push service that the login asked for, and waits for Main's menus. */
	static Main main() {
		final Main main = (Main) AppDriver.loginToMain();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!"com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION".equals(service.getAction())) {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		Robolectric.buildService(CloudService.class, service).create().startCommand(0, 1);
		final BoomMenuButton boom = (BoomMenuButton) main.findViewById(R.id.bmb);
		AppDriver.waitFor("the chat menu and the push connection", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return chatButton(main, boom) >= 0 && PushClient.getInstance().isConnected()
						&& ((GridView) main.findViewById(R.id.menu_grid)).getChildCount() == 4;
			}
		});
		return main;
	}

	/** Taps Main's chat menu. */
	private static Activity chat() {
		Main main = main();
		BoomMenuButton boom = (BoomMenuButton) main.findViewById(R.id.bmb);
		boom.performClick();
		boom.getBoomButton(chatButton(main, boom)).performClick();
		return AppDriver.next(main);
	}

	private static int chatButton(Main main, BoomMenuButton boom) {
		for (int i = 0; i < boom.getPiecePlaceEnum().pieceNumber(); i++) {
			if (main.getString(R.string.main_page_top_menu_chat).equals(boom.getBoomButton(i).getTextView().getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** Delivers the pushes that have come in (the push client hands them on by alarm). */
	static void until(String what, final Callable<Boolean> condition) {
		final AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		AppDriver.waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				while (shadowOf(alarms).peekNextScheduledAlarm() != null) {
					shadowOf(alarms).getNextScheduledAlarm().operation.send();
					shadowOf(Looper.getMainLooper()).idle();
				}
				return condition.call();
			}
		});
	}

	private static List<MsgBeanGroup> messages() {
		return MsgGroupDaoImpl.getInstance().findMsg(AppDriver.WATCH, 0, "460000000000001");
	}

	/** Holds the voice button for millis. */
	private static void hold(Activity screen, long millis) throws InterruptedException {
		View button = screen.findViewById(R.id.chat_voice_rc_btn);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// the recorder times the press by the wall clock
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theWatchsVoiceIsFetchedAndListedAndARecordingIsSent() throws Exception {
		Activity list = chat();
		assertTrue(list instanceof TalkListActivity);
		ListView talks = (ListView) list.findViewById(R.id.talk_list);
		talks.performItemClick(talks.getChildAt(0), 0, 0);
		final Activity im = AppDriver.next(list);
		assertTrue(im instanceof IMManagerActivity);
		final ListView rows = (ListView) im.findViewById(R.id.mb_list);

		AppDriver.server.watchTalk(AppDriver.WATCH, null, 3);
		until("the watch's voice downloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 1
						&& messages().get(0).getState() == MsgBeanGroup.MsgState.SUCCESS;
			}
		});
		MsgBeanGroup voice = messages().get(0);
		assertEquals(MsgBeanGroup.RcvMsgType.RECV_VOICE, voice.getMsgBeanType());
		assertEquals(3, voice.getVoiceTime());
		assertTrue(new File(voice.getVoicePath()).length() > 6);

		im.findViewById(R.id.msg_send_view).performClick();
		AppDriver.frame();
		hold(im, 2100);
		until("the recording sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 2
						&& messages().get(1).getState() == MsgBeanGroup.MsgState.SUCCESS;
			}
		});
		MsgBeanGroup sent = messages().get(1);
		assertEquals(MsgBeanGroup.RcvMsgType.SEND_VOICE, sent.getMsgBeanType());
		assertEquals(2, sent.getVoiceTime());
	}

	private static final String DAD = "13900000002";
	private static final String GROUP = "460000000000001";

	/** The chat that the conversation list's row of name (a phone or the group) opens. */
	private static Activity open(Activity list, String name) {
		ListView talks = (ListView) list.findViewById(R.id.talk_list);
		for (int row = 0; row < talks.getAdapter().getCount(); row++) {
			if (name.equals(((TrackTarget) talks.getAdapter().getItem(row)).getName())) {
				talks.performItemClick(talks.getAdapter().getView(row, null, talks), row, row);
				return AppDriver.next(list);
			}
		}
		throw new AssertionError("no conversation with " + name);
	}

	@Test
	public void aPrivateChatWithAnotherGuardianKeepsBothSides() throws Exception {
		StandInControl.addGuardian(AppDriver.server, AppDriver.WATCH, DAD, "Dad");
		Activity list = chat();
		Activity im = open(list, DAD);
		((EditText) im.findViewById(R.id.msg_chat_edit)).setText("hi Dad");
		im.findViewById(R.id.msg_send_view).performClick();
		until("my message kept under the chat's key", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MsgGroupDaoImpl.getInstance().findMsg(DAD, 1, GROUP).size() == 1;
			}
		});
		StandInControl.guardianSays(AppDriver.server, AppDriver.WATCH, DAD, "Dad", "hi Mum");
		until("the reply kept beside it", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MsgGroupDaoImpl.getInstance().findMsg(DAD, 1, GROUP).size() == 2;
			}
		});
		// reopened, the chat shows both
		assertEquals(2, ((ListView) open(list, DAD).findViewById(R.id.mb_list)).getAdapter().getCount());
	}

	@Test
	public void aVoiceThatWasNotYetOnTheServerIsFetchedWhenItsChatOpens() throws Exception {
		Activity list = chat();
		File storage = StandInControl.storage(AppDriver.server);
		AppDriver.server.watchTalk(AppDriver.WATCH, null, 3);
		File voice = storage.listFiles((dir, name) -> name.startsWith("talk"))[0];
		File away = new File(storage, "away");
		assertTrue(voice.renameTo(away));
		until("the voice's message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return messages().size() == 1;
			}
		});
		final long answered = System.currentTimeMillis() + 1500;
		AppDriver.waitFor("the download's answer", () -> System.currentTimeMillis() > answered);
		assertEquals(MsgBeanGroup.MsgState.VOICE_UN_DOWNLOAD, messages().get(0).getState());

		assertTrue(away.renameTo(voice));
		open(list, AppDriver.WATCH);
		until("the voice downloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return messages().get(0).getState() == MsgBeanGroup.MsgState.SUCCESS;
			}
		});
	}

	/**
	 * The phone's time zone as if the app had started in it: the default zone, the app's shared
	 * date formats and the Date formats that its Gson made on its first Date.
	 */
	private static void phoneZone(TimeZone zone) throws Exception {
		TimeZone.setDefault(zone);
		AppConstants.dateTimeFormat.setTimeZone(zone);
		AppConstants.dateFormat.setTimeZone(zone);
		Field gson = GsonHelper.class.getDeclaredField("gson");
		gson.setAccessible(true);
		Field cache = Gson.class.getDeclaredField("typeTokenCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(gson.get(null))).clear();
	}

	@Test
	public void theWatchsMessageShowsAtThePhonesOwnTimeOutsideChina() throws Exception {
		TimeZone china = TimeZone.getDefault();
		try {
			phoneZone(TimeZone.getTimeZone("UTC"));
			chat();
			AppDriver.server.watchTalk(AppDriver.WATCH, "hello", 0);
			until("the watch's message", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return messages().size() == 1;
				}
			});
			String shown = DateTimeUtils.normalizeDateString(messages().get(0).getFormatDate());
			long late = System.currentTimeMillis() - AppConstants.dateTimeFormat.parse(shown).getTime();
			assertTrue(shown, late >= -1000 && late < 60000);
		} finally {
			phoneZone(china);
		}
	}

	/** The chat that the conversation list's row opens: 0 the watch, 1 the family group. */
	private static IMManagerActivity conversation(int row) {
		Activity list = chat();
		ListView talks = (ListView) list.findViewById(R.id.talk_list);
		talks.performItemClick(talks.getChildAt(row), row, row);
		return (IMManagerActivity) AppDriver.next(list);
	}

	@Test
	public void theFamilyGroupAsksForTheMicrophoneAndThenSendsARecording() throws Exception {
		IMManagerActivity im = conversation(1);
		assertEquals(im.getString(R.string.chat_receive_group_msg),
				((TextView) im.findViewById(R.id.headBar_title)).getText().toString());
		View voice = im.findViewById(R.id.msg_layout_voice);
		im.findViewById(R.id.msg_send_view).performClick();
		assertEquals(View.GONE, voice.getVisibility());
		assertTrue(Arrays.asList(shadowOf(im).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.RECORD_AUDIO));

		shadowOf(im.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		im.findViewById(R.id.msg_send_view).performClick();
		assertEquals(View.VISIBLE, voice.getVisibility());
		AppDriver.frame();
		hold(im, 2100);
		until("the group's recording sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<MsgBeanGroup> sent = MsgGroupDaoImpl.getInstance().findMsg(2, "460000000000001");
				return sent.size() == 1 && sent.get(0).getState() == MsgBeanGroup.MsgState.SUCCESS;
			}
		});
		assertEquals(MsgBeanGroup.RcvMsgType.SEND_VOICE,
				MsgGroupDaoImpl.getInstance().findMsg(2, "460000000000001").get(0).getMsgBeanType());
	}

	@Test
	public void anEmptyMessageOpensTheVoiceButtonAndATooShortPressSendsNothing() throws Exception {
		IMManagerActivity im = conversation(0);
		View voice = im.findViewById(R.id.msg_layout_voice);
		assertEquals(View.GONE, voice.getVisibility());
		im.findViewById(R.id.msg_send_view).performClick();
		assertEquals(View.VISIBLE, voice.getVisibility());
		AppDriver.frame();
		hold(im, 300);
		assertEquals(im.getString(R.string.time_too_short),
				((TextView) im.findViewById(R.id.voice_warn_text)).getText().toString());
		assertEquals(View.VISIBLE, im.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		assertEquals(0, ((ListView) im.findViewById(R.id.mb_list)).getAdapter().getCount());
		assertEquals(0, im.getDir("voice_send", 0).list().length);
		assertTrue(messages().isEmpty());
	}

	@Test
	public void withoutTheFamilyChatTheMenuOpensTheTalkScreenWithTheWatchsVoiceAndSendsText() throws Exception {
		TimeZone china = TimeZone.getDefault();
		try {
			phoneZone(TimeZone.getTimeZone("America/New_York"));
			talkScreenSendsText();
		} finally {
			phoneZone(china);
		}
	}

	/** on a phone in New York, where the typed text shows at the phone's time like the watch's voice */
	private static void talkScreenSendsText() throws Exception {
		Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
		settings.setProperty("features", settings.getProperty("features").replace(",qlsz", ""));
		AppDriver.server.stop();
		AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
		Activity talk = chat();
		assertTrue(talk instanceof TalkActivity);
		final ListView rows = (ListView) talk.findViewById(R.id.mb_list);
		// without the family chat the watch sends voice only
		AppDriver.server.watchTalk(AppDriver.WATCH, null, 2);
		until("the watch's voice downloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<MsgBean> kept = MsgDaoImpl.getInstance().findMsgByPhone(AppDriver.WATCH);
				return rows.getAdapter().getCount() == 1 && kept.get(0).getState() == MsgBean.MsgState.SUCCESS;
			}
		});
		((EditText) talk.findViewById(R.id.msg_chat_edit)).setText("hi Lily");
		talk.findViewById(R.id.msg_send_view).performClick();
		until("the text sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<MsgBean> kept = MsgDaoImpl.getInstance().findMsgByPhone(AppDriver.WATCH);
				return rows.getAdapter().getCount() == 2 && kept.size() == 2
						&& kept.get(1).getState() == MsgBean.MsgState.SUCCESS;
			}
		});
		assertEquals("hi Lily", MsgDaoImpl.getInstance().findMsgByPhone(AppDriver.WATCH).get(1).getText());
		String shown = ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.messagedetail_row_date))
				.getText().toString();
		long late = System.currentTimeMillis() - AppConstants.dateTimeFormat.parse(shown).getTime();
		assertTrue(shown, late >= -1000 && late < 60000);
	}
}
