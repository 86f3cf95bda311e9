/*
 * Displays one shared location on a Baidu map with an info window that holds an avatar, a time and
 * an address. onCreate reads theme attributes and the map. onStart fills headUrl, locationText,
 * dateText and position from the intent, then inflates the info view and starts the avatar load
 * with this activity as listener. Either load callback calls showLocation, which centres the map,
 * shows the full window and schedules showInfoWindowTask to swap in a compact one five seconds
 * later. Clicking the window restarts that cycle, and onDestroy cancels the pending task before
 * the map is destroyed.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.utils.ToastUtils;

/**
 * 展示分享的位置
 */
public class ShareLocationActivity extends BaseSwipeBackActivity implements
		InfoWindow.OnInfoWindowClickListener,
		com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
	BaiduMap baiduMap = null;
	MapView mapView = null;
	Handler handler = new Handler();// 延迟展示信息窗口任务handle

	ImageLoader imageLoader = ImageLoader.getInstance();// 图片下载、加载器
	PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();// 学生信息dao

	private DisplayImageOptions displayOptions;
	private int defaultLogoRes
	// 无头像或加载失败时默认显示应该头像
	, trackPointRes;
	/**
	 * Built from a drawable when the activity object is constructed, and recycled in onDestroy.
	 */
	BitmapDescriptor headMarkIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.map_mark_head);
	/**
	 * Built in applyExistTitle from trackPointRes, after the theme attribute has been read.
	 */
	BitmapDescriptor trackPointIcon;

	/**
	 * Posted by showLocation and onInfoWindowClick with a five second delay, it replaces the shown
	 * window with delayedInfoWindow. The null checks and the empty catch keep a run that comes
	 * early or late from throwing.
	 */
	private Runnable showInfoWindowTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (mapView != null && baiduMap != null
						&& delayedInfoWindow != null) {
					baiduMap.showInfoWindow(delayedInfoWindow);// 状态信息再显示信息窗口
				}
			} catch (Exception e) {
			}
		}
	};

	View positionLayout , infoView;// 信息窗口视图
	private InfoWindow infoWindow, delayedInfoWindow;// 信息窗口，延迟显示的窗口
	private TextView timeView, positionView;
	private ImageView headView;
	/**
	 * Map coordinate already converted from GPS by readIntent; it stays null when FLAG_KEY is
	 * neither 1 nor 2.
	 */
	private LatLng position;
	String locationText = null;// 最后确认的位置信息
	String dateText = null;// 最后确认的时间
	public String headUrl;// 最后确认的头像地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_location_map);
		applyExistTitle();
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();// 百度地图对象
	}

	@Override
	protected void onStart() {
		super.onStart();
		// readIntent must run before initInfoView, because the avatar load started there uses
		// headUrl. onStart runs on every return to the foreground, so the intent is re-read and a
		// fresh info view is inflated and loaded each time.
		readIntent();
		initInfoView();
	}

	@Override
	public void onResume() {
		// Baidu MapView needs the activity's resume, pause and destroy calls forwarded to it.
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending task first keeps showInfoWindowTask from touching the map after
		// mapView.onDestroy.
		handler.removeCallbacks(showInfoWindowTask);
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (headMarkIcon != null)
			headMarkIcon.recycle();
		super.onDestroy();
	}

	// 展示分享的信息，延迟显示信息窗口
	private void showLocation(LatLng latLng) {
		// Centres the map on the point at zoom level 15.
		MapStatusUpdate mapStatus = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(latLng).zoom(15)
						.build());
		baiduMap.setMapStatus(mapStatus);
		// fromView renders infoView into a bitmap at the moment it is called. The layout is made
		// visible and the texts set before the first window is built, and it is hidden only
		// afterwards. This gives a full window now and a compact one, without time and address,
		// for the delayed swap.
		positionLayout.setVisibility(View.VISIBLE);
		timeView.setText(dateText);
		positionView.setText(locationText);

		// No listener is passed here, so this load does not call back into showLocation again.
		imageLoader.displayImage(headUrl, headView, displayOptions);
		// -47 is the window's vertical pixel offset from the point, and this activity receives its
		// clicks.
		infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoView),
				latLng, -47, this);
		baiduMap.showInfoWindow(infoWindow);
		// 延迟显示信息窗口
		handler.removeCallbacks(showInfoWindowTask);
		// Removing before posting keeps only one swap pending, so each call restarts the five
		// second countdown.
		handler.postDelayed(showInfoWindowTask, 5000);
		positionLayout.setVisibility(View.GONE);
		delayedInfoWindow = new InfoWindow(
				BitmapDescriptorFactory.fromView(infoView), latLng, -47, this);
	}

	private void applyExistTitle() {
		/** 获取资源文件中的attr */
		TypedArray a = obtainStyledAttributes(new int[] {
				R.attr.app_default_logo_picture,
				R.attr.today_trace_position_point_icon });
		// The current style supplies these attributes, and the drawables are the fallbacks when an
		// attribute is unset. The image options below show defaultLogoRes while loading and for an
		// empty uri, and cache in memory and on disk, so the second display in showLocation can
		// reuse the first load.
		defaultLogoRes = a.getResourceId(0, R.drawable.ic_launcher);
		trackPointRes = a.getResourceId(1, R.drawable.track_point_red);
		a.recycle();
		// 查看图片的配置
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(defaultLogoRes)
				.showImageForEmptyUri(defaultLogoRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
		trackPointIcon = BitmapDescriptorFactory.fromResource(trackPointRes);

	}

	// 读取关键信息
	private void readIntent() {
		Intent intent = this.getIntent();

		// 1 means a chat message and 2 the user's own track. Any other value, including the
		// default -1 for a missing extra, leaves every field null.
		int which = intent.getIntExtra("FLAG_KEY",
				-1);
		if (which == 1) {
			// Single and group chats both use the SHARE_LOCATION_MSG_BEAN extra but with different
			// classes, so the hasQlszFlag check picks the cast.
			if (!AppUtils.getInstance().hasQlszFlag()) {// 非群聊 单点分享位置
				MsgBean msgBean = (MsgBean) intent
						.getSerializableExtra("SHARE_LOCATION_MSG_BEAN");
				PupilInfo info = pupilDao
						.findPupilByPhoneNum(msgBean.getName());
				if (info != null)
					headUrl = info.getHdUrl();
				locationText = msgBean.getText();
				dateText = msgBean.getFormatDate();
				// The message's voicePath carries the coordinates as "lat,lon". For example,
				// "39.9,116.4" gives latitude 39.9 and longitude 116.4, which convertFromGps turns
				// into Baidu coordinates.
				String[] latLon = msgBean.getVoicePath().split(",");
				position = BaiduCoordUtils.convertFromGps(
						Double.parseDouble(latLon[0]),
						Double.parseDouble(latLon[1]));
			} else {
				MsgBeanGroup msgBeanGroup = (MsgBeanGroup) intent
						.getSerializableExtra("SHARE_LOCATION_MSG_BEAN");
				PupilInfo info = pupilDao.findPupilByPhoneNum(msgBeanGroup
						.getName());
				if (info != null)
					headUrl = info.getHdUrl();
				locationText = msgBeanGroup.getText();
				dateText = msgBeanGroup.getFormatDate();
				String[] latLon = msgBeanGroup.getVoicePath().split(",");
				position = BaiduCoordUtils.convertFromGps(
						Double.parseDouble(latLon[0]),
						Double.parseDouble(latLon[1]));
			}
		} else if (which == 2) {// 分享自己的位置
			// Sharing one's own location uses the current pupil's avatar, and the date also
			// becomes the screen title.
			headUrl = pupilDao.getCurrPupil().getHdUrl();
			Track track = (Track) intent
					.getSerializableExtra("SHARE_LOCATION_TRACK");
			locationText = track.getLocation();
			dateText = track.getFormatDate();
			position = BaiduCoordUtils.convertFromGps(track.getLat(),
					track.getLon());
			setTitleText(dateText);
		}

	}

	// 初始化自定义标注视图
	private void initInfoView() {
		// The view is inflated without a parent, so explicit wrap-content params are set before it
		// is rendered into a bitmap.
		infoView = View.inflate(this, R.layout.map_mark_position_info, null);

		infoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		headView = (ImageView) infoView.findViewById(R.id.map_mark_head_photo);
		timeView = (TextView) infoView.findViewById(R.id.map_mark_position_time);
		positionView = (TextView) infoView
				.findViewById(R.id.map_mark_position_text);
		// The avatar load that follows reports to this activity, and both its completion and
		// failure callbacks lead to showLocation. The map therefore shows the point only after the
		// load settles.
		positionLayout = infoView.findViewById(R.id.map_mark_position);

		// 显示图片
		imageLoader.displayImage(headUrl, headView, displayOptions, this);
	}

	// 显示地址有误错误信息
	private void showAddressError() {
		Toast.makeText(context, "暂时无法在地图查看此地址", Toast.LENGTH_LONG).show();
	}

	/**
	 * 相应信息窗口点击事件
	 */
	@Override
	public void onInfoWindowClick() {
		// A tap brings back the full window with time and address and restarts the five second
		// countdown to the compact one.
		baiduMap.showInfoWindow(infoWindow);
		handler.removeCallbacks(showInfoWindowTask);
		handler.postDelayed(showInfoWindowTask, 5000);
	}

	/**
	 * Start and cancel need no handling; the map is filled only on completion or failure.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	/**
	 * 加载失败处理 ，使用默认logo
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		// A failed avatar still shows the location; only the toast differs from onLoadingComplete.
		ToastUtils.showToastWithDuration(ShareLocationActivity.this,
				"用户头像加载失败", Toast.LENGTH_SHORT);
		try {
			// Any exception thrown while showing the point ends in the address error toast
			// instead.
			showLocation(position);
		} catch (Exception e1) {
			showAddressError();
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		try {
			showLocation(position);
		} catch (Exception e1) {
			showAddressError();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
