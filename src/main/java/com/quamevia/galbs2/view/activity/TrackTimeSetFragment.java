/*
 * Lets the user pick a daily tracking window in whole hours with a two-thumb seek bar and saves
 * it. The bar's callback keeps startHour and endHour current, and both the time text and the save
 * path read them, so what is shown is what gets saved. Saving runs the activation, guardian and
 * minimum-interval checks first. With tracking on, the window and the stored interval are posted
 * to the server and kept locally only after a success reply. With tracking off, the window is
 * written straight to the settings. Views are bound in onCreateView, before initViews runs in
 * onActivityCreated.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.PushMsg;
import com.quamevia.galbs2.dao.impl.PushMsgDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.PayloadPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.SeekBarPressure;

import java.text.DecimalFormat;

import org.apache.http.Header;

public class TrackTimeSetFragment extends BaseFragment implements View.OnClickListener, SeekBarPressure.PressureChangeListener {
	/** 当前时间范围，最小值 */
	private int startHour;
	/** 当前时间范围，最大值 */
	private int endHour;
	/** 时间显示 格式 为无符号0代表补0 */
	DecimalFormat timeFormat = new DecimalFormat("00");

	@Bind(R.id.track_time_set_seekBar)
	SeekBarPressure seekBar;
	@Bind(R.id.editTexts_min)
	EditText editTextStart;
	@Bind(R.id.editTexts_max)
	EditText editTextEnd;
	@Bind(R.id.track_time_interval_tv)
	TextView intervalTime;
	@Bind(R.id.track_time_total_tv)
	TextView totalTime;
	@Bind(R.id.track_time_set_save)
	TextView save;

	private SettingsStore settings = SettingsStore.getInstance();
	private PushMsgDaoImpl pushMsgDao = PushMsgDaoImpl.getInstance();

	/**
	 * 在TextView上显示时间
	 * 
	 * @param start
	 *            开始的小时
	 * @param end
	 *            结束的小时
	 */
	private void showTime(int start, int end) {
		// Hours are padded by hand, so 7 and 19 give "07:00" and "19:00", and totalTime shows the
		// plain difference, 12 for that pair.
		String startStr = start < 10 ? "0" + start : "" + start;
		String endStr = end < 10 ? "0" + end : "" + end;
		String startTime = startStr + ":00";
		String endTime = endStr + ":00";

		editTextStart.setText(startTime);
		editTextEnd.setText(endTime);
		intervalTime.setText(startTime + "~" + endTime);
		totalTime.setText("" + (end - start));
	}

	private void initViews() {
		// Restores the last saved window. The bar's maximum is set to 24, so an end of 24 is shown
		// as 24:00.
		startHour = settings.getTrackTimeStart();
		endHour = settings.getTrackTimeEnd();
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMaxProgress(24);
		seekBar.setProgressLow(startHour);
		seekBar.setProgressHigh(endHour);
		seekBar.setShowText(false);

		// A null key listener makes both fields display-only, so the hours can change only through
		// the seek bar.
		editTextStart.setKeyListener(null);
		editTextEnd.setKeyListener(null);
		save.setOnClickListener(this);

		showTime(startHour, endHour);
	}

	/**
	 * Any failed check shows a message and returns without saving. The checks are an activated
	 * device whose app is not activated for the current account, then a loaded app config whose
	 * guardian list does not include the current user. The hardware-support check runs only on the
	 * tracking-on path, after the request objects are built.
	 */
	private void saveTrackSettings() {
		// 如果设备开通了但是没有开通APP
		if (SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount()) && !SettingsStore.getInstance().isAppActivated(SettingsStore.getInstance().getAccount())) {
			ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.app_no_activate) + "");
			return;
		}

		// With no app config loaded, the guardian check is skipped entirely.
		if (GalbsAllData.getAppConfig() != null) {
			if (!Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)) {
				// 没有权限提示
				Toast.makeText(activity, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Only when tracking is on does the change go to the server; otherwise the hours are
		// stored locally and reported as set.
		if (settings.isTrackSwitchOn()) {
			// Final copies let the anonymous callback capture the hours as they were at send time.
			final int start = startHour;
			final int stop = endHour;
			// The interval is not edited on this screen; the value already stored in the settings
			// is sent again.
			final int interval = settings.getTrackIntervalTime();

			RequestInfo requestInfo = new RequestInfo(activity, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.TRACK_SWITCH);
			String account = SettingsStore.getInstance().getPassword();
			PayloadPacket payloadPacket = new PayloadPacket(true, account, interval, start, stop, requestInfo);
			// The command text carries the start, stop and interval in that argument order, and
			// the packet carries the same three values.
			String message = CommandBuilder.buildTripleCommand(start, stop, interval);
			// A loaded hardware config whose ssgj is 0 stops the save before any request is sent.
			// With no hardware config, the request goes ahead.
			if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssgj == 0) {
				ToastUtils.showToastWithDuration(activity, R.string.no_support_ssgj, Toast.LENGTH_LONG);
				return;
			}

			new GAlHttp(getString(R.string.url_position), payloadPacket).post(activity, message, new GAlHttp.ResultCallback() {

				@Override
				public void onFailure2(int statusCode, Header[] headers, String content, Throwable e) {
					ErrorCodeHandler.showErrorToast(activity, TrackTimeSetFragment.class.getSimpleName(), -555);
				}

				@Override
				public void onSuccess2(String content) {
					// Any exception while parsing or reading the reply, including a null response
					// object, ends in the server-data-abnormal message and saves nothing.
					try {

						OnlyMsgIdResp resp = GsonHelper.fromJson(content, OnlyMsgIdResp.class);
						int state = resp.getState();
						// State 1 is the only success value. Any other state is passed to
						// ErrorCodeHandler as the error code.
						if (state == 1) {
							// This stores the start and stop values that were sent, so moving the
							// bar during the request does not change what is saved.
							settings.setTrackTimeStart(start).setTrackTimeEnd(stop).commit();
							// Records the reply's message id under OPEN_TRACK and the track-switch
							// command in the push message store.
							pushMsgDao.add(new PushMsg(resp.getMsgID(), "OPEN_TRACK", ProtocolConstants.Command.TRACK_SWITCH));
							ToastUtils.showToastWithDuration(activity, activity.getString(R.string.set_success), Toast.LENGTH_LONG);
						} else {
							ErrorCodeHandler.showErrorToast(activity, TrackTimeSetFragment.class.getSimpleName(), state);
						}
					} catch (Exception e) {
						ToastUtils.showToast(activity, activity.getString(R.string.server_data_abnormal));
					}

				}

			});

		} else {
			// The tracking-off path saves at once, with no server round trip and no hardware
			// check.
			settings.setTrackTimeStart(startHour).setTrackTimeEnd(endHour).commit();
			ToastUtils.showToastWithDuration(activity, activity.getString(R.string.set_success), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.track_time_set_fragment, container, false); // 禁止自动加入活动中
		ButterKnife.bind(this, view);
		return view;
	}

	// -------------------- OnClickListener Callbakcs ON Start ---------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.track_time_set_save:
			// Windows shorter than two hours are refused. For example, 8 to 9 gives 1 and shows
			// the warning, while 8 to 10 goes on to save.
			if (endHour - startHour < 2) {
				ToastUtils.showToastWithDuration(activity, activity.getString(R.string.min_interval_2_hour), Toast.LENGTH_LONG);
			} else {
				saveTrackSettings();

			}
			break;

		default:
			break;
		}
	}

	// -------------------- OnClickListener Callbakcs ON End ---------------------

	// -------------------- PressureChangeListener Callbakcs ON Start ---------------------
	@Override
	public void onStartTrackingTouch() {
	}

	@Override
	public void onProgressChanged(SeekBarPressure seekBar, double valueLow, double valueHigh) {
		// The casts truncate the bar's doubles, so 7.9 becomes 7 and the stored hours are always
		// whole numbers.
		startHour = (int) valueLow;
		endHour = (int) valueHigh;
		showTime(startHour, endHour);
	}

	@Override
	public void onStopTrackingTouch() {

	}
	// -------------------- PressureChangeListener Callbakcs ON End ---------------------

}
