/*
 * Shows one shared position on a Google map: either a message location or a track point, with the
 * sender's or current pupil's avatar loaded first. onCreate reads theme icons and finds or adds
 * the map fragment. onStart takes the map from that fragment, reads the intent into the shared
 * fields headPhotoUrl, messageText, dateText and location, then starts the avatar load with this
 * activity as listener. The load callbacks place the marker, whose info window is built from the
 * same fields and hidden by a delayed task five seconds later. onStart relies on mapFragment
 * having been set during onCreate.
 */
package com.quamevia.galbs2.view.gmap;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.GoogleGeocodeUtils;
import com.quamevia.galbs2.utils.ToastUtils;

/** 
 * 地图显示 发送者 位置
 */
public class ShareLocationGMapActivity extends BaseSwipeBackActivity implements
		ImageLoadingListener, GoogleMap.OnInfoWindowClickListener {

	/**
	 * Taken from mapFragment in onStart and null before that; once it is set, later initMap calls
	 * from onResume do nothing.
	 */
	GoogleMap googleMap = null;
	MapView mapView = null;
	SupportMapFragment mapFragment;
	Handler handler = new Handler();
	ImageLoader imageLoader = ImageLoader.getInstance();

	// app默认的头像（程序内部）
	private int defaultLogoRes;
	// 轨迹点图标
	private int trackPointIconRes;

	// 头像所在的视图
	View infoView;
	/**
	 * Image target inside infoView; it is loaded once in initHeadPhoto with this activity as
	 * listener, and again in showMarker without one.
	 */
	private ImageView headPhotoView;

	// 参数
	public Marker marker;
	/**
	 * Set only by readIntentData when the flag is 1 or 2; for any other flag it stays null.
	 */
	private LatLng location;
	public String headPhotoUrl;
	String messageText = null;
	String dateText = null;

	// 图片加载
	private DisplayImageOptions displayOptions;

	// 数据库查询
	PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_activity);
		applyExistTitle();
		initMap();
	}

	/**
	 * 从主题中读取图标资源，并创建头像的加载选项
	 */
	private void applyExistTitle() {
		// 从style中获取默认图像
		TypedArray ta = obtainStyledAttributes(new int[] {
				R.attr.app_default_logo_picture,
				R.attr.today_trace_position_point_icon });
		// Falls back to the launcher icon when the theme lacks the attribute; the same id serves
		// as both the loading image and the empty-URI image.
		this.defaultLogoRes = ta.getResourceId(0, R.drawable.ic_launcher);
		// 位置点图标
		trackPointIconRes = ta.getResourceId(1, R.drawable.track_point_red);
		// The TypedArray is recycled right after both ids are read, since it is a pooled resource.
		ta.recycle();

		// 加载图片选项，主要是用于加载默认图片
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(defaultLogoRes).showImageForEmptyUri(defaultLogoRes).cacheInMemory(true).cacheOnDisk(true).build();

	}

	/**
	 * 初始化地图
	 */
	private void initMap() {

		// Reuses a map fragment already registered under the tag, such as one restored by the
		// fragment manager after recreation, so a second one is not added.
		if (googleMap == null) {
			mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentByTag("position_new");
		}
		// A new fragment, with compass and zoom controls off, is created only when no map is held
		// and no tagged fragment exists.
		if (googleMap == null && mapFragment == null) {
			GoogleMapOptions options = new GoogleMapOptions()
					.compassEnabled(false).zoomControlsEnabled(false);
			mapFragment = SupportMapFragment.newInstance(options);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.position_new_fragment, mapFragment,
					"position_new");
			fragmentTransaction.commit();
			
			// 地图信息窗口单击事件监听（InfoWindow是在Map中出现的）
			if (googleMap != null) {
				googleMap.setOnInfoWindowClickListener(this);
				// 默认初始位置
				LatLng defaultLocation = new LatLng(116.407431, 39.914492);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						defaultLocation, 15));
			}
		} 
	}

	/**
	 * 信息窗口视图：显示时间和文字
	 */
	class PositionInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * Rebuilt on every getInfoWindow call, so the texts reflect the activity's dateText and
		 * messageText at the moment the window opens.
		 */
		View infoView;

		public PositionInfoWindowAdapter() {
			Log.i("GMapInfoWindowAdapter", "初始化 infoView！");
		}

		private void fillInfoView(Marker marker) {
			infoView = getLayoutInflater().inflate(
					R.layout.map_mark_position_google_info, null);
			infoView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView positionTime = (TextView) infoView
					.findViewById(R.id.map_mark_position_time);
			TextView positionText = (TextView) infoView
					.findViewById(R.id.map_mark_position_text);
			positionTime.setText(dateText);
			positionText.setText(messageText);

		}

		@Override
		public View getInfoContents(Marker marker) {
			// Not used for content, because getInfoWindow always returns a full view, which the
			// Maps API draws in place of the default frame.
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			fillInfoView(marker);
			return infoView;
		}

	}

	/**
	 * Called from the avatar load callbacks once onStart has filled location. It replaces any
	 * earlier marker so at most one pin is shown, centers the camera at zoom 15, installs a fresh
	 * info window adapter, opens the window and schedules its hiding.
	 */
	private void showMarker(LatLng gmapLocation) {
		imageLoader.displayImage(headPhotoUrl, headPhotoView, displayOptions);

		// 加载默认图标（大头针图标）
		BitmapDescriptor markerIconBitmap = GoogleGeocodeUtils
				.getDefaultMarkerIcon(ShareLocationGMapActivity.this);

		MarkerOptions markerOptions = new MarkerOptions().position(gmapLocation)
				.title(messageText).icon(markerIconBitmap);

		if (marker != null) {
			marker.remove();
		}
		marker = googleMap.addMarker(markerOptions);

		googleMap.moveCamera(CameraUpdateFactory
				.newLatLngZoom(gmapLocation, 15));
		googleMap.setInfoWindowAdapter(new PositionInfoWindowAdapter());
		marker.showInfoWindow();

		// Clearing pending hides first keeps only one hide queued, so each show restarts the full
		// 5000 ms timer instead of being cut short by an earlier one.
		handler.removeCallbacks(hideInfoWindowTask);
		handler.postDelayed(hideInfoWindowTask, 5000);

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		ToastUtils.showToastWithDuration(this,
				getString(R.string.user_head_photo_load_failure),
				Toast.LENGTH_SHORT);

		// The marker is still attempted after the avatar fails to load; any exception thrown while
		// placing it becomes the locate-failed toast.
		try {
			showMarker(location);
		} catch (Exception e) {
			showLocateFailed();
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		try {
			showMarker(location);
		} catch (Exception e) {
			showLocateFailed();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	/**
	 * 
	 * 显示定位失败
	 */
	private void showLocateFailed() {
		Toast.makeText(context, context.getString(R.string.map_not_position),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * 隐藏信息窗口
	 */
	private Runnable hideInfoWindowTask = new Runnable() {

		@Override
		public void run() {

			try {
				// Guards against the task firing before the map or marker exists; exceptions are
				// dropped so a late hide cannot crash the activity.
				if ((null != googleMap) && (null != marker)) {
					marker.hideInfoWindow();
				}
			} catch (Exception e) {

			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes the pending hide so it cannot run after the activity is gone.
		handler.removeCallbacks(hideInfoWindowTask);
		googleMap.clear();
		super.onDestroy();
	}

	@Override
	public void onInfoWindowClick(Marker m) {

		// Acts on the stored marker rather than the clicked one m; with a single marker shown they
		// are the same. The hide timer restarts at five seconds.
		marker.showInfoWindow();
		handler.removeCallbacks(hideInfoWindowTask);
		handler.postDelayed(hideInfoWindowTask, 5000);

	}

	@Override
	public void onResume() {
		super.onResume();

		initMap();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Needs the mapFragment set by onCreate's initMap; the click listener is registered here
		// because this is the first point where the map is available.
		googleMap = mapFragment.getMap();
		googleMap.setOnInfoWindowClickListener(this);
		
		// 初始化传入的数据
		readIntentData();

		// 初始化头像
		this.initHeadPhoto();

	}

	/**
	 * 
	 * 读取传入的数据：
	 * 
	 * 标识为1时读取消息（MsgBean 或 MsgBeanGroup）；
	 * 
	 * 标识为2时读取轨迹（Track）。
	 */
	private void readIntentData() {
		// FLAG_KEY picks the source. A value of 1 reads a shared message, either group or single
		// depending on hasQlszFlag, and 2 reads a Track. Any other value, including the default
		// -1, leaves every field unset.
		Intent myIntent = getIntent();
		// 从Bundle中获取 显示标识
		int flag = myIntent.getIntExtra("FLAG_KEY", -1);

		// 消息中分享的位置
		if (flag == 1) {
			if (!AppUtils.getInstance().hasQlszFlag()) {
				/** 普通消息 */

				// 【1】发送者信息
				MsgBean msgBean = (MsgBean) myIntent
						.getSerializableExtra("SHARE_LOCATION_MSG_BEAN");
				// The sender's avatar is looked up using the name field as a phone number; with no
				// match, headPhotoUrl stays null and the default logo is shown.
				PupilInfo msgUser = pupilInfoDao.findPupilByPhoneNum(msgBean
						.getName());
				if (msgUser != null) {
					headPhotoUrl = msgUser.getHdUrl();
				}

				// 【2】设置GMap数据
				messageText = msgBean.getText();
				dateText = msgBean.getFormatDate();

				// 【3】位置点: 纬度、经度
				String[] split = msgBean.getVoicePath().split(",");
				// voicePath carries "lat,lon"; for example, "22.5,114.1" splits into latitude 22.5
				// and longitude 114.1. Fewer than two parts, or non-numeric text, throws an
				// exception that propagates out of onStart.
				location = new LatLng(Double.parseDouble(split[0]),
						Double.parseDouble(split[1]));

			} else {
				/** 群组消息 */

				// 【1】发送者信息
				MsgBeanGroup msgBeanGroup = (MsgBeanGroup) myIntent
						.getSerializableExtra("SHARE_LOCATION_MSG_BEAN");
				PupilInfo msgUser = pupilInfoDao
						.findPupilByPhoneNum(msgBeanGroup.getName());
				if (msgUser != null) {
					headPhotoUrl = msgUser.getHdUrl();
				}

				// 【2】设置GMap数据
				messageText = msgBeanGroup.getText();
				dateText = msgBeanGroup.getFormatDate();

				// 【3】位置点: 纬度、经度
				// 将 voicePath中的纬度/经度 分开
				String[] split = msgBeanGroup.getVoicePath().split(",");
				location = new LatLng(Double.parseDouble(split[0]),
						Double.parseDouble(split[1]));
			}

		} else if (flag == 2) {

			// 当前学生的头像
			headPhotoUrl = pupilInfoDao.getCurrPupil().getHdUrl();

			// 【2】设置GMap数据
			Track myTrack = (Track) myIntent
					.getSerializableExtra("SHARE_LOCATION_TRACK");
			// For a track, the info window text is the track's location description and the screen
			// title shows its date.
			messageText = myTrack.getLocation();
			dateText = myTrack.getFormatDate();

			// 【3】位置点: 纬度、经度
			location = new LatLng(myTrack.getLat(), myTrack.getLon());

			// 设置标题
			setTitleText(dateText);
		}

	}

	/**
	 * 
	 * 初始化头像
	 */
	private void initHeadPhoto() {
		infoView = View.inflate(this, R.layout.map_mark_position_info, null);
		infoView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		headPhotoView = (ImageView) infoView
				.findViewById(R.id.map_mark_head_photo);

		// Passes this activity as listener so that completion or failure triggers showMarker; it
		// must run after readIntentData has set headPhotoUrl and location.
		imageLoader.displayImage(headPhotoUrl, headPhotoView, displayOptions, this);
	}

}
