package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.HardWareInterval;
import com.quamevia.galbs2.dao.impl.HardWareIntervalDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InquiryPedemoterCfgRsp;
import com.quamevia.galbs2.entity.SwitchPedemoterResp;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.StatusCodePacket;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

/**
 * Pedometer settings, opened from the settings list with the watch's pedometer configuration as
 * the "pedemoter_set" extra: the on/off switch in the title bar and the report interval, kept for
 * each pupil phone like the blood pressure and temperature settings.
 */
public class ActivityPedemoterSet extends BaseSwipeBackActivity {
	private Context context = null;
	private InquiryPedemoterCfgRsp pedemoterConfig = null;
	private HardWareIntervalDaoImpl intervalDao = HardWareIntervalDaoImpl.getInstance();
	private TextView intervalText = null;
	private int switchOnRes;
	private int switchOffRes;
	/**
	 * 1 means the pedometer is on; any other value is off.
	 */
	private int switchState = 0;
	private int interval = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_pedemoter_set);
		setTitleResource(R.string.sport_pedemoter);
		pedemoterConfig = (InquiryPedemoterCfgRsp) getIntent().getSerializableExtra("pedemoter_set");
		TypedArray attributes = obtainStyledAttributes(new int[] {
				R.attr.common_open_switch_icon, R.attr.common_close_switch_icon });
		switchOnRes = attributes.getResourceId(0, R.drawable.switch_on);
		switchOffRes = attributes.getResourceId(1, R.drawable.switch_off);
		attributes.recycle();
		intervalText = (TextView) findViewById(R.id.pedemoter_set_interval);
		applyConfig();
	}

	/**
	 * The watch's interval wins and is stored locally; without one, the stored value, then the app
	 * config, then 5 minutes.
	 */
	private void applyConfig() {
		switchState = pedemoterConfig.getSwitch();
		interval = pedemoterConfig.getInterval();
		if (interval != 0) {
			saveInterval(interval);
		} else {
			interval = readSavedInterval();
			if (interval == 0 && GalbsAllData.getAppConfig() != null) {
				interval = GalbsAllData.getAppConfig().odograph_Interval;
			}
			if (interval == 0) {
				interval = 5;
			}
		}
		intervalText.setText(getString(R.string.pedemoter_set_interval, interval));
		operationText.setBackgroundResource(1 == switchState ? switchOnRes : switchOffRes);
		operationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the opposite of the current state; the state changes on success only.
				switchPedemoter(1 == switchState ? 2 : 1);
			}
		});
	}

	/**
	 * kind 1 turns the pedometer on, 2 turns it off. Only the main guardian may send it.
	 */
	private void switchPedemoter(int kind) {
		if (!SettingsStore.getInstance().isMainGuardian()) {
			ToastUtils.showToast(context, R.string.not_main_guaridan_hint);
			return;
		}
		RequestInfo info = new RequestInfo(context, ProtocolConstants.ModuleType.HEALTH,
				ProtocolConstants.Command.HEALTH_PEDOMETER_SWITCH);
		GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), new StatusCodePacket(kind, interval, info));
		String message = 1 == kind ? CommandBuilder.buildJobQueryCommand(String.valueOf(interval))
				: CommandBuilder.buildBaseCommand();
		http.post(context, message, new GAlHttp.ResultCallback() {
			@Override
			public void onSuccess2(String content) {
				try {
					int state = GsonHelper.fromJson(content, SwitchPedemoterResp.class).getState();
					if (1 == state) {
						switchState = 1 == switchState ? 0 : 1;
						operationText.setBackgroundResource(1 == switchState ? switchOnRes : switchOffRes);
					} else {
						ToastUtils.showToast(context, context.getString(R.string.switch_failure));
						ErrorCodeHandler.showErrorToast(context, "ActivityPedemoterSet", state);
					}
				} catch (Exception e) {
					ToastUtils.showToast(context, context.getString(R.string.switch_failure));
				}
			}

			@Override
			public void onFailure2(int statusCode, Header[] headers, String responseBody, Throwable error) {
				ToastUtils.showToast(context, context.getString(R.string.switch_failure));
			}
		});
	}

	private void saveInterval(int minutes) {
		String phoneNum = PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
		HardWareInterval saved = intervalDao.findHardWareByPhoneNum(phoneNum);
		if (saved != null) {
			saved.setPDInterval(minutes);
			intervalDao.modifyHardWarenterval(saved);
		} else {
			intervalDao.addHardWareInterval(new HardWareInterval(phoneNum, 0, 0, minutes));
		}
	}

	private int readSavedInterval() {
		String phoneNum = PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
		HardWareInterval saved = intervalDao.findHardWareByPhoneNum(phoneNum);
		return saved != null ? saved.getPDInterval() : 0;
	}
}
