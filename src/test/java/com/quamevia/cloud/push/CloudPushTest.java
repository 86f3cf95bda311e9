package com.quamevia.cloud.push;

import static com.quamevia.galbs2.testing.AppDriver.WATCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.quamevia.cloud.MainActivity;
import com.quamevia.cloud.NotificationShowActivity;
import com.quamevia.cloud.R;
import com.quamevia.cloud.entity.NotificationEntity;
import com.quamevia.commons.util.PhoneStatePrefs;
import com.quamevia.commons.util.SystemConfig;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.service.NotificationDownLoadService;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.testing.PushDriver;
import com.quamevia.standin.PushServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The push client. The login starts CloudService, PushClient connects to the push
 * stand-in, PushDispatcher hands the pushes on, and AlarmScheduler reconnects after a close; the
 * screens and the notification that show what the pushes bring.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPushTest {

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

	/** the alarm AlarmScheduler sets to start CloudService again */
	private ShadowAlarmManager.ScheduledAlarm reconnectAlarm() {
		final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		final ShadowAlarmManager.ScheduledAlarm[] found = new ShadowAlarmManager.ScheduledAlarm[1];
		AppDriver.waitFor("the reconnect alarm", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
					if (alarm.operation != null && shadowOf(alarm.operation).isServiceIntent()) {
						found[0] = alarm;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void theLoginsPushServiceConnectsDeliversAndReconnectsAfterTheServerCloses() throws Exception {
		AppDriver.loginToMain();
		Intent start = PushDriver.lastPushStart();
		assertEquals(4097, start.getFlags());
		PushDriver.startPushService(start);
		assertEquals(1, AppDriver.push.clientCount());

		AppDriver.server.watchEvent(WATCH, Command.CARE_SOS.getCode(), "SOS");
		PushDriver.deliverPushesUntil("the SOS", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AlarmMsgDaoImpl.getInstance().fetchAllMsgBySenderAndType(WATCH, Command.CARE_SOS.getCode()).size() == 1;
			}
		});

		AppDriver.push.shutdown();
		ShadowAlarmManager.ScheduledAlarm alarm = reconnectAlarm();
		assertEquals(120000, alarm.interval);
		AppDriver.push = PushServerStandIn.start(18081);
		alarm.operation.send();
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(4098, again.getFlags());
		PushDriver.startPushService(again);
		assertEquals(1, AppDriver.push.clientCount());
	}

	@Test
	public void theAlarmReconnectsAfterEachLossThoughATickFoundTheClientConnected() throws Exception {
		AppDriver.loginToMain();
		ServiceController<CloudService> service = PushDriver.startPushService(PushDriver.lastPushStart());
		for (int loss = 1; loss <= 2; loss++) {
			AppDriver.push.shutdown();
			ShadowAlarmManager.ScheduledAlarm alarm = reconnectAlarm();
			AppDriver.push = PushServerStandIn.start(18081);
			alarm.operation.send();
			Intent tick = shadowOf(app).getNextStartedService();
			service.withIntent(tick).startCommand(0, 2 * loss);
			AppDriver.waitFor("the reconnection after loss " + loss, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return PushClient.getInstance().isConnected();
				}
			});
			// the next tick finds the client connected
			service.withIntent(tick).startCommand(0, 2 * loss + 1);
		}
		assertEquals(1, AppDriver.push.clientCount());
	}

	@Test
	public void startNetworkStartsThePushClientUntilItIsConnectedAndThenStops() {
		PushClient.getInstance(); // made by the login (saveImsi) before any start
		final StartNetwork keeper = Robolectric.buildService(StartNetwork.class).create().startCommand(0, 1).get();
		AppDriver.waitFor("StartNetwork to stop", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(keeper).isStoppedBySelf();
			}
		});
		assertEquals(1, AppDriver.push.clientCount());
	}

	@Test
	public void theCloudScreensButtonStartsThePushService() {
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		screen.findViewById(R.id.regist_bt).performClick();
		Intent start = PushDriver.lastPushStart();
		assertEquals(4097, start.getFlags());
		PushDriver.startPushService(start);
	}

	@Test
	public void aNotificationPushShowsItsPageForThisPhone() {
		PhoneStatePrefs.getInstance(app).setImsi(AppDriver.PHONE_IMSI);
		NotificationEntity entity = new NotificationEntity("2030-01-01", "", "http://127.0.0.1:18080/news/");
		Intent show = new Intent(app, NotificationShowActivity.class).putExtra("detail", entity);
		NotificationShowActivity screen = Robolectric.buildActivity(NotificationShowActivity.class, show).setup().get();
		SystemConfig config = SystemConfig.getInstance(app);
		WebView page = (WebView) screen.findViewById(R.id.noti_web);
		assertNotNull(config.getProductId());
		assertEquals("http://127.0.0.1:18080/news/" + config.getProductId() + "/" + config.getProjectId() + "/"
				+ AppDriver.PHONE_IMSI + "/0/", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theDownloadNotificationFollowsTheProgressAndGoesAtTheEnd() {
		NotificationDownLoadService service = ((NotificationDownLoadService.DownLoadServiceBinder) Robolectric
				.buildService(NotificationDownLoadService.class).create().get().onBind(new Intent())).getService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		service.handler.obtainMessage(0, 40, 0).sendToTarget();
		AppDriver.frame();
		assertNotNull(shadowOf(nm).getNotification(18));
		service.handler.obtainMessage(0, 100, 0).sendToTarget();
		AppDriver.frame();
		assertNull(shadowOf(nm).getNotification(18));
		assertEquals(app.getString(com.quamevia.galbs2.R.string.over_download), ShadowToast.getTextOfLatestToast());
	}
}
