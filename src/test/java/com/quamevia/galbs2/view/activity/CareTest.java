package com.quamevia.galbs2.view.activity;

import static com.quamevia.galbs2.view.activity.CareScreens.careTab;
import static com.quamevia.galbs2.view.activity.CareScreens.text;
import static com.quamevia.galbs2.view.activity.CareScreens.toast;
import static com.quamevia.galbs2.view.activity.CareScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Main's care tab: the weather that the watch pushes, and the reminders
 * (schedules) kept on the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class CareTest {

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
	public void weatherPushedByTheWatchIsShownWithItsAirQuality() {
		Main main = CareScreens.main();
		final View weather = careTab(main, 0);
		until("the weather", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(weather, R.id.today_weather).length() > 0;
			}
		});
		assertEquals("Home Town", text(weather, R.id.today_weather));
		assertEquals("25~18", text(weather, R.id.TV_today_temparature));
		assertEquals(main.getString(R.string.weather_fine), text(weather, R.id.TV_qir_quality));
		assertEquals("Tomorrow", text(weather, R.id.TV_oneday_week_date));
		assertEquals("小雨 Light rain", text(weather, R.id.TV_twoday_cloud));
	}

	/** the repeating schedule dialog, from the reminders tab's add button */
	private static Dialog periodDialog(Main main, View reminders, String title, int... days) {
		reminders.findViewById(R.id.BT_schedule_add).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.menu_pop_lv);
		items.performItemClick(null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ET_title)).setText(title);
		((EditText) dialog.findViewById(R.id.ET_sechedule_hour)).setText("07");
		((EditText) dialog.findViewById(R.id.ET_sechedule_minute)).setText("30");
		int[] ids = {0, R.id.weekdaysview_day1, R.id.weekdaysview_day2, R.id.weekdaysview_day3,
				R.id.weekdaysview_day4, R.id.weekdaysview_day5, R.id.weekdaysview_day6, R.id.weekdaysview_day7};
		for (int day : days) {
			((CompoundButton) dialog.findViewById(ids[day])).setChecked(true);
		}
		dialog.findViewById(R.id.dialog_button_sure).performClick();
		return dialog;
	}

	/** the list's row at position, as its adapter shows it (the list may be too short to show it) */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void repeatingReminderGoesToTheWatchAndOpensForEditing() {
		Main main = CareScreens.main();
		final View reminders = careTab(main, 2);
		final Dialog dialog = periodDialog(main, reminders, "Swim", 1, 3, 5);
		until("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		final ListView list = (ListView) reminders.findViewById(R.id.schedule_list);
		until("the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		// the once and repeating headers, then the reminder with its days
		String days = text(row(list, 2), R.id.common_msg_tv);
		assertTrue(days, days.contains(main.getString(R.string.monday))
				&& days.contains(main.getString(R.string.wednesday))
				&& days.contains(main.getString(R.string.friday))
				&& !days.contains(main.getString(R.string.tuesday)));

		list.performItemClick(row(list, 2), 2, 2);
		final Activity edit = AppDriver.next(main);
		assertEquals("Swim", text(edit, R.id.ET_schedule_name));
		assertEquals("07", text(edit, R.id.ET_hour));
		((EditText) edit.findViewById(R.id.ET_schedule_name)).setText("Swimming");
		edit.findViewById(R.id.BT_modfiy).performClick();
		until("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Swimming", text(row(list, 2), R.id.common_title_tv));

		// the list as the watch now keeps it
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ScheduleFragment) {
				f.onResume();
			}
		}
		until("the watch's list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3 && "Swimming".equals(text(row(list, 2), R.id.common_title_tv));
			}
		});
		assertEquals(days, text(row(list, 2), R.id.common_msg_tv));

		// a new time, the name kept
		list.performItemClick(row(list, 2), 2, 2);
		final Activity again = AppDriver.next(main);
		((EditText) again.findViewById(R.id.ET_hour)).setText("08");
		again.findViewById(R.id.BT_modfiy).performClick();
		until("the watch's answer to the new time", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.isFinishing();
			}
		});
	}

	@Test
	public void onceReminderIsListedFirstAndDeletedFromTheWatch() {
		Main main = CareScreens.main();
		final View reminders = careTab(main, 2);
		reminders.findViewById(R.id.BT_schedule_add).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.menu_pop_lv)).performItemClick(null, 0, 0);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
		String[] fields = {"Dentist", nextYear, "3", "5", "09", "30"};
		int[] ids = {R.id.ET_title3, R.id.ET_sechedule_year, R.id.ET_sechedule_mouth, R.id.ET_sechedule_day,
				R.id.ET_sechedule_hour, R.id.ET_sechedule_minute};
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
		}
		// retyping the month as 03 passes through 0, and the day stays
		EditText month = (EditText) dialog.findViewById(R.id.ET_sechedule_mouth);
		month.setText("0");
		month.setText("03");
		assertEquals("5", ((EditText) dialog.findViewById(R.id.ET_sechedule_day)).getText().toString());
		dialog.findViewById(R.id.dialog_button_sure).performClick();
		final ListView list = (ListView) reminders.findViewById(R.id.schedule_list);
		until("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing() && list.getAdapter().getCount() == 3;
			}
		});
		// the once header, the reminder, then the repeating header
		assertEquals("Dentist", text(row(list, 1), R.id.common_title_tv));
		// paging the calendar picks no date, so the reminder keeps its day
		String when = text(row(list, 1), R.id.common_msg_tv);
		list.performItemClick(row(list, 1), 1, 1);
		final Activity paged = AppDriver.next(main);
		paged.findViewById(R.id.IV_right_img).performClick();
		paged.findViewById(R.id.BT_modfiy).performClick();
		until("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return paged.isFinishing();
			}
		});
		CareScreens.back(main, paged);
		assertEquals(when, text(row(list, 1), R.id.common_msg_tv));

		list.performItemClick(row(list, 1), 1, 1);
		final Activity edit = AppDriver.next(main);
		assertEquals("Dentist", text(edit, R.id.ET_schedule_name));
		edit.findViewById(R.id.headBar_operation).performClick();
		until("the watch's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		CareScreens.back(main, edit);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void repeatingReminderWithoutDaysIsRefused() {
		Main main = CareScreens.main();
		View reminders = careTab(main, 2);
		Dialog dialog = periodDialog(main, reminders, "Swim");
		assertEquals(main.getString(R.string.fences_day_not_null), toast());
		assertTrue(dialog.isShowing());
	}
}
