package com.quamevia.galbs2.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.quamevia.cloud.context.ContextRegistry;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.receive.NotificationClickReceiver;
import com.quamevia.galbs2.utils.SafeClickListener;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.standin.PushServerStandIn;
import com.quamevia.standin.ServerStandIn;

import pub.devrel.easypermissions.EasyPermissions;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Shared test helper: starts the two stand-ins, launches the app from its launcher activity and
 * follows the app's own navigation (splash, first-run guide, login) to the screen each step opens.
 * Screens are built from the intents the app starts, so this compiles without naming them.
 * The clock moves only when a test lets it (frame(), or the looper's idleFor).
 * Typical use: {@code reset(); startStandIns();} in @Before, {@code stopStandIns();} in @After, and
 * {@code Main main = (Main) loginToMain();} in a test.
 */
public final class AppDriver {

	/** a watch of the server stand-in's settings: activated, app activated, password changed */
	public static final String WATCH = "13800000001";
	public static final String PASSWORD = "123456";
	/** the phone's own SIM */
	public static final String PHONE_IMSI = "460001234567890";
	public static final String PHONE_IMEI = "860000000000001";
	/** the longest a step waits for the app or a stand-in */
	public static final long TIMEOUT_MS = 20000;

	/** static fields that keep a previous test's application, database or windows */
	private static final String[] SURVIVORS = { "com.quamevia.galbs2.utils.SettingsStore#instance",
			"com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl#instance", "com.quamevia.galbs2.dao.impl.ContactDaoImpl#instance",
			"com.quamevia.galbs2.dao.impl.GuardianDaoImpl#instance",
			"com.quamevia.galbs2.dao.impl.HardWareIntervalDaoImpl#instance",
			"com.quamevia.galbs2.dao.impl.PhotoDaoImpl#instance", "com.quamevia.galbs2.dao.impl.PushMsgDaoImpl#instance",
			"com.quamevia.galbs2.dao.impl.RecordingDaoImpl#instance", "com.quamevia.galbs2.utils.RecordingPhotoSaver#instance",
			"com.quamevia.galbs2.utils.AppUtils#instance",
			"com.quamevia.galbs2.utils.LocaleManager#instance", "com.quamevia.cloud.push.PushClient#instance",
			"com.quamevia.cloud.context.ContextRegistry#instance", "com.quamevia.commons.util.PhoneStatePrefs#instance",
			"com.quamevia.commons.util.SimInfo#imsi", "com.quamevia.commons.util.SimInfo#imei",
			"com.quamevia.galbs2.view.DialogHelper#dialog", "com.quamevia.galbs2.view.DialogHelper#progressDialog",
			"com.quamevia.galbs2.utils.DialogUtils#progressDialog", "com.quamevia.galbs2.utils.ToastUtils#toast",
			"pub.devrel.easypermissions.EasyPermissions#settingsDialog" };

	/** static fields that keep the settings of a previous test: pointed at this test's */
	private static final String[] SETTINGS_HOLDERS = { "com.quamevia.galbs2.view.activity.Accounts#settings",
			"com.quamevia.galbs2.view.activity.ProductListFragment#storage" };

	public static PushServerStandIn push;
	public static ServerStandIn server;

	private AppDriver() {
	}

	public static void startStandIns() {
		push = PushServerStandIn.start(18081);
		server = ServerStandIn.start(18080, push);
	}

	public static void stopStandIns() {
		if (server != null) {
			server.stop();
		}
		if (push != null) {
			push.shutdown();
		}
		server = null;
		push = null;
	}

	/**
	 * Forgets the singletons that outlive a test (Robolectric gives each test a new application,
	 * preferences and database) and registers this test's application as GalbsApplication did.
	 * Then gives the phone a SIM and the runtime permissions that the login asks for.
	 */
	public static void reset() throws Exception {
		forgetSurvivors();
		for (String field : SETTINGS_HOLDERS) {
			int hash = field.indexOf('#');
			setStatic(Class.forName(field.substring(0, hash)), field.substring(hash + 1), SettingsStore.getInstance());
		}
		setStatic(EasyPermissions.class, "dialogShowing", false);
		// a notification tap that a previous test's alarms delivered would take the next chat screen
		setStatic(NotificationClickReceiver.class, "notificationClicked", false);
		// a previous test's Main may have set its one-minute login check going on a real timer
		Field refresh = Class.forName("com.quamevia.galbs2.view.activity.Main").getDeclaredField("refreshTimer");
		refresh.setAccessible(true);
		if (refresh.get(null) != null) {
			((java.util.Timer) refresh.get(null)).cancel();
			refresh.set(null, null);
		}
		// ButterKnife's click debouncer waits for a post that a previous test may have left unrun
		setStatic(DebouncingOnClickListener.class, "enabled", true);
		// SafeClickListener keeps a previous test's last click, on the real clock (Robolectric leaves
		// System.currentTimeMillis alone)
		SafeClickListener.lastClickTime = 0;
		// FileProvider keeps each authority's folders, those of a previous test's storage
		setStatic(FileProvider.class, "sCache", new HashMap<String, Object>());
		GalbsAllData.setAppConfigNull();
		GalbsAllData.setHdConfigNull();
		GalbsAllData.setNoOperationCfgNull();
		Application app = RuntimeEnvironment.getApplication();
		ContextRegistry.init(app);
		// Frames (layout, animations) come only with frame(): Main's avatar blinks for ever.
		ShadowChoreographer.setPaused(true);
		// a phone that has been up a while (the login posts a task at uptime 3000 ms)
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSubscriberId(PHONE_IMSI);
		shadowOf(telephony).setDeviceId(PHONE_IMEI);
		shadowOf(telephony).setImei(PHONE_IMEI);
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
		// the message stores are made once per process, on the first test's database
		PushDriver.cleanUp();
	}

	/** Forgets the singletons that a previous test's application left. */
	public static void forgetSurvivors() throws Exception {
		for (String field : SURVIVORS) {
			int hash = field.indexOf('#');
			setStatic(Class.forName(field.substring(0, hash)), field.substring(hash + 1), null);
		}
	}

	/** Starts the launcher activity as the home screen would, and runs its splash delay. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity", intent);
		Activity splash = build(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return splash;
	}

	/** Waits for the app's activity that from starts next, and creates, starts and resumes it. */
	public static Activity next(final Activity from) {
		final Intent[] started = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent intent = shadowOf(from).getNextStartedActivity();
				// system screens (the permission request, settings) have no component of the app
				while (intent != null && intent.getComponent() == null) {
					intent = shadowOf(from).getNextStartedActivity();
				}
				started[0] = intent;
				return intent != null;
			}
		});
		return build(started[0]);
	}

	/** From the launcher to the login screen, leaving the first-run guide with the back key. */
	public static Activity toLogin() {
		Activity screen = next(launch());
		if (!screen.getClass().getSimpleName().equals("Activity_login")) {
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen = next(screen);
		}
		return screen;
	}

	/** Types number and password into the login screen and taps the login button. */
	public static void submitLogin(Activity login, String number, String password) {
		((EditText) login.findViewById(R.id.ET_lg_number)).setText(number);
		((EditText) login.findViewById(R.id.ET_lg_pwd)).setText(password);
		login.findViewById(R.id.BT_lg_login).performClick();
	}

	/** Launches the app, logs in with WATCH and PASSWORD, and returns the screen login opens (Main). */
	public static Activity loginToMain() {
		Activity login = toLogin();
		submitLogin(login, WATCH, PASSWORD);
		return next(login);
	}

	/** Lets one frame pass: lays out the views and moves animations on. */
	public static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * Lets millis pass while drawing the activity's window each frame: what moves while it is drawn
	 * (the drawer sliding, view animations) moves on.
	 */
	public static void render(Activity activity, long millis) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 20) {
			frame();
			decor.draw(canvas);
		}
	}

	/**
	 * Runs the main looper until condition holds, the app's clock moving on as the real time
	 * waited (the app's own threads sleep on it); fails after TIMEOUT_MS.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Activity build(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			frame();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no class for " + intent, e);
		}
	}

	private static void setStatic(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}
