/*
 * Shows the current pupil's weather: a today panel and three forecast rows, all filled from a
 * WeatherDataJson. When the view is created it renders the cached weather file if one exists, and
 * otherwise asks the server for fresh weather; the refresh icon repeats that request. A request
 * only starts the spinning icon and a 60-second timeout, and checks whether the pupil is online.
 * The weather itself arrives later as a message on the static WeatherHandler, which stops the
 * spin, shows the data and rewrites the cache, while the refreshing and destroyed flags gate new
 * requests and late dialogs.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.entity.WeatherDataJson;
import com.quamevia.galbs2.entity.WeatherPushResp;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FileCacheUtils;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.Header;

/*
天气页面
 */

public class WeatherFragment extends Fragment {

	/**
	 * Message what codes for WeatherHandler: 1 carries a WeatherPushResp in obj, and 2 is the
	 * refresh timeout posted by startRefreshAnimation.
	 */
	private static final int HANDLE_MSG_WEATHER_PUSH = 1;
	private static final int WEATHER_FRESHING_TIMEOUT = 2;
	/**
	 * Static so other code can post pushed weather to the fragment; each onCreateView replaces it
	 * with a handler tied to the newest instance.
	 */
	public static WeatherHandler handler;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private ViewGroup container = null;
	private TextView todayWeather = null;//当前城市
	private ImageView refreshIcon = null;//刷新天气图标
	private ImageView weatherIcon = null;//天气图标
	private TextView todayWeek = null;//今日星期
	private TextView todayTemperature = null;//今日温度
	private TextView todayCloud = null;//今日云彩
	private TextView todayWind = null;//风力
	private TextView airQuality = null;//空气质量

	private TextView oneDayWeekDate = null;//第一天日期
	private ImageView oneDayImage = null;//第一天图标
	private TextView oneDayTemperature = null;//第一天温度
	private TextView oneDayCloud = null;//第一天云彩
	private TextView oneDayWind = null;//第一天风力

	private TextView twoDayWeekDate = null;//第二天日期
	private ImageView twoDayImage = null;//第二天图标
	private TextView twoDayTemperature = null;//第二天温度
	private TextView twoDayCloud = null;//第二天云彩
	private TextView twoDayWind = null;//第二天风力

	private TextView threeDayWeekDate = null;//第三天日期
	private ImageView threeDayImage = null;//第三天图标
	private TextView threeDayTemperature = null;//第三天温度
	private TextView threeDayCloud = null;//第三天云彩
	private TextView threeDayWind = null;//第三天风力

	private TextView fourDayWeekDate = null;//第四天日期
	private ImageView fourDayImage = null;//第四天图标
	private TextView fourDayTemperature = null;//第四天温度
	private TextView fourDayCloud = null;//第四天云彩
	private TextView fourDayWind = null;//第四天风力
	/**
	 * Read once in onCreateView; its phone is matched against the online list in the request
	 * response.
	 */
	private PupilInfo currPupil;

	/**
	 * True from the refresh animation's start callback to its end callback; clicks and
	 * startRefreshAnimation do nothing while it is set.
	 */
	private boolean refreshing = false;
	private Animation refreshAnimation = null;
	/**
	 * Set in onDestroy and checked by async callbacks before they show dialogs, since they may run
	 * after the fragment is gone.
	 */
	private boolean destroyed;
	
	
	/**
	 * Drawable ids resolved from the current theme in initViews, each falling back to a built-in
	 * drawable when the theme lacks the attribute.
	 */
	private int sunResId;
	private int nightCloudyResId;
	private int cloudyResId;
	private int partlyCloudyResId;
	private int partlySunnyResId;
	private int rainResId;
	private int snowResId;
	private int thunderResId;
	private int lightningResId;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			destroyed = false;

	    this.inflater = inflater;
	    this.container = container;                        
	    View view = inflater.inflate(R.layout.weather, container, false);
		activity = getActivity(); 
		// Created before initViews and any request, because startRefreshAnimation posts the
		// timeout through it.
		handler = new WeatherHandler(this);
		
		initViews(view);

		currPupil = PupilInfoDaoImpl.getInstance().getCurrPupil();

