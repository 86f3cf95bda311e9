package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.effects.dialog.NiftyDialogBuilder;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.standin.StandInControl;
import com.nightonke.boommenu.BoomMenuButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The main screen after login, with its drawer, bottom menu, more menu and the service's
 * state as the server stand-in reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	/** Logs in and waits until Main has loaded the watch's data and built its full menu. */
	private static Main loggedIn() {
		final Main main = (Main) AppDriver.loginToMain();
		final GridView grid = (GridView) main.findViewById(R.id.menu_grid);
		AppDriver.waitFor("the watch's data", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
			}
		});
		AppDriver.frame();
		return main;
	}

	private static String label(GridView grid, int index) {
		return ((TextView) grid.getChildAt(index).findViewById(R.id.menu_text)).getText().toString();
	}

	@Test
	public void aPlainLoginOfTheWatchsMainGuardianIsTakenForTheMainGuardian() {
		loggedIn();
		AppDriver.waitFor("the main guardian from the loaded app config", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GalbsAllData.getAppConfig() != null && SettingsStore.getInstance().isMainGuardian();
			}
		});
	}

	@Test
	public void anAppConfigThatTheServerRefusesLeavesMainOpenAndTheMainGuardianKept() {
		loggedIn();
		StandInControl.forgetWatch(AppDriver.server, AppDriver.WATCH);
		Main main = (Main) AppDriver.next(AppDriver.next(AppDriver.launch()));
		AppDriver.waitFor("the refused app config", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GalbsAllData.getAppConfig() != null && GalbsAllData.getAppConfig().getState() != 1;
			}
		});
		AppDriver.frame();
		assertFalse(main.isFinishing());
		assertTrue(SettingsStore.getInstance().isMainGuardian());
	}

	@Test
	public void mainShowsTheWatchInItsDrawerAndSwitchesModulesFromItsMenu() {
		Main main = loggedIn();
		assertEquals("13900000001",
				((TextView) main.findViewById(R.id.drawer_header_app_number)).getText().toString());
		GridView grid = (GridView) main.findViewById(R.id.menu_grid);
		assertEquals("Locate", label(grid, 0));
		assertEquals("Health", label(grid, 2));
		assertTrue(main.trackFragment.isVisible());

		grid.performItemClick(grid.getChildAt(3), 3, 3);
		AppDriver.frame();
		assertEquals("Settings", ((TextView) main.findViewById(R.id.main_title_tv)).getText().toString());
		assertTrue(main.settingsFragment.isVisible());
		assertTrue(main.trackFragment.isHidden());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AppDriver.frame();
		assertTrue(main.carerFragment.isVisible());
		assertTrue(main.settingsFragment.isHidden());

		moreMenu(main).findViewById(R.id.ll_guardian).performClick();
		assertTrue(AppDriver.next(main) instanceof GuardianListActivity);
		BoomMenuButton boom = (BoomMenuButton) main.findViewById(R.id.bmb);
		boom.performClick();
		boom.getBoomButton(0).performClick();
		assertTrue(AppDriver.next(main) instanceof PositionActivity);
	}

	@Test
	public void withoutANetworkMainSaysItCannotLoadTheWatchsData() {
		AppDriver.loginToMain();
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(network).setActiveNetworkInfo(null);

		Main main = (Main) AppDriver.next(AppDriver.next(AppDriver.launch()));
		waitForDialogSaying(main.getString(R.string.network_exception));
	}

	/** Opens the drawer from the avatar, picks "My account" and returns the account screen. */
	private static Activity openAccounts(Main main) {
		main.findViewById(R.id.pupil_head_img).performClick();
		AppDriver.render(main, 1000);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
		assertFalse(navigation.getMenu().findItem(R.id.user_feedback).isVisible());
		navigation.getMenu().performIdentifierAction(R.id.my_acount, 0);
		Activity accounts = AppDriver.next(main);
		assertTrue(accounts instanceof Accounts);
		return accounts;
	}

	private static String validity(Activity accounts) {
		return ((TextView) accounts.findViewById(R.id.end_valid_time_textview)).getText().toString();
	}

	@Test
	public void anUnpaidServiceShowsAsExpiredAndOpensTheProductPage() {
		Main main = loggedIn();
		assertEquals(0, PupilInfoDaoImpl.getInstance().getCurrPupil().getBIsValidity());
		Activity accounts = openAccounts(main);
		assertTrue(validity(accounts), validity(accounts).endsWith(main.getString(R.string.end_of_time)));
		assertTrue(AppDriver.next(accounts) instanceof MyGalbsActivity);
	}

	@Test
	public void aPaidServiceIsNotEnded() {
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = loggedIn();
		assertEquals(1, PupilInfoDaoImpl.getInstance().getCurrPupil().getBIsValidity());
		Activity accounts = openAccounts(main);
		assertEquals(main.getString(R.string.period_of_validity) + main.getString(R.string.free_forever), validity(accounts));
		assertNull(shadowOf(accounts).getNextStartedActivity());
	}

	@Test
	public void unreadAlarmsShowOnTheBadge() {
		Main main = loggedIn();
		TextView badge = (TextView) main.findViewById(R.id.alarm_count_text);
		assertEquals(View.GONE, badge.getVisibility());
		AlarmMsgDaoImpl.getInstance().addMsg(new AlarmMsg(new Date(), 1, AppDriver.WATCH, "SOS", 1, 1, false));
		AlarmMsgDaoImpl.getInstance().addMsg(new AlarmMsg(new Date(), 2, "13800000002", "SOS", 1, 1, false));
		Main.alarmHandler.sendEmptyMessage(Main.alarmWhat);
		AppDriver.frame();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}

	private static View moreMenu(Main main) {
		main.findViewById(R.id.more_function).performClick();
		return shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void waitForDialogSaying(final String message) {
		AppDriver.waitFor("a dialog saying " + message, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog instanceof NiftyDialogBuilder && dialog.isShowing() && message.equals(
						((TextView) dialog.findViewById(R.id.niftydialogbuilder_message)).getText().toString());
			}
		});
	}

	@Test
	public void theMoreMenuFindsTheWatchAndHoldsBackARepeatedShutdown() {
		Main main = loggedIn();
		moreMenu(main).findViewById(R.id.ll_find_device).performClick();
		waitForDialogSaying(main.getString(R.string.confirm_find_device));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
		waitForDialogSaying(main.getString(R.string.find_device_sucess));

		moreMenu(main).findViewById(R.id.ll_remote_close_device).performClick();
		waitForDialogSaying(main.getString(R.string.confirm_close_devic));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		moreMenu(main).findViewById(R.id.ll_remote_close_device).performClick();
		assertEquals(main.getString(R.string.op_deny), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callingTheWatchAsksForThePhonePermissionWhenItIsMissing() {
		Main main = loggedIn();
		BoomMenuButton boom = (BoomMenuButton) main.findViewById(R.id.bmb);
		int call = 0;
		while (!main.getString(R.string.call_out).equals(boom.getBoomButton(call).getTextView().getText().toString())) {
			call++;
		}
		shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		boom.performClick();
		boom.getBoomButton(call).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(124, request.requestCode);
		assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CALL_PHONE));

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		boom.performClick();
		boom.getBoomButton(call).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		while (!Intent.ACTION_CALL.equals(dial.getAction())) {
			dial = shadowOf(main).getNextStartedActivity();
		}
		assertEquals("tel:" + AppDriver.WATCH, dial.getDataString());
	}
}
