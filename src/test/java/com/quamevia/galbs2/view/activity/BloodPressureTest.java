package com.quamevia.galbs2.view.activity;

import static com.quamevia.galbs2.view.activity.HealthScreens.BLOOD_ROW;
import static com.quamevia.galbs2.view.activity.HealthScreens.addScreen;
import static com.quamevia.galbs2.view.activity.HealthScreens.rowReads;
import static com.quamevia.galbs2.view.activity.HealthScreens.healthList;
import static com.quamevia.galbs2.view.activity.HealthScreens.open;
import static com.quamevia.galbs2.view.activity.HealthScreens.operation;
import static com.quamevia.galbs2.view.activity.HealthScreens.points;
import static com.quamevia.galbs2.view.activity.HealthScreens.rowInfo;
import static com.quamevia.galbs2.view.activity.HealthScreens.screenTab;
import static com.quamevia.galbs2.view.activity.HealthScreens.settings;
import static com.quamevia.galbs2.view.activity.HealthScreens.shown;
import static com.quamevia.galbs2.view.activity.HealthScreens.shows;
import static com.quamevia.galbs2.view.activity.HealthScreens.switchOn;
import static com.quamevia.galbs2.view.activity.HealthScreens.text;
import static com.quamevia.galbs2.view.activity.HealthScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.HardWareInterval;
import com.quamevia.galbs2.dao.impl.HardWareIntervalDaoImpl;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The blood pressure monitor, switched on in the settings, its readings on the health list
 * and the blood pressure screen's tabs, the add screen, and the monitor's interval.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	/** x of the 24-hour charts: the reading's hour, from the "Today:HH:mm" text, plus one */
	private static int hourSlot(View panel) {
		return Integer.parseInt(text(panel, R.id.TV_date).split(":")[1]) + 1;
	}

	@Test
	public void monitorSwitchedOnShowsTheWatchReadingOnEachTabAndTheAddScreenOpens() {
		Main main = HealthScreens.main();
		switchOn(main, R.id.RL_blood);
		assertEquals(main.getString(R.string.normal), rowInfo(healthList(main), BLOOD_ROW));

		Activity blood = open(main, BLOOD_ROW);
		View day = shown(blood, R.id.TV_new_value, "76/118");
		int x = hourSlot(day);
		assertEquals(x + ":76.0 " + x + ":118.0", points(day.findViewById(R.id.include1), "Normal blood pressure"));
		assertEquals(x + ":72.0", points(day.findViewById(R.id.include2), "Normal heart rate"));

		// the day tab shows this calendar week from Sunday; the week and month tabs end with this one
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int[] column = {today, 7, 7};
		for (int tab = 1; tab <= 3; tab++) {
			screenTab(blood, tab);
			View shown = shown(blood, R.id.TV_peroid_peak_value, "118");
			assertEquals(column[tab - 1] + ":76.0 " + column[tab - 1] + ":118.0",
					points(shown.findViewById(R.id.include1), "Normal blood pressure"));
			assertEquals(column[tab - 1] + ":72.0 " + column[tab - 1] + ":72.0",
					points(shown.findViewById(R.id.include2), "Normal heart rate"));
		}

		operation(blood);
		assertTrue(AppDriver.next(blood) instanceof ActivityBloodAddData);
	}

	/** Types the reading on the add screen and adds it: the screen closes once the server has it. */
	private static void add(final Activity add, String systolic, String diastolic, String pulse) {
		((EditText) add.findViewById(R.id.ET_sbp)).setText(systolic);
		((EditText) add.findViewById(R.id.ET_bdp)).setText(diastolic);
		((EditText) add.findViewById(R.id.ET_hr)).setText(pulse);
		operation(add);
		AppDriver.waitFor("the reading added", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
	}

	@Test
	public void readingsAddedByHandShowOnTheHealthListAndEachTab() {
		Main main = HealthScreens.main();
		Activity blood = open(main, BLOOD_ROW);
		Activity add = addScreen(blood);
		((EditText) add.findViewById(R.id.ET_sbp)).setText("125");
		operation(add);
		assertEquals(main.getString(R.string.health_add_value_invalid), toast());
		assertFalse(add.isFinishing());
		add(add, "125", "82", "75");
		add(addScreen(blood), "131", "86", "80");
		blood.finish();

		rowReads(main, BLOOD_ROW, main.getString(R.string.normal));
		blood = open(main, BLOOD_ROW);
		shown(blood, R.id.TV_new_value, "86/131");
		for (int tab = 1; tab <= 3; tab++) {
			screenTab(blood, tab);
			shown(blood, R.id.TV_peroid_peak_value, "131");
		}
	}

	@Test
	public void readingOutsideTheLimitsIsAbnormalAndListedHigh() {
		Main main = HealthScreens.main("blood", "150/95/110");
		switchOn(main, R.id.RL_blood);
		assertEquals(main.getString(R.string.high_side), rowInfo(healthList(main), BLOOD_ROW));

		Activity blood = open(main, BLOOD_ROW);
		View day = shown(blood, R.id.TV_new_value, "95/150");
		int x = hourSlot(day);
		assertEquals(x + ":95.0 " + x + ":150.0", points(day.findViewById(R.id.include1), "Abnormal blood pressure"));
		assertEquals("", points(day.findViewById(R.id.include1), "Normal blood pressure"));
		assertEquals(x + ":110.0", points(day.findViewById(R.id.include2), "Abnormal heart rate"));
	}

	@Test
	public void intervalIsKeptInTheBloodSlotAndSentToTheWatchOnlyWhileTheMonitorIsOn() {
		Main main = HealthScreens.main();
		Activity set = settings(main, R.id.RL_blood);
		// the watch's 60 minutes are kept, and no choice matches them
		HardWareInterval kept = HardWareIntervalDaoImpl.getInstance().findHardWareByPhoneNum(AppDriver.WATCH);
		assertEquals(60, kept.getBloodInterval());
		assertEquals(0, kept.getPDInterval());

		set.findViewById(R.id.RL_selecte2).performClick();
		assertEquals(10, HardWareIntervalDaoImpl.getInstance().findHardWareByPhoneNum(AppDriver.WATCH).getBloodInterval());
		assertTrue(shows(set.findViewById(R.id.selected2), R.attr.common_selected_icon));

		// only the main guardian may switch the watch's monitor
		SettingsStore.getInstance().setMainGuardian(false).commit();
		operation(set);
		assertEquals(main.getString(R.string.not_main_guaridan_hint), toast());
		assertTrue(shows(set.findViewById(R.id.headBar_operation), R.attr.common_close_switch_icon));
		SettingsStore.getInstance().setMainGuardian(true).commit();
		set.finish();

		switchOn(main, R.id.RL_blood);
		// the watch's interval wins over the one kept here
		final Activity on = settings(main, R.id.RL_blood);
		assertTrue(shows(on.findViewById(R.id.selected1), R.attr.common_selected_icon));
		on.findViewById(R.id.RL_selecte3).performClick();
		AppDriver.waitFor("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shows(on.findViewById(R.id.selected3), R.attr.common_selected_icon);
			}
		});
		on.finish();
		assertTrue(shows(settings(main, R.id.RL_blood).findViewById(R.id.selected3), R.attr.common_selected_icon));
		assertEquals(15, HardWareIntervalDaoImpl.getInstance().findHardWareByPhoneNum(AppDriver.WATCH).getBloodInterval());
	}

	@Test
	public void noAnswerFromTheServerShowsZerosAndTheNetworkMessage() {
		Main main = HealthScreens.main();
		switchOn(main, R.id.RL_blood);
		ListView list = healthList(main);
		AppDriver.server.stop();
		list.getChildAt(BLOOD_ROW).performClick();
		Activity blood = AppDriver.next(main);
		View day = shown(blood, R.id.TV_new_value, "0/0");
		assertTrue(ShadowToast.showedToast(main.getString(R.string.network_exception)));
		assertFalse(points(day.findViewById(R.id.include1), "Normal blood pressure").length() > 0);
	}
}
