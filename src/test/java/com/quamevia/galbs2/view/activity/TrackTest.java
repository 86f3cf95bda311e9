package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.nightonke.boommenu.BoomMenuButton;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.testing.WatchMaps;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.SeekBarPressure;
import com.quamevia.standin.StandInControl;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The watch's tracks, behind the password check, as the server stand-in keeps them (the
 * watch's reports, watch.13800000001.positions in turn: School gate, Library, Home).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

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

	private Main main;

	/** From Main's menu (through the password check the first time) to the track screen. */
	private TrackActivity openTracks() {
		if (main == null) {
			main = (Main) AppDriver.loginToMain();
		}
		View mapScreen = main.trackFragment != null ? main.trackFragment.getView() : main.mapFragment.getView();
		WatchMaps.pick((BoomMenuButton) mapScreen.findViewById(R.id.bmb),
				main.getString(R.string.main_page_top_menu_trace));
		android.app.Activity next = AppDriver.next(main);
		if (next instanceof TrackCheckActivity) {
			((EditText) next.findViewById(R.id.track_check_fet)).setText(AppDriver.PASSWORD);
			next.findViewById(R.id.track_chekc_fbt).performClick();
			next = AppDriver.next(next);
		}
		// as a user must, wait while the screen's loading dialog asks the watch's tracking state:
		// its late answer would overwrite a switch tapped before it
		final android.app.Dialog loading = ShadowDialog.getLatestDialog();
		AppDriver.waitFor("the tracking state", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		return (TrackActivity) next;
	}

	@Test
	public void switchingTrackingOnShowsTodaysTrackEndingAtTheLastReport() {
		long time = WatchMaps.aMinuteAgo();
		AppDriver.server.watchReports(AppDriver.WATCH, time);
		AppDriver.server.watchReports(AppDriver.WATCH, time + 1000);
		final TrackActivity tracks = openTracks();
		final View off = tracks.findViewById(R.id.track_off_tv);
		assertEquals(View.VISIBLE, off.getVisibility());

		tracks.findViewById(R.id.headBar_operation).performClick();
		final BaiduMap map = ((SupportMapFragment) tracks.getSupportFragmentManager().findFragmentByTag("map_track_today"))
				.getBaiduMap();
		AppDriver.waitFor("the track map", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return off.getVisibility() == View.GONE && map.getInfoWindow() != null;
			}
		});

		int markers = 0;
		int lines = 0;
		for (Overlay overlay : map.getOverlays()) {
			markers += overlay instanceof Marker ? 1 : 0;
			lines += overlay instanceof Polyline ? 1 : 0;
		}
		assertEquals(2, markers);
		assertEquals(1, lines);
		LatLng library = BaiduCoordUtils.convertFromGps(39.9120, 116.4030);
		assertEquals(library.latitude, map.getInfoWindow().getPosition().latitude, 1e-9);
		assertEquals(library.longitude, map.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void theTrackPasswordIsAskedUntilItIsRight() {
		Main main = (Main) AppDriver.loginToMain();
		BoomMenuButton menu = (BoomMenuButton) main.trackFragment.getView().findViewById(R.id.bmb);
		WatchMaps.pick(menu, main.getString(R.string.main_page_top_menu_trace));
		TrackCheckActivity check = (TrackCheckActivity) AppDriver.next(main);
		EditText password = (EditText) check.findViewById(R.id.track_check_fet);
		String wrong = check.getString(R.string.state_minus2020205);

		check.findViewById(R.id.track_chekc_fbt).performClick();
		assertEquals(wrong, ShadowToast.getTextOfLatestToast());
		password.setText("654321");
		check.findViewById(R.id.track_chekc_fbt).performClick();
		assertEquals("", password.getText().toString());
		assertTrue(shadowOf(check).getNextStartedActivity() == null);
		assertFalse(check.isFinishing());

		password.setText(AppDriver.PASSWORD);
		check.findViewById(R.id.track_chekc_fbt).performClick();
		assertTrue(AppDriver.next(check) instanceof TrackActivity);
		WatchMaps.pick(menu, main.getString(R.string.main_page_top_menu_trace));
		assertTrue(AppDriver.next(main) instanceof TrackActivity);
	}

	private static void showTab(TrackActivity tracks, int tab) {
		GridView grid = (GridView) tracks.findViewById(R.id.track_menu_grid);
		AppDriver.frame();
		grid.performItemClick(grid.getChildAt(tab), tab, tab);
		AppDriver.frame();
	}

	@Test
	public void theIntervalAndTheHoursOfTrackingReachTheWatch() {
		final TrackActivity tracks = openTracks();
		tracks.findViewById(R.id.headBar_operation).performClick();
		AppDriver.waitFor("tracking on", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tracks.findViewById(R.id.track_off_tv).getVisibility() == View.GONE;
			}
		});

		showTab(tracks, 2);
		tracks.findViewById(R.id.track_interval_30m_iv).performClick();
		tracks.findViewById(R.id.track_interval_set_save).performClick();
		WatchMaps.waitForToast(tracks.getString(R.string.set_success));

		showTab(tracks, 3);
		TrackTimeSetFragment hours = null;
		for (android.support.v4.app.Fragment f : tracks.getSupportFragmentManager().getFragments()) {
			hours = f instanceof TrackTimeSetFragment ? (TrackTimeSetFragment) f : hours;
		}
		SeekBarPressure bar = (SeekBarPressure) tracks.findViewById(R.id.track_time_set_seekBar);
		hours.onProgressChanged(bar, 8, 9);
		tracks.findViewById(R.id.track_time_set_save).performClick();
		assertEquals(tracks.getString(R.string.min_interval_2_hour), ShadowToast.getTextOfLatestToast());
		hours.onProgressChanged(bar, 7, 19);
		assertEquals("07:00~19:00", ((TextView) tracks.findViewById(R.id.track_time_interval_tv)).getText().toString());
		ShadowToast.reset();
		tracks.findViewById(R.id.track_time_set_save).performClick();
		WatchMaps.waitForToast(tracks.getString(R.string.set_success));

		// what the watch keeps comes back to the next track screen, over the phone's own settings
		SettingsStore.getInstance().setTrackIntervalTime(15).setTrackTimeStart(0).setTrackTimeEnd(24).commit();
		tracks.finish();
		openTracks();
		AppDriver.waitFor("the watch's tracking settings", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SettingsStore.getInstance().getTrackIntervalTime() == 30;
			}
		});
		assertEquals(7, SettingsStore.getInstance().getTrackTimeStart());
		assertEquals(19, SettingsStore.getInstance().getTrackTimeEnd());
		assertTrue(SettingsStore.getInstance().isTrackSwitchOn());
	}

	@Test
	public void theHistoryListsTheReportsAndOpensAWholeDayOnTheMap() {
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		long time = WatchMaps.aMinuteAgo();
		AppDriver.server.watchReports(AppDriver.WATCH, time);
		AppDriver.server.watchReports(AppDriver.WATCH, time + 1000);
		final TrackActivity tracks = openTracks();
		showTab(tracks, 1);
		final ListView list = ((StickyListHeadersListView) tracks.findViewById(R.id.track_history_list)).getWrappedList();
		AppDriver.waitFor("the history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		AppDriver.frame();
		assertEquals("Library", ((TextView) list.getChildAt(0).findViewById(R.id.track_history_location)).getText().toString());
		assertEquals("School gate", ((TextView) list.getChildAt(1).findViewById(R.id.track_history_location)).getText().toString());

		((View) list.getChildAt(0).findViewById(R.id.track_history_list_head).getParent()).performClick();
		AllDayTrackActivity day = (AllDayTrackActivity) AppDriver.next(tracks);
		BaiduMap map = ((MapView) day.findViewById(R.id.bmapView)).getMap();
		int markers = 0;
		int lines = 0;
		for (Overlay overlay : map.getOverlays()) {
			markers += overlay instanceof Marker ? 1 : 0;
			lines += overlay instanceof Polyline ? 1 : 0;
		}
		assertEquals(2, markers);
		assertEquals(1, lines);
	}

	@Test
	public void abroadTheTracksAreDrawnOnTheGoogleMap() {
		WatchMaps.abroad();
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		long time = WatchMaps.aMinuteAgo();
		AppDriver.server.watchReports(AppDriver.WATCH, time);
		AppDriver.server.watchReports(AppDriver.WATCH, time + 1000);
		final TrackActivity tracks = openTracks();
		tracks.findViewById(R.id.headBar_operation).performClick();
		final GoogleMap today = ((com.google.android.gms.maps.SupportMapFragment) tracks.getSupportFragmentManager()
				.findFragmentByTag("map_track_today")).getMap();
		AppDriver.waitFor("today's track", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tracks.findViewById(R.id.track_off_tv).getVisibility() == View.GONE
						&& today.getPolylines().size() == 1;
			}
		});
		assertEquals(2, today.getPolylines().get(0).getPoints().size());
		assertEquals("Library", ((TextView) tracks.findViewById(R.id.track_fragment)
				.findViewById(R.id.map_mark_position_text)).getText().toString());

		showTab(tracks, 1);
		final ListView list = ((StickyListHeadersListView) tracks.findViewById(R.id.track_history_list)).getWrappedList();
		AppDriver.waitFor("the history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		AppDriver.frame();
		((View) list.getChildAt(0).findViewById(R.id.track_history_list_head).getParent()).performClick();
		com.quamevia.galbs2.view.gmap.AllDayTrackGmapActivity day =
				(com.quamevia.galbs2.view.gmap.AllDayTrackGmapActivity) AppDriver.next(tracks);
		GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) day.getSupportFragmentManager()
				.findFragmentByTag("position_new")).getMap();
		assertEquals(1, map.getPolylines().size());
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
	}
}
