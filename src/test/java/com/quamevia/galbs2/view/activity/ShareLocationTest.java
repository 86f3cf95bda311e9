package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.nightonke.boommenu.BoomMenuButton;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.testing.WatchMaps;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.view.gmap.ShareLocationGMapActivity;
import com.quamevia.standin.StandInControl;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * A point of the watch's track shown on its own map (share location), and the route from
 * the phone to the located watch handed to a map app (NavigationMapDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {

	private Main main;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		WatchMaps.reset();
		AppDriver.startStandIns();
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
	}

	@After
	public void tearDown() {
		AppDriver.stopStandIns();
	}

	/** Two reports of the watch, then from Main's menu through the password to the history's first day. */
	private TrackActivity openHistory(final ListView[] rows) {
		long time = WatchMaps.aMinuteAgo();
		AppDriver.server.watchReports(AppDriver.WATCH, time);
		AppDriver.server.watchReports(AppDriver.WATCH, time + 1000);
		main = (Main) AppDriver.loginToMain();
		View mapScreen = main.trackFragment != null ? main.trackFragment.getView() : main.mapFragment.getView();
		WatchMaps.pick((BoomMenuButton) mapScreen.findViewById(R.id.bmb), main.getString(R.string.main_page_top_menu_trace));
		TrackCheckActivity check = (TrackCheckActivity) AppDriver.next(main);
		((EditText) check.findViewById(R.id.track_check_fet)).setText(AppDriver.PASSWORD);
		check.findViewById(R.id.track_chekc_fbt).performClick();
		TrackActivity tracks = (TrackActivity) AppDriver.next(check);
		GridView tabs = (GridView) tracks.findViewById(R.id.track_menu_grid);
		AppDriver.frame();
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		AppDriver.frame();
		final ListView list = ((StickyListHeadersListView) tracks.findViewById(R.id.track_history_list)).getWrappedList();
		AppDriver.waitFor("the history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		AppDriver.frame();
		rows[0] = list;
		return tracks;
	}

	@Test
	public void aPointOfTheHistoryIsShownOnTheMapWithItsPlaceAndTime() {
		ListView[] list = new ListView[1];
		TrackActivity tracks = openHistory(list);

		list[0].performItemClick(list[0].getChildAt(1), 1, list[0].getAdapter().getItemId(1));
		ShareLocationActivity shared = (ShareLocationActivity) AppDriver.next(tracks);

		assertEquals("School gate", ((TextView) shared.infoView.findViewById(R.id.map_mark_position_text)).getText().toString());
		LatLng there = BaiduCoordUtils.convertFromGps(39.9100, 116.4000);
		assertEquals(there.latitude, shared.baiduMap.getInfoWindow().getPosition().latitude, 1e-9);
		assertEquals(there.longitude, shared.baiduMap.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void abroadThePointIsShownOnTheGoogleMap() {
		WatchMaps.abroad();
		StandInControl.markPaid(AppDriver.server, AppDriver.WATCH, null);
		ListView[] list = new ListView[1];
		TrackActivity tracks = openHistory(list);

		list[0].performItemClick(list[0].getChildAt(0), 0, list[0].getAdapter().getItemId(0));
		ShareLocationGMapActivity shared = (ShareLocationGMapActivity) AppDriver.next(tracks);

		assertTrue(shared.marker.isInfoWindowShown());
		assertEquals("Library", shared.marker.getTitle());
		assertEquals(39.9120, shared.marker.getPosition().latitude, 1e-5);
		assertEquals(116.4030, shared.marker.getPosition().longitude, 1e-5);
	}

	/** Locates the watch on Main's map, then taps the route button of its info window. */
	private void askTheRoute() {
		main = (Main) AppDriver.loginToMain();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
		RuntimeEnvironment.getApplication().getSharedPreferences("stubs", 0).edit()
				.putString("location", "39.9000,116.3900").commit();
		final BaiduMap map = ((SupportMapFragment) main.trackFragment.getFragmentManager()
				.findFragmentByTag("map_position")).getBaiduMap();
		main.trackFragment.getView().findViewById(R.id.display_device_location).performClick();
		AppDriver.waitFor("the watch's info window", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.getInfoWindow() != null;
			}
		});
		map.getInfoWindow().getView().findViewById(R.id.go_to_device).performClick();
		AppDriver.frame();
	}

	@Test
	public void theRouteToTheWatchGoesToTheBaiduMapApp() {
		WatchMaps.install("com.baidu.BaiduMap");
		askTheRoute();
		View choices = ReflectionHelpers.getField(main.trackFragment.trackDrawer, "contentView");
		assertTrue(((PopupWindow) ReflectionHelpers.getField(main.trackFragment.trackDrawer, "dialog")).isShowing());

		choices.findViewById(R.id.baidu_map).performClick();

		Intent route = shadowOf(main).getNextStartedActivity();
		String uri = route.getData().toString();
		assertTrue(uri, uri.startsWith("baidumap://map/direction?origin="));
		LatLng watch = BaiduCoordUtils.convertFromGps(39.9100, 116.4000);
		String[] to = route.getData().getQueryParameter("destination").split("[:,|]");
		assertEquals(watch.latitude, Double.parseDouble(to[1]), 1e-5);
		assertEquals(watch.longitude, Double.parseDouble(to[2]), 1e-5);
		assertEquals("School gate", to[4]);
		assertTrue(uri, route.getData().getQueryParameter("origin").startsWith("latlng:39.9,116.39|"));
	}

	@Test
	public void withoutTheMapAppTheRouteOpensItsDownloadPage() {
		askTheRoute();
		((View) ReflectionHelpers.getField(main.trackFragment.trackDrawer, "contentView")).findViewById(R.id.gaode_map)
				.performClick();

		assertEquals(main.getString(R.string.gaode_map_is_inavailable), ShadowToast.getTextOfLatestToast());
		assertEquals("http://www.autonavi.com/", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(!((PopupWindow) ReflectionHelpers.getField(main.trackFragment.trackDrawer, "dialog")).isShowing());
	}
}
