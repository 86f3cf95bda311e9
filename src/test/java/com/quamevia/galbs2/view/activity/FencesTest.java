package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatCheckBox;
import com.google.android.gms.maps.model.LatLng;
import com.nightonke.boommenu.BoomMenuButton;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.testing.WatchMaps;
import com.quamevia.galbs2.view.gmap.FencesNewGMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * The watch's geofences, from Main's menu, kept by the server stand-in (which starts with
 * none): one added through the map's place search, listed again from the server, renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FencesTest {

	private Main main;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		WatchMaps.reset();
		AppDriver.startStandIns();
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	/** Opens the fence list from Main's map menu and waits for the server's fences (two headers besides). */
	private FencesActivity openFences(final int count) {
		if (main == null) {
			main = (Main) AppDriver.loginToMain();
		}
		View mapScreen = main.trackFragment != null ? main.trackFragment.getView() : main.mapFragment.getView();
		WatchMaps.pick((BoomMenuButton) mapScreen.findViewById(R.id.bmb), main.getString(R.string.main_page_top_menu_fence));
		final FencesActivity fences = (FencesActivity) AppDriver.next(main);
		AppDriver.waitFor(count + " fences", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(fences).getAdapter().getCount() == count + 2;
			}
		});
		return fences;
	}

	private static ListView list(FencesActivity fences) {
		return (ListView) fences.findViewById(R.id.fences_list);
	}

	/** From the list's add menu, the one-time fence's dialog filled with name and alarms, then Sure. */
	private static Dialog submitForm(FencesActivity fences, String name, boolean in, boolean out) {
		return submitForm(fences, 0, name, in, out);
	}

	/** As above for the menu's kind of fence: 0 one-time, 1 daily. */
	private static Dialog submitForm(FencesActivity fences, int kind, String name, boolean in, boolean out) {
		fences.findViewById(R.id.headBar_operation).performClick();
		fences.menuListView.performItemClick(null, kind, kind);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_mic_input_name_et)).setText(name);
		((FlatCheckBox) dialog.findViewById(R.id.dialog_mic_input_check1)).setChecked(in);
		((FlatCheckBox) dialog.findViewById(R.id.dialog_mic_input_check2)).setChecked(out);
		dialog.findViewById(R.id.dialog_button_sure).performClick();
		return dialog;
	}

	private static String title(ListView list, int position) {
		AppDriver.frame();
		View row = list.getChildAt(position);
		return ((TextView) row.findViewById(R.id.common_title_tv)).getText().toString();
	}

	@Test
	public void aFenceIsAddedOnTheMapRenamedAndDeletedOnTheWatch() {
		FencesActivity fences = openFences(0);
		submitForm(fences, "School", true, false);
		final FencesNewActivity map = (FencesNewActivity) AppDriver.next(fences);
		((EditText) map.findViewById(R.id.position_search_addr)).setText("天安门");
		((EditText) map.findViewById(R.id.position_search_city)).setText("北京市");
		map.findViewById(R.id.iv_search).performClick();
		AppDriver.frame();
		ListView places = (ListView) map.findViewById(R.id.search_address_result);
		places.performItemClick(null, 0, 0);
		AppDriver.frame();
		((SeekBar) map.radiusMenuView.findViewById(R.id.fences_new_radius_fsb)).setProgress(25);
		map.radiusMenuView.findViewById(R.id.fences_new_radius_sure).performClick();
		AppDriver.waitFor("the fence saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.isFinishing();
			}
		});
		assertEquals(3, list(fences).getAdapter().getCount());
		fences.finish();

		fences = openFences(1);
		ListView list = list(fences);
		assertEquals("School", title(list, 1));
		assertEquals(1000, ((EleFence) list.getAdapter().getItem(1)).getRadius());
		// edited: renamed, the radius kept
		list.performItemClick(list.getChildAt(1), 1, 1);
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.dialog_mic_input_name_et)).setText("Park");
		form.findViewById(R.id.dialog_button_sure).performClick();
		final FencesNewActivity edit = (FencesNewActivity) AppDriver.next(fences);
		edit.onWindowFocusChanged(true);
		edit.radiusMenuView.findViewById(R.id.fences_new_radius_sure).performClick();
		AppDriver.waitFor("the fence changed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("Park", title(list, 1));
		fences.finish();

		fences = openFences(1);
		list = list(fences);
		assertEquals("Park", title(list, 1));
		assertEquals(1000, ((EleFence) list.getAdapter().getItem(1)).getRadius());
		list.getChildAt(1).findViewById(R.id.holder).performClick();
		WatchMaps.waitForToast(fences.getString(R.string.delete_success));
		assertEquals(2, list.getAdapter().getCount());
		fences.finish();
		openFences(0);
	}

	@Test
	public void abroadAFenceIsSetByTappingTheGoogleMap() {
		WatchMaps.abroad();
		FencesActivity fences = openFences(0);
		submitForm(fences, "Park", true, true);
		final FencesNewGMapActivity map = (FencesNewGMapActivity) AppDriver.next(fences);
		com.google.android.gms.maps.SupportMapFragment fragment = (com.google.android.gms.maps.SupportMapFragment) map
				.getSupportFragmentManager().findFragmentByTag("map_position");
		LatLng centre = fragment.getMap().getCameraPosition().target;
		View ground = fragment.getView();
		long now = SystemClock.uptimeMillis();
		ground.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, ground.getWidth() / 2f, ground.getHeight() / 2f, 0));
		ground.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, ground.getWidth() / 2f, ground.getHeight() / 2f, 0));
		assertEquals(1, fragment.getMap().getCircles().size());
		View radius = ReflectionHelpers.getField(map, "popupView");
		((SeekBar) radius.findViewById(R.id.fences_new_radius_fsb)).setProgress(10);
		radius.findViewById(R.id.fences_new_radius_sure).performClick();
		AppDriver.waitFor("the fence saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.isFinishing();
			}
		});
		fences.finish();

		fences = openFences(1);
		assertEquals("Park", title(list(fences), 1));
		EleFence saved = (EleFence) list(fences).getAdapter().getItem(1);
		assertEquals(700, saved.getRadius());
		assertEquals(centre.latitude, saved.getLat(), 1e-5);
		assertEquals(centre.longitude, saved.getLon(), 1e-5);
	}

	@Test
	public void abroadAFenceIsCentredOnTheAddressSearchedFor() {
		WatchMaps.abroad();
		FencesActivity fences = openFences(0);
		submitForm(fences, "Square", true, true);
		FencesNewGMapActivity map = (FencesNewGMapActivity) AppDriver.next(fences);
		final com.google.android.gms.maps.GoogleMap google = ((com.google.android.gms.maps.SupportMapFragment) map
				.getSupportFragmentManager().findFragmentByTag("map_position")).getMap();
		((EditText) map.findViewById(R.id.position_search_city)).setText("London");
		((EditText) map.findViewById(R.id.position_search_addr)).setText("Trafalgar Square");
		map.findViewById(R.id.iv_search).performClick();
		AppDriver.waitFor("the place found", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Math.abs(google.getCameraPosition().target.latitude - 51.5080) < 1e-6;
			}
		});
		assertEquals(-0.1281, google.getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void theFenceFormRefusesABadNameNoAlarmOrNoDay() {
		FencesActivity fences = openFences(0);
		submitForm(fences, "Home-1", true, true);
		assertEquals(fences.getString(R.string.input_name_format_error), ShadowToast.getTextOfLatestToast());
		submitForm(fences, "HomeSchool1", true, true);
		assertEquals(fences.getString(R.string.fences_name_to_long), ShadowToast.getTextOfLatestToast());
		submitForm(fences, "Home", false, false);
		assertEquals(fences.getString(R.string.fences_enter_out_not_null), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		submitForm(fences, 1, "Home", true, false);
		assertEquals(fences.getString(R.string.fences_day_not_null), ShadowToast.getTextOfLatestToast());
		assertTrue(org.robolectric.Shadows.shadowOf(fences).getNextStartedActivity() == null);
	}
}
