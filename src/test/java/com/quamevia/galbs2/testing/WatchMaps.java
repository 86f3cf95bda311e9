package com.quamevia.galbs2.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.nightonke.boommenu.BoomMenuButton;
import com.quamevia.standin.ServerStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Additions to AppDriver for the map screens: forgets the location singletons, puts the
 * watch abroad (the Google map screens), picks a label of a map screen's boom menu and waits for a
 * toast.
 */
public final class WatchMaps {

	private WatchMaps() {
	}

	/**
	 * Sets the phone's clock (Robolectric's, from 1970) to the real time, the server stand-in's,
	 * and forgets the location and search singletons, which keep the first test's activity.
	 */
	public static void reset() throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
		for (String name : new String[] {"com.quamevia.galbs2.utils.LocationHelper",
				"com.quamevia.galbs2.utils.LocationHelper2", "com.quamevia.galbs2.utils.SuggestionSearcher"}) {
			setStatic(Class.forName(name), "instance", null);
		}
		setStatic(Class.forName("com.quamevia.galbs2.utils.LocationHelper"), "lastRequestTime", null);
		setStatic(Class.forName("com.quamevia.galbs2.utils.LocationHelper2"), "lastLocateTime", null);
	}

	/** The phone's clock: a minute ago, or the day's start if the day is younger. */
	public static long aMinuteAgo() {
		long now = ShadowSystem.currentTimeMillis();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return Math.max(now - 60000, day.getTimeInMillis());
	}

	/**
	 * Restarts the server stand-in with the watch outside China and gives the phone Google Play,
	 * so that the login picks the Google map screens.
	 */
	public static void abroad() {
		AppDriver.server.stop();
		Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
		settings.setProperty("watch." + AppDriver.WATCH + ".localization", "1");
		AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
		install("com.google.android.gms");
		install("com.android.vending");
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.processName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Opens the boom menu and taps the button with this label. */
	public static void pick(BoomMenuButton menu, String label) {
		menu.performClick();
		for (int i = 0; menu.getBoomButton(i) != null; i++) {
			if (label.equals(menu.getBoomButton(i).getTextView().getText().toString())) {
				menu.getBoomButton(i).performClick();
				return;
			}
		}
		throw new AssertionError("no menu button " + label);
	}

	public static void waitForToast(final String text) {
		AppDriver.waitFor("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Whether the latest dialog shows this text. */
	public static boolean dialogShows(String text) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
	}

	private static boolean shows(android.view.View view, String text) {
		if (view instanceof android.widget.TextView
				&& text.equals(((android.widget.TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void setStatic(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}
