/*
 * Drives the device settings screen. Each time the fragment resumes or is shown again, initViews
 * looks the rows up again and rebinds their listeners, then uses the hardware flags in
 * GalbsAllData.getHdConfig() to decide which rows appear. It also starts background queries for
 * the sleep, friend, alarm-type and power-mode states. Tapping a row queries the server and, on
 * state 1, opens that feature's editor screen. Toggling a switch posts a change and updates the
 * shared GalbsAllData.getAppConfig() fields only after success. A Timer posts what=1 to the static
 * SettingHandler every 30 minutes, which silently reloads the alarm type and power mode, and
 * time-range text updates are also routed through that handler.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.model.TimeRange;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.dialogs.TimeQuantumDialog;
import com.quamevia.galbs2.dialogs.TimeQuantumDialog.TimeQuantumListener;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InqiuryAlarmTypeResp;
import com.quamevia.galbs2.entity.InqiuryFriendSettingResp;
import com.quamevia.galbs2.entity.InqiuryPoweModeResp;
import com.quamevia.galbs2.entity.InqiurySleepSettingResp;
import com.quamevia.galbs2.entity.InquirTemperatureCfgRsp;
import com.quamevia.galbs2.entity.InquiryBloodCfgRes;
import com.quamevia.galbs2.entity.InquiryPedemoterCfgRsp;
import com.quamevia.galbs2.entity.InquiryTQDataResp;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.IndexPacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.ShortCodeRequest;
import com.quamevia.galbs2.request.SwitchPacket;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SafeClickListener;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 设置模块
 * 
 * <pre>
 * 
 * 在{@link #onActivityResult}中确保只接收来自指定界面的数据
 * </pre>
 * 
 */
public class SettingFragment extends Fragment{

	/**
	 * Set to a new SettingHandler on every onCreateView. Both the refresh task and postTimeRange
	 * send through whatever instance is current, so it must be assigned before the timer's first
	 * run, one second after creation.
	 */
	public static Handler handler = null;
	/**
	 * Row containers, looked up again on every initViews call. Their listeners and visibility are
	 * reset each time the screen resumes or is unhidden.
	 */
	private RelativeLayout pedemoterLayout = null, bloodLayout = null,
			temperatureLayout = null, 
			sedentarinessLayout = null, sleepLayout = null, friendLayout = null,
			reservedLayout = null, timeOnOffLayout;
	private RelativeLayout powerLayout = null;
	private RelativeLayout alarmLayout = null;
	private RelativeLayout appThemeLayout = null, appLanguageLayout = null;
	/**
	 * Captured in onCreateView. It is the Context for every toast, request, Intent and resource
	 * lookup in this class, including those made later from network callbacks.
	 */
	private Activity activity;
	private Button loginAgainButton;
	private TextView powerModeText = null;
	private TextView alarmHintText = null;
	private ImageView sleepSwitch = null;
	private ImageView friendSwitch = null;
	private ImageView timeOnOffSwitch = null;
	private TextView timeOnOffText = null;
	private RelativeLayout timeQuantumLayout;

	/**
	 * Themed drawable resource ids for the on and off switch images, read from theme attributes in
	 * initViews. They stay 0 until the first initViews call, and every switch repaint below
	 * depends on them.
	 */
	private int openSwitchIcon;
	private int closeSwitchIcon;
	private View rootView;
	/**
	 * Used by initViews for the activation checks that choose the re-login button text. The click
	 * listeners call SettingsStore.getInstance() directly instead.
	 */
	private SettingsStore deviceManager = SettingsStore.getInstance();

	/**
	 * The timer thread never touches views itself; the task only posts what=1 to the handler,
	 * which reloads the alarm type and power mode on the handler's thread. It runs while the view
	 * exists.
	 */
	private Timer refreshTimer;
	/**
	 * A TimerTask can be scheduled only once, so each view made gets a new one.
	 */
	private TimerTask refreshTask;
	private PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();

