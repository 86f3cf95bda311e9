/*
 * Shows a tracked device's latest position on a Baidu map, with a photo info window, fence
 * circles, a phone-location marker and a boom menu. onCreateView builds the buttons and menu.
 * onActivityCreated creates the info windows and map fragment, then requests the fence list and
 * the track. onStart binds the map, so `map` stays null until then. Track replies are sorted and
 * the first entry is saved in SettingsStore, and showDeviceInfo reads that stored position back to
 * place the windows. The static PositionHandler turns numbered messages into fragment calls while
 * the fragment is visible, and uiHandler drives the 30-minute poll and the delayed photo window.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.FetchFencesResp;
import com.quamevia.galbs2.entity.LocationPushResp;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.NameValuePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.AvatarDownloader;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.utils.BoomMenuHelper;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.LocationHelper2;
import com.quamevia.galbs2.utils.LocationPoller;
import com.quamevia.galbs2.utils.MenuActionHandler;
import com.quamevia.galbs2.utils.NavigationMapDialog;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import com.loopj.android.http.TextHttpResponseHandler;

public class PositionFragment2 extends BaseFragment implements LocationPoller.PollCallback {
	/**
	 * Replaced in every onCreateView, so the most recently created fragment receives all messages
	 * sent through this static field; it refers to the fragment only through a WeakReference.
	 */
	public static PositionHandler handler;
	
	private Activity activity;
	private FragmentManager fragmentManager;
	private SupportMapFragment mapFragment;
	private BaiduMap map;
	BitmapDescriptor headIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_head);
	
	private LinearLayout deviceLocationButton, appLocationButton;
	private ImageView goToDeviceButton;
	private TextView timeText, locationText;
	private LinearLayout headLayout;
	/**
	 * The image is loaded into headPhotoBuffer (inside appInfoView), and its current drawable is
	 * copied into headPhotoView (inside deviceInfoView), so both windows show the same picture;
	 * the copy may be the loading image set in imageOptions.
	 */
	private ImageView headPhotoBuffer, headPhotoView;
	private View locationAnimView;
	/**
	 * Both are rebuilt in showDeviceInfo at the same map point: devicePositionWindow shows time,
	 * address and the navigate button, and headPhotoWindow shows only the photo.
	 */
	private InfoWindow headPhotoWindow, devicePositionWindow;
	private int defaultLogoRes;
	/**
	 * Created in initInfoWindows and refilled by each successful fence reply, with coordinates
	 * already converted by BaiduCoordUtils.
	 */
	private List<EleFence> fences;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Replaced in loadAttributes by options that use the theme's default logo, so this ic_launcher
	 * version applies only until onCreateView runs.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
											.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
											.showImageOnLoading(R.drawable.ic_launcher)
											.showImageOnFail(R.drawable.ic_launcher)
											.cacheInMemory(true).cacheOnDisk(true).build();
	PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	/**
	 * Static, so it is shared by every instance. onStart sets it true and onDestroy sets it false;
	 * the first track reply after a start consumes it, recentres unconditionally and clears it.
	 */
	private static boolean isFirstLocate = true;
	/**
	 * While true, a track reply whose time equals the current track still triggers a refresh, and
	 * an empty reply with no stored position shows a toast; both paths reset it to false.
	 */
	private boolean locateRequested = false;
	/**
	 * Created in initInfoWindows, which runs from onActivityCreated and so before onResume posts
	 * refreshTask.
	 */
	public Handler uiHandler;
	/**
	 * Posted by showDeviceInfo 5 s after the device window is shown. It reloads the photo and
	 * shows the photo window at the same point, and any exception is swallowed.
	 */
	private Runnable showWindowTask = new Runnable() {

		@Override
		public void run() {
			try {
				if (map != null && headPhotoWindow != null) {
					if(pupilDao.getCurrPupil() == null) {
						imageLoader.displayImage(null, headPhotoBuffer, imageOptions);
					}
					else {
						imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headPhotoBuffer, imageOptions);
					}
					headPhotoView.setImageDrawable(headPhotoBuffer.getDrawable());
					map.showInfoWindow(headPhotoWindow);
				}
			} catch(Exception e) {}
		}
		
	};
	/**
	 * Polls the device track, then reposts itself. 1,800,000 ms is 30 minutes. onResume starts it
	 * after 1 s, and onPause and onDestroy remove it.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			fetchTrack();
			uiHandler.postDelayed(this, 1800000);
		}
	};
	/**
	 * Shared settings singleton holding the last device position, battery value and fence centre
	 * that the redraw paths fall back on.
	 */
	SettingsStore deviceState = SettingsStore.getInstance();
	private Marker myLocationMarker;
	private Track currentTrack;
	/**
	 * Used only by navigateTo, to show the route from the phone's position to the device.
	 */
	NavigationMapDialog trackDrawer;
	View deviceInfoView, appInfoView;
	BoomMenuButton boomMenu;
	ArrayList<String> menuLabels;
	MenuActionHandler topMenuController;
	/**
	 * Hides the menu button while the boom animation is showing and makes it visible again once
	 * the boom has hidden.
	 */
	OnBoomListener boomListener = new OnBoomListener() {

		@Override
		public void onBackgroundClick() {
			
		}

		@Override
		public void onClicked(int index, BoomButton boomButton) {
			
		}

		@Override
		public void onBoomWillHide() {
			
		}

		@Override
		public void onBoomDidHide() {
			if(boomMenu != null) {
				boomMenu.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onBoomWillShow() {
			if(boomMenu != null) {
				boomMenu.setVisibility(View.GONE);
			}
		}

		@Override
		public void onBoomDidShow() {
			
		}

	};
	BoomMenuHelper boomButtonFactory;
	/**
	 * Dispatches by the tapped button's visible text rather than by its index, so
	 * MenuActionHandler receives the label string.
	 */
	OnBMClickListener boomButtonListener = new OnBMClickListener() {
		
		@Override
		public void onBoomButtonClick(int index) {
			if(boomMenu != null) {
				String menuText = boomMenu.getBoomButton(index).getTextView().getText().toString();
				topMenuController.onMenuItemSelected(menuText);
			}
		}

	};
	private LocationHelper2 locationHelper;
	private LocationPoller locationAnimator;
	
	/**
	 * Map taps do nothing, and returning false leaves POI taps unconsumed.
	 */
	BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng lat) {
		}

		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			
			return false;
		}
	};
	
	/**
	 * Only the phone-location marker is consumed, with a toast; any other marker returns false so
	 * the map's default handling runs.
	 */
	private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker mark) {
			boolean consumed = false;
			if(mark.equals(myLocationMarker)) {
				ToastUtils.showToast(activity, getResources().getString(R.string.app_current_location));
				consumed = true;
			}
			return consumed;
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The ids come from two sources: head layout and go_to_device belong to the
			// info-window views, and the two display buttons belong to the fragment layout.
			int id = v.getId();
			switch(id) {
				case R.id.map_mark_head_layout:
					map.showInfoWindow(devicePositionWindow);
					// After 5 s this message reaches showHeadWindow, which brings the photo window
					// back; onDestroy clears it if it is still pending.
					handler.sendEmptyMessageDelayed(PositionHandler.HIDE_POSITION_INFO_WINDOWS, 5000L);
					break;
				case R.id.go_to_device:
					if(locationHelper != null) {
						// The phone fix arrives in deviceLocationCallback, which uses it as the
						// navigation start toward the stored device track.
						locationHelper.requestLocation(deviceLocationCallback, PositionFragment2.this, false);
					}
					break;
				case R.id.display_device_location: {
					// Polling is offered only when SettingsStore reports the current account as
					// activated; otherwise the tap shows a toast and returns.
					boolean registFlag = SettingsStore.getInstance().isAppActivated(SettingsStore.getInstance().getAccount());
					if (!registFlag) {
						ToastUtils.showToast(activity, "" + activity.getResources().getString(R.string.app_no_activate));
						return;
					}
					if(locationAnimator != null) {
						// isIdle() keeps a second tap from starting a poll while one is still
						// running.
						if (locationAnimator.isIdle()) {
							locationAnimator.startPolling();
						}
                    }
					break;
				}
					
				case R.id.display_app_location:
					if(locationHelper != null) {
						// The result goes to myLocationCallback, which draws the phone marker and
						// centres the map on it.
						locationHelper.requestLocation(myLocationCallback, PositionFragment2.this, true);
					}
					break;
					
				default:
					break;
			}
			
		}
		
	};
	
	/**
	 * One-shot phone locate: the helper is stopped after a fix or a failure. A null failure
	 * message suppresses the toast, but the helper is still stopped.
	 */
	LocationHelper2.LocationCallback myLocationCallback = new LocationHelper2.LocationCallback() {

		@Override
		public void onLocationReceived(BDLocation location) {
			showMyLocation(location);
			if(locationHelper != null) {
				locationHelper.stopLocating();
			}
		}

		@Override
		public void onLocationFailed(String errorMessage) {
			if(locationHelper != null) {
				if (null != errorMessage) {
					ToastUtils.showToast(activity, errorMessage);
				}
			
				locationHelper.stopLocating();
			}
		}
		
	};
	
	/**
	 * Gets the phone's position as the start point and navigates to the last stored device track.
	 * If no track is stored, a toast is shown and the helper is stopped.
	 */
	LocationHelper2.LocationCallback deviceLocationCallback = new LocationHelper2.LocationCallback() {

		@Override
		public void onLocationReceived(BDLocation location) {
			LatLng start = new LatLng(location.getLatitude(),
					location.getLongitude());
			currentTrack = deviceState.getLastPosition();
			if (null == currentTrack) {
				ToastUtils.showToast(activity,
						getString(R.string.map_navigation_failure));
				if(locationHelper != null) {
					locationHelper.stopLocating();
				}
			} else {
				navigateTo(start, currentTrack.getLat(),
						currentTrack.getLon(),
						currentTrack.getLocation());
				if(locationHelper != null) {
					locationHelper.stopLocating();
				}
			}
		}

		@Override
		public void onLocationFailed(String errorMessage) {
			if(locationHelper != null) {
				ToastUtils.showToast(activity, errorMessage);
				locationHelper.stopLocating();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// activity must be set before loadAttributes and initViews, which both use it. A new
		// PositionHandler is created here for every new view.
		View view = inflater.inflate(R.layout.fragment_position, container,
				false);
		activity = getActivity();
		locationHelper = LocationHelper2.getInstance(activity);	
		loadAttributes(activity);
		handler = new PositionHandler(this);
		initViews(view);
		return view;
	}
	
	/**
	 * Only index 0 (the default logo) is read, and it falls back to ic_launcher when the theme
	 * lacks the attribute.
	 */
	private void loadAttributes(Context context) {
		TypedArray array = context.obtainStyledAttributes(new int[] {
				R.attr.app_default_logo_picture,
				R.attr.today_trace_position_point_icon,
				R.attr.today_trace_draw_line_color
		});
		defaultLogoRes = array.getResourceId(0, R.drawable.ic_launcher);
		array.recycle();
		// Rebuilt so the loading and failure images show the theme's logo; the caching and scaling
		// settings match the field's defaults.
		imageOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnLoading(defaultLogoRes) 
		.showImageOnFail(defaultLogoRes) 
		.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first poll runs 1 s after resuming and then every 30 minutes until onPause removes
		// it.
		uiHandler.postDelayed(refreshTask, 1000l);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHandler.removeCallbacks(refreshTask);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset so a later onStart is needed to re-enable first-locate recentring.
		isFirstLocate = false;
		uiHandler.removeCallbacks(refreshTask);
		// Clears showWindowTask and anything else pending on uiHandler, and drops pending delayed
		// messages such as HIDE_POSITION_INFO_WINDOWS and SEND_LOCATION_PUSH_REQ_DELAYED.
		uiHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first: fetchFences and fetchTrack use headPhotoBuffer, fences, uiHandler and
		// the info-window text views that it creates.
		initInfoWindows();
		fetchFences();
		
		fetchTrack();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void initViews(View view) {
		boomButtonFactory = new BoomMenuHelper(activity);
		
		// The poller reports back through this fragment's onStarted and onStopped, which show or
		// hide the locating animation.
		locationAnimator = new LocationPoller(activity, this);
		whiteList = new ArrayList<AppConfigration.JsonWhiteList>();
		deviceLocationButton = (LinearLayout) view.findViewById(R.id.display_device_location);
		appLocationButton = (LinearLayout) view.findViewById(R.id.display_app_location);
		locationAnimView = view.findViewById(R.id.display_get_location_animation);
		deviceLocationButton.setOnClickListener(clickListener);
		appLocationButton.setOnClickListener(clickListener);
        initBoomMenu(view);
	}

	/**
	 * Removing the previous marker keeps at most one phone marker on the map. Nothing happens
	 * while `map` is null, before onStart.
	 */
	private void showMyLocation(BDLocation location) {
		if(map != null) {
			if(null != myLocationMarker) {
				myLocationMarker.remove();
			}
			
			LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
			BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.test_picture_my_location);
			MarkerOptions options = new MarkerOptions().position(pos).icon(descriptor);
			myLocationMarker = (Marker) map.addOverlay(options);
			
			MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(
												new MapStatus.Builder()
												.target(pos)
												.zoom(15)
												.build());
			map.setMapStatus(status);
		}
	}

	/**
	 * Reached through SHOW_DEFAULT with null: both windows get AvatarDownloader's picture. The map
	 * moves only if a device position is stored, because showDeviceInfo prefers it over the null
	 * argument.
	 */
	private void showPlaceholderAt(LatLng position) {
		headPhotoBuffer.setImageBitmap(AvatarDownloader.getAvatar(activity));
		headPhotoView.setImageDrawable(headPhotoBuffer.getDrawable());
		showDeviceInfo(position);
	}

	private void navigateTo(LatLng start, double lat, double lon, String desc) {
		trackDrawer.showNavigation(start, lat, lon, desc);
	}
	
	/**
	 * Handles a pushed location reply. Polling stops first so the animation ends whatever the
	 * status. A battery value of 0 counts as missing: if the reply carries 0 and 80 is stored, 80
	 * is kept and sent to Main with arg1 = 80.
	 */
	private void onLocationPush(LocationPushResp resp) {
		if(locationAnimator != null)
			locationAnimator.stopPolling();
		int battery = resp.getBattery();
		if (battery == 0) {
			battery = deviceState.getBatVol();
		}
		deviceState.setBatVol(battery).commit();
		if(Main.uiHandler != null) {
			Message msg = Message.obtain();
			msg.what = 4;
			msg.arg1 = battery;
			Main.uiHandler.sendMessage(msg);
		}
		// Only opStatus 1 updates the position. The first track in Track's natural order is
		// stored, and refreshHead(null) then recentres on it through showDeviceInfo.
		if (resp.getOpStatus() == 1) {
			List<Track> tracks = new ArrayList<Track>();
			tracks.addAll(resp.getDatas());
			
			Collections.sort(tracks);
			if (!tracks.isEmpty()) {
				Track track = tracks.get(0);
				deviceState.setLastPosition(track).commit();
				currentTrack = track;
				refreshHead(null);
				if (isFirstLocate) {
					isFirstLocate = false;
				}
			}
		}
	}
	private ArrayList<AppConfigration.JsonWhiteList> whiteList;
	/**
	 * Draws one circle per fence by reusing a single CircleOptions and resetting its centre and
	 * radius before each addOverlay. The last fence's centre is passed only as a fallback, because
	 * showDeviceInfo prefers a stored track.
	 */
	private void drawFences(List<EleFence> fs) {
		// Removes every overlay, including the phone marker and earlier circles, before redrawing.
		clearMap();
		if(fs != null && !fs.isEmpty()) {
			int size = fs.size();
			LatLng lastFence = null;
			CircleOptions options = new CircleOptions()
											.fillColor(getResources().getColor(R.color.map_fences_fill))
											.stroke(new Stroke(3, getResources().getColor(R.color.map_fences_stroke)));
			for(int i = 0; i < size; i++) {
				EleFence fence = fs.get(i);
				lastFence = new LatLng(fence.getLat(), fence.getLon());
				options.center(lastFence).radius(fence.getRadius());
				map.addOverlay(options);
			}
			refreshHead(lastFence);
		}
		else {
			Log.d("test_gps", "-------------------");
			// No fences: the fence centre stored in SettingsStore is the fallback map centre.
			refreshHead(deviceState.getFenceCenter());
		}
	}

	/**
	 * Requires `map`, which is bound only in onStart.
	 */
	public void clearMap() {
		map.clear();
	}

	/**
	 * The button and piece layout are chosen from the label count. The loop runs pieceNumber()
	 * times and reads menuLabels.get(i), so that number must not exceed the label count; with
	 * these 4 labels it takes the style mapped for 4. clearBuilders keeps repeated setup from
	 * adding duplicates.
	 */
	private void initBoomMenu(View root) {
		boomMenu = (BoomMenuButton) root.findViewById(R.id.bmb);
		boomMenu.setOnBoomListener(boomListener);
		topMenuController = new MenuActionHandler(activity);
        menuLabels = new ArrayList<>();
        menuLabels.add(getString(R.string.main_page_top_menu_position));
        menuLabels.add(getString(R.string.main_page_top_menu_trace));
        menuLabels.add(getString(R.string.main_page_top_menu_fence));
        menuLabels.add(getString(R.string.call_out));
        boomMenu.setButtonPlaceEnum((ButtonPlaceEnum)BoomMenuHelper.getBoomStyleMap(menuLabels.size()).get(BoomMenuHelper.BoomStyleKey.BUTTON_STYLE));
        boomMenu.setPiecePlaceEnum((PiecePlaceEnum)BoomMenuHelper.getBoomStyleMap(menuLabels.size()).get(BoomMenuHelper.BoomStyleKey.PIECE_STYLE));
        boomMenu.clearBuilders();
        for(int i = 0; i < boomMenu.getPiecePlaceEnum().pieceNumber(); i++) {
        	boomMenu.addBuilder((BoomButtonBuilder)(boomButtonFactory.createButton(menuLabels.get(i), i, activity).listener(boomButtonListener)));
        }
        topMenuController.initMenu();
	}

	/**
	 * Both views inflate the same layout. appInfoView hides the position block so only the photo
	 * remains, and deviceInfoView shows the divider and navigate button. Both are wrapped so the
	 * InfoWindows size to their content.
	 */
	private void initInfoWindows() {
		deviceInfoView = View.inflate(activity, R.layout.map_mark_position_info, null);
		appInfoView = View.inflate(activity, R.layout.map_mark_position_info, null);
		appInfoView.findViewById(R.id.map_mark_position).setVisibility(View.GONE);
		appInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		deviceInfoView.findViewById(R.id.vervical_divider).setVisibility(View.VISIBLE);
		deviceInfoView.findViewById(R.id.go_to_device).setVisibility(View.VISIBLE);
		deviceInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		timeText = (TextView) deviceInfoView.findViewById(R.id.map_mark_position_time);
		locationText = (TextView) deviceInfoView.findViewById(R.id.map_mark_position_text);
		headPhotoBuffer = (ImageView) appInfoView.findViewById(R.id.map_mark_head_photo);
		headPhotoView = (ImageView) deviceInfoView.findViewById(R.id.map_mark_head_photo);
		if(pupilDao.getCurrPupil() == null) {
			imageLoader.displayImage(null, headPhotoBuffer, imageOptions);
		}
		else {
			imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headPhotoBuffer, imageOptions);
		}

		headPhotoView.setImageDrawable(headPhotoBuffer.getDrawable());
		headLayout = (LinearLayout) appInfoView.findViewById(R.id.map_mark_head_layout);
		headLayout.setOnClickListener(clickListener);
		goToDeviceButton = (ImageView) deviceInfoView.findViewById(R.id.go_to_device);
		goToDeviceButton.setOnClickListener(clickListener);
		
		uiHandler = new Handler();
		
		fences = new ArrayList<EleFence>();
		
		fragmentManager = getFragmentManager();
		// The map opens tilted by -20 at zoom 15, without compass or zoom controls.
		MapStatus status = new MapStatus.Builder().overlook(-20).zoom(15).build();
		mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions()
							.mapStatus(status).compassEnabled(false).zoomControlsEnabled(false));
		// The map fragment goes into the R.id.position container; bindMap later asks it for the
		// BaiduMap in onStart.
		fragmentManager.beginTransaction().add(R.id.position, mapFragment, "map_position").commit();
		trackDrawer = new NavigationMapDialog(activity);
		
	}
	
	
	/**
	 * Binds the map and attaches the click and marker listeners; every path that touches `map`
	 * depends on this having run.
	 */
	private void bindMap() {
		map = mapFragment.getBaiduMap();
		map.setOnMapClickListener(mapClickListener);
		map.setOnMarkerClickListener(markerClickListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		bindMap();
		// Re-arms first-locate so the first track reply after each start recentres the map.
		isFirstLocate = true;
	}

	/**
	 * Same steps as showWindowTask, called directly by the HIDE_POSITION_INFO_WINDOWS message to
	 * bring the photo window back.
	 */
	private void showHeadWindow() {
		try {
			if (map != null && headPhotoWindow != null) {
				if(pupilDao.getCurrPupil() == null) {
					imageLoader.displayImage(null, headPhotoBuffer, imageOptions);
				}
				else {
					imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headPhotoBuffer, imageOptions);
				}
				headPhotoView.setImageDrawable(headPhotoBuffer.getDrawable());
				map.showInfoWindow(headPhotoWindow);
			}
		} catch(Exception e) {}
	}
	
	
	/**
	 * Reloads the photo into both windows, then places them through showDeviceInfo, with mapCenter
	 * used only when no position is stored.
	 */
	private void refreshHead(LatLng mapCenter) {
		if(pupilDao.getCurrPupil() == null) {
			imageLoader.displayImage(null, headPhotoBuffer, imageOptions);
		}
		else {
			imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headPhotoBuffer, imageOptions);
		}
		headPhotoView.setImageDrawable(headPhotoBuffer.getDrawable());
		showDeviceInfo(mapCenter);
	}

	/**
	 * Used by SEND_LOCATION_PUSH_REQ_DELAYED with false; it does nothing until both the helper and
	 * the map exist, and the result always goes to myLocationCallback.
	 */
	private void requestLocation(boolean isAppLocation) {
		if ( locationHelper != null && map != null ) {
			locationHelper.requestLocation(myLocationCallback, this, isAppLocation);
        }
	}

	/**
	 * The stored track always wins over the argument. Its GPS coordinates are converted for Baidu,
	 * the time and address are filled in, and the device window is shown. The photo window is then
	 * scheduled 5 s later, with any pending task removed first so repeated calls leave one. With
	 * no stored track and a null argument, the map does not move.
	 */
	private void showDeviceInfo(LatLng position) {
		LatLng position2 = null;
		currentTrack = deviceState.getLastPosition();
		if (currentTrack != null) {
			try {
				position2 = BaiduCoordUtils.convertFromGps(currentTrack.getLat(), currentTrack.getLon());
				timeText.setText("  " + DateTimeUtils.normalizeDateString(currentTrack.getFormatDate()));
				locationText.setText(currentTrack.getLocation());
				devicePositionWindow = new InfoWindow(deviceInfoView, position2, -47);
				
				map.showInfoWindow(devicePositionWindow);
				
				headPhotoWindow = new InfoWindow(appInfoView, position2, -47);
				
				// Removing before posting means rapid refreshes reset the 5 s delay instead of
				// stacking photo-window tasks.
				uiHandler.removeCallbacks(showWindowTask);
				uiHandler.postDelayed(showWindowTask, 5000);
			} catch(Exception e) {
				
			}
		} else {
			position2 = position;
		}
		if (null != position2) {
			MapStatusUpdate status = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().target(position2)
							.zoom(15).build());
			map.setMapStatus(status);
		}
	}
	
	/**
	 * Fetches the device's position now, e.g. when the network comes back.
	 */
	public void refresh() {
		fetchTrack();
	}

	/**
	 * Re-initialises the controller's menu; it is safe to call before initBoomMenu because of the
	 * null check.
	 */
	public void refreshMenu() {
		if(topMenuController != null) {
			topMenuController.initMenu();
		}
		
	}
	
	/**
	 * LocationPoller callback: the animation runs only when both the view and the animation exist.
	 */
	@Override
	public void onStarted(final Animation anim) {
		if(locationAnimView != null && anim != null) {
			locationAnimView.setVisibility(View.VISIBLE);
			locationAnimView.startAnimation(anim);
		}
	}
	
	@Override
	public void onStopped() {
		if(locationAnimView != null) {
			locationAnimView.clearAnimation();
			locationAnimView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fed by SHOW_BOOM_MENU with an ArrayList from msg.obj, and rebuilds the buttons as
	 * initBoomMenu does. Null labels keep the current buttons, but the menu is still made visible.
	 */
	public void setMenuLabels(ArrayList labels) {
		if(labels != null) {
			menuLabels = labels;
			boomMenu.setButtonPlaceEnum((ButtonPlaceEnum)BoomMenuHelper.getBoomStyleMap(menuLabels.size()).get(BoomMenuHelper.BoomStyleKey.BUTTON_STYLE));
	        boomMenu.setPiecePlaceEnum((PiecePlaceEnum)BoomMenuHelper.getBoomStyleMap(menuLabels.size()).get(BoomMenuHelper.BoomStyleKey.PIECE_STYLE));
	        boomMenu.clearBuilders();
	        for(int i = 0; i < boomMenu.getPiecePlaceEnum().pieceNumber(); i++) {
	        	boomMenu.addBuilder((BoomButtonBuilder)(boomButtonFactory.createButton(menuLabels.get(i), i, activity).listener(boomButtonListener)));
	        }
		}
		boomMenu.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs only with a mobile or Wi-Fi connection; offline it returns without a callback or toast.
	 * It refreshes the photo, then posts an empty fence-list packet to url_position.
	 */
	private void fetchFences() {
		NetworkStatus status = new NetworkStatus(activity);
		if(status.isMobileConnected() || status.isWifiConnected()) {
			if(pupilDao.getCurrPupil() == null) {
				imageLoader.displayImage(null, headPhotoBuffer, imageOptions);
			}
			else {
				imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headPhotoBuffer, imageOptions);
			}
			headPhotoView.setImageDrawable(headPhotoBuffer.getDrawable());
			RequestInfo info = new RequestInfo(activity, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.ELETRONIC_FENCE_LIST_QUERY);
			EmptyPacket packet = new EmptyPacket(info);
			TextHttpResponseHandler handler = new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					if(!TextUtils.isEmpty(response)) {
						try {
							FetchFencesResp resp = GsonHelper.fromJson(response, FetchFencesResp.class);
							int state = resp.getState();
							if(state == 1) {
								// Clearing before addAll keeps repeated replies from accumulating.
								// Each reply parses fresh EleFence objects, so every fence's
								// coordinates are converted once, in place, before drawing.
								fences.clear();
								fences.addAll(resp.getItems());
								LatLng gpsPos;
								for(EleFence fence : fences) {
									gpsPos = BaiduCoordUtils.convertFromGps(fence.getLat(), fence.getLon());
									fence.setLat(gpsPos.latitude);
									fence.setLon(gpsPos.longitude);
								}
								drawFences(fences);
							} else {
								// Any state other than 1 shows the error toast for that state;
								// transport failures in onFailure are ignored.
								ErrorCodeHandler.showErrorToast(activity, "PositionFragment", state);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
					
				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
				}
			};
			byte[] p = packet.newWriter().toByteArray();
			ByteArrayEntity data = new ByteArrayEntity(p);
			HttpHelper.post(activity, activity.getString(R.string.url_position), data, null, handler);
		}
	}
	
	/**
	 * Requests the device track for a window of at most three days and skips the request when
	 * offline or when no pupil is selected.
	 */
	private void fetchTrack() {
		NetworkStatus status = new NetworkStatus(activity);
		if (status.isMobileConnected() || status.isWifiConnected()) {
			PupilInfo info = pupilDao.getCurrPupil();
			if (info != null) {
				ProtocolConstants.ModuleType moduleType = ProtocolConstants.ModuleType.LOCATION;
				ProtocolConstants.Command commandId = ProtocolConstants.Command.TRACK_QUERY;
				
				RequestInfo requestInfo = new RequestInfo(activity, moduleType, commandId);
				
				Time t = new Time();
				t.setToNow();
				long nowTime = t.toMillis(false);
				Date ld = new Date(t.toMillis(false));
				Date date = new Date(nowTime);
				Date endvalidTime = new Date(nowTime);
				int val = -1;
				try {
					// The end bound is the earlier of now and one day after the validity end. If
					// validity ends tomorrow, the bound is now; if it ended 5 days ago, it is 4
					// days ago. An empty validity time behaves like now. On a parse failure, val
					// stays -1 and endvalidTime stays now, so the bound is now.
					endvalidTime = TextUtils.isEmpty(info.getEndValidTime()) ? ld: AppConstants.dateFormat.parse(info.getEndValidTime());
					endvalidTime = new Date(endvalidTime.getTime() + 24 * 60 * 60 * 1000); // one day after the end of validity
					val = date.compareTo(endvalidTime);
				} catch(ParseException e1) {
					e1.printStackTrace();
				}
				
				String endDate;
				if(val <= 0) {
					endDate = AppConstants.dateTimeFormat.format(date);
				}
				else {
					endDate = AppConstants.dateTimeFormat.format(endvalidTime);
				}
				t.hour = 0;
				t.minute = 0;
				t.second = 0;
				String startDate = AppConstants.dateTimeFormat.format(new Date(endvalidTime.getTime() - 3 * 24 * 60 * 60 * 1000)); // three days before
				
				try {
					// startDate is recomputed as endDate minus 3 days, so with an end bound of 4
					// days ago the window starts 7 days ago; the line above is kept only if this
					// parse fails.
					date = AppConstants.dateTimeFormat.parse(endDate);
					date = new Date(date.getTime() - 3 * 24 * 60 * 60 * 1000);
					startDate =AppConstants.dateTimeFormat.format(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Both bounds go through the same conversion before being packed as the packet's
				// start and end.
				startDate = DateTimeUtils.toLocalDateTimeString(startDate);
				endDate = DateTimeUtils.toLocalDateTimeString(endDate);
				
				NameValuePacket packet = new NameValuePacket(startDate,
						endDate, requestInfo);
				TextHttpResponseHandler handler = new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable t) {
						// Transport failures show the toast for the fixed code -555.
						ErrorCodeHandler.showErrorToast(activity, "PositionFragment", -555);
					}

					@Override
					public void onSuccess(int arg0, Header[] headers, String response) {
						
						if (!TextUtils.isEmpty(response)) {
							TrackFindResp resp;
							try {
								resp = GsonHelper.fromJson(response, TrackFindResp.class);
								int state = resp.getState();
								// On state 1, tracks are sorted and the first one is stored as the
								// last position, whatever the branch.
								if (state == 1) {
									List<Track> tracks = new ArrayList<Track>();
									tracks.addAll(resp.getDatas());
									Collections.sort(tracks);
									
									if (!tracks.isEmpty()) {
										Track track = tracks.get(0);
										deviceState.setLastPosition(track).commit();
										// First reply after a start: always recentre on this
										// track.
										if (isFirstLocate) {
											currentTrack = track;
											isFirstLocate = false;
											refreshHead(null);
										} else {
											if (currentTrack != null && currentTrack.getFormatDate().equals(track.getFormatDate())) {
												// unchanged position: refresh only when a locate was requested
												if( locateRequested) {
													locateRequested = false;
													currentTrack = track;
													Message msg = Message.obtain();
													msg.what = PositionHandler.SEND_LOCATION_PUSH_REQ;
													PositionFragment2.handler.sendMessage(msg );
												}
											} else {
												// A track time different from the current one means
												// the device moved; SEND_LOCATION_PUSH_REQ makes
												// PositionHandler call refreshHead(null).
												currentTrack = track;
												Message msg = Message.obtain();
												msg.what = PositionHandler.SEND_LOCATION_PUSH_REQ;
												PositionFragment2.handler.sendMessage(msg );
											}
										}
									} else {
										// An empty reply falls back to the stored position if
										// there is one.
										if(deviceState.getLastPosition() != null) {
											currentTrack = deviceState.getLastPosition();
											Message msg = Message.obtain();
											msg.what = PositionHandler.SEND_LOCATION_PUSH_REQ;
											PositionFragment2.handler.sendMessage(msg );
										}
										else {
											if(locateRequested) {
												ToastUtils.showToast(activity,
														activity.getResources().getString(R.string.no_get_device_location));
												locateRequested = false;
											}
											else if(isFirstLocate) {
												// With nothing stored on the first locate, a
												// phone-location request follows after 3 s through
												// SEND_LOCATION_PUSH_REQ_DELAYED.
												isFirstLocate = false;
												PositionFragment2.handler.sendEmptyMessageDelayed(PositionHandler.SEND_LOCATION_PUSH_REQ_DELAYED, 3000);
											}
										}
									}
									
									// The same battery rule as onLocationPush applies: 0 means
									// missing, so the stored value is kept and forwarded.
									int battery = resp.getBattery();
									if (battery == 0) {
										battery = deviceState.getBatVol();
									}
									deviceState.setBatVol(battery).commit();
									if(Main.uiHandler != null) {
										Message msg = Message.obtain();
										msg.what = 4;
										msg.arg1 = battery;
										Main.uiHandler.sendMessage(msg);
									}
									
								} else {
									ErrorCodeHandler.showErrorToast(activity, "PositionFragment", state);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Parse or handling errors show the abnormal-data toast with
								// duration flag 1.
								ToastUtils.showToastWithDuration(activity,
										activity.getString(R.string.server_data_abnormal), 1);
							}
						}
					}

				};
				byte[] p = packet.newWriter().toByteArray();
				ByteArrayEntity data = new ByteArrayEntity(p);
				HttpHelper.post(activity,
						activity.getString(R.string.url_position),
						data, null, handler);
			}
		}
	}

	
	/**
	 * Handles messages by their what code alone, without calling the base dispatch. A message is
	 * dropped when the fragment has been collected or its user-visible hint is false, so nothing
	 * is queued for later.
	 */
	public static class PositionHandler extends Handler {
		WeakReference<PositionFragment2> fragmentRef;
		static final int DRAW_POSITIONS = 1;
		static final int GET_POSTIONS = 2;

		/**
		 * SEND_LOCATION_PUSH_REQ leads to refreshHead(null), a local redraw from the stored
		 * position, not a network request.
		 */
		static final int SEND_LOCATION_PUSH_REQ = 3;
		static final int LOCATION_PUSH = 4;
		static final int SHOW_DEFAULT = 5;
		static final int SHOW_BOOM_MENU = 6;
		static final int HIDE_POSITION_INFO_WINDOWS = 7;
		static final int SEND_LOCATION_PUSH_REQ_DELAYED = 8;
		
		PositionHandler(PositionFragment2 fragment) {
			this.fragmentRef = new WeakReference<PositionFragment2>(fragment);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			if(fragmentRef != null) {
				PositionFragment2 fragment = fragmentRef.get();
				if(fragment != null && fragment.getUserVisibleHint()) {
					switch (msg.what) {
						case SEND_LOCATION_PUSH_REQ_DELAYED: {
							fragment.requestLocation(false);
							break;
						}
						case DRAW_POSITIONS: {
							// The fences are drawn as given, without the coordinate conversion
							// that fetchFences applies.
							List<EleFence> fences = (List<EleFence>) msg.obj;
							fragment.drawFences(fences);
							break;
						}
						case GET_POSTIONS: {
							fragment.fetchFences();
							break;
						}
						
						case LOCATION_PUSH: {
							LocationPushResp resp = (LocationPushResp) msg.obj;
							fragment.onLocationPush(resp);
							break;
						}
						
						case SHOW_DEFAULT: {
							fragment.showPlaceholderAt(null);
							break;
						}
						case SHOW_BOOM_MENU: {
							Bundle data = msg.getData();
							ArrayList<String> labels = (ArrayList<String>) msg.obj;
							fragment.setMenuLabels(labels);
							break;
						}
						case HIDE_POSITION_INFO_WINDOWS: {
							fragment.showHeadWindow();
							break;
						}
						// Recentres both windows on the stored track that fetchTrack has just
						// saved.
						case SEND_LOCATION_PUSH_REQ: {
							fragment.refreshHead(null);
							break;
						}
						default: {
							break;
						}
					}
				}
			}
			
		}
	}

}