		// The cache wins over the network: a request is made only when no cached weather was read.
		// If reading throws an IOException, it is printed and nothing is shown or requested.
		try {
			WeatherDataJson weatherData = FileCacheUtils.readWeather(
					"weather_data.xml", activity);
			if (weatherData != null) {
				showWeather(weatherData);
			} else {
				requestWeather();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return view;
	}

	private void initViews(View parent) {
		// Indices 0 to 8 of the returned array follow the order of this attribute list, so the
		// getResourceId calls below must keep the same order.
		TypedArray weatherIcon = activity
				.obtainStyledAttributes(new int[] { 
							R.attr.real_time_weather_sun_picture,
							R.attr.real_time_weather_night_more_cloudy_picture,
							R.attr.real_time_weather_more_cloudy_picture,
							R.attr.real_time_weather_local_cloudy_picture, 
							R.attr.real_time_weather_local_sun_picture,
							R.attr.real_time_weather_rain_picture,
							R.attr.real_time_weather_snow_picture,
							R.attr.real_time_weather_thunder_picture,
							R.attr.real_time_weather_lightning_picture,
							});
		
		// Example: if the theme does not define the sun attribute, sunResId becomes
		// R.drawable.sun.
		sunResId = weatherIcon.getResourceId(0, R.drawable.sun);
		nightCloudyResId = weatherIcon.getResourceId(1, R.drawable.clound_night);
		cloudyResId = weatherIcon.getResourceId(2, R.drawable.clound);
		partlyCloudyResId = weatherIcon.getResourceId(3, R.drawable.partly_clound);
		partlySunnyResId = weatherIcon.getResourceId(4, R.drawable.partly_sun);
		rainResId = weatherIcon.getResourceId(5, R.drawable.rain);
		snowResId = weatherIcon.getResourceId(6, R.drawable.snow);
		thunderResId = weatherIcon.getResourceId(7, R.drawable.thunder);
		lightningResId = weatherIcon.getResourceId(8, R.drawable.lightning);
		
		// The TypedArray must be recycled once all ids are read; nothing reads it after this.
		weatherIcon.recycle();
		
		todayWeather = (TextView) parent
				.findViewById(R.id.today_weather);// 当前城市
		refreshIcon = (ImageView) parent
				.findViewById(R.id.IV_weather_refersh);// 刷新按钮

		this.weatherIcon = (ImageView) parent
				.findViewById(R.id.IV_weather_Image);// 天气图标
		todayWeek = (TextView) parent.findViewById(R.id.TV_today_week);// 今日星期
		todayTemperature = (TextView) parent
				.findViewById(R.id.TV_today_temparature);// 今日温度
		todayWind = (TextView) parent.findViewById(R.id.TV_wind);// 风力
		airQuality = (TextView) parent.findViewById(R.id.TV_qir_quality);// 空气质量
		oneDayWeekDate = (TextView) parent
				.findViewById(R.id.TV_oneday_week_date);// 第一天日期
		oneDayImage = (ImageView) parent.findViewById(R.id.IV_oneday_image);// 第一天图标
		oneDayTemperature = (TextView) parent
				.findViewById(R.id.TV_oneday_temparature);// 第一天温度
		oneDayCloud = (TextView) parent.findViewById(R.id.TV_oneday_cloud);// 第一天云气
		oneDayWind = (TextView) parent.findViewById(R.id.TV_oneday_wind);// 第一天风力

		twoDayWeekDate = (TextView) parent
				.findViewById(R.id.TV_twoday_week_date);// 第二天日期
		twoDayImage = (ImageView) parent.findViewById(R.id.IV_twoday_image);// 第二天图标
		twoDayTemperature = (TextView) parent
				.findViewById(R.id.TV_twoday_temparature);// 第二天温度
		twoDayCloud = (TextView) parent.findViewById(R.id.TV_twoday_cloud);// 第二天云气
		twoDayWind = (TextView) parent.findViewById(R.id.TV_twoday_wind);// 第二天风力

		threeDayWeekDate = (TextView) parent
				.findViewById(R.id.TV_threeday_week_date);// 第三天日期
		threeDayImage = (ImageView) parent
				.findViewById(R.id.IV_threeday_image);// 第三天图标
		threeDayTemperature = (TextView) parent
				.findViewById(R.id.TV_threeday_temparature);// 第三天温度
		threeDayCloud = (TextView) parent
				.findViewById(R.id.TV_threeday_cloud);// 第三天云气
		threeDayWind = (TextView) parent.findViewById(R.id.TV_threeday_wind);// 第三天风力

		refreshIcon.setClickable(true);
		refreshIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh only for an activated device on the current account, and never while a
				// refresh animation is running.
				if (!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())) {
					ToastUtils.showToast(activity, "" + activity.getResources().getString(R.string.device_no_activate));
				} else {
					if(!refreshing) {
						requestWeather();
					}
				}
			}
		});
		// The listener is attached here so the refreshing flag follows every run of this
		// animation.
		refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fresh_position);
		refreshAnimation.setAnimationListener(animationListener);
		
		
	}

	@Override
	public void onDestroy() {
		// Set first so callbacks arriving during teardown see it; both dialog kinds are closed
		// because async callbacks may have opened them.
		destroyed = true;
		DialogHelper.dismissProgressDialog();
		DialogHelper.dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Keeps the refreshing flag in step with the icon animation, so the running animation is what
	 * blocks overlapping requests.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			refreshing = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			refreshing = true;
		}
	};
	/**
	 * Starts the spin and schedules the timeout only if no refresh is running, so each refresh has
	 * one pending timeout. Example: if nothing stops the spin within 60000 ms, message 2 reaches
	 * showRefreshError.
	 */
	private void startRefreshAnimation() {
		if (refreshAnimation != null && refreshIcon != null && !refreshing) {
			refreshIcon.clearAnimation();
			refreshIcon.startAnimation(refreshAnimation);
			// 一分钟后仍未刷新完成则提示失败
			handler.sendEmptyMessageDelayed(WEATHER_FRESHING_TIMEOUT, 60000L);
		}
	}

	public static final class WeatherHandler extends Handler {

		/**
		 * Weak so a pending message, such as the one-minute timeout, does not keep a destroyed
		 * fragment alive.
		 */
		WeakReference<WeatherFragment> fragmentRef;

		public WeatherHandler(WeatherFragment fragment) {
			this.fragmentRef = new WeakReference<WeatherFragment>(fragment);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Any exception, including a NullPointerException once the fragment has been
			// collected, is caught and printed rather than propagated to the looper.
			try {
				WeatherFragment fragment = fragmentRef.get();
				switch (msg.what) {
				case HANDLE_MSG_WEATHER_PUSH:
					WeatherPushResp resp = (WeatherPushResp) msg.obj;
					fragment.stopRefreshAnimation();
					fragment.handleWeatherPush(resp);
					break;
				case WEATHER_FRESHING_TIMEOUT:
					fragment.showRefreshError();
                    break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removing the pending timeout here keeps a finished refresh from later showing the error
	 * dialog.
	 */
	private void stopRefreshAnimation() {
		if (refreshAnimation != null && refreshIcon != null) {
			handler.removeMessages(WEATHER_FRESHING_TIMEOUT);
			refreshIcon.clearAnimation();
		}
	}
	
	private void handleWeatherPush(WeatherPushResp resp) {
		// Op status 1 means success. The data is shown first and then written to the same cache
		// file that onCreateView reads; a write failure is only printed. A null payload with
		// status 1 changes nothing.
		if (1 == resp.getOpStatus()) {
			WeatherDataJson weatherData = resp.getWeatherData();
			if (weatherData != null) {
				showWeather(weatherData);
				try {
					FileCacheUtils.writeWeather("weather_data.xml",
							weatherData, activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtils.showToast(activity, activity.getString(R.string.get_weather_failure));
		}
	}

	/**
	 * 显示天气
	 * @param weatherJson 天气
	 */
	private void showWeather(WeatherDataJson weatherJson) {
		// Renders only a response whose status is "success", whose error is 0 and whose summary is
		// present; anything else leaves the views as they were. Entry 0 fills the today panel and
		// entries 1 to 3 fill the forecast rows, each only if the list is long enough. For
		// example, a list of 2 fills today and the first row.
		if (weatherJson != null && weatherJson.getStatus().equals("success")
				&& weatherJson.getError() == 0
				&& weatherJson.getWeatherSum() != null) {
			todayWeather.setText(weatherJson.getWeatherSum().getCurrentCity());
			if (weatherJson.getWeatherSum().getWeatherData() != null) {
				int sum = weatherJson.getWeatherSum().getWeatherData().size();
				if (sum >= 1) {
					setWeatherIcon(this.weatherIcon, weatherJson
							.getWeatherSum().getWeatherData().get(0)
							.getWeather());
					todayWeek.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(0).getDate());
					todayTemperature.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(0).getTemperature());
					todayWind.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(0).getWind());

					// An empty pm25 string counts as 0, which falls in the best band.
					int airQualityValue = 0;
					if (!weatherJson.getWeatherSum().getpm25().equals("")) {

						airQualityValue = Integer.valueOf(weatherJson
								.getWeatherSum().getpm25());
					}

					// Bands by upper bound: 50, 100, 150, 200, 300, then above. Example: pm25
					// "120" is over 100 but not over 150, so it gives the slight-pollution string.
					// Every value above 200 gets the severe string.
					String qirQulityString = airQualityValue <= 50 ? activity
							.getString(R.string.weather_fine)
							: airQualityValue <= 100 ? activity
									.getString(R.string.weather_good)
									: airQualityValue <= 150 ? activity
											.getString(R.string.weather_slight_pollution)
											: airQualityValue <= 200 ? activity
													.getString(R.string.weather_middle_level_pollution)
													: airQualityValue <= 300 ? activity
															.getString(R.string.weather_severe_pollution)
															: activity.getString(R.string.weather_severe_pollution);
					airQuality.setText(qirQulityString);
				}

				if (sum >= 2) {
					setDefaultWeatherIcon(this.oneDayImage, weatherJson
							.getWeatherSum().getWeatherData().get(1)
							.getWeather());
					oneDayWeekDate.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(1).getDate());
					oneDayTemperature.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(1).getTemperature());
					oneDayCloud.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(1).getWeather());
					oneDayWind.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(1).getWind());
				}
				if (sum >= 3) {
					setDefaultWeatherIcon(this.twoDayImage, weatherJson
							.getWeatherSum().getWeatherData().get(2)
							.getWeather());
					twoDayWeekDate.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(2).getDate());
					twoDayTemperature.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(2).getTemperature());
					twoDayCloud.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(2).getWeather());
					twoDayWind.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(2).getWind());

				}
				if (sum >= 4) {
					setDefaultWeatherIcon(this.threeDayImage, weatherJson
							.getWeatherSum().getWeatherData().get(3)
							.getWeather());
					threeDayWeekDate.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(3).getDate());
					threeDayTemperature.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(3).getTemperature());
					threeDayCloud.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(3).getWeather());
					threeDayWind.setText(weatherJson.getWeatherSum()
							.getWeatherData().get(3).getWind());
				}
			}
		}
	}

	/**
	 * Checks run in order and each match overwrites the previous icon, so the last matching
	 * keyword wins. Example: "夜间多云" first matches "多云", then the "夜间多云" check replaces that with
	 * the night icon. A string with no keyword leaves the icon unchanged. Theme mode 1 uses fixed
	 * drawables; other modes use the theme-resolved ids.
	 */
	private void setWeatherIcon(ImageView imageView, String weatherStr) {
		if (1 == SettingsStore.getInstance().getThemeMode()) {
			if (weatherStr.contains("多云")) {
				imageView.setImageResource(R.drawable.clound);
			}
			if (weatherStr.contains("夜间多云")) {
				imageView.setImageResource(R.drawable.clound_night);
			}
			if (weatherStr.contains("晴")) {
				imageView.setImageResource(R.drawable.sun);
			}
			if (weatherStr.contains("局部有晴")) {
				imageView.setImageResource(R.drawable.partly_sun);
			}
			if (weatherStr.contains("局部多云")) {
				imageView.setImageResource(R.drawable.partly_clound);
			}
			if (weatherStr.contains("雨")) {
				imageView.setImageResource(R.drawable.rain);
			}
			if (weatherStr.contains("雪")) {
				imageView.setImageResource(R.drawable.snow);
			}
			if (weatherStr.contains("闪电")) {
				imageView.setImageResource(R.drawable.lightning);
			}
			if (weatherStr.contains("雷电")) {
				imageView.setImageResource(R.drawable.thunder);
			}
		} else {
			if (weatherStr.contains("多云")) {
				imageView.setImageResource(cloudyResId);
			}
			if (weatherStr.contains("夜间多云")) {
				imageView.setImageResource(nightCloudyResId);
			}
			if (weatherStr.contains("晴")) {
				imageView.setImageResource(sunResId);
			}
			if (weatherStr.contains("局部有晴")) {
				imageView.setImageResource(partlySunnyResId);
			}
			if (weatherStr.contains("局部多云")) {
				imageView.setImageResource(partlyCloudyResId);
			}
			if (weatherStr.contains("雨")) {
				imageView.setImageResource(rainResId);
			}
			if (weatherStr.contains("雪")) {
				imageView.setImageResource(snowResId);
			}
			if (weatherStr.contains("闪电")) {
				imageView.setImageResource(lightningResId);
			}
			if (weatherStr.contains("雷电")) {
				imageView.setImageResource(thunderResId);
			}
		}
	}

	/**
	 * Uses the same last-match-wins keyword order as setWeatherIcon, but always with the
	 * theme-resolved ids, whatever the theme mode.
	 */
	private void setDefaultWeatherIcon(ImageView imageView, String weatherStr) {
		if (weatherStr.contains("多云")) {
			imageView.setImageResource(cloudyResId);
		}
		if (weatherStr.contains("夜间多云")) {
			imageView.setImageResource(nightCloudyResId);
		}
		if (weatherStr.contains("晴")) {
			imageView.setImageResource(sunResId);
		}
		if (weatherStr.contains("局部有晴")) {
			imageView.setImageResource(partlySunnyResId);
		}
		if (weatherStr.contains("局部多云")) {
			imageView.setImageResource(partlyCloudyResId);
		}
		if (weatherStr.contains("雨")) {
			imageView.setImageResource(rainResId);
		}
		if (weatherStr.contains("雪")) {
			imageView.setImageResource(snowResId);
		}
		if (weatherStr.contains("闪电")) {
			imageView.setImageResource(lightningResId);
		}
		if (weatherStr.contains("雷电")) {
			imageView.setImageResource(thunderResId);
		}
	}

    /**
     * 显示刷新错误
     */
    private void showRefreshError() {
		// The spin is cleared even after destruction; only the dialog is skipped then.
		if (refreshAnimation != null && refreshIcon != null) {
			refreshIcon.clearAnimation();
		}
		if (destroyed) {
			return;
		}
        DialogHelper.showDialog(activity, activity
                .getString(R.string.fresh_weather), activity
                .getString(R.string.get_weather_failure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog();
                    }
                });
    }

	/**
	 * Posts the request with the string from CommandBuilder as payload. A successful reply only
	 * confirms the request and reports online status; the weather comes later through
	 * WeatherHandler.
	 */
	private void requestWeather() {
		RequestInfo requestInfo = new RequestInfo(this.activity,
				ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.LOCATION_WEATHER);
		EmptyPacket packet = new EmptyPacket(requestInfo);
		GAlHttp locWeatherRequest = new GAlHttp(
				getString(R.string.url_position), packet);

		String imei = CommandBuilder.buildCheckCommand();
		//当主要服务器没有打开天气服务时,直接提示用户
		if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().wztq == 0) {
			// No request, spin or timeout is started in this branch.
			ToastUtils.showToastWithDuration(activity, R.string.no_support_wztq,1);
		} else {
			startRefreshAnimation();
			locWeatherRequest.post(activity, imei, new GAlHttp.ResultCallback() {
				@Override
				public void onFailure2(int code, Header[] headers,
						String content, Throwable e) {
					// A network failure stops the spin, which also cancels the pending timeout.
					stopRefreshAnimation();
					ToastUtils.showToast(activity, R.string.network_exception);
				}

				@Override
				public void onSuccess2(String data) {
					try {
						OnlyMsgIdResp detail = GsonHelper.fromJson(data,
								OnlyMsgIdResp.class);
						int status = detail.getState();
						if (1 == status) {
							// Only the entry whose phone equals the current pupil's phone matters.
							// If that pupil is offline, a dialog replaces the wait and the spin
							// stops when the dialog is dismissed. If the pupil is online, the spin
							// keeps running until the weather push or the timeout.
							for (CommonResponse.OnlinePupil onlinePupil : detail.getOnlineItems()) {
								String phone = onlinePupil.getPhone();
								if (currPupil.getPhone().equals(phone)) {
									if (onlinePupil.getOnline() == 0) {
										// Checked before touching dialogs because this callback
										// may run after onDestroy.
										if (destroyed) {
											return;
										}
										DialogHelper.dismissProgressDialog();
										try {
											DialogHelper.showDialog(activity, activity.getString(R.string.fresh_weather), activity.getString(R.string.user_offline_please_try_later), new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													DialogHelper.dismissDialog();
													stopRefreshAnimation();
												}
											});
										} catch (Exception e) {
											// If the dialog cannot be shown, the spin is stopped
											// here, since no dismissal will stop it.
											stopRefreshAnimation();
											e.printStackTrace();
										}
									}
								}
							}
						} else {
							// A state other than 1 is reported twice: once with a generic failure
							// toast and once with a code-specific toast.
							stopRefreshAnimation();
							ToastUtils.showToast(activity,
									activity.getString(R.string.get_weather_failure));
							ErrorCodeHandler.showErrorToast(activity,
									"tcd.galbs.view.activity/WeatherFragment",
									status);
						}
					} catch (Exception e) {
						// Parse errors and other exceptions are handled like a failed state, but
						// without the code-specific toast.
						stopRefreshAnimation();
						ToastUtils.showToast(activity,
								activity.getString(R.string.get_weather_failure));
					}
					
				}
			});
		}
	}

}
