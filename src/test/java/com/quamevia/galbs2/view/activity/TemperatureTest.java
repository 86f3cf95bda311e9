package com.quamevia.galbs2.view.activity;

import static com.quamevia.galbs2.view.activity.HealthScreens.TEMPERATURE_ROW;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.impl.HardWareIntervalDaoImpl;
import com.quamevia.galbs2.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The temperature monitor, switched on in the settings, its reading on the health list and
 * the temperature screen's tabs, the add screen, and the monitor's interval.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	/** x of the 24-hour chart: the reading's hour, from the "Today:HH:mm" text, plus one */
	private static int hourSlot(View panel) {
		return Integer.parseInt(text(panel, R.id.TV_date).split(":")[1]) + 1;
	}

	@Test
	public void monitorSwitchedOnShowsTheWatchReadingOnEachTabAndTheAddScreenCloses() {
		Main main = HealthScreens.main();
		switchOn(main, R.id.RL_temperature);
		assertEquals(main.getString(R.string.normal), rowInfo(healthList(main), TEMPERATURE_ROW));

		Activity screen = open(main, TEMPERATURE_ROW);
		View hours = shown(screen, R.id.TV_new_value, "36.6\u2103");
		int x = hourSlot(hours);
		assertEquals(x + ":36.6", points(hours.findViewById(R.id.include1), "Normal temperature"));

		// the day tab shows this calendar week from Sunday; the week and month tabs end with this one
		int[] column = {Calendar.getInstance().get(Calendar.DAY_OF_WEEK), 7, 7};
		for (int tab = 1; tab <= 3; tab++) {
			screenTab(screen, tab);
			View shown = shown(screen, R.id.TV_peroid_peak_value, "36.6\u2103");
			assertEquals(column[tab - 1] + ":36.6", points(shown.findViewById(R.id.include1), "Normal temperature"));
		}

		operation(screen);
		Activity add = AppDriver.next(screen);
		assertTrue(add instanceof ActivityTemperatureAddData);
		((EditText) add.findViewById(R.id.ET_temparature)).setText("36.6");
		operation(add);
		assertTrue(add.isFinishing());
	}

	@Test
	public void readingsAddedByHandShowOnTheHealthListAndEachTab() {
		Main main = HealthScreens.main();
		Activity screen = open(main, TEMPERATURE_ROW);
		Activity add = addScreen(screen);
		operation(add);
		assertEquals(main.getString(R.string.health_add_value_invalid), HealthScreens.toast());
		assertFalse(add.isFinishing());
		screen.finish();

		String[] readings = {"36.8", "37.6"};
		for (String reading : readings) {
			screen = open(main, TEMPERATURE_ROW);
			add = addScreen(screen);
			((EditText) add.findViewById(R.id.ET_temparature)).setText(reading);
			operation(add);
			assertTrue(add.isFinishing());
			screen.finish();
			// the server has it once the screen shows it
			shown(open(main, TEMPERATURE_ROW), R.id.TV_new_value, reading + "\u2103");
		}
		rowReads(main, TEMPERATURE_ROW, main.getString(R.string.high_side));
		screen = open(main, TEMPERATURE_ROW);
		for (int tab = 1; tab <= 3; tab++) {
			screenTab(screen, tab);
			shown(screen, R.id.TV_peroid_peak_value, "37.6\u2103");
		}
	}

	@Test
	public void readingAboveThirtySevenPointThreeIsHighAndAbnormal() {
		Main main = HealthScreens.main("temperature", "37.4");
		switchOn(main, R.id.RL_temperature);
		assertEquals(main.getString(R.string.high_side), rowInfo(healthList(main), TEMPERATURE_ROW));

		View hours = shown(open(main, TEMPERATURE_ROW), R.id.TV_new_value, "37.4\u2103");
		int x = hourSlot(hours);
		assertEquals(x + ":37.4", points(hours.findViewById(R.id.include1), "Abnormal temperature"));
		assertEquals("", points(hours.findViewById(R.id.include1), "Normal temperature"));
	}

	@Test
	public void withTheMonitorOffTheScreenSaysThereIsNoDataAndShowsZeros() {
		Main main = HealthScreens.main();
		assertEquals("", rowInfo(healthList(main), TEMPERATURE_ROW));
		View hours = shown(open(main, TEMPERATURE_ROW), R.id.TV_new_value, "0\u2103");
		assertTrue(ShadowToast.showedToast(main.getString(R.string.today_no_temperature_data)));
		assertEquals("", points(hours.findViewById(R.id.include1), "Normal temperature"));
	}

	@Test
	public void intervalChosenWhileOffIsKeptHereAndWhileOnIsSentToTheWatch() {
		Main main = HealthScreens.main();
		Activity set = settings(main, R.id.RL_temperature);
		assertTrue(shows(set.findViewById(R.id.selected3), R.attr.common_selected_icon));
		set.findViewById(R.id.RL_selecte2).performClick();
		assertTrue(shows(set.findViewById(R.id.selected2), R.attr.common_selected_icon));
		assertEquals(30, HardWareIntervalDaoImpl.getInstance().findHardWareByPhoneNum(AppDriver.WATCH).getTPInterval());
		set.finish();

		// switched on, the watch's own 60 minutes come back and win
		switchOn(main, R.id.RL_temperature);
		final Activity on = settings(main, R.id.RL_temperature);
		assertTrue(shows(on.findViewById(R.id.selected3), R.attr.common_selected_icon));
		on.findViewById(R.id.RL_selecte1).performClick();
		AppDriver.waitFor("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shows(on.findViewById(R.id.selected1), R.attr.common_selected_icon);
			}
		});
		on.finish();
		assertTrue(shows(settings(main, R.id.RL_temperature).findViewById(R.id.selected1), R.attr.common_selected_icon));
	}
}