	/**
	 * Inflates the layout, keeps the host activity, then creates the handler before the timer. The
	 * timer task sends through the static handler, so this order lets the first tick, one second
	 * later, find a handler in place.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		activity = getActivity();
		handler = new SettingHandler(this);
		refreshTimer = new Timer();
		refreshTask = new TimerTask() {
			@Override
			public void run() {

				// what=1 is handled by SettingHandler as a silent reload of the alarm type and
				// power mode.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// First run after 1,000 ms, then every 1,800,000 ms, which is 30 minutes.
		refreshTimer.schedule(refreshTask, 1000L,
				1800000L);
		return rootView;
	}

	/**
	 * Cancelling the Timer discards its scheduled runs, so no more what=1 messages are produced
	 * once the view is gone. onCreateView builds a new Timer and task for the next view.
	 */
	@Override
	public void onDestroyView() {
		refreshTimer.cancel();
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Fragments switched with show/hide get no onResume, so coming back into view triggers the
	 * same rebind and refresh that onResume does.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initViews(rootView);
		}
	}

	/**
	 * Runs initViews on every resume, so all requests in its config branch are sent again each
	 * time the screen returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initViews(rootView);
	}

	/**
	 * Receives the range confirmed in the time picker. Each part is zero-padded to two digits, the
	 * parts are joined as HH:mm, and the result is sent as a custom on/off schedule.
	 */
	TimeQuantumListener timePickerListener = new TimeQuantumListener() {

		@Override
		public boolean onConfirm(int startHour, int startMinute, int endHour,
				int endMinute, int protocolType) {
			String shStrHour = "";
			String shStrMin = "";
			// Example: startHour 6 and startMinute 5 give "06" and "05", so startTime is "06:05".
			// endHour 22 and endMinute 0 give "22" and "00", so endTime is "22:00".
			if (startHour < 10) {
				shStrHour = "0" + startHour;
			} else {
				shStrHour = startHour + "";
			}
			if (startMinute < 10) {
				shStrMin = "0" + startMinute;
			} else {
				shStrMin = startMinute + "";
			}

			String ehStrHour = "";
			String ehStrMin = "";
			if (endHour < 10) {
				ehStrHour = "0" + endHour;
			} else {
				ehStrHour = endHour + "";
			}
			if (endMinute < 10) {
				ehStrMin = "0" + endMinute;
			} else {
				ehStrMin = endMinute + "";
			}

			String startTime = shStrHour + ":" + shStrMin;
			String endTime = ehStrHour + ":" + ehStrMin;
			// Type 3 is TIME_SET_TYPE_CUSTOM_TIME. On success it stores both times in the app
			// config and shows them.
			setTimeOnOff(3, startTime, endTime);
			return false;
		}

		@Override
		public boolean onCancel() {
			return false;
		}
	};

	/**
	 * Gatekeeper for editing the on/off times. The device must be activated, then the app must be
	 * activated, then the current user must be a guardian (checked only when the app config is
	 * loaded), and a mobile or Wi-Fi connection must exist. Only then does the picker open.
	 */
	OnClickListener timeOnOffTextClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
				ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
				return;
			}

			// The device-activation check above has already returned when it fails, so the first
			// operand is true here and this reduces to the app-activation check.
			if (SettingsStore.getInstance().isDeviceActivated(
					SettingsStore.getInstance().getAccount())
					&& !SettingsStore.getInstance().isAppActivated(
							SettingsStore.getInstance().getAccount())) {
				ToastUtils.showToast(
						getActivity(),
						getActivity()
								.getResources()
								.getString(R.string.app_no_activate) + "");
				return;
			}
			// With no app config loaded, the guardian check is skipped entirely and the flow
			// continues to the network check.
			if (GalbsAllData.getAppConfig() != null) {

				if (!Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)) {
					Toast.makeText(activity, R.string.no_guardian_warning,
							Toast.LENGTH_LONG).show();
					return;
				}

			}
			NetworkStatus networkStatus = new NetworkStatus(activity);
			if (!networkStatus.isMobileConnected()
					&& !networkStatus.isWifiConnected()) {
				ToastUtils.showToastWithDuration(activity,
						getString(R.string.network_exception),
						Toast.LENGTH_SHORT);
			} else {
				// openTimePicker reads GalbsAllData.getAppConfig() directly, so this path expects
				// the app config to be non-null.
				openTimePicker();
			}

		}
	};

	/**
	 * Seeds the picker with the stored times. If either is blank it uses 06:00 to 22:00. Otherwise
	 * each "HH:mm" string is split on ":" and both halves are parsed, so "07:30" becomes hour 7
	 * and minute 30. A stored value without a colon or with non-numeric parts would make the split
	 * or parse throw.
	 */
	private void openTimePicker() {
		String powerOnTime = GalbsAllData.getAppConfig().powerOnTime;
		String powerOffTime = GalbsAllData.getAppConfig().powerOffTime;
		if(TextUtils.isEmpty(powerOnTime)||TextUtils.isEmpty(powerOffTime)){
			showTimePicker(6, 0,22,0, timePickerListener);
		}else{
			String [] openTime = powerOnTime.split(":");
			String [] closeTime = powerOffTime.split(":");
			showTimePicker(Integer.valueOf(openTime[0]), Integer.valueOf(openTime[1]),Integer.valueOf(closeTime[0]),Integer.valueOf(closeTime[1]), timePickerListener);
		}
		
	}

	/**
	 * Same guard chain as the time text listener. Once it passes and the config is present, it
	 * flips the timed power switch, sending the stored on and off times. When online but with no
	 * app config, nothing is sent.
	 */
	OnClickListener timeOnOffSwitchClickListener = new OnClickListener() {

		@Override
		public void onClick(View onclicklistener) {
			
			if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
				ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
				return;
			}

			if (SettingsStore.getInstance().isDeviceActivated(
					SettingsStore.getInstance().getAccount())
					&& !SettingsStore.getInstance().isAppActivated(
							SettingsStore.getInstance().getAccount())) {
				ToastUtils.showToast(
						getActivity(),
						getActivity()
								.getResources()
								.getString(R.string.app_no_activate) + "");
				return;
			}
			if (GalbsAllData.getAppConfig() != null) {

				if (!Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)) {
					Toast.makeText(activity, R.string.no_guardian_warning,
							Toast.LENGTH_LONG).show();
					return;
				}

			}
			NetworkStatus networkStatus = new NetworkStatus(activity);
			if (!networkStatus.isMobileConnected()
					&& !networkStatus.isWifiConnected()) {
				ToastUtils.showToastWithDuration(activity,
						getString(R.string.network_exception),
						Toast.LENGTH_SHORT);
			} else {
				if (GalbsAllData.getAppConfig() != null) {
					String powerOnTime = GalbsAllData.getAppConfig().powerOnTime;
					String powerOffTime = GalbsAllData.getAppConfig().powerOffTime;
					// isTimeSwitch 1 means the schedule is currently on, so this click asks to
					// close it. Any other value asks to open it with the stored times.
					if (GalbsAllData.getAppConfig().isTimeSwitch == 1) {
						setTimeOnOff(TIME_SET_TYPE_COLSE,
								powerOnTime, powerOffTime);
					} else {
						setTimeOnOff(TIME_SET_TYPE_OPEN,
								powerOnTime, powerOffTime);
					}
				}
			}
		}
	};


	
	/**
	 * Rebinds everything against the given root view and resolves the themed switch icons. When
	 * both hardware and app configs are loaded, it also fires the state queries and shows or hides
	 * each row from the hardware flags. It runs on every resume and unhide, so listeners are
	 * replaced, not stacked.
	 */
	private void initViews(View v) {
		loginAgainButton = (Button) v.findViewById(R.id.BT_again_login);
		loginAgainButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Main.weakHandler.sendEmptyMessage(8);
				Intent intent = new Intent(activity, Activity_login.class);
				startActivity(intent);

			}
		});

		// The re-login button shows when the device is not activated, or when the device is
		// activated but the app is not. The text names which case applies, and the button is
		// hidden only when both are activated.
		if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
			loginAgainButton.setText(R.string.devices_no_activate_again_log_in);
			loginAgainButton.setVisibility(View.VISIBLE);
		} else {
			if (!deviceManager.isAppActivated(deviceManager.getAccount())) {
				loginAgainButton
						.setText(R.string.app_no_activate_again_log_in);
				loginAgainButton.setVisibility(View.VISIBLE);
			} else {
				loginAgainButton.setVisibility(View.GONE);
			}
		}

		powerModeText = (TextView) v.findViewById(R.id.hint);
		alarmHintText = (TextView) v.findViewById(R.id.Alarmhint);
		powerLayout = (RelativeLayout) v.findViewById(R.id.RL_power);
		// Passing false puts loadPowerMode in interactive mode. On success it opens the power mode
		// editor for result code 1 instead of only updating the label.
		powerLayout.setOnClickListener(new SafeClickListener() {

			@Override
			public void onSingleClick(View v) {

				loadPowerMode(false);

			}
		});
		// Index 0 of the array is the close icon attribute and index 1 the open icon attribute.
		// When the theme does not define one, the fallback drawables switch_off and switch_on are
		// used. Recycling returns the TypedArray to the framework after reading.
		TypedArray array = activity
				.obtainStyledAttributes(new int[] {
						R.attr.common_close_switch_icon,
						R.attr.common_open_switch_icon });
		closeSwitchIcon = array.getResourceId(0, R.drawable.switch_off);
		openSwitchIcon = array.getResourceId(1, R.drawable.switch_on);
		array.recycle();
		appThemeLayout = (RelativeLayout) v
				.findViewById(R.id.RL_app_theme_switch);
		// Changing the theme requires only device activation, while the language row below opens
		// with no check at all.
		appThemeLayout.setOnClickListener(new SafeClickListener() {

			@Override
			public void onSingleClick(View v) {
				if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
					return;
				}
				Intent intent = new Intent(activity,
						SwitchAppThemeActivity.class);
				startActivity(intent);
			}
		});

		appLanguageLayout = (RelativeLayout) v
				.findViewById(R.id.RL_app_language_switch);
		appLanguageLayout.setOnClickListener(new SafeClickListener() {

			@Override
			public void onSingleClick(View v) {
				Intent intent = new Intent(activity,
						SwitchAppLanguageActivity.class);
				startActivity(intent);
			}
		});

		pedemoterLayout = (RelativeLayout) v.findViewById(R.id.RL_pedemoter);
		// The pedometer, blood, temperature and alarm rows share one pattern. Without device
		// activation they show a toast; otherwise they query the server, and the editor screen
		// opens only when the response state is 1.
		pedemoterLayout.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSingleClick(View v) {

				if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
				}else{
					loadPedemoterConfig();
				}
			}
		});

		bloodLayout = (RelativeLayout) v.findViewById(R.id.RL_blood);
		bloodLayout.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSingleClick(View v) {
				if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
				}else{
					loadBloodConfig();
				}
			}
		});

		temperatureLayout = (RelativeLayout) v
				.findViewById(R.id.RL_temperature);

		temperatureLayout.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSingleClick(View v) {
				if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
				}else{
					loadTemperatureConfig();
				}
			}
		});
		alarmLayout = (RelativeLayout) v.findViewById(R.id.RL_Alarm);
		alarmLayout.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSingleClick(View v) {
				if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
				}else{
					// false makes the alarm query interactive. Failures show a toast, and success
					// opens ActivityAlarmReceiveType for result code 2 with the server's current
					// type.
					loadAlarmType(false);
				}
				
			}
		});

		sedentarinessLayout = (RelativeLayout) v
				.findViewById(R.id.RL_sedentariness);
		sedentarinessLayout.setOnClickListener(new SafeClickListener() {

			@Override
			public void onSingleClick(View v) {
				if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
				}else{
					Intent intent = new Intent(activity,
							ActivitySedentarinessSet.class);
					startActivity(intent);
				}
			}
		});

		sleepLayout = (RelativeLayout) v.findViewById(R.id.RL_sleep);
		// The row itself is made non-clickable; only the switch image reacts to taps.
		sleepLayout.setClickable(false);
		sleepSwitch = (ImageView) v.findViewById(R.id.set_sleep);
		sleepSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
					return;
				}
				// Only the main guardian may toggle sleep. The new value is the opposite of the
				// cached isSleep, and with no app config loaded the request always asks to turn it
				// on (1).
				if(!SettingsStore.getInstance().isMainGuardian()){
					ToastUtils.showToast(activity, R.string.not_main_guaridan_hint);
				}else{
					if (GalbsAllData.getAppConfig() != null) {
						if (GalbsAllData.getAppConfig().isSleep == 1) {
							setSleepSwitch(0);
						} else {
							setSleepSwitch(1);
						}
					}else{
						setSleepSwitch(1);
					}
				}
				
			}
		});

		friendLayout = (RelativeLayout) v.findViewById(R.id.RL_friend);
		friendLayout.setClickable(false);
		friendSwitch = (ImageView) v.findViewById(R.id.set_friend);
		// Passes the same activation and guardian checks as the time-on/off listeners but has no
		// network check. It then sends the opposite of the cached isFriend value, or 1 when no app
		// config is loaded.
		friendSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
					return;
				}

				if (SettingsStore.getInstance().isDeviceActivated(
						SettingsStore.getInstance().getAccount())
						&& !SettingsStore.getInstance().isAppActivated(
								SettingsStore.getInstance().getAccount())) {
					ToastUtils.showToast(
							getActivity(),
							getActivity()
									.getResources()
									.getString(R.string.app_no_activate) + "");
					return;
				}
				if (GalbsAllData.getAppConfig() != null) {

					if (!Activity_login
							.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)) {
						Toast.makeText(activity, R.string.no_guardian_warning,
								Toast.LENGTH_LONG).show();
						return;
					}

				}
				if (GalbsAllData.getAppConfig() != null) {
					if (GalbsAllData.getAppConfig().isFriend == 1) {
						setFriendSwitch(0);
					} else {
						setFriendSwitch(1);
					}
				}else{
					setFriendSwitch(1);
				}
			}
		});

		// Without both configs none of the requests below go out, and every row keeps the
		// visibility it had on inflation.
		if (GalbsAllData.getHdConfig() != null
				&& GalbsAllData.getAppConfig() != null) {
			// These four requests are asynchronous. The two show calls right after paint the
			// cached config values at once, and the callbacks overwrite them when the server
			// replies.
			loadSleepSetting();
			loadFriendSetting();
			loadAlarmType(true);
			loadPowerMode(true);
			showPowerMode(GalbsAllData.getAppConfig().batPat);
			showAlarmType(GalbsAllData.getAppConfig().msgRecType);
			// Each hardware flag works the same way: 0 hides the row and disables its label and
			// icon, and any other value shows and enables them. The time-quantum and timed on/off
			// rows below differ, since they need a value of exactly 1.
			if (GalbsAllData.getHdConfig().twjk == 0) {
				temperatureLayout.setVisibility(View.GONE);
				temperatureLayout.setClickable(false);
				((TextView) v.findViewById(R.id.TV_temperature))
						.setEnabled(false);
				((ImageView) v.findViewById(R.id.set_temperature))
						.setEnabled(false);
			} else {
				temperatureLayout.setVisibility(View.VISIBLE);
				temperatureLayout.setClickable(true);
				((TextView) v.findViewById(R.id.TV_temperature))
						.setEnabled(true);
				((ImageView) v.findViewById(R.id.set_temperature))
						.setEnabled(true);
			}
			if (GalbsAllData.getHdConfig().xyjk == 0) {
				bloodLayout.setVisibility(View.GONE);
				bloodLayout.setClickable(false);
				((TextView) v.findViewById(R.id.TV_blood)).setEnabled(false);
				((ImageView) v.findViewById(R.id.set_blood_enter))
						.setEnabled(false);
			} else {
				bloodLayout.setVisibility(View.VISIBLE);
				bloodLayout.setClickable(true);
				((TextView) v.findViewById(R.id.TV_blood)).setEnabled(true);
				((ImageView) v.findViewById(R.id.set_blood_enter))
						.setEnabled(true);
			}
			if (GalbsAllData.getHdConfig().ydjb == 0) {
				pedemoterLayout.setVisibility(View.GONE);
				pedemoterLayout.setClickable(false);
				((TextView) v.findViewById(R.id.TV_pedemoter)).setEnabled(false);
				((ImageView) v.findViewById(R.id.set_pedemoter_enter))
						.setEnabled(false);
			} else {
				pedemoterLayout.setVisibility(View.VISIBLE);
				pedemoterLayout.setClickable(true);
				((TextView) v.findViewById(R.id.TV_pedemoter)).setEnabled(true);
				((ImageView) v.findViewById(R.id.set_pedemoter_enter))
						.setEnabled(true);
			}

			int pzjk = GalbsAllData.getHdConfig().pzjk;
			if (GalbsAllData.getHdConfig().jztx == 0) {
				sedentarinessLayout.setVisibility(View.GONE);
				sedentarinessLayout.setClickable(false);
				((TextView) v.findViewById(R.id.TV_sedentariness))
						.setEnabled(false);
				((ImageView) v.findViewById(R.id.set_sedentariness))
						.setEnabled(false);
			} else {
				sedentarinessLayout.setVisibility(View.VISIBLE);
				sedentarinessLayout.setClickable(true);
				((TextView) v.findViewById(R.id.TV_sedentariness))
						.setEnabled(true);
				((ImageView) v.findViewById(R.id.set_sedentariness))
						.setEnabled(true);
			}

			// A zero flag hides the row and paints the switch off. The sleep query was already
			// sent above, and its callback makes the switch image visible and repaints it
			// regardless of this flag, but the row stays GONE.
			if (GalbsAllData.getHdConfig().smtx == 0) {
				sleepLayout.setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.TV_sleep)).setEnabled(false);
				sleepSwitch.setClickable(false);
				sleepSwitch.setBackgroundResource(closeSwitchIcon);
			} else {
				sleepLayout.setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.TV_sleep)).setEnabled(true);
				sleepSwitch.setClickable(true);
			}
			// The friend row follows the same rule as sleep, except the test is written as
			// non-zero first.
			if (GalbsAllData.getHdConfig().jhy != 0) {
				friendLayout.setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.TV_friend)).setEnabled(true);
				friendSwitch.setClickable(true);

			} else {
				friendLayout.setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.TV_friend)).setEnabled(false);
				friendSwitch.setClickable(false);
				friendSwitch.setBackgroundResource(closeSwitchIcon);
			}

			int sjdjy = GalbsAllData.getHdConfig().sjdjy;
			timeQuantumLayout = (RelativeLayout) v
					.findViewById(R.id.RL_time_quantum);
			// The time-quantum row appears only when the flag is exactly 1. Its listener then
			// checks device activation and connectivity before querying the time-quantum data.
			if (1 == sjdjy) {
				timeQuantumLayout.setVisibility(View.VISIBLE);
				timeQuantumLayout.setClickable(true);
				timeQuantumLayout.setOnClickListener(new SafeClickListener() {

					@Override
					public void onSingleClick(View v) {
						if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
							ToastUtils.showToast(activity, activity.getResources().getString(R.string.device_no_activate)+"");
							return;
						}
						NetworkStatus networkStatus = new NetworkStatus(activity);
						if (!networkStatus.isMobileConnected()
								&& !networkStatus.isWifiConnected()) {
							ToastUtils.showToastWithDuration(activity,
									getString(R.string.network_exception),
									Toast.LENGTH_SHORT);
						} else {
							loadTimeQuantumType();

						}

					}
				});

				((TextView) v.findViewById(R.id.TV_time_quantum))
						.setEnabled(true);
				((ImageView) v.findViewById(R.id.set_time_quantum))
						.setEnabled(true);

			} else {
				timeQuantumLayout.setVisibility(View.GONE);
				timeQuantumLayout.setClickable(false);

				((TextView) v.findViewById(R.id.TV_time_quantum))
						.setEnabled(false);
				((ImageView) v.findViewById(R.id.set_time_quantum))
						.setEnabled(false);
			}

			timeOnOffLayout = (RelativeLayout) v
					.findViewById(R.id.RL_set_IV_set_time_on_off);
			int dskgj = GalbsAllData.getHdConfig().dskgj;
			// The timed on/off row also requires a value of exactly 1. Its text and switch are
			// looked up here and kept in fields, because the setTimeOnOff and handler callbacks
			// repaint them later.
			if (1 == dskgj) {
				timeOnOffLayout.setVisibility(View.VISIBLE);
				timeOnOffText = (TextView) v.findViewById(R.id.TV_time_on_off);
				timeOnOffSwitch = (ImageView) v.findViewById(R.id.IV_set_on_off);
				timeOnOffText.setVisibility(View.VISIBLE);
				timeOnOffSwitch.setVisibility(View.VISIBLE);
				String powerOnTime = GalbsAllData.getAppConfig().powerOnTime;
				String powerOffTime = GalbsAllData.getAppConfig().powerOffTime;
				String initPowerTime = activity.getResources().getString(
						R.string.open_close_time_init);
				// If either stored time is blank, the defaults "06:00" and "22:00" are written
				// into the shared config. openTimePicker and the switch listener then send those
				// values, while the label shows the placeholder text. setTimeOnOff later compares
				// the label with this placeholder to decide whether to show the default range.
				if (TextUtils.isEmpty(powerOnTime)
						|| TextUtils.isEmpty(powerOffTime)) {
					GalbsAllData.getAppConfig().powerOnTime = "06:00";
					GalbsAllData.getAppConfig().powerOffTime = "22:00";
					timeOnOffText.setText(initPowerTime);
				} else {
					// The format resource receives powerOnTime first and powerOffTime second.
					String timeText = String.format(activity.getResources()
							.getString(R.string.open_close_time), powerOnTime,
							powerOffTime);
					timeOnOffText.setText(timeText);
				}

				timeOnOffText.setOnClickListener(timeOnOffTextClickListener);

				// The time text is tappable only while the schedule is on. The switch image is
				// always tappable so the schedule can be turned on.
				if (GalbsAllData.getAppConfig().isTimeSwitch == 1) {
					timeOnOffText.setClickable(true);
					timeOnOffSwitch.setBackgroundResource(openSwitchIcon);
				} else {
					timeOnOffText.setClickable(false);
					timeOnOffSwitch.setBackgroundResource(closeSwitchIcon);
				}
				timeOnOffSwitch.setClickable(true);
				timeOnOffSwitch
						.setOnClickListener(timeOnOffSwitchClickListener);
			} else {
				timeOnOffLayout.setVisibility(View.GONE);
				// The views are still looked up when the row is hidden, so the fields point into
				// the current root view.
				timeOnOffText = (TextView) v.findViewById(R.id.TV_time_on_off);
				timeOnOffSwitch = (ImageView) v.findViewById(R.id.IV_set_on_off);
				timeOnOffLayout.setVisibility(View.GONE);
				timeOnOffSwitch.setVisibility(View.GONE);
			}

		}
	}

	private long lastSyncTime = 0;

	/**
	 * Power modes 0 to 3 map to save, balance, performance and custom. Any other value leaves the
	 * label unchanged.
	 */
	private void showPowerMode(int powerMode) {
		switch (powerMode) {
		case 0:
			powerModeText.setText(R.string.mode_power_save);
			break;
		case 1:
			powerModeText.setText(R.string.mode_power_balance);
			break;
		case 2:
			powerModeText.setText(R.string.mode_power_performance);
			break;
		case 3:
			powerModeText.setText(R.string.mode_power_custom);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the handler's thread when a what=2 message arrives. It makes the text tappable again
	 * because a range is now on display.
	 */
	private void showTimeRange(TimeRange timeRange) {
		String timeOnOff = String.format(activity.getResources().getString(
				R.string.open_close_time), timeRange.getStartTime(), timeRange.getEndTime());
		timeOnOffText.setText(timeOnOff);
		timeOnOffText.setClickable(true);
	}

	/**
	 * Builds a fresh dialog on every call. The chosen range comes back through the given listener,
	 * not through a return value.
	 */
	private void showTimePicker(int startHour, int startMinute, int endHour,
			int endMinute, TimeQuantumListener listener) {
		TimeQuantumDialog tqDialog = new TimeQuantumDialog(activity, listener);
		tqDialog.showAt(startHour, startMinute, endHour, endMinute, 1);
	}

	/**
	 * Alarm types 1 to 3 map to network plus SMS, network only, and SMS only. Any other value
	 * leaves the label unchanged.
	 */
	private void showAlarmType(int alarmType) {
		switch (alarmType) {
		case 1:
			alarmHintText.setText(R.string.network_sms);
			break;
		case 2:
			alarmHintText.setText(R.string.only_network);
			break;
		case 3:
			alarmHintText.setText(R.string.ony_sms);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the fragment through a WeakReference, so the static handler field and queued messages
	 * do not keep a destroyed fragment alive. Because dispatchMessage is overridden without
	 * calling super, only the what codes are acted on; a Runnable posted here would not run.
	 */
	public static class SettingHandler extends Handler {
		WeakReference<SettingFragment> fragmentRef;

		public SettingHandler(SettingFragment fragment) {
			fragmentRef = new WeakReference<SettingFragment>(fragment);
		}

		@Override
		public void dispatchMessage(Message msg) {
			if (fragmentRef != null) {
				SettingFragment fragment = fragmentRef.get();
				// Messages that arrive while the fragment is gone or its user-visible hint is
				// false are dropped, not deferred.
				if (fragment != null && fragment.getUserVisibleHint()) {
					switch (msg.what) {
					case 1:
						fragment.loadAlarmType(true);
						fragment.loadPowerMode(true);
						break;
					case 2:
						// obj is the TimeRange built by postTimeRange. A null obj is ignored.
						TimeRange timeRange = (TimeRange) msg.obj;
						if (timeRange != null) {
							fragment.showTimeRange(timeRange);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Hands the new range to the handler instead of writing the label directly, so the text change
	 * happens on the handler's thread and follows its visibility gate.
	 */
	private void postTimeRange(final String startTime, final String endTime) {
		TimeRange range = new TimeRange(startTime, endTime);
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = range;

		handler.sendMessage(msg);
	}

	/**
	 * Type codes for setTimeOnOff. Each is sent in the ShortCodeRequest, chooses which short
	 * command is built, and chooses which success branch updates the UI.
	 */
	private static final int TIME_SET_TYPE_OPEN = 1;
	private static final int TIME_SET_TYPE_COLSE = 2;
	private static final int TIME_SET_TYPE_CUSTOM_TIME = 3;

	/**
	 * isUpdate true is a silent refresh: on state 1 it stores the type in the app config and
	 * updates the label, and on failure shows no toast. isUpdate false is interactive: it toasts
	 * on failure and opens the chooser for result code 2. A non-1 state is always passed to
	 * ErrorCodeHandler, even in silent mode.
	 */
	private void loadAlarmType(final Boolean isUpdate) {
		/* 构建报文&发送请求 */
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.SETTING, Command.SETTING_NOTIFICATION_TYPE_INQUIRE);
		// The request body is built from requestInfo alone, with no extra fields.
		byte[] playLoad = new EmptyPacket(requestInfo).newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(playLoad);
		HttpHelper.post(
				activity,
				activity.getResources().getString(R.string.url_setting_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (!isUpdate) {
							ToastUtils.showToast(
									activity,
									activity.getString(R.string.get_data_failure));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						int errorCode = -1;
						try {
							InqiuryAlarmTypeResp resp = GsonHelper
									.fromJson(responseString,
											InqiuryAlarmTypeResp.class);
							errorCode = resp.getState();
							// State 1 means success. Any other state, and any parse failure
							// handled by the catch below, counts as a failed query.
							if (1 == errorCode) {
								if (isUpdate) {
									if (GalbsAllData.getAppConfig() != null) {
										GalbsAllData.getAppConfig().msgRecType = resp
												.getAlarmType();
									}
									showAlarmType(resp.getAlarmType());
								} else {

									Intent alarmTypeIntent = new Intent(
											activity,
											ActivityAlarmReceiveType.class);
									alarmTypeIntent
											.putExtra(
													"ALARM_RECEIVE_TYPE_SET",
													resp.getAlarmType());
									startActivityForResult(alarmTypeIntent, 2);
								}
							} else {
								if (!isUpdate) {
									ToastUtils
											.showToast(
													activity,
													activity.getString(R.string.get_data_failure));
								}
								ErrorCodeHandler.showErrorToast(activity,
										"SettingFragment", errorCode);
							}
						} catch (Exception e) {
							if (!isUpdate) {
								ToastUtils
										.showToast(activity, activity
												.getString(R.string.get_data_failure));
							}
						}
					}
				});
	}

	/**
	 * Works like loadAlarmType but opens the power mode editor with result code 1. One difference:
	 * a non-1 state shows the get_data_failure toast even in silent mode.
	 */
	private void loadPowerMode(final Boolean isUpdate) {
		/* 构建报文&发送请求 */
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.SETTING, Command.SETTING_POWER_MODE_INQUIRE);
		byte[] playLoad = new EmptyPacket(requestInfo).newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(playLoad);
		HttpHelper.post(
				activity,
				activity.getResources().getString(R.string.url_setting_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (!isUpdate) {
							ToastUtils
									.showToast(
											activity,
											activity.getString(R.string.get_data_failure));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						int errorCode = -1;
						try {
							InqiuryPoweModeResp powerModeResp = GsonHelper
									.fromJson(responseString,
											InqiuryPoweModeResp.class);
							errorCode = powerModeResp.getState();
							if (1 == errorCode) {
								// The silent path mirrors the server value into batPat, so later
								// opens and the next initViews start from it.
								if (isUpdate) {
									if (GalbsAllData.getAppConfig() != null) {
										GalbsAllData.getAppConfig().batPat = powerModeResp
												.getPowerMode();
									}
									showPowerMode(powerModeResp.getPowerMode());
								} else {
									Intent powerModeIntent = new Intent(
											activity, ActivityPowerModeSet.class);
									powerModeIntent
											.putExtra(
													"POWER_MODE_SET",
													powerModeResp.getPowerMode());
									startActivityForResult(powerModeIntent, 1);
								}
							} else {
								ToastUtils
										.showToast(
												activity,
												activity.getString(R.string.get_data_failure));
								ErrorCodeHandler.showErrorToast(activity,
										"SettingFragment", errorCode);
							}
						} catch (Exception e) {
							if (!isUpdate) {
								ToastUtils
										.showToast(activity, activity
												.getString(R.string.get_data_failure));
							}
						}
					}
				});
	}

	/**
	 * Sends a change to the timed on/off schedule. The ShortCodeRequest carries the type and both
	 * times, and a short command string is built for each known type; an unknown type sends an
	 * empty one. The shared config and the switch UI change only when the response state is 1.
	 */
	private void setTimeOnOff(final int type, final String startTime,
			final String endTime) {
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.SETTING, Command.SETTING_TIME_ON_OFF_SET);
		ShortCodeRequest payLoad = new ShortCodeRequest(requestInfo, 2, type,
				startTime, endTime);
		GAlHttp http = new GAlHttp(
				getString(R.string.url_setting_manager), payLoad);
		String shortCode = "";
		switch (type) {
		case TIME_SET_TYPE_OPEN:
			// For both open and custom, CommandBuilder receives endTime before startTime.
			shortCode = CommandBuilder.buildKeyCommand(endTime, startTime);
			break;
		case TIME_SET_TYPE_COLSE:
			shortCode = CommandBuilder.buildKeyOffCommand();
			break;
		case TIME_SET_TYPE_CUSTOM_TIME:
			shortCode = CommandBuilder.buildSwitchKeyCommand(endTime, startTime);
			break;
		default:
			break;
		}
		http.post(activity, shortCode, new GAlHttp.ResultCallback() {

			@Override
			public void onFailure2(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Transport failures report the fixed code -555, the same one the other switch and
				// load requests use.
				ErrorCodeHandler.showErrorToast(activity, "SettingFragment",
						-555);
			}

			@Override
			public void onSuccess2(String data) {
				int errorCode = -1;
				try {
					CommonResponse response = GsonHelper
							.fromJson(data, CommonResponse.class);
					errorCode = response.getState();
					if (errorCode == 1) {
						switch (type) {
						// Opening sets isTimeSwitch to 1 and makes the time text tappable. If the
						// label still shows the placeholder written when no times were stored, the
						// default 06:00 to 22:00 range is shown through the handler; these match
						// the defaults written into the config by initViews.
						case TIME_SET_TYPE_OPEN:
							if (GalbsAllData.getAppConfig() != null) {
								GalbsAllData.getAppConfig().isTimeSwitch = 1;
							}
							timeOnOffText.setClickable(true);
							timeOnOffSwitch.setBackgroundResource(openSwitchIcon);
							String initPowerTime = activity.getResources()
									.getString(R.string.open_close_time_init);
							if (timeOnOffText.getText().toString()
									.equals(initPowerTime)) {
								postTimeRange("06:00", "22:00");
							}
							break;
						case TIME_SET_TYPE_COLSE:
							if (GalbsAllData.getAppConfig() != null) {
								GalbsAllData.getAppConfig().isTimeSwitch = 0;
							}
							timeOnOffText.setClickable(false);
							timeOnOffSwitch.setBackgroundResource(closeSwitchIcon);
							break;
						// Custom stores both times and marks the schedule on before showing them.
						// Example: a picker choice of 7:05 to 21:30 arrives as "07:05" and
						// "21:30", is saved as powerOnTime and powerOffTime, and then appears in
						// the label.
						case TIME_SET_TYPE_CUSTOM_TIME:
							if (GalbsAllData.getAppConfig() != null) {
								GalbsAllData.getAppConfig().isTimeSwitch = 1;
								GalbsAllData.getAppConfig().powerOnTime = startTime;
								GalbsAllData.getAppConfig().powerOffTime = endTime;
							}
							timeOnOffText.setClickable(true);
							timeOnOffSwitch.setBackgroundResource(openSwitchIcon);
							postTimeRange(startTime, endTime);
							break;
						default:
							break;
						}
					} else {
						ToastUtils.showToast(activity, "设置失败");
						ErrorCodeHandler.showErrorToast(activity,
								"SettingFragment", errorCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(activity, "设置失败");
				}
			}
		});
	}

	/**
	 * Reads the sleep switch state and shows the switch once any answer comes back. On state 1 the
	 * server value is stored and painted. On a bad state or a parse error the switch falls back to
	 * the cached isSleep, and a toast is shown.
	 */
	private void loadSleepSetting() {
		/* 构建报文&发送请求 */
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.HEALTH, Command.HEALTH_SLEEP_SETTINT_INQUIRE);
		byte[] playLoad = new EmptyPacket(requestInfo).newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(playLoad);
		HttpHelper.post(
				activity,
				activity.getResources().getString(R.string.url_health_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						sleepSwitch.setVisibility(View.VISIBLE);
						ErrorCodeHandler.showErrorToast(activity,
								"SettingFragment",
								-555);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						sleepSwitch.setVisibility(View.VISIBLE);
						int errorCode = -1;
						try {
							InqiurySleepSettingResp resp = GsonHelper
									.fromJson(responseString,
											InqiurySleepSettingResp.class);
							errorCode = resp.getState();
							if (1 == errorCode) {
								if (GalbsAllData.getAppConfig() != null) {
									GalbsAllData.getAppConfig().isSleep = resp
											.getIsSleep();
								}
								if (resp.getIsSleep() == 1) {
									sleepSwitch
											.setBackgroundResource(openSwitchIcon);
								} else {
									sleepSwitch
											.setBackgroundResource(closeSwitchIcon);
								}
							} else {
								if (GalbsAllData.getAppConfig() != null) {
									if (GalbsAllData.getAppConfig().isSleep == 1) {
										sleepSwitch
												.setBackgroundResource(openSwitchIcon);
									} else {
										sleepSwitch
												.setBackgroundResource(closeSwitchIcon);
									}
								} else {
									// With no app config loaded, this branch paints the fixed
									// switch_off drawable, not the themed closeSwitchIcon used in
									// the other branches.
									sleepSwitch
											.setBackgroundResource(R.drawable.switch_off);
								}
								ToastUtils.showToast(activity, "获取数据失败");
								ErrorCodeHandler.showErrorToast(activity,
										"SettingFragment", errorCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (GalbsAllData.getAppConfig() != null) {
								if (GalbsAllData.getAppConfig().isSleep == 1) {
									sleepSwitch
											.setBackgroundResource(openSwitchIcon);
								} else {
									sleepSwitch
											.setBackgroundResource(closeSwitchIcon);
								}
							} else {
								sleepSwitch
										.setBackgroundResource(closeSwitchIcon);
							}
							ToastUtils.showToast(activity, "获取数据失败");
						}
					}
				});
	}

	/**
	 * Sends 0 to turn sleep off or 1 to turn it on, and the short command is chosen by that value;
	 * any other value sends an empty one. The cached isSleep and the switch image change only
	 * after state 1.
	 */
	private void setSleepSwitch(final int isSleep) {
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.HEALTH, Command.HEALTH_SLEEP_SWITCH);
		SwitchPacket payLoad = new SwitchPacket(requestInfo, 2, isSleep);
		GAlHttp http = new GAlHttp(
				getString(R.string.url_health_manager), payLoad);
		String shortCode = "";
		if (isSleep == 0) {
			shortCode = CommandBuilder.buildSmsCommand();
		}else if(1==isSleep){
			shortCode=CommandBuilder.buildSmsQueryCommand();
		}
		http.post(activity, shortCode, new GAlHttp.ResultCallback() {
			
			@Override
			public void onFailure2(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				ErrorCodeHandler.showErrorToast(activity, "SettingFragment",
						-555);
			}
			
			@Override
			public void onSuccess2(String data) {
				int errorCode = -1;
				try {
					CommonResponse response = GsonHelper
							.fromJson(data, CommonResponse.class);
					errorCode = response.getState();
					if (errorCode == 1) {
						if (isSleep == 0) {
							if (GalbsAllData.getAppConfig() != null) {
								GalbsAllData.getAppConfig().isSleep = 0;
							}
							sleepSwitch.setBackgroundResource(closeSwitchIcon);
						}else if(1==isSleep){
							if (GalbsAllData.getAppConfig() != null) {
								GalbsAllData.getAppConfig().isSleep = 1;
							}
							sleepSwitch.setBackgroundResource(openSwitchIcon);
						}
					} else {
						ToastUtils.showToast(activity, "设置失败");
						ErrorCodeHandler.showErrorToast(activity,
								"SettingFragment", errorCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(activity, "设置失败");
				}
			}
		});
			
		

	}

	/**
	 * On state 1 the whole parsed response is put in the Intent under "temperature_set" for
	 * ActivityTemperatureSet. putExtra accepts it only because the response type is Serializable
	 * or Parcelable. Transport, state and parse failures all show the same toast.
	 */
	private void loadTemperatureConfig() {
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.HEALTH,
				Command.HEALTH_THERMOMETER_SETTINT_INQUIRE);
		byte[] payLoad = new EmptyPacket(requestInfo).newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(payLoad);
		HttpHelper.post(
				activity,
				activity.getResources().getString(R.string.url_health_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						ToastUtils.showToast(activity,
								activity.getString(R.string.get_data_failure));

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						int errorCode = -1;
						try {
							InquirTemperatureCfgRsp temperatureRsp = GsonHelper
									.fromJson(responseString,
											InquirTemperatureCfgRsp.class);
							errorCode = temperatureRsp.getState();
							if (1 == errorCode) {
								Intent temperatureIntent = new Intent(activity,
										ActivityTemperatureSet.class);
								temperatureIntent.putExtra(
										"temperature_set",
										temperatureRsp);
								startActivity(temperatureIntent);
							} else {

								ToastUtils.showToast(activity,
										activity.getString(R.string.get_data_failure));
								ErrorCodeHandler.showErrorToast(activity,
										"SettingFragment", errorCode);
								return;
							}
						} catch (Exception e) {
							ToastUtils.showToast(activity,
									activity.getString(R.string.get_data_failure));
						}

					}
				});

	}

	/**
	 * Same flow as loadTemperatureConfig, passing the parsed response to ActivityBloodSet under
	 * "Blood_set".
	 */
	private void loadBloodConfig() {
		RequestInfo requestInfo = new RequestInfo(
				activity, ModuleType.HEALTH,
				Command.HEALTH_BLOOD_SETTING_INQUIRE);
		byte[] payLoad = new EmptyPacket(requestInfo).newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(payLoad);
		HttpHelper.post(activity,
				activity.getResources().getString(R.string.url_health_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtils.showToast(activity,
								activity.getString(R.string.get_data_failure));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						int errorCode = -1;
						try {
							InquiryBloodCfgRes bloodCfgRes = GsonHelper
									.fromJson(responseString,
											InquiryBloodCfgRes.class);
							errorCode = bloodCfgRes.getState();
							if (1 == errorCode) {

								Intent bloodSetIntent = new Intent(activity,
										ActivityBloodSet.class);
								bloodSetIntent.putExtra(
										"Blood_set",
										bloodCfgRes);
								startActivity(bloodSetIntent);
							} else {
								ToastUtils.showToast(activity,
										activity.getString(R.string.get_data_failure));
								ErrorCodeHandler.showErrorToast(activity,
										"SettingFragment", errorCode);
								return;
							}
						} catch (Exception e) {
							ToastUtils.showToast(activity,
									activity.getString(R.string.get_data_failure));
						}

					}
				});
	}

	
	/**
	 * Sends the friend switch value, with the fixed index 1 in the packet, plus a short command
	 * built from the same value. Only 0 and 1 have success branches, and they update isFriend and
	 * the switch image.
	 */
	private void setFriendSwitch(final int switchValue) {
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.SETTING, Command.SETTING_FRIEND_ON_OFF_SET);
		IndexPacket payLoad = new IndexPacket(requestInfo, 1, switchValue);
		GAlHttp http = new GAlHttp(
				getString(R.string.url_setting_manager), payLoad);
		String shortCode=CommandBuilder.buildSwitchCommand(switchValue);
		http.post(activity, shortCode, new GAlHttp.ResultCallback() {

			@Override
			public void onFailure2(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				ErrorCodeHandler.showErrorToast(activity, "SettingFragment",
						-555);
			}

			@Override
			public void onSuccess2(String data) {
				int errorCode = -1;
				try {
					CommonResponse response = GsonHelper
							.fromJson(data, CommonResponse.class);
					errorCode = response.getState();
					if (errorCode == 1) {
						if (switchValue == 0) {
							if (GalbsAllData.getAppConfig() != null) {
								GalbsAllData.getAppConfig().isFriend = 0;
							}
							friendSwitch.setBackgroundResource(closeSwitchIcon);
						} else if (switchValue == 1) {
							if (GalbsAllData.getAppConfig() != null) {
								GalbsAllData.getAppConfig().isFriend = 1;
							}
							friendSwitch.setBackgroundResource(openSwitchIcon);
						}
					} else {
						ToastUtils.showToast(activity, "设置失败");
						ErrorCodeHandler.showErrorToast(activity,
								"SettingFragment", errorCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(activity, "设置失败");
				}
			}
		});
	
	}

	/**
	 * Mirrors loadSleepSetting for the friend switch. It shows the switch on any reply, stores and
	 * paints isFriend on state 1, and otherwise falls back to the cached value, or to off when no
	 * app config is loaded.
	 */
	private void loadFriendSetting() {
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.SETTING, Command.SETTING_FRIEND_ON_OFF_INQUIRE);
		byte[] payLoad = new EmptyPacket(requestInfo).newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(payLoad);
		HttpHelper.post(
				activity,
				activity.getResources().getString(R.string.url_setting_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						friendSwitch.setVisibility(View.VISIBLE);

						ErrorCodeHandler.showErrorToast(activity,
								"SettingFragment",
								-555);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						friendSwitch.setVisibility(View.VISIBLE);
						int errorCode = -1;
						try {
							InqiuryFriendSettingResp resp = GsonHelper
									.fromJson(responseString,
											InqiuryFriendSettingResp.class);
							errorCode = resp.getState();
							if (1 == errorCode) {
								if (GalbsAllData.getAppConfig() != null) {
									GalbsAllData.getAppConfig().isFriend = resp
											.getIsFriendSwitch();

								}
								if (resp.getIsFriendSwitch() == 1) {
									friendSwitch
											.setBackgroundResource(openSwitchIcon);
								} else {
									friendSwitch
											.setBackgroundResource(closeSwitchIcon);
								}

							} else {
								if (GalbsAllData.getAppConfig() != null) {
									if (GalbsAllData.getAppConfig().isFriend == 1) {
										friendSwitch
												.setBackgroundResource(openSwitchIcon);
									} else {
										friendSwitch
												.setBackgroundResource(closeSwitchIcon);
									}
								} else {
									friendSwitch
											.setBackgroundResource(closeSwitchIcon);
								}
								ToastUtils.showToast(activity, "获取数据失败");
								ErrorCodeHandler.showErrorToast(activity,
										"SettingFragment", errorCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (GalbsAllData.getAppConfig() != null) {
								if (GalbsAllData.getAppConfig().isFriend == 1) {
									friendSwitch
											.setBackgroundResource(openSwitchIcon);
								} else {
									friendSwitch
											.setBackgroundResource(closeSwitchIcon);
								}
							} else {
								friendSwitch
										.setBackgroundResource(closeSwitchIcon);
							}
							ToastUtils.showToast(activity, "获取数据失败");
						}

					}
				});
	}

	/**
	 * Same flow as loadTemperatureConfig, passing the parsed response to ActivityPedemoterSet
	 * under "pedemoter_set".
	 */
	private void loadPedemoterConfig() {
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.HEALTH,
				Command.HEALTH_PEDOMETER_SETTING_INQUIRE);
		byte[] payLoad = new EmptyPacket(requestInfo).newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(payLoad);
		HttpHelper.post(
				activity,
				activity.getResources().getString(R.string.url_health_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						ToastUtils.showToast(activity,
								activity.getString(R.string.get_data_failure));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						int errorCode = -1;
						try {
							InquiryPedemoterCfgRsp pedemoterCfgRsp = GsonHelper
									.fromJson(responseString,
											InquiryPedemoterCfgRsp.class);
							errorCode = pedemoterCfgRsp.getState();
							if (1 == errorCode) {
								Intent pedemoterSetIntent = new Intent(
										activity, ActivityPedemoterSet.class);
								pedemoterSetIntent.putExtra(
										"pedemoter_set",
										pedemoterCfgRsp);
								startActivity(pedemoterSetIntent);
							} else {

								ToastUtils.showToast(activity, activity
										.getString(R.string.get_data_failure));
								ErrorCodeHandler.showErrorToast(activity,
										"SettingFragment", errorCode);
								return;
							}

						} catch (Exception e) {
							ToastUtils.showToast(activity,
									activity.getString(R.string.get_data_failure));
						}

					}
				});
	}

	/**
	 * A transport failure shows the dedicated get_time_quantum_fail message, while a bad state or
	 * a parse error shows the generic get_data_failure one. On state 1 the parsed data goes to
	 * TimeQuantumActivity under "TimeQuantum_set".
	 */
	private void loadTimeQuantumType() {
		RequestInfo requestInfo = new RequestInfo(activity,
				ModuleType.SETTING,
				Command.SETTING_TIMEQUANTUM_TYPE_INQUIRE);
		byte[] payLoad = new EmptyPacket(requestInfo).newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(payLoad);
		HttpHelper.post(
				activity,
				activity.getResources().getString(R.string.url_setting_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						ToastUtils.showToast(
								activity,
								activity.getString(R.string.get_time_quantum_fail));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						int errorCode = -1;
						try {
							InquiryTQDataResp inquiryTQDataResp = GsonHelper
									.fromJson(responseString,
											InquiryTQDataResp.class);
							errorCode = inquiryTQDataResp.getState();
							if (1 == errorCode) {
								Intent timeQuantumIntent = new Intent(activity,
										TimeQuantumActivity.class);
								timeQuantumIntent.putExtra(
										"TimeQuantum_set",
										inquiryTQDataResp);
								startActivity(timeQuantumIntent);
							} else {
								ToastUtils.showToast(activity, activity
										.getString(R.string.get_data_failure));
								ErrorCodeHandler.showErrorToast(activity,
										"SettingFragment", errorCode);
								return;
							}
						} catch (Exception e) {
							ToastUtils.showToast(activity,
									activity.getString(R.string.get_data_failure));
						}

					}
				});
	}
	/**
	 * Shows a DialogHelper dialog with the given message and background, and its button closes it
	 * through the static DialogHelper.dismiss.
	 */
	public static void showTipDialog(Context context, int messageRes,
			int bgImgRes) {
		DialogHelper.show(context, context.getResources()
				.getString(messageRes), bgImgRes, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.dismiss();
			}
		});
	}

	/**
	 * Request code 1 comes from the power mode editor and code 2 from the alarm type chooser. The
	 * extras fall back to 0 and 1 when absent, and data must be non-null for these codes.
	 * resultCode is not checked. Only the label changes here; the cached config value is updated
	 * by the next silent load.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			int newPowerMode = data.getIntExtra(
					"POWER_MODE_SET",
					0);
			showPowerMode(newPowerMode);
			break;
		case 2:
			int newAlarmTpye = data.getIntExtra(
					"ALARM_RECEIVE_TYPE_SET",
					1);
			showAlarmType(newAlarmTpye);
			break;
		default:
			break;

		}
	}

}
