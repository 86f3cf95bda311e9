/*
 * Shows the current pupil's latest position on a Baidu map, with a detail info window that gives
 * way to a photo-only one, and draws the electronic fence circles. onCreate sets up state and
 * views, then sends a location command and a fence query. If the pupil is online in poll mode, a
 * track query runs over a time window built from the server time and retries while it comes back
 * empty. A pushed location can also arrive as message 1 on the static handler. The static
 * locationReceived flag and the refreshing flag, which the refresh animation keeps, decide whether
 * the two-minute timeout alert shows and whether a new refresh may start.
 */
package com.quamevia.galbs2.view.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.NameValuePacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.FetchFencesResp;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.LocationPushResp;
import com.quamevia.galbs2.entity.LocationResp;
import com.quamevia.galbs2.entity.QueryGuardianResponseInfo;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.BatteryView;
import com.quamevia.galbs2.view.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 位置
 */
public class PositionActivity extends BaseSwipeBackActivity implements
		View.OnClickListener {

	private BaiduMap baiduMap;
	/**
	 * Recycled in onDestroy.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.map_mark_head);
	
	private PupilInfo pupil;

	/**
	 * Static and replaced in initState by each new instance, so messages reach the instance that
	 * created it last, which it holds only weakly.
	 */
	public static PositionHandler handler;

	/**
	 * Counts empty track query results since the last requestPosition; polling stops once it
	 * reaches 6.
	 */
	private int retryCount = 0;
	/**
	 * startTime and endTime bound the track query window, set from a server time as that time
	 * minus 30 s and plus 5 min.
	 */
	private String startTime;
	private String endTime;

	private Animation refreshAnimation = null;

	private Runnable pollRunnable;

	/**
	 * Set by a pushed location or a non-empty track result; the timeout message shows its alert
	 * only while this is still false.
	 */
	public static boolean locationReceived = false;

	private Track lastTrack;

	ImageView onlineImage;
	TextView batteryText;
	BatteryView batteryView;

	/**
	 * Shown until the first result arrives; a reported battery of 0 is replaced by the stored
	 * value.
	 */
	private int batteryLevel = 50;

	ImageLoader imageLoader = ImageLoader.getInstance();
	PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();

	private LinearLayout photoLayout;

	private TextView timeText, positionText;

	private ImageView headImage, localHeadImage;
	private int defaultLogoRes;
	private int refreshBackgroundRes;
	SupportMapFragment mapFragment;

	/**
	 * True between the refresh animation's start and end callbacks; blocks a second refresh from
	 * the title button.
	 */
	private boolean refreshing = false;
	private DisplayImageOptions imageOptions;

	View localMarkView, hiddenMarkView;
	private InfoWindow localInfoWindow, headInfoWindow;
	List<EleFence> fences;
	private LocationResp locationResp;
	/**
	 * 2 × 1000 × 60 = 120000 ms, the delay of the timeout message 2.
	 */
	private final int timeoutMs = 2 * 1000 * 60;
	private SettingsStore trackStore = SettingsStore.getInstance();

	/**
	 * applyExistTitle must run before initState, because initState uses refreshBackgroundRes for
	 * the operation view's background.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_activity);
		applyExistTitle();
		initState();
		initMapViews();
		requestPosition();
		queryFences();
	}
	@Override
	protected void onDestroy() {
		// Clearing every pending message and callback stops a queued poll, timeout alert or window
		// swap from running after the screen is gone.
		markerIcon.recycle();
		handler.removeCallbacksAndMessages(null);
		refreshAnimation = null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The drawing methods use baiduMap, so they depend on this having run after the map
		// fragment was attached.
		baiduMap = mapFragment.getBaiduMap();
		
	}

	/**
	 * Overrides dispatchMessage rather than handleMessage: posted Runnables such as pollRunnable
	 * and showWindowRunnable carry what 0, fall to the default case, and super runs them.
	 */
	public static final class PositionHandler extends Handler {

		WeakReference<PositionActivity> activityRef;

		public PositionHandler(PositionActivity act) {
			activityRef = new WeakReference<PositionActivity>(act);
		}

		@Override
		public void dispatchMessage(Message msg) {
			try {
				// If the activity has been collected, get() returns null and the resulting
				// exception is swallowed by the catch below, so the message is dropped.
				PositionActivity act = activityRef.get();
				if (act.isFinishing()) {
					return;
				}
				switch (msg.what) {
				// A pushed location; marking it received keeps a later timeout message from
				// showing its alert.
				case 1:
					locationReceived = true;
					LocationPushResp resp = (LocationPushResp) msg.obj;
					act.handlePush(resp);
					break;
				// Timeout sent by requestPosition after timeoutMs; it stops the refresh animation
				// and alerts only if no location came in meanwhile.
				case 2:
					if (!locationReceived) {
						act.operationText.clearAnimation();
						DialogHelper.showAlertDialog(act, act.getString(R.string.get_position),
								act.getString(R.string.get_position_timeout),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogHelper.dismissDialog();
									}
								});
					}
					break;
				// Sent 5 s after the user taps the photo, to switch back from the detail window to
				// the photo window.
				case 7:
					act.showPhotoWindow();
					break;
				default:
					super.dispatchMessage(msg);
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Converts the GPS coordinate to Baidu coordinates, centres the map there at zoom 15, fills
	 * the detail views, and shows the detail window first. Both windows sit at the same position;
	 * 5 s later the photo-only window replaces the detail one.
	 */
	private void showTrack(Track track, String rcvMode) {
		LatLng position = null;
		position = BaiduCoordUtils.convertFromGps(track.getLat(), track.getLon());
		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(position)
						.zoom(15).build());
		baiduMap.setMapStatus(u);
		timeText.setText("  " + DateTimeUtils.normalizeDateString(track.getFormatDate()));
		updateLocationIcon(rcvMode);
		String locationType = AppEnums.LocationProvider.parse(rcvMode).toString();
		positionText.setText(track.getLocation() + locationType);
		batteryText.setText(batteryLevel + "%");
		setBatteryLevel(batteryLevel);
		// Reflects the online state last set on pupil by the location response.
		int resid = pupil.getIsOnline() ? R.drawable.ic_online : R.drawable.ic_offline;
		onlineImage.setImageResource(resid);
		localInfoWindow = new InfoWindow(localMarkView, position, -47);
		headInfoWindow = new InfoWindow(hiddenMarkView, position, -47);
		baiduMap.showInfoWindow(localInfoWindow);
		// Removing before posting keeps at most one pending swap, so repeated results restart the
		// 5 s wait instead of stacking.
		handler.removeCallbacks(showWindowRunnable);
		handler.postDelayed(showWindowRunnable, 5000);
	}
	/**
	 * Handles a location pushed through message 1. It cancels any pending track poll so the pushed
	 * result is not followed by another query, then treats a non-empty list like a successful
	 * track query: the last element is stored and shown, and the home map and battery display are
	 * notified.
	 */
	private void handlePush(LocationPushResp resp){
		handler.removeCallbacks(pollRunnable);
		if (refreshing) {
			operationText.clearAnimation();
		}
		if(resp.getOpStatus() == 1){
			
			List<Track> trackList = resp.getDatas();
			if (trackList == null || trackList.isEmpty()) {
				ToastUtils.showToastWithDuration(this,
						getString(R.string.get_position_failure), Toast.LENGTH_LONG);
			} else {
				lastTrack = trackList.get(trackList.size() - 1);
				trackStore
						.setLastPosition(lastTrack).commit();
				//更新首页的地图位置
				if (PositionFragment2.handler != null) {
					Message mFreshMap = Message.obtain();
					mFreshMap.what = 3;
					PositionFragment2.handler.sendMessage(mFreshMap);
				}
				batteryLevel = resp.getBattery();
				// A battery of 0 falls back to the value stored earlier, and the chosen value is
				// stored again. For example, a push with battery 0 after a stored 80 shows 80%.
				if (batteryLevel == 0) {
					batteryLevel = trackStore.getBatVol();
				}
				trackStore.setBatVol(batteryLevel).commit();
				if (Main.uiHandler != null) {
					Message msg = Message.obtain();
					msg.what = 4;
					msg.arg1 = batteryLevel;
					Main.uiHandler.sendMessage(msg);
				}
				showTrack(lastTrack, resp.getLocationType());
			}
		}else{
			ToastUtils.showToastWithDuration(this,
					getString(R.string.get_position_failure), Toast.LENGTH_LONG);
		}
	}
	/**
	 * Shows the photo-only window; the null checks cover a run before the map or any position is
	 * ready.
	 */
	private Runnable showWindowRunnable = new Runnable(){
		@Override
		public void run() {
			try {
				if (baiduMap != null && headInfoWindow != null) {
					baiduMap.showInfoWindow(headInfoWindow);
				}
			} catch (Exception e) {
			}
		}
	};
	/**
	 * Adds one circle overlay per fence, each at its converted centre with the fence radius; an
	 * empty or null list draws nothing. One CircleOptions is reused with a new centre and radius
	 * before each addOverlay.
	 */
	private void drawFences(List<EleFence> fences) {
		if (fences != null && !fences.isEmpty()) {
			int size = fences.size();
			CircleOptions circle = new CircleOptions().fillColor(0x33FFA07A)
					.stroke(new Stroke(3, 0x9FFF7256));
			for (int i = 0; i < size; i++) {
				EleFence fence = fences.get(i);
				LatLng position = null;
				position = BaiduCoordUtils.convertFromGps(fence.getLat(), fence.getLon());
				circle.center(position).radius(fence.getRadius());
				baiduMap.addOverlay(circle);
			}
		}
	}

	/**
	 * Picks the source icon: "1" gives GPS, "2" gives WiFi, and null or any other value gives LBS.
	 * Both head images get it so the two windows match.
	 */
	private void updateLocationIcon(String rcvMode) {
		if (null == rcvMode) {
			localHeadImage.setImageResource(R.drawable.lbs);
			headImage.setImageResource(R.drawable.lbs);
		} else if ("1".equals(rcvMode)) {// GPS
			localHeadImage.setImageResource(R.drawable.gps);
			headImage.setImageResource(R.drawable.gps);
		} else if ("2".equals(rcvMode)) {// WIFI
			localHeadImage.setImageResource(R.drawable.wifi);
			headImage.setImageResource(R.drawable.wifi);
		} else {// LBS
			localHeadImage.setImageResource(R.drawable.lbs);
			headImage.setImageResource(R.drawable.lbs);
		}
	}

	private void setBatteryLevel(int level) {
		if (batteryView != null) {
			batteryView.setLevel(level);
		}
	}

	/**
	 * Reads two theme attributes for the default logo and the refresh background, with built-in
	 * drawables as fallbacks when the theme lacks them, then builds the image options from the
	 * logo.
	 */
	private void applyExistTitle() {
		TypedArray array = obtainStyledAttributes(new int[] {
				R.attr.app_default_logo_picture,
				R.attr.trace_history_fresh_picture, });
		defaultLogoRes = array.getResourceId(0, R.drawable.ic_launcher);
		refreshBackgroundRes = array
				.getResourceId(1, R.drawable.weather_refersh);
		array.recycle();
		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(defaultLogoRes).showImageForEmptyUri(defaultLogoRes).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * Copies the icon chosen for the detail window into the photo window before showing it.
	 */
	private void showPhotoWindow() {
		try {
			if (baiduMap != null && headInfoWindow != null) {
				headImage.setImageDrawable(localHeadImage.getDrawable());
				baiduMap.showInfoWindow(headInfoWindow);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs after the location command went out by SMS. It asks the user manager service for the
	 * guardian list and uses the server time in the reply to build the track window, the same way
	 * the poll-mode location response does, then starts polling 5 s later.
	 */
	private void queryGuardians() {
		// 如果网络状态异常，给出提示并返回。
		NetworkStatus networkStatus = new NetworkStatus(context);
		if (!networkStatus.isMobileConnected()
				&& !networkStatus.isWifiConnected()) {
			ToastUtils.showToastWithDuration(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}

		// This local RequestInfo named context shadows the context field, so the field is reached
		// as this.context below.
		RequestInfo context = new RequestInfo(this.context, ModuleType.USER_MANAGER,
				Command.GUARDIAN_LIST_QUERY);
		ContentPacket packet = new ContentPacket("", context);
		byte[] data = packet.newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if (!TextUtils.isEmpty(arg2)) {
					try {
						QueryGuardianResponseInfo responses = GsonHelper.fromJson(arg2,QueryGuardianResponseInfo.class);
						startTime = responses.getServerTime();
						long serverTime = AppConstants.dateTimeFormat.parse(startTime).getTime();
						startTime = AppConstants.dateTimeFormat.format(new Date(serverTime-30000));
						endTime = AppConstants.dateTimeFormat.format(new Date(serverTime+5*60000));
						PositionActivity.handler.postDelayed(pollRunnable, 5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				ErrorCodeHandler.showErrorToast(PositionActivity.this.context, "PositionActivity", -555);
			}
		};

		HttpHelper.post(this.context,
				this.context.getResources().getString(R.string.url_user_manager), entity, null,
				responseHandler);
	}

	/**
	 * Creates the static handler and the poll Runnable before requestPosition uses them; the
	 * animation listener is what keeps refreshing in step with the animation.
	 */
	private void initState() {
		fences = new ArrayList<EleFence>();
		this.pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
		handler = new PositionHandler(this);

		pollRunnable = new Runnable() {
			@Override
			public void run() {
				queryTrack();
			}
		};

		operationText.setBackgroundResource(refreshBackgroundRes);
		operationText.setOnClickListener(this);
		refreshAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fresh_position);
		refreshAnimation.setAnimationListener(animationListener);

	}

	/**
	 * Inflates the marker layout twice: the detail view holds the time, address, online, battery
	 * and photo views, while the second hides the position part and leaves only the photo. Tapping
	 * that photo brings the detail window back.
	 */
	private void initMapViews() {
		localMarkView = View.inflate(this, R.layout.map_mark_local_position, null);
		localMarkView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		hiddenMarkView = View.inflate(this, R.layout.map_mark_local_position, null);
		hiddenMarkView.findViewById(R.id.map_mark_position).setVisibility(View.GONE);
		hiddenMarkView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		
		timeText = (TextView) localMarkView.findViewById(R.id.map_mark_position_time);
		positionText = (TextView) localMarkView.findViewById(R.id.map_mark_position_text);
		onlineImage = ((ImageView) localMarkView.findViewById(R.id.map_mark_online_img));
		batteryText = ((TextView) localMarkView
				.findViewById(R.id.map_mark_battery_vol));
		batteryView = (BatteryView) localMarkView
				.findViewById(R.id.image_battery_vol);
		setBatteryLevel(batteryLevel);
		photoLayout = (LinearLayout) hiddenMarkView
				.findViewById(R.id.map_mark_layout_photo);
		photoLayout.setOnClickListener(this);
		localHeadImage = (ImageView) localMarkView.findViewById(R.id.map_mark_head_photo);
		headImage = (ImageView) hiddenMarkView.findViewById(R.id.map_mark_head_photo);
		MapStatus ms = new MapStatus.Builder().overlook(-20).zoom(15).build();
		// A recreated screen keeps the map fragment it already holds.
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("position_new");
		// The view fields above are bound even when the existing fragment is kept, so both paths
		// leave the marker views ready.
		if (mapFragment != null) {
			return;
		}
		mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions().mapStatus(ms)
				.compassEnabled(false).zoomControlsEnabled(false));
		getSupportFragmentManager().beginTransaction()
				.add(R.id.position_new_fragment, mapFragment, "position_new")
				.commit();
	}

	/**
	 * Starts a location refresh. The animation and a fresh timeout message start only when no
	 * refresh is running, so a repeat call does not restart the two-minute wait. Without the
	 * device configuration, or with ssdw not 0, the command is sent; with ssdw 0 a toast is shown
	 * and the animation and timeout are cancelled.
	 */
	private void requestPosition() {
		retryCount = 0;
		if (!refreshing) {
			locationReceived = false;
			operationText.startAnimation(refreshAnimation);
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, timeoutMs);
		}
		RequestInfo context = new RequestInfo(this, ModuleType.LOCATION,
				Command.LOCATION);
		EmptyPacket wb = new EmptyPacket(context);
		GAlHttp http = new GAlHttp(getString(R.string.url_position), wb);
		// If the command goes out by SMS, smsListener continues with queryGuardians.
		http.setOnSmsListener(smsListener);
		if(GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0){
			Toast.makeText(this, R.string.no_support_ddsw, Toast.LENGTH_LONG).show();
			operationText.clearAnimation();
			handler.removeMessages(2);
		}else{
			http.post(this, CommandBuilder.buildUnitCommand(), httpCallback);
		}
		
	}

	/**
	 * Asks for tracks between startTime and endTime, so those must be set before pollRunnable
	 * runs. Each empty result reposts the poll after 30 s until retryCount reaches 6: the first
	 * query makes it 1, and the sixth empty result stops polling with a failure toast, so at most
	 * six queries run.
	 */
	private void queryTrack() {
		RequestInfo context = new RequestInfo(this, ModuleType.LOCATION,
				Command.TRACK_QUERY);
		NameValuePacket wb = new NameValuePacket(startTime, endTime, context);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if (!TextUtils.isEmpty(arg2)) {
					try {
						TrackFindResp resp = GsonHelper.fromJson(arg2,
								TrackFindResp.class);

						int state = resp.getState();
						switch (state) {
						case 1:// 查询成功
							List<Track> trackList = resp.getDatas();
							if (trackList == null || trackList.isEmpty()) {
								++retryCount;
								DialogHelper.updateProgressMessage(String.format(getString(R.string.geting_n_times_position), retryCount));
								if(retryCount < 6) {
									PositionActivity.handler.postDelayed(pollRunnable, 30000);
								}else{
									operationText.clearAnimation();
									ToastUtils.showToastWithDuration(PositionActivity.this, getString(R.string.get_position_failure), Toast.LENGTH_LONG);
								}
							} else {
								// A non-empty result ends the refresh: the timeout message is
								// removed and the last track is stored and shown like a pushed
								// one, without a location type, so the LBS icon is used.
								operationText.clearAnimation();
								locationReceived = true;
								PositionActivity.handler.removeMessages(2);
								lastTrack = trackList.get(trackList.size() - 1);
								trackStore
										.setLastPosition(lastTrack).commit();
								//更新首页的地图位置
								if (PositionFragment2.handler != null) {
									Message mFreshMap = Message.obtain();
									mFreshMap.what = 3;
									PositionFragment2.handler.sendMessage(mFreshMap);
								}
								batteryLevel = resp.getBattery();
								if (batteryLevel == 0) {
									batteryLevel = trackStore.getBatVol();
								}
								trackStore.setBatVol(batteryLevel).commit();
								if (Main.uiHandler != null) {
									Message msg = Message.obtain();
									msg.what = 4;
									msg.arg1 = batteryLevel;
									Main.uiHandler.sendMessage(msg);
								}

								showTrack(lastTrack, null);

							}
							break;
						default:// 出错
							operationText.clearAnimation();
							ErrorCodeHandler.showErrorToast(PositionActivity.this, "PositionActivity", state);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				ErrorCodeHandler.showErrorToast(PositionActivity.this, "PositionActivity", -555);
				operationText.clearAnimation();
			}
		};

		byte[] data = wb.newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpHelper.post(this, getString(R.string.url_position), entity, null, responseHandler);
	}

	/**
	 * Replaces the fence list with the server's items and draws them; a state other than 1 shows
	 * an error toast.
	 */
	private void queryFences() {
		RequestInfo context = new RequestInfo(this, ModuleType.LOCATION,
				Command.ELETRONIC_FENCE_LIST_QUERY);
		EmptyPacket wb = new EmptyPacket(context);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if (!TextUtils.isEmpty(arg2)) {
					try {
						FetchFencesResp resp = GsonHelper.fromJson(arg2,
								FetchFencesResp.class);

						int state = resp.getState();
						switch (state) {
						case 1:// 查询成功
							fences.clear();
							fences.addAll(resp.getItems());
							drawFences(fences);
							break;
						default:// 出错
							ErrorCodeHandler.showErrorToast(PositionActivity.this, "PositionActivity", state);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				ErrorCodeHandler.showErrorToast(PositionActivity.this, "PositionActivity", -555);
			}
		};

		byte[] data = wb.newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpHelper.post(this, getString(R.string.url_position), entity, null, responseHandler);
	}

	private CustomProgressDialog.ProgressCallback dialogCallback = new CustomProgressDialog.ProgressCallback() {
		private View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.dismissDialog();
				DialogHelper.dismissProgressDialog();
			}
		};

		@Override
		public void onTimeout() {
			if (!isFinishing()) {
				DialogHelper.showAlertDialog(PositionActivity.this, getString(R.string.get_position), getString(R.string.get_position_timeout), dismissListener);
			}
		}

	};

	/**
	 * Handles the reply to the location command sent by requestPosition.
	 */
	private GAlHttp.ResultCallback httpCallback = new GAlHttp.ResultCallback() {

		@Override
		public void onFailure2(int statusCode, Header[] headers,
				String response, Throwable e) {
			ErrorCodeHandler.showErrorToast(PositionActivity.this, "PositionActivity", -555);
			operationText.clearAnimation();
		}

		@Override
		public void onSuccess2(String resp) {
			if (!TextUtils.isEmpty(resp)) {
				try {
					locationResp = GsonHelper.fromJson(resp,
							LocationResp.class);
					int state = locationResp.getState();
					switch (state) {
					case 1:// 获取位置成功
						// Only the entry whose phone matches the current pupil is acted on.
						List<CommonResponse.OnlinePupil> plist = locationResp.getOnlineItems();
						for (CommonResponse.OnlinePupil op : plist) {
							String phone = op.getPhone();
							if(pupil.getPhone().equals(phone)){
								if (op.getOnline() == 1) {
									// In poll mode the position is fetched by track queries: for a
									// server time of 10:00:00 the window is 09:59:30 to 10:05:00,
									// and the first query runs 5 s later. In any other mode
									// nothing is scheduled, so the result comes as message 1 or
									// the timeout.
									if (LocationResp.LocationMode.LOCATION_MODE_POLL.getIndex() == locationResp.getDataReceMode()) {//轮询上传数据
										pupil.setIsOnline(true);
										startTime = locationResp.getServerTime();
										long serverTime = AppConstants.dateTimeFormat.parse(startTime).getTime();
										startTime = AppConstants.dateTimeFormat.format(new Date(serverTime-30000));
										endTime = AppConstants.dateTimeFormat.format(new Date(serverTime+5*60000));
										handler.postDelayed(pollRunnable, 5000);
									}
								} else {

									// Offline: the dialog's button stops the refresh animation and
									// closes both dialogs.
									pupil.setIsOnline(false);
									if (!isFinishing()) {
										DialogHelper.showDialog(PositionActivity.this, getString(R.string.user_offline), getString(R.string.user_offline_please_try_later),
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														operationText.clearAnimation();
														DialogHelper.dismissDialog();
														DialogHelper.dismissProgressDialog();
													}
												}, false);
									}
								}
							}
						}
						break;
					default:// 出错
						operationText.clearAnimation();
						ErrorCodeHandler.showErrorToast(PositionActivity.this, "PositionActivity", state);
						break;
					}
				} catch (Exception e) {
					// A reply that cannot be parsed, including a bad server time, stops the
					// animation and shows a data error toast.
					e.printStackTrace();
					operationText.clearAnimation();
					ToastUtils.showToastWithDuration(PositionActivity.this, getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
				}
			}
		}

	};
	/**
	 * When the command is sent by SMS, success continues with the guardian query to obtain a
	 * server time; failure only shows a toast about SMS permission.
	 */
	private GAlHttp.SmsListener smsListener = new GAlHttp.SmsListener() {

		@Override
		public void onSmsSent() {
			queryGuardians();
			
		}

		@Override
		public void onSmsFailed(Throwable error) {
			ToastUtils.showToastWithDuration(PositionActivity.this, getString(R.string.send_sms_failure_please_permission), Toast.LENGTH_LONG);
		}
	};

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			refreshing = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			refreshing = false;
		}
	};
	
	/**
	 * The title button starts a refresh unless one is running. Tapping the photo shows the detail
	 * window again, and message 7 switches back to the photo window 5 s later.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBar_operation:
			if (refreshing) {
				ToastUtils.showToast(this, getString(R.string.now_refreshing_position));
			} else {
				requestPosition();
			}
			break;
		case R.id.map_mark_layout_photo:
			baiduMap.showInfoWindow(localInfoWindow);
			handler.sendEmptyMessageDelayed(7, 5000);
			break;
		}
	}
}
