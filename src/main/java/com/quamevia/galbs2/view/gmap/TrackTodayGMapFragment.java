/*
 * Shows today's recorded track points on a Google map, fetched from the server for the span from
 * local midnight to now. onCreateView reads theme values and binds the closed-track label.
 * onActivityCreated finds or adds the map fragment, starts the request and shows or hides the map
 * according to the track setting, and onStart takes the map and registers the click listeners. A
 * successful response draws one marker per point, a polyline through the points and a pin with an
 * info window on the last point. Tapping a point looks up its Track through markerTrackMap and
 * moves the pin there.
 */
package com.quamevia.galbs2.view.gmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.TextHttpResponseHandler;
import com.baidu.mapapi.map.OverlayOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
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
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GoogleGeocodeUtils;
import com.quamevia.galbs2.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 
 * 每日轨迹
 */
public class TrackTodayGMapFragment extends BaseFragment implements
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {
	/**
	 * Emptied and refilled on each successful response, then passed to drawTracks.
	 */
	List<Track> tracks = new ArrayList<Track>(10);
	List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	private FragmentManager fragmentManager;
	private SupportMapFragment mapFragment;

	// Gmap
	private com.google.android.gms.maps.GoogleMap googleMap;
	/**
	 * The single pin for the selected point; it is removed before a new one is added, so at most
	 * one exists.
	 */
	private Marker currentMarker;
	// 地图中只有指定的轨迹被显示
	private Track currentTrack;
	BitmapDescriptor markerIcon;
	// 位置点对应的轨迹
	private Map<LatLng, Track> markerTrackMap = new HashMap<LatLng, Track>();
	// 行车轨迹连线
	private Polyline trackLine;

	// 是否显示轨迹
	private boolean trackOff;
	/**
	 * Label shown in place of the map when setMapVisible hides it.
	 */
	@Bind(R.id.track_off_tv)
	TextView trackClosed;

	Handler handler = new Handler();
	SharedPreferences prefs = GalbsApplication.getPreferences();
	private SettingsStore settings = SettingsStore.getInstance();
	PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();

	// 轨迹点图标
	private int trackPointIconRes;
	// 连线颜色
	private int lineColor;

	/**
	 * 
	 * 初始化地图
	 */
	private void initMap() {
		// Runs in onStart, after onActivityCreated has set mapFragment; drawTracks and
		// showTrackMarker draw on the map stored here.
		googleMap = mapFragment.getMap();
		// 信息窗点击、覆盖物点击事件
		googleMap.setOnInfoWindowClickListener(this);
		googleMap.setOnMarkerClickListener(this);

		Log.i("TrackTodayGMapFragment", "mGMap is :" + googleMap);
	}

	/**
	 * 加载样式常量 和 数据
	 * 
	 * @param context
	 */
	private void loadStyleAttrs(Context context) {
		// 加载图标
		TypedArray ta = context.obtainStyledAttributes(new int[] {
				R.attr.app_default_logo_picture,
				R.attr.today_trace_position_point_icon,
				R.attr.today_trace_draw_line_color,
				R.attr.position_center_icon });

		// The point icon falls back to the red track point drawable, and the line color to the
		// fences stroke color, when the theme lacks the attribute.
		this.trackPointIconRes = ta.getResourceId(1, R.drawable.track_point_red);
		// 连线颜色
		this.lineColor = ta.getColor(2, context.getResources().getColor(R.color.map_fences_stroke));
		ta.recycle();
	}

	/**
	 * 
	 * 显示 某个轨迹点
	 * 
	 * @param track
	 */
	private void showTrackMarker(Track track) {
		// Removes the previous pin, adds a new one at the track's coordinates and centers there at
		// zoom 15. It then installs an adapter bound to this track, so the info window shows that
		// track's time and location.
		if (currentMarker != null) {
			currentMarker.remove();
		}

		// 加载 默认 图标（大头针图标）
		markerIcon = GoogleGeocodeUtils.getDefaultMarkerIcon(getActivity());

		// 标注项
		LatLng locationLatLng = new LatLng(track.getLat(), track.getLon());
		MarkerOptions optionsArray = new MarkerOptions().position(
				locationLatLng).icon(markerIcon);
		currentMarker = googleMap.addMarker(optionsArray);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng,
				15));
		// 设置 指定的数据和监听
		googleMap.setInfoWindowAdapter(new TrackInfoWindowAdapter(track));

		currentMarker.showInfoWindow();
		// 5秒后 自动关闭 infoWindow
		handler.removeCallbacks(hideInfoWindowTask);
		// Any pending hide is cleared first, so each show gets the full 5000 ms before closing.
		handler.postDelayed(hideInfoWindowTask, 5000);
	}

	/**GMap信息窗口视图*/
	class TrackInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private Track track;
		private View infoView;

		public TrackInfoWindowAdapter(Track track) {
			this.track = track;
			Log.i("GMapInfoWindowAdapter", "初始化 infoView！");
		}

		private void fillInfoView(Marker marker) {
			infoView = getActivity().getLayoutInflater().inflate(
					R.layout.map_mark_position_google_info, null);
			infoView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView trackTime = (TextView) infoView
					.findViewById(R.id.map_mark_position_time);
			TextView trackText = (TextView) infoView
					.findViewById(R.id.map_mark_position_text);
			// 设置数据
			trackTime.setText("  " + formatTime(track.getCreateTime()));
			trackText.setText(track.getLocation());
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Not used for content, because getInfoWindow always returns a full view, which
			// replaces the default frame.
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			fillInfoView(marker);
			return infoView;
		}

	}

	/**
	 * 
	 * 描述:点击信息窗口时重新显示，5秒后隐藏
	 */
	@Override
	public void onInfoWindowClick(Marker m) {
		// Re-shows the current pin rather than the clicked marker m, then restarts the five-second
		// hide timer.
		currentMarker.showInfoWindow();
		handler.removeCallbacks(hideInfoWindowTask);
		// 在5秒后执行Runnable中的run方法
		handler.postDelayed(hideInfoWindowTask, 5000);
	}

	/**
	 * 
	 * 描述:地图标注点 点击事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// LatLng compares by value, so a tapped point's position finds the Track stored for those
		// coordinates; if two tracks share a position, the later one in the list wins. Returning
		// true consumes the click, so the map's default centering and info window do not run.
		LatLng position = marker.getPosition();
		showTrackMarker(markerTrackMap.get(position));
		return true;
	}

	/**
	 * 格式化 时间
	 */
	private String formatTime(Date time) {
		// Creates a new formatter on each call; the pattern gives year, month and day with Chinese
		// unit characters, followed by 24-hour time.
		return new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss", Locale.CHINA)
				.format(time);
	}

	/**
	 * 
	 * 隐藏信息窗口
	 */
	private Runnable hideInfoWindowTask = new Runnable() {

		@Override
		public void run() {

			try {
				if ((null != googleMap) && (null != currentMarker)) {
					currentMarker.hideInfoWindow();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 
	 * 显示行车轨迹
	 */
	private void drawTracks(List<Track> pointList) {

		// 添加定位图标
		BitmapDescriptor markerIconBitmap = BitmapDescriptorFactory
				.fromResource(trackPointIconRes);

		// One options object is reused: addMarker reads its current position on each call, so
		// moving it inside the loop yields one marker per point.
		MarkerOptions markerOptions = new MarkerOptions().icon(markerIconBitmap)
				.draggable(false);

		// Cleared before refilling so that tap lookups match only the latest list.
		markerTrackMap.clear();

		// pointList must not be empty, because its last element is read below; the response
		// handler checks this before calling.
		int positionSize = pointList.size();
		List<LatLng> mapLocationPointList = new ArrayList<LatLng>();
		// 轨迹 标注
		for (Track position : pointList) {
			LatLng gmapPoint = new LatLng(position.getLat(), position.getLon());
			mapLocationPointList.add(gmapPoint);
			// 标注位置点
			markerOptions.position(gmapPoint);
			markerTrackMap.put(gmapPoint, position);
			googleMap.addMarker(markerOptions);
		}

		// 先移除原来的线
		if (trackLine != null) {
			trackLine.remove();
		}

		/******* 轨迹 连线 **********/

		if (positionSize > 1 && positionSize < 10000) {

			// The previous line is always removed first, and a new one is drawn only for 2 to 9999
			// points, since a single point has nothing to join. For example, 3 points give a
			// 15-pixel line through all three in list order.
			PolylineOptions trackLineOptions = new PolylineOptions().width(15)
					.color(lineColor).addAll(mapLocationPointList);

			trackLine = googleMap.addPolyline(trackLineOptions);
		}

		// 设置当前轨迹
		currentTrack = pointList.get(positionSize - 1);
		// 显示当前轨迹
		showTrackMarker(currentTrack);
	}

	/**
	 * 
	 * 查询 每日轨迹
	 */
	private void queryTodayTracks() {
		// Builds the request span: stop is now, and start is the same day with hour, minute and
		// second zeroed. For example, a call at 14:30:05 asks for 00:00:00 through 14:30:05 of
		// that day. Both values are then converted by DateTimeUtils into the format the interface
		// expects.
		RequestInfo requestInfo = new RequestInfo(activity,
				ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.TRACK_QUERY);
		Time todayTime = new Time();
		todayTime.setToNow();
		// 当前时间
		String stopDateString = (AppConstants.dateTimeFormat.format(new Date(
				todayTime.toMillis(false))));

		todayTime.hour = 0;
		todayTime.minute = 0;
		todayTime.second = 0;
		String startDateString = AppConstants.dateTimeFormat.format(new Date(
				todayTime.toMillis(false)));

		// 转换为接口需要的格式
		startDateString = DateTimeUtils.toLocalDateTimeString(startDateString);
		stopDateString = DateTimeUtils.toLocalDateTimeString(stopDateString);

		// 构造NameValuePacket，填入起止时间
		NameValuePacket nvp = new NameValuePacket(startDateString,
				stopDateString, requestInfo);
		// 将pojo写成二进制信息
		byte[] writeProtocol = nvp.newWriter().toByteArray();
		// The name-value packet is serialized to bytes and posted as the raw request body to the
		// url_position address.
		ByteArrayEntity byteArrayEntity = new ByteArrayEntity(writeProtocol);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				// Any transport failure shows the error toast for one fixed code, whatever the
				// statusCode.
				ErrorCodeHandler.showErrorToast(activity, "TrackTodayGMapFragment",
						-555);
			}

			/**
			 * 回调
			 */
			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				// An empty body is ignored without a message. A state of 1 means success and any
				// other state goes to the error toast; parse errors show the abnormal-data toast.
				if (!TextUtils.isEmpty(response)) {
					try {
						TrackFindResp entity = GsonHelper.fromJson(response,
								TrackFindResp.class);
						int state = entity.getState();
						if (state == 1) {
							// Clearing first means repeated queries replace the points instead of
							// appending. An empty list shows the empty-track toast instead of
							// drawing, which keeps drawTracks' non-empty rule.
							tracks.clear();
							tracks.addAll(entity.getDatas());
							if (!tracks.isEmpty()) {
								// 在地图上显示
								drawTracks(tracks);
							} else {
								ToastUtils.showToastWithDuration(activity,
										activity.getString(R.string.get_track_empty),
										Toast.LENGTH_LONG);
							}
						} else {
							ErrorCodeHandler.showErrorToast(
									activity, "TrackTodayGMapFragment",
									state);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showToastWithDuration(
								activity,
								activity.getString(R.string.server_data_abnormal),
								Toast.LENGTH_LONG);
					}
				}
			}
		};
		HttpHelper.post(activity, activity.getString(R.string.url_position),
				byteArrayEntity, null, responseHandler);
	}

	/**
	 * 
	 * 初始化地图视图
	 */
	private void initMapFragment() {
		// On the first call googleMap is null, so the map fragment is looked up by tag and added,
		// with compass and zoom controls, only if it is absent; initMap in onStart takes the map
		// later. The else branch runs only when googleMap is already set: it takes the map again,
		// re-registers the listeners and moves to a fixed default point at zoom 15.
		if (googleMap == null) {
			GoogleMapOptions options = new GoogleMapOptions()
					.compassEnabled(true).zoomControlsEnabled(true);
			fragmentManager = getFragmentManager();
			mapFragment = (SupportMapFragment) fragmentManager
					.findFragmentByTag("map_track_today");
			if (mapFragment == null) {
				mapFragment = SupportMapFragment.newInstance(options);
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.add(R.id.track_today_fragment, mapFragment,
						"map_track_today");
				fragmentTransaction.commit();
			}
		} else {
			// 注册地图
			googleMap = mapFragment.getMap();
			googleMap.setOnInfoWindowClickListener(this);
			googleMap.setOnMarkerClickListener(this);
			// 默认初始位置
			LatLng defaultLocation = new LatLng(39.914492, 116.407431);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					defaultLocation, 15));
		}
	}

	/**
	 * 
	 * 设置 Map 的可见性
	 * 
	 * @param visible 是否显示
	 */
	public void setMapVisible(boolean visible) {
		// fragmentManager is set only by initMapFragment's first branch, so calls made before it
		// do nothing. Showing the map hides the closed-track label, and hiding the map shows it.
		// commitAllowingStateLoss lets this run even after the state has been saved.
		if (fragmentManager != null) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			if (visible) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// loadStyleAttrs runs before any drawing, because drawTracks uses its icon and color;
		// ButterKnife.bind fills trackClosed through the view binder.
		View view = inflater.inflate(R.layout.track_today_fragment, container,
				false);
		// 加载 数据和视图ID
		this.loadStyleAttrs(getActivity());
		// 绑定 视图ID
		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters here: initMapFragment sets the fragmentManager and mapFragment that
		// setMapVisible needs. The query runs whatever the switch says, and the switch value is
		// passed on as the map's visibility.
		super.onActivityCreated(savedInstanceState);

		// 初始化地图Fragment
		initMapFragment();
		// 是否显示每日轨迹
		trackOff = settings.isTrackSwitchOn();
		// 获取每日轨迹
		queryTodayTracks();
		// 设置地图可见性（开关）
		setMapVisible(trackOff);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Takes the map on each start, after the fragment transaction from onActivityCreated has
		// been committed.
		initMap();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
