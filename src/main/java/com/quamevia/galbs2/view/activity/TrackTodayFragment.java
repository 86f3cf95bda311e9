/*
 * Shows today's track points for the current pupil on a Baidu map held in a child map fragment, or
 * a notice text when tracking is switched off. onActivityCreated adds the map fragment, requests
 * the points from midnight to now, and shows or hides the map. A successful reply's points are
 * drawn as markers joined by a line, and the map centres on the last point. A point's info window
 * first shows the time and address, then after five seconds a compact version replaces it; tapping
 * a marker or the window brings the full one back. Style attributes load in onCreateView and the
 * info view and baiduMap are set up in onStart. Drawing therefore relies on onStart having run
 * before the reply arrives.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.request.NameValuePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import com.loopj.android.http.TextHttpResponseHandler;

public class TrackTodayFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener, InfoWindow.OnInfoWindowClickListener {

	/**
	 * Schedules the delayed switch to the compact info window. Each show cancels the pending
	 * switch first, so at most one is queued.
	 */
	Handler handler = new Handler();
	List<OverlayOptions> markerOverlays = new ArrayList<OverlayOptions>();
	SharedPreferences preferences = GalbsApplication.getPreferences();

	BitmapDescriptor headIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_head);
	/**
	 * Created lazily in loadStyleAttributes from the theme's point icon and recycled in onDestroy.
	 */
	BitmapDescriptor pointIcon;

	/**
	 * Holds the points from the latest successful query; it is cleared and refilled on each one.
	 */
	List<Track> tracks = new ArrayList<Track>(10);

	private SupportMapFragment mapFragment;
	/**
	 * Both windows belong to the same point. The shown one is snapshotted with the position row
	 * visible, and the hidden one after that row is set to GONE.
	 */
	private InfoWindow shownInfoWindow;
	private InfoWindow hiddenInfoWindow;
	private BaiduMap baiduMap;

	ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions;
	PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();

	// ui views
	View infoView;
	View positionView;
	private TextView timeView;
	private TextView locationView;
	@Bind(R.id.track_off_tv)
	TextView trackClosed;
	private ImageView headPhoto;

	// values from attrs.xml
	private int defaultLogoId;
	private int pointIconId;
	private int lineColor;

	private FragmentManager fragmentManager;
	private Track lastTrack;
	/**
	 * Read once from the settings in onActivityCreated and used only to choose map or notice.
	 */
	private boolean trackEnabled;
	private SettingsStore settings = SettingsStore.getInstance();

	private String formatTime(Date date) {
		// Uses a Chinese year-month-day pattern with 24-hour time in the CHINA locale. The result
		// is normalized by DateTimeUtils before display.
		return new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss", Locale.CHINA).format(date);
	}

	private void initMap() {
		// If no map exists yet, baiduMap is null and no marker click listener is attached.
		baiduMap = mapFragment.getBaiduMap();
		if (baiduMap != null) {
			baiduMap.setOnMarkerClickListener(this);
		}

		// ----------------------------------------------------
		infoView = View.inflate(activity, R.layout.map_mark_position_info, null);
		// The info view is never added to a layout. InfoWindow bitmaps are snapshotted from it
		// with fromView, so it needs explicit layout params.
		infoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		timeView = (TextView) infoView.findViewById(R.id.map_mark_position_time);
		locationView = (TextView) infoView.findViewById(R.id.map_mark_position_text);
		headPhoto = (ImageView) infoView.findViewById(R.id.map_mark_head_photo);
		// Loads the current pupil's head photo into the info view, using the options built in
		// loadStyleAttributes.
		imageLoader.displayImage(pupilInfoDao.getCurrPupil().getHdUrl(), headPhoto, imageOptions);
		positionView = infoView.findViewById(R.id.map_mark_position);
	}

	private void loadStyleAttributes(Context context) {
		// The array order fixes the indexes read below: 0 is the logo, 1 the point icon, 2 the
		// line colour.
		int[] attrsArray = new int[] { R.attr.app_default_logo_picture, R.attr.today_trace_position_point_icon, R.attr.today_trace_draw_line_color };
		TypedArray array = context.obtainStyledAttributes(attrsArray);
		// Each resource falls back to a built-in drawable when the theme lacks the attribute.
		defaultLogoId = array.getResourceId(0, R.drawable.ic_launcher);
		pointIconId = array.getResourceId(1, R.drawable.track_point_red);
		// getColor's fallback is a resolved color value and applies only if the theme lacks the
		// attribute.
		lineColor = array.getColor(2, context.getResources().getColor(R.color.map_fences_stroke));
		// The typed array must be recycled only after all three values have been read from it.
		array.recycle();

		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(defaultLogoId)
				.showImageForEmptyUri(defaultLogoId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// Created only once, so a later onCreateView keeps the first icon.
		if (pointIcon == null) {
			pointIcon = BitmapDescriptorFactory.fromResource(pointIconId);
		}
	}

	private void showTrack(Track track) {
		LatLng pt;
		// Track coordinates are GPS values and are converted to Baidu's coordinate system before
		// use on the map.
		pt = BaiduCoordUtils.convertFromGps(track.getLat(), track.getLon());

		// 设定地图中心点
		MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(pt).zoom(baiduMap.getMapStatus().zoom).build());
		// Recentres on the point while keeping the current zoom level.
		baiduMap.setMapStatus(status);

		// 准备 infowindow（显示当前日期和位置信息）
		String date = formatTime(track.getCreateTime());
		// The same infoView is snapshotted twice, first with the position row visible and then
		// with it hidden. The order of the setVisibility and fromView calls decides which window
		// gets which content.
		positionView.setVisibility(View.VISIBLE);
		timeView.setText(DateTimeUtils.normalizeDateString(date));
		locationView.setText(track.getLocation());

		// 带位置信息的 infowindow
		shownInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoView), pt, -47, this);

		// 不带位置信息的 infowindow
		positionView.setVisibility(View.GONE);
		hiddenInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoView), pt, -47, this);

		// The full window is shown first; the compact one replaces it when the timer fires.
		baiduMap.showInfoWindow(shownInfoWindow);

		// 延时5秒后执行
		handler.removeCallbacks(infoWindowRefresher);
		// Cancelling first means that tapping another point restarts the 5000 ms wait instead of
		// stacking timers.
		handler.postDelayed(infoWindowRefresher, 5000);
	}

	private Runnable infoWindowRefresher = new Runnable() {

		@Override
		public void run() {
			// Does nothing while the map fragment is missing or hidden. Any exception is dropped,
			// which leaves the full window on screen.
			try {

				// 地图未显示时直接返回
				if (mapFragment == null || mapFragment.isHidden()) {
					return;
				}

				// 百度地图有可能没有创建
				if (baiduMap != null && hiddenInfoWindow != null) {
					imageLoader.displayImage(pupilInfoDao.getCurrPupil().getHdUrl(), headPhoto, imageOptions);
					baiduMap.showInfoWindow(hiddenInfoWindow);
				}
			} catch (Exception e) {
			}
		}
	};

	private void drawTrack(List<Track> trackDatas) {
		// Each point's Track goes into a Bundle under a fixed key, so onMarkerClick can read it
		// back from the marker.
		MarkerOptions globalOptions = new MarkerOptions().icon(pointIcon).draggable(false);
		int total = trackDatas.size();
		List<LatLng> points = new ArrayList<LatLng>(total);

		MarkerOptions options;
		for (Track track : trackDatas) {

			LatLng pt;
			pt = BaiduCoordUtils.convertFromGps(track.getLat(), track.getLon());

			points.add(pt);

			options = globalOptions.position(pt);

			Bundle bundle = new Bundle();
			bundle.putSerializable("galbs.view.activity.TRACK_POINT_BUNDLE", track);
			options.extraInfo(bundle);

			baiduMap.addOverlay(options);
			markerOverlays.add(options);
		}

		// A line is drawn only for 2 to 9999 points. A single point gets just its marker, and
		// 10000 or more get markers but no line.
		if (total > 1 && total < 10000) {
			PolylineOptions polylineOptions = new PolylineOptions().width(15).color(lineColor).points(points);
			baiduMap.addOverlay(polylineOptions);
		}

		// Requires a non-empty list, which loadTrackData checks. The last point in the reply's
		// order is centred; with 5 points that is index 4.
		lastTrack = trackDatas.get(total - 1);
		showTrack(lastTrack);
	}

	private void loadTrackData() {
		RequestInfo requestInfo = new RequestInfo(activity, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.TRACK_QUERY);

		// 查询时间范围为当天
		Time now = new Time();
		now.setToNow();
		String end = AppConstants.dateTimeFormat.format(new Date(now.toMillis(false)));
		now.hour = 0; // 当天 00:00:00 开始
		now.minute = 0;
		now.second = 0;
		String begin = AppConstants.dateTimeFormat.format(new Date(now.toMillis(false)));

		// Both bounds are converted by DateTimeUtils before they go into the packet.
		begin = DateTimeUtils.toLocalDateTimeString(begin);
		end = DateTimeUtils.toLocalDateTimeString(end);

		NameValuePacket nameValuePacket = new NameValuePacket(begin, end, requestInfo);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				// An empty body is ignored with no message.
				if (!TextUtils.isEmpty(content)) {
					try {
						TrackFindResp resp = GsonHelper.fromJson(content, TrackFindResp.class);
						int state = resp.getState();
						if (state == 1) {
							// Clearing before addAll keeps repeated loads from piling up points.
							tracks.clear();
							tracks.addAll(resp.getDatas());
							if (!tracks.isEmpty()) {
								drawTrack(tracks);
							} else {
								ToastUtils.showToastWithDuration(activity, activity.getString(R.string.get_track_empty), Toast.LENGTH_LONG);
							}
						} else {
							ErrorCodeHandler.showErrorToast(activity, TrackTodayFragment.class.getSimpleName(), state);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showToastWithDuration(activity, activity.getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				ErrorCodeHandler.showErrorToast(activity, TrackTodayFragment.class.getSimpleName(), -555);
			}
		};
		// The packet is serialized to bytes and posted as a raw entity to the url_position
		// endpoint.
		byte[] datas = nameValuePacket.newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(datas);
		HttpHelper.post(activity, activity.getString(R.string.url_position), entity, null, responseHandler);
	}

	@Override
	public void onDestroy() {
		// Both bitmap descriptors are released before the fragment is destroyed.
		if (headIcon != null) {
			headIcon.recycle();
		}
		if (pointIcon != null) {
			pointIcon.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		fragmentManager = getFragmentManager();
		BaiduMapOptions baiduMapOptions = new BaiduMapOptions();

		// The initial overlook of -20 and zoom of 15 apply at creation. showTrack later keeps
		// whatever zoom the map has.
		MapStatus mapStatus = new MapStatus.Builder().overlook(-20).zoom(15).build();

		baiduMapOptions.mapStatus(mapStatus).compassEnabled(true).zoomControlsEnabled(true);

		mapFragment = SupportMapFragment.newInstance(baiduMapOptions);

		// 如果未开通分时段追踪功能，隐藏追踪地图并显示提示文字
		trackEnabled = settings.isTrackSwitchOn();

		// The map fragment is added and the query is sent even when tracking is off; setMapVisible
		// then hides the map.
		fragmentManager.beginTransaction().add(R.id.track_today_fragment, mapFragment, "map_track_today").commit();

		loadTrackData();

		// This transaction is committed after the add above, so the show or hide applies to the
		// fragment just added.
		setMapVisible(trackEnabled);
	}

	@Override
	public void onInfoWindowClick() {
		// 点击InfoWindow 显示
		baiduMap.showInfoWindow(shownInfoWindow);

		handler.removeCallbacks(infoWindowRefresher);
		handler.postDelayed(infoWindowRefresher, 5000); // 延时5秒后执行
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle bundle = marker.getExtraInfo();
		// Every marker added in this code comes from drawTrack, so each one carries a Track under
		// this key.
		Track track = (Track) bundle.getSerializable("galbs.view.activity.TRACK_POINT_BUNDLE");
		showTrack(track);
		// Returning true marks the click as handled here.
		return true;
	}

	/**
	 * Does nothing until onActivityCreated sets fragmentManager. commitAllowingStateLoss lets it
	 * run even after the activity has saved its state.
	 */
	public void setMapVisible(boolean show) {
		if (fragmentManager != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (show) {
				fragmentTransaction.show(mapFragment);
				trackClosed.setVisibility(View.GONE);
			} else {
				fragmentTransaction.hide(mapFragment);
				trackClosed.setVisibility(View.VISIBLE);
			}
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.track_today_fragment, container, false); // 禁止自动加入活动中
		// Loaded before binding so that imageOptions and pointIcon are ready for initMap and
		// drawTrack.
		loadStyleAttributes(getActivity());
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the info view is rebuilt and baiduMap fetched again each time
		// the fragment comes back.
		initMap();
	}
}
