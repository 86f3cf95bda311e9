package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.effects.dialog.NiftyDialogBuilder;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Logging in with a watch's number and password against the server stand-in, the app's
 * messages for what the login refuses, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void waitForToast() {
		AppDriver.waitFor("a toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	@Test
	public void loginStoresTheWatchAndOpensMainAndTheNextStartSkipsLogin() {
		Activity main = AppDriver.loginToMain();
		assertTrue(main instanceof Main);

		SettingsStore settings = SettingsStore.getInstance();
		assertTrue(settings.isLogin());
		assertEquals(AppDriver.WATCH, settings.getAccount());
		assertEquals(AppDriver.PASSWORD, settings.getPassword());
		assertEquals("13900000001", settings.getMyPhone());
		assertTrue(settings.isDeviceActivated(AppDriver.WATCH));
		assertTrue(settings.isAppActivated(AppDriver.WATCH));
		PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
		assertEquals(AppDriver.WATCH, pupil.getPhone());
		assertEquals("Lily", pupil.getNickName());
		assertEquals("86", pupil.getCountryCode());

		Activity login = AppDriver.next(AppDriver.launch());
		assertTrue(AppDriver.next(login) instanceof Main);
	}

	@Test
	public void theServersRefusalShowsItsMessageAndStaysOnLogin() {
		Activity login = AppDriver.toLogin();
		AppDriver.submitLogin(login, AppDriver.WATCH, "000000");
		waitForToast();
		assertEquals(string(R.string.state_minus1010103), ShadowToast.getTextOfLatestToast());
		assertFalse(SettingsStore.getInstance().isLogin());
		assertNull(PupilInfoDaoImpl.getInstance().getCurrPupil());
		assertFalse(login.isFinishing());
	}

	@Test
	public void withoutANetworkTheLoginSaysSo() {
		Activity login = AppDriver.toLogin();
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(network).setActiveNetworkInfo(null);
		AppDriver.submitLogin(login, AppDriver.WATCH, AppDriver.PASSWORD);
		waitForToast();
		assertEquals(string(R.string.network_exception), ShadowToast.getTextOfLatestToast());
		assertFalse(SettingsStore.getInstance().isLogin());
	}

	@Test
	public void emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() {
		Activity login = AppDriver.toLogin();
		AppDriver.submitLogin(login, "", AppDriver.PASSWORD);
		assertEquals(string(R.string.input_account_name_not_empty), ShadowToast.getTextOfLatestToast());
		AppDriver.submitLogin(login, AppDriver.WATCH, "");
		assertEquals(string(R.string.input_password_not_empty), ShadowToast.getTextOfLatestToast());
		AppDriver.submitLogin(login, "1380000000a", AppDriver.PASSWORD);
		assertEquals(string(R.string.input_account_format_error), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loggingOutFromTheAccountScreenReturnsToLogin() {
		Main main = (Main) AppDriver.loginToMain();
		main.findViewById(R.id.pupil_head_img).performClick();
		NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
		drawer.getMenu().performIdentifierAction(R.id.my_acount, 0);
		Activity accounts = AppDriver.next(main);
		assertTrue(accounts instanceof Accounts);

		accounts.findViewById(R.id.BT_exit_login).performClick();
		Activity login = AppDriver.next(accounts);
		assertTrue(login instanceof Activity_login);
		assertFalse(SettingsStore.getInstance().isLogin());
		assertNull(PupilInfoDaoImpl.getInstance().getCurrPupil());
		assertTrue(AppDriver.next(AppDriver.launch()) instanceof Activity_login);
	}

	@Test
	public void aWatchWhoseAppIsNotActivatedIsOfferedActivationInsteadOfMain() {
		final Activity login = AppDriver.toLogin();
		AppDriver.submitLogin(login, "13800000002", "654321");
		AppDriver.waitFor("the activation dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog instanceof NiftyDialogBuilder && dialog.isShowing() && string(R.string.go_to_activate_device_remind_string)
						.equals(((TextView) dialog.findViewById(R.id.niftydialogbuilder_message)).getText().toString());
			}
		});
		assertFalse(SettingsStore.getInstance().isLogin());
		assertFalse(SettingsStore.getInstance().isAppActivated("13800000002"));

		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
		Intent activate = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivateDeviceOrApp.class.getName(), activate.getComponent().getClassName());
		Bundle extras = activate.getBundleExtra("data_flag");
		assertEquals("13800000002", extras.getString("login_user_number"));
		assertFalse(extras.getBoolean("app_is_activate"));
	}

	@Test
	public void aNewSimCardSendsTheUserBackToLogin() {
		AppDriver.loginToMain();
		TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSubscriberId("460009999999999");

		Activity main = AppDriver.next(AppDriver.next(AppDriver.launch()));
		assertTrue(main instanceof Main);
		assertEquals(string(R.string.sim_change_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(SettingsStore.getInstance().isLogin());
		assertTrue(AppDriver.next(main) instanceof Activity_login);
	}
}
