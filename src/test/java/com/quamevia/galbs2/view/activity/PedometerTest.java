package com.quamevia.galbs2.view.activity;

import static com.quamevia.galbs2.view.activity.HealthScreens.HEALTH_TAB;
import static com.quamevia.galbs2.view.activity.HealthScreens.PEDOMETER_ROW;
import static com.quamevia.galbs2.view.activity.HealthScreens.SETTINGS_TAB;
import static com.quamevia.galbs2.view.activity.HealthScreens.healthList;
import static com.quamevia.galbs2.view.activity.HealthScreens.open;
import static com.quamevia.galbs2.view.activity.HealthScreens.operation;
import static com.quamevia.galbs2.view.activity.HealthScreens.rowInfo;
import static com.quamevia.galbs2.view.activity.HealthScreens.screenTab;
import static com.quamevia.galbs2.view.activity.HealthScreens.settings;
import static com.quamevia.galbs2.view.activity.HealthScreens.shown;
import static com.quamevia.galbs2.view.activity.HealthScreens.shows;
import static com.quamevia.galbs2.view.activity.HealthScreens.switchOn;
import static com.quamevia.galbs2.view.activity.HealthScreens.tab;
import static com.quamevia.galbs2.view.activity.HealthScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The pedometer, switched on in the settings, its steps on the health list and on the
 * pedometer screen's tabs; the health list without a network; the sedentary reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	@Test
	public void pedometerSwitchedOnShowsTheWatchStepsOnTheListAndEachTab() {
		Main main = HealthScreens.main();
		Activity set = settings(main, R.id.RL_pedemoter);
		assertEquals(main.getString(R.string.pedemoter_set_interval, 60), text(set.getWindow().getDecorView(),
				R.id.pedemoter_set_interval));
		set.finish();
		switchOn(main, R.id.RL_pedemoter);
		assertEquals("1200" + main.getString(R.string.step), rowInfo(healthList(main), PEDOMETER_ROW));

		Activity screen = open(main, PEDOMETER_ROW);
		shown(screen, R.id.TV_sum, "1200" + main.getString(R.string.step));
		for (int tab = 1; tab <= 2; tab++) {
			screenTab(screen, tab);
			shown(screen, R.id.TV_sum, "1200" + main.getString(R.string.step));
		}
	}

	@Test
	public void withoutAnAnswerTheHealthListShowsTheReadingsItKept() {
		Main main = HealthScreens.main();
		switchOn(main, R.id.RL_pedemoter);
		final ListView list = healthList(main);
		AppDriver.server.stop();
		tab(main, SETTINGS_TAB);
		tab(main, HEALTH_TAB);
		AppDriver.waitFor("the network message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(list.getContext().getString(R.string.network_exception));
			}
		});
		assertEquals("1200" + main.getString(R.string.step),
				text(list.getAdapter().getView(PEDOMETER_ROW, null, list), R.id.TV_info));
	}

	@Test
	public void sedentaryReminderIsSentOnlyWhileOnAndComesBackFromTheWatch() {
		Main main = HealthScreens.main();
		final Activity set = settings(main, R.id.RL_sedentariness);
		final EditText minutes = (EditText) set.findViewById(R.id.FET_time);
		AppDriver.waitFor("the watch's setting", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return minutes.getText().toString().equals("60");
			}
		});
		assertTrue(shows(set.findViewById(R.id.selected2), R.attr.common_selected_icon));

		// confirming while the reminder is off sends nothing
		set.findViewById(R.id.sure_btn).performClick();
		assertEquals(main.getString(R.string.long_sit_down_hint), ShadowToast.getTextOfLatestToast());

		operation(set);
		AppDriver.waitFor("the reminder on", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shows(set.findViewById(R.id.headBar_operation), R.attr.common_open_switch_icon);
			}
		});
		minutes.setText("45");
		set.findViewById(R.id.RL_selecte3).performClick();
		ShadowToast.reset();
		set.findViewById(R.id.sure_btn).performClick();
		AppDriver.waitFor("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(set.getString(R.string.set_success));
			}
		});
		set.finish();

		// the screen starts from the settings the app keeps: without them, it shows the watch's
		GalbsAllData.setAppConfigNull();
		final Activity again = settings(main, R.id.RL_sedentariness);
		AppDriver.waitFor("the watch's setting", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(again.getWindow().getDecorView(), R.id.FET_time).equals("45");
			}
		});
		assertTrue(shows(again.findViewById(R.id.selected3), R.attr.common_selected_icon));
		assertTrue(shows(again.findViewById(R.id.headBar_operation), R.attr.common_open_switch_icon));
	}
}
