package com.quamevia.galbs2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import com.quamevia.commons.util.SystemConfig;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.testing.PushDriver;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.activity.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The background services. KernelService (started by the login, the boot and the minute
 * tick) starts DaemonService and the push listener and passes network changes on to Main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDaemonService.class)
public class BackgroundServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		ShadowDaemonService.forks.clear();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() throws Exception {
		AppDriver.stopStandIns();
		PushDriver.cleanUp();
		KernelService.handler = null;
	}

	/** waits for the app to start a service that matches: the class's name or an action */
	private Intent started(final String classOrAction) {
		final Intent[] found = new Intent[1];
		AppDriver.waitFor("a start of " + classOrAction, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i;
				while (found[0] == null && (i = shadowOf(app).getNextStartedService()) != null) {
					if (classOrAction.equals(i.getAction())
							|| i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void theLoginsKernelServiceForksTheDaemonWhichRestartsALostPushLink() {
		AppDriver.loginToMain();
		Intent kernel = started(KernelService.class.getName());
		while (shadowOf(app).getNextStartedService() != null) {
			// the login's other starts
		}
		Robolectric.buildService(KernelService.class, kernel).create().startCommand(0, 1);
		assertNotNull(KernelService.handler);
		Intent daemon = started(KernelService.startDaemonAction);
		assertEquals(4097, started(PushDriver.START_PUSH).getFlags());

		ServiceController<DaemonService> service = Robolectric.buildService(DaemonService.class, daemon).create()
				.startCommand(0, 1);
		assertEquals(Collections.singletonList("com.quamevia.galbs2 " + SystemConfig.getInstance(app).getRootStatus()),
				ShadowDaemonService.forks);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// the push service is not connected: the server says the user is offline
		assertEquals(4097, started(PushDriver.START_PUSH).getFlags());
	}

	@Test
	public void theAlarmActionAlsoRestartsKernelServiceAndAnEmptyStartOnlyStops() {
		Intent alarm = new Intent("com.quamevia.galbs2.action.START_ALARM").setPackage(app.getPackageName());
		assertEquals(DaemonService.class.getName(), app.getPackageManager().resolveService(alarm, 0).serviceInfo.name);
		Robolectric.buildService(DaemonService.class, alarm).create().startCommand(0, 1);
		assertEquals(1, ShadowDaemonService.forks.size());
		started(KernelService.class.getName());

		ServiceController<DaemonService> empty = Robolectric.buildService(DaemonService.class, null).create()
				.startCommand(0, 1);
		assertTrue(shadowOf(empty.get()).isStoppedBySelf());
		assertEquals(1, ShadowDaemonService.forks.size());
	}

	@Test
	public void theBootAndTheMinuteTickStartKernelServiceUnlessItRunsAndANewSimLogsOut() {
		// the SIM of the last login; the phone boots with another
		SettingsStore.getInstance().setImsi(AppDriver.PHONE_IMSI).commit();
		SettingsStore.getInstance().setLogin(true).commit();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460009999999999");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		started(KernelService.class.getName());
		assertFalse(SettingsStore.getInstance().isLogin());
		assertEquals(1, SettingsStore.getInstance().getSimState());

		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		started(KernelService.class.getName());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, KernelService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		AppDriver.frame();
		assertNull(shadowOf(app).getNextStartedService());
	}

	private static void shows(final View view, final int visibility) {
		AppDriver.waitFor("visibility " + visibility, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == visibility;
			}
		});
	}

	private void network(NetworkInfo.State state) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
					? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.frame();
	}

	@Test
	public void mainWarnsWhileTheNetworkIsDown() {
		Main main = (Main) AppDriver.loginToMain();
		Robolectric.buildService(KernelService.class, started(KernelService.class.getName())).create();
		View warning = main.findViewById(R.id.no_network_warn_layout);
		network(NetworkInfo.State.DISCONNECTED);
		shows(warning, View.VISIBLE);
		network(NetworkInfo.State.CONNECTED);
		shows(warning, View.GONE);
	}
}
