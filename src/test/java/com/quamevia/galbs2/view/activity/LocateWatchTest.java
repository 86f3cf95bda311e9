package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.nightonke.boommenu.BoomMenuButton;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.testing.PushDriver;
import com.quamevia.galbs2.testing.WatchMaps;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.view.gmap.PositionGMapActivity;
import com.quamevia.galbs2.view.gmap.PositionMapFragment;
import com.quamevia.standin.StandInControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The watch located on the map with its address and time, on the Baidu map (a watch in
 * China) and the Google one (abroad). The server stand-in's watch.13800000001.positions give the
 * watch's reports in turn, the first at "School gate".
 */
@RunWith(RobolectricTestRunner.class)
public class LocateWatchTest {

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

	private static BaiduMap mapOf(PositionFragment2 fragment) {
		return ((SupportMapFragment) fragment.getFragmentManager().findFragmentByTag("map_position")).getBaiduMap();
	}

	private static void waitForInfoWindow(final BaiduMap map) {
		AppDriver.waitFor("the watch's info window", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.getInfoWindow() != null;
			}
		});
	}

	private static String text(View window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	@Test
	public void locatingTheWatchShowsItsAddressAndTimeWhereItIs() {
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = (Main) AppDriver.loginToMain();
		final BaiduMap map = mapOf(main.trackFragment);

		final View spinner = main.trackFragment.getView().findViewById(R.id.display_get_location_animation);
		main.trackFragment.getView().findViewById(R.id.display_device_location).performClick();
		AppDriver.waitFor("the located watch", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return spinner.getVisibility() == View.GONE && map.getInfoWindow() != null;
			}
		});

		View window = map.getInfoWindow().getView();
		assertEquals("School gate", text(window, R.id.map_mark_position_text));
		assertTrue(text(window, R.id.map_mark_position_time).trim().length() > 0);
		LatLng there = BaiduCoordUtils.convertFromGps(39.9100, 116.4000);
		assertEquals(there.latitude, map.getMapStatus().target.latitude, 1e-5);
		assertEquals(there.longitude, map.getMapStatus().target.longitude, 1e-5);
	}

	@Test
	public void withoutThePaidServiceTheLocateStopsAndAsksForPayment() {
		Main main = (Main) AppDriver.loginToMain();
		final View spinner = main.trackFragment.getView().findViewById(R.id.display_get_location_animation);

		main.trackFragment.getView().findViewById(R.id.display_device_location).performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		final String refusal = RuntimeEnvironment.getApplication().getString(R.string.state_minus23);
		AppDriver.waitFor("the payment reminder", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WatchMaps.dialogShows(refusal);
			}
		});
		assertEquals(View.GONE, spinner.getVisibility());
		assertTrue(mapOf(main.trackFragment).getInfoWindow() == null);
	}

	@Test
	public void afterTheServiceEndedMainsMapShowsTheLastPositionBeforeItsEnd() {
		// unpaid, the service ended yesterday: the report from two days ago is within it, today's is not
		AppDriver.server.watchReports(AppDriver.WATCH, System.currentTimeMillis() - 2 * 86400000L);
		AppDriver.server.watchReports(AppDriver.WATCH, System.currentTimeMillis());
		Main main = (Main) AppDriver.loginToMain();
		BaiduMap map = mapOf(main.trackFragment);
		waitForInfoWindow(map);
		assertEquals("School gate", text(map.getInfoWindow().getView(), R.id.map_mark_position_text));
	}

	@Test
	public void thePositionScreenShowsTheWatchsBatteryOnlineStateAndAddress() {
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = (Main) AppDriver.loginToMain();
		WatchMaps.pick((BoomMenuButton) main.trackFragment.getView().findViewById(R.id.bmb),
				main.getString(R.string.main_page_top_menu_position));
		PositionActivity screen = (PositionActivity) AppDriver.next(main);
		final BaiduMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentByTag("position_new"))
				.getBaiduMap();

		waitForInfoWindow(map);

		View window = map.getInfoWindow().getView();
		assertTrue(text(window, R.id.map_mark_position_text).startsWith("School gate"));
		assertEquals("80%", text(window, R.id.map_mark_battery_vol));
		assertEquals(R.drawable.ic_online,
				shadowOf(((android.widget.ImageView) window.findViewById(R.id.map_mark_online_img)).getDrawable())
						.getCreatedFromResId());
	}

	@Test
	public void theWatchsGpsFixShowsAsGpsOnThePositionScreen() {
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = (Main) AppDriver.loginToMain();
		PushDriver.startPushService(PushDriver.lastPushStart());
		WatchMaps.pick((BoomMenuButton) main.trackFragment.getView().findViewById(R.id.bmb),
				main.getString(R.string.main_page_top_menu_position));
		PositionActivity screen = (PositionActivity) AppDriver.next(main);
		final BaiduMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentByTag("position_new"))
				.getBaiduMap();
		PushDriver.deliverPushesUntil("the watch's position by push", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.getInfoWindow() != null
						&& text(map.getInfoWindow().getView(), R.id.map_mark_position_text).endsWith(")");
			}
		});
		assertEquals("School gate(GPS)", text(map.getInfoWindow().getView(), R.id.map_mark_position_text));
	}

	@Test
	public void myOwnPositionIsMarkedWhereThePhoneIs() {
		Main main = (Main) AppDriver.loginToMain();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
		RuntimeEnvironment.getApplication().getSharedPreferences("stubs", 0).edit()
				.putString("location", "22.5431,114.0579").commit();
		BaiduMap map = mapOf(main.trackFragment);
		// the app locates the phone at most every 2 s
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

		main.trackFragment.getView().findViewById(R.id.display_app_location).performClick();
		AppDriver.frame();

		Marker mine = null;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker) {
				mine = (Marker) overlay;
			}
		}
		assertEquals(22.5431, mine.getPosition().latitude, 1e-9);
		assertEquals(114.0579, mine.getPosition().longitude, 1e-9);
		assertEquals(22.5431, map.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void abroadTheGoogleMapShowsTheLocatedWatch() {
		WatchMaps.abroad();
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = (Main) AppDriver.loginToMain();
		final PositionMapFragment fragment = main.mapFragment;
		final GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) fragment.getFragmentManager()
				.findFragmentByTag("map_position")).getMap();

		fragment.getView().findViewById(R.id.display_device_location).performClick();
		AppDriver.waitFor("the watch's marker", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !map.getMarkers().isEmpty() && map.getMarkers().get(0).isInfoWindowShown();
			}
		});

		assertEquals(39.9100, map.getMarkers().get(0).getPosition().latitude, 1e-5);
		assertEquals(116.4000, map.getMarkers().get(0).getPosition().longitude, 1e-5);
		assertEquals("School gate", text(fragment.getView(), R.id.map_mark_position_text));
	}

	@Test
	public void theGooglePositionScreenLocatesTheWatchAndMovesTheMainMapToo() {
		WatchMaps.abroad();
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		Main main = (Main) AppDriver.loginToMain();
		final GoogleMap mainMap = ((com.google.android.gms.maps.SupportMapFragment) main.mapFragment.getFragmentManager()
				.findFragmentByTag("map_position")).getMap();
		assertTrue(mainMap.getMarkers().isEmpty());
		WatchMaps.pick((BoomMenuButton) main.mapFragment.getView().findViewById(R.id.bmb),
				main.getString(R.string.main_page_top_menu_position));
		final PositionGMapActivity screen = (PositionGMapActivity) AppDriver.next(main);

		AppDriver.waitFor("the watch's marker", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.marker != null && screen.marker.isInfoWindowShown();
			}
		});

		View window = screen.findViewById(R.id.position_new_fragment);
		assertTrue(text(window, R.id.map_mark_position_text).startsWith("School gate"));
		assertEquals("80%", text(window, R.id.map_mark_battery_vol));
		assertEquals(39.9100, mainMap.getMarkers().get(0).getPosition().latitude, 1e-5);
	}
}
