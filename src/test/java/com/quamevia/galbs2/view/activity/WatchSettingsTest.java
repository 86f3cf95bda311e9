package com.quamevia.galbs2.view.activity;

import static com.quamevia.galbs2.view.activity.CareScreens.back;
import static com.quamevia.galbs2.view.activity.CareScreens.careTab;
import static com.quamevia.galbs2.view.activity.CareScreens.dialogMessage;
import static com.quamevia.galbs2.view.activity.CareScreens.settings;
import static com.quamevia.galbs2.view.activity.CareScreens.text;
import static com.quamevia.galbs2.view.activity.CareScreens.toast;
import static com.quamevia.galbs2.view.activity.CareScreens.until;
import static com.quamevia.galbs2.view.activity.HealthScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * From Main's settings and care tabs: the class-time quiet periods, the power mode,
 * how alarm messages reach the phone, and the watch's time sync.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	private static Callable<Boolean> selected(final Activity screen, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shows(screen.findViewById(id), R.attr.common_selected_icon);
			}
		};
	}

	@Test
	public void powerModeSwitchedOnTheWatchShowsInTheSettings() {
		Main main = CareScreens.main();
		Activity set = settings(main, R.id.RL_power);
		assertTrue(shows(set.findViewById(R.id.banalnce_enter), R.attr.common_selected_icon));

		set.findViewById(R.id.performance_enter).performClick();
		until("the watch's answer", selected(set, R.id.performance_enter));
		assertEquals(2, GalbsAllData.getAppConfig().batPat);
		assertTrue(shows(set.findViewById(R.id.banalnce_enter), R.attr.common_unselected_icon));
		back(main, set);
		assertEquals(main.getString(R.string.mode_power_performance), text(main.settingsFragment.getView(), R.id.hint));

		// the watch keeps it
		Activity again = settings(main, R.id.RL_power);
		assertTrue(shows(again.findViewById(R.id.performance_enter), R.attr.common_selected_icon));
	}

	@Test
	public void customPowerModeTurnsOneOfTheWatchFeaturesOff() {
		Main main = CareScreens.main();
		Activity set = settings(main, R.id.RL_power);
		set.findViewById(R.id.RL_customMode).performClick();
		final Activity custom = AppDriver.next(set);
		assertTrue(custom instanceof ActivityPowerModeCustom);
		assertTrue(shows(custom.findViewById(R.id.syn_time_switch), R.attr.common_open_switch_icon));
		custom.findViewById(R.id.syn_time_switch).performClick();
		until("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shows(custom.findViewById(R.id.syn_time_switch), R.attr.common_close_switch_icon);
			}
		});
		back(set, custom);
		assertTrue(shows(set.findViewById(R.id.custom_enter), R.attr.common_selected_icon));
		back(main, set);
		assertEquals(main.getString(R.string.mode_power_custom), text(main.settingsFragment.getView(), R.id.hint));
	}

	@Test
	public void watchTimeSynchronisedAndAlarmMessagesBySmsOnly() {
		Main main = CareScreens.main();
		View sync = careTab(main, 1);
		sync.findViewById(R.id.BT_sync_time).performClick();
		assertEquals(main.getString(R.string.time_sync_sucess), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();

		Activity type = settings(main, R.id.RL_Alarm);
		assertTrue(shows(type.findViewById(R.id.net_sms_selected), R.attr.common_selected_icon));
		type.findViewById(R.id.RL_sms).performClick();
		until("the watch's answer", selected(type, R.id.sms_selected));
		back(main, type);
		assertEquals(main.getString(R.string.ony_sms), text(main.settingsFragment.getView(), R.id.Alarmhint));
	}

	@Test
	public void timeSyncWithTheWatchOfflineIsRefused() {
		CareScreens.watchSetting("online", "0");
		final Main main = CareScreens.main();
		careTab(main, 1).findViewById(R.id.BT_sync_time).performClick();
		until("the online check", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getString(R.string.user_offline_please_try_later).equals(toast());
			}
		});
	}

	/** the quiet periods' week dialog: ticks the days and confirms */
	private static void chooseDays(Activity quiet, int... dayIds) {
		quiet.findViewById(R.id.IV_time_quantum_week).performClick();
		Dialog week = ShadowDialog.getLatestDialog();
		for (int id : dayIds) {
			((CompoundButton) week.findViewById(id)).setChecked(true);
		}
		week.findViewById(R.id.dialog_button_sure).performClick();
		AppDriver.frame();
	}

	/** the add button's time dialog, confirmed at its 08:00 to 12:00 */
	private static void addMorning(Activity quiet) {
		quiet.findViewById(R.id.set_time_quantum_time_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_time_sure_btn).performClick();
		AppDriver.frame();
	}

	@Test
	public void quietPeriodDaysAndTimesAreKeptOnTheWatch() {
		Main main = CareScreens.main();
		final Activity quiet = settings(main, R.id.RL_time_quantum);
		chooseDays(quiet, R.id.weekdaysview_day1, R.id.weekdaysview_day2);
		addMorning(quiet);
		ListView list = (ListView) quiet.findViewById(R.id.time_quantum_list);
		assertEquals(1, list.getAdapter().getCount());
		quiet.findViewById(R.id.headBar_operation).performClick();
		until("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return quiet.isFinishing();
			}
		});

		Activity again = settings(main, R.id.RL_time_quantum);
		String days = text(again, R.id.TV_time_quantum_week_text);
		assertTrue(days, days.contains(main.getString(R.string.monday)) && days.contains(main.getString(R.string.tuesday))
				&& !days.contains(main.getString(R.string.friday)));
		ListView kept = (ListView) again.findViewById(R.id.time_quantum_list);
		assertEquals(1, kept.getAdapter().getCount());
		assertEquals("08:00-12:00", kept.getAdapter().getItem(0));
	}

	@Test
	public void quietPeriodNeedsItsDaysFirstAndTakesEachTimeOnce() {
		Main main = CareScreens.main();
		Activity quiet = settings(main, R.id.RL_time_quantum);
		quiet.findViewById(R.id.set_time_quantum_time_add).performClick();
		assertEquals(main.getString(R.string.fences_day_not_null), toast());
		chooseDays(quiet, R.id.weekdaysview_day3);
		addMorning(quiet);
		addMorning(quiet);
		assertEquals(main.getString(R.string.add_time_quantum_repeated_fail), toast());
		assertEquals(1, ((ListView) quiet.findViewById(R.id.time_quantum_list)).getAdapter().getCount());
	}
}
