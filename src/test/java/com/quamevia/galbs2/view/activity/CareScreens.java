package com.quamevia.galbs2.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quamevia.cloud.push.CloudService;
import com.quamevia.cloud.push.PushClient;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.SafeClickListener;
import com.quamevia.standin.ServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * The way to the care and settings screens through the app, for their tests: login with the push service that the
 * login starts, Main's care and settings tabs, and the watch's pushes handed to the app's receiver
 * as the alarm that the push client sets would hand them on.
 */
final class CareScreens {

	static final int CARE_TAB = 1;
	static final int SETTINGS_TAB = 3;

	private CareScreens() {
	}

	/** Logs in, starts the push service that the login asks for, and waits for Main's full menu. */
	static Main main() {
		forgetPushDispatcher();
		final Main main = (Main) AppDriver.loginToMain();
		Application app = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(app).getNextStartedService();
		while (start != null && !"com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION".equals(start.getAction())) {
			start = shadowOf(app).getNextStartedService();
		}
		final ServiceController<CloudService> cloud = Robolectric
				.buildService(CloudService.class, start).create();
		// the push client's looper thread, started by onCreate, makes the handler that it reports to
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		cloud.startCommand(0, 1);
		until("the push connection", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PushClient.getInstance().isConnected();
			}
		});
		// the commands to the watch go out once the watch's guardians show the user among them
		until("Main's menu and the watch's guardians", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((GridView) main.findViewById(R.id.menu_grid)).getChildCount() == 4
						&& GalbsAllData.getAppConfig() != null
						&& Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems);
			}
		});
		return main;
	}

	/** Restarts the server stand-in with the watch's setting key set to value. */
	static void watchSetting(String key, String value) {
		Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
		settings.setProperty("watch." + AppDriver.WATCH + "." + key, value);
		AppDriver.server.stop();
		AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
	}

	/** The push client's dispatcher keeps the application it first served: a previous test's. */
	private static void forgetPushDispatcher() {
		try {
			Field instance = Class.forName("com.quamevia.cloud.push.PushDispatcher").getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void tab(Main main, int index) {
		GridView menu = (GridView) main.findViewById(R.id.menu_grid);
		menu.performItemClick(menu.getChildAt(index), index, index);
		AppDriver.frame();
	}

	/** Care tab, then its own tab index (0 weather, 1 time sync, 2 reminders); the tab's view. */
	static View careTab(final Main main, int index) {
		tab(main, CARE_TAB);
		final GridView menu = (GridView) main.carerFragment.getView().findViewById(R.id.care_menu_grid);
		until("the care menu", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return menu.getChildCount() == 3;
			}
		});
		menu.performItemClick(menu.getChildAt(index), index, index);
		AppDriver.frame();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.care && !f.isHidden()) {
				return f.getView();
			}
		}
		throw new AssertionError("no care tab " + index);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Settings tab, then the row rowId: the screen that the watch's answer opens. */
	static Activity settings(Main main, int rowId) {
		tab(main, SETTINGS_TAB);
		SafeClickListener.lastClickTime = 0;
		main.settingsFragment.getView().findViewById(rowId).performClick();
		return AppDriver.next(main);
	}

	/** Hands the result that screen finished with to main, which started it. */
	static void back(Activity main, Activity screen) {
		screen.finish();
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** The message of the latest dialog, once one with a message shows. */
	static String dialogMessage() {
		final String[] message = new String[1];
		until("a message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				TextView text = dialog == null || !dialog.isShowing() ? null
						: (TextView) dialog.findViewById(R.id.niftydialogbuilder_message);
				message[0] = text == null ? "" : text.getText().toString();
				return message[0].length() > 0;
			}
		});
		return message[0];
	}

	/** Runs the looper (delivering pushes) until condition holds. */
	static void until(String what, final Callable<Boolean> condition) {
		AppDriver.waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				deliverPushes();
				AppDriver.frame();
				return condition.call();
			}
		});
	}

	/** Sends the broadcasts that the push client left to the alarm manager. */
	static void deliverPushes() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			PendingIntent push = alarm.operation;
			String action = push == null ? null : shadowOf(push).getSavedIntent().getAction();
			if (action != null && action.startsWith("com.quamevia.action.base_")) {
				am.cancel(push);
				try {
					push.send();
				} catch (PendingIntent.CanceledException e) {
					throw new AssertionError(e);
				}
			}
		}
	}
}
