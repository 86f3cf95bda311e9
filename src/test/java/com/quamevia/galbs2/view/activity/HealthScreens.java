package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.SafeClickListener;
import com.quamevia.standin.ServerStandIn;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * The health jobs' way through the app, for their tests: Main's health and settings tabs, the
 * rows that open the health screens, the screens' tabs, and what their charts hold.
 */
final class HealthScreens {

	/** Main's bottom menu, once the watch's features show the health tab */
	static final int HEALTH_TAB = 2;
	static final int SETTINGS_TAB = 3;
	/** rows of the health list */
	static final int PEDOMETER_ROW = 0;
	static final int BLOOD_ROW = 1;
	static final int TEMPERATURE_ROW = 2;

	private HealthScreens() {
	}

	/**
	 * Restarts the server stand-in with the watch's password not changed yet and the watch's
	 * settings given as key, value pairs; logs in for the first time, as the watch's main guardian
	 * (the login that finds out the user's role), changes the password and waits until Main's menu
	 * holds the health tab.
	 */
	static Main main(String... watchSettings) {
		Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
		settings.setProperty("watch." + AppDriver.WATCH + ".passwordChanged", "0");
		for (int i = 0; i < watchSettings.length; i += 2) {
			settings.setProperty("watch." + AppDriver.WATCH + "." + watchSettings[i], watchSettings[i + 1]);
		}
		AppDriver.server.stop();
		AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
		Activity login = AppDriver.toLogin();
		AppDriver.submitLogin(login, AppDriver.WATCH, AppDriver.PASSWORD);
		Activity modPwd = AppDriver.next(login);
		((TextView) modPwd.findViewById(R.id.ET_modPwd_pwd)).setText("654321");
		((TextView) modPwd.findViewById(R.id.ET_modPwd_repeat_pwd)).setText("654321");
		modPwd.findViewById(R.id.ET_modPwd_confirm).performClick();
		final Main main = (Main) AppDriver.next(modPwd);
		AppDriver.waitFor("the health tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((GridView) main.findViewById(R.id.menu_grid)).getChildCount() == 4;
			}
		});
		return main;
	}

	static void tab(Main main, int index) {
		GridView menu = (GridView) main.findViewById(R.id.menu_grid);
		menu.performItemClick(menu.getChildAt(index), index, index);
		AppDriver.frame();
	}

	/** Settings tab, then the row rowId: the screen that the row's answer from the watch opens. */
	static Activity settings(Main main, int rowId) {
		tab(main, SETTINGS_TAB);
		SafeClickListener.lastClickTime = 0;
		main.settingsFragment.getView().findViewById(rowId).performClick();
		return AppDriver.next(main);
	}

	/** Health tab with its list loaded from the watch. */
	static ListView healthList(Main main) {
		tab(main, HEALTH_TAB);
		final ListView list = (ListView) main.healthFragment.getView().findViewById(R.id.healthSum_list);
		AppDriver.waitFor("the health list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getChildCount() == 3;
			}
		});
		return list;
	}

	/** The screen that the health list's row opens. */
	static Activity open(Main main, int row) {
		healthList(main).getChildAt(row).performClick();
		return AppDriver.next(main);
	}

	static String rowInfo(ListView list, int row) {
		return text(list.getChildAt(row), R.id.TV_info);
	}

	/** Taps tab index of a health screen's menu; the fragment it shows asks the watch at once. */
	static void screenTab(Activity screen, int index) {
		GridView menu = (GridView) screen.findViewById(R.id.pedometer_menu_grid);
		menu.performItemClick(menu.getChildAt(index), index, index);
		AppDriver.frame();
	}

	/** The view of the fragment that the screen's tab shows, once the text at id reads text. */
	static View shown(final Activity screen, final int id, final String text) {
		final View[] found = new View[1];
		AppDriver.waitFor("\"" + text + "\" on the shown tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) screen)
						.getSupportFragmentManager().getFragments()) {
					if (!f.isHidden() && f.getView() != null && text.equals(text(f.getView(), id))) {
						found[0] = f.getView();
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The points of the chart series titled title in the chart container of panel, as "x:y". */
	static String points(View panel, String title) {
		GraphicalView chart = (GraphicalView) ((android.view.ViewGroup) panel.findViewById(R.id.chart)).getChildAt(0);
		StringBuilder out = new StringBuilder();
		for (int s = 0; s < chart.getDataset().getSeriesCount(); s++) {
			XYSeries series = chart.getDataset().getSeriesAt(s);
			if (series.getTitle().equals(title)) {
				for (int i = 0; i < series.getItemCount(); i++) {
					// the charts park the slots without a reading far below their range
					if (series.getY(i) > -20) {
						out.append(out.length() > 0 ? " " : "").append((int) series.getX(i)).append(':')
								.append(series.getY(i));
					}
				}
			}
		}
		return out.toString();
	}

	/** Whether the view shows (as image, else as background) the drawable of the theme's attr. */
	static boolean shows(View view, int attr) {
		android.content.res.TypedArray a = view.getContext().obtainStyledAttributes(new int[] {attr});
		int expected = a.getResourceId(0, 0);
		a.recycle();
		android.graphics.drawable.Drawable d = view instanceof android.widget.ImageView
				&& ((android.widget.ImageView) view).getDrawable() != null
				? ((android.widget.ImageView) view).getDrawable() : view.getBackground();
		return d != null && org.robolectric.Shadows.shadowOf(d).getCreatedFromResId() == expected;
	}

	/** Settings tab, the monitor's row, its switch turned on; back on Main. */
	static void switchOn(Main main, int rowId) {
		final Activity set = settings(main, rowId);
		operation(set);
		AppDriver.waitFor("the monitor on", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shows(set.findViewById(R.id.headBar_operation), R.attr.common_open_switch_icon);
			}
		});
		set.finish();
	}

	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The add screen that a health screen's title bar opens. */
	static Activity addScreen(Activity screen) {
		operation(screen);
		return AppDriver.next(screen);
	}

	/** Waits until the health list's row reads info, as its adapter now gives the row. */
	static void rowReads(Main main, final int row, final String info) {
		// the list asks the watch again each time the tab shows
		tab(main, SETTINGS_TAB);
		final ListView list = healthList(main);
		AppDriver.waitFor("\"" + info + "\" on the health list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.equals(text(list.getAdapter().getView(row, null, list), R.id.TV_info));
			}
		});
	}

	/** The title bar's operation: a screen's switch or its add button. */
	static void operation(Activity screen) {
		screen.findViewById(R.id.headBar_operation).performClick();
	}
}
