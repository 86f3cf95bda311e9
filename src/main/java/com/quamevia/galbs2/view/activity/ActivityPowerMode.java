/*
 * Shows one power-mode screen: it reads the device's capability flags from GalbsAllData and the
 * PowerModeCfg extra, disables rows for features the device lacks, marks as on the switches the
 * config enables, and sets the title and hint from POWER_TYPE. onCreate must run applyExistTitle
 * before initMode, because the switch checks read the guard fields and powerConfig set there.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.PowerModeCfg;

public class ActivityPowerMode extends BaseSwipeBackActivity {
	
	private Context activityContext = null;

	/**
	 * Copies of the device capability flags; 0 means the feature is missing and its row is
	 * disabled.
	 */
	private int temperatureGuard = 0;
	private int bloodGuard = 0;
	private int pedometerGuard = 0;
	private int fallGuard = 0;
	
	private int textColor;
	private PowerModeCfg powerConfig = null;
	
	/**
	 * Only ever turns a switch on; switches not set keep their layout default text. A null view is
	 * ignored.
	 */
	private void setOn(TextView tv) {
		if (tv != null) {
			tv.setText(R.string.on);
			tv.setTextColor(textColor);
		}
	}
	
	private void applyExistTitle() {
		// applySwitchStates reads this config directly, so the screen needs the "PowerModeCfg"
		// extra.
		powerConfig = (PowerModeCfg) getIntent().getSerializableExtra("PowerModeCfg");
		temperatureGuard = GalbsAllData.getHdConfig().twjk;
		if (temperatureGuard == 0) {
			((RelativeLayout) findViewById(R.id.RL_guard_temperature)).setEnabled(false);
			((TextView) findViewById(R.id.TV_guard_temperature))
					.setEnabled(false);
			((TextView) findViewById(R.id.guard_temperature_switch))
					.setEnabled(false);
		}

		bloodGuard = GalbsAllData.getHdConfig().xyjk;
		if (bloodGuard == 0) {
			((RelativeLayout) findViewById(R.id.RL_guard_blood)).setEnabled(false);
			((TextView) findViewById(R.id.TV_guard_blood)).setEnabled(false);
			((TextView) findViewById(R.id.guard_blood_switch)).setEnabled(false);
		}

		pedometerGuard = GalbsAllData.getHdConfig().ydjb;
		if (pedometerGuard == 0) {
			((RelativeLayout) findViewById(R.id.RL_sport_pedemoter)).setEnabled(false);
			((TextView) findViewById(R.id.TV_sport_pedemoter)).setEnabled(false);
			((TextView) findViewById(R.id.sport_pedemoter_switch)).setEnabled(false);
		}

		fallGuard = GalbsAllData.getHdConfig().ftbj;
		if (fallGuard == 0) {
			((RelativeLayout) findViewById(R.id.RL_fall)).setEnabled(false);
			((TextView) findViewById(R.id.TV_fall)).setEnabled(false);
			((TextView) findViewById(R.id.alarm_fall_against_switch)).setEnabled(false);
		}

	}

	private void initMode() {
		// Falls back to the app main color when the theme gives no value for this
		// attribute.
		TypedArray ta = obtainStyledAttributes(new int[] { R.attr.setting_item_left_text_color });
		// textColor must be set before applySwitchStates, since setOn uses it.
		textColor = ta.getColor(0, getResources().getColor(R.color.app_main_color));
		ta.recycle();
		
		Intent i = getIntent();
		// 应用当前参数
		applySwitchStates();

		// A missing extra gives 0, the power-save title, which shows no hint; values other than 0,
		// 1 and 2 leave the title and hint unchanged.
		int powerType = i.getIntExtra("POWER_TYPE", 0);
		switch (powerType) {
		case 0:
			setTitleResource(R.string.mode_power_save);
			break;
		case 1:
			setTitleResource(R.string.mode_power_balance);
			showBalanceHint();
			break;
		case 2:
			setTitleResource(R.string.mode_power_performance);
			showPerformanceHint();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置模块开关状态
	 */
	private void applySwitchStates() {
		// 防跌倒开启状态
		if (fallGuard != 0 && 1 == powerConfig.falloff) {
			setOn( (TextView) findViewById(R.id.alarm_fall_against_switch));
		}
		// 血压监测开启状态
		if (bloodGuard != 0 && 1 == powerConfig.bloodp) {
			setOn((TextView) findViewById(R.id.guard_blood_switch));
		}
		// 体温守护开启状态
		if (temperatureGuard != 0 && 1 == powerConfig.bodyTemp) {
			setOn( (TextView) findViewById(R.id.guard_temperature_switch));
		}
		// 运动计步open状态
		if (1 == powerConfig.odograph && 1 == pedometerGuard) {
			setOn( (TextView) findViewById(R.id.sport_pedemoter_switch));
		}
		// 自动时钟同步开启状态
		if (1 == powerConfig.syncTime) {
			setOn( (TextView) findViewById(R.id.syn_time_switch));
		}
		// 电量不足提醒开启状态
		if (1 == powerConfig.batAlarm) {
			setOn((TextView) findViewById(R.id.alarm_power_low_switch));
		}
	}

	private void showBalanceHint() {
		((TextView) findViewById(R.id.mode_hint))
				.setText(R.string.mode_power_balance_hint);
	}
	
	private void showPerformanceHint() {
		((TextView) findViewById(R.id.mode_hint))
				.setText(R.string.mode_power_performance_hint);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		// 初始化并显示界面
		setContentView(R.layout.activity_power_mode_save);
		applyExistTitle();
		// 初始化省电模式数据
		initMode();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
