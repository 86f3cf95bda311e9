/*
 * Shows a blood-pressure monitoring screen with an on/off switch in the header and three interval
 * rows for 5, 10 and 15 minutes, starting from the InquiryBloodCfgRes passed in the "Blood_set"
 * extra. initViews resolves the themed icons and wires the rows. applyExistTitle then settles
 * switchState and bloodInterval, and updateSelection draws the tick. While the switch is on,
 * picking a row goes through switchBlood and takes effect only after the server reports state 1;
 * while it is off, the choice is saved locally at once. The chosen interval is kept per current
 * pupil phone in the HardWareInterval store, which readSavedInterval reads back.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.HardWareInterval;
import com.quamevia.galbs2.dao.impl.HardWareIntervalDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InquiryBloodCfgRes;
import com.quamevia.galbs2.entity.SwitchBloodResp;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.ThresholdPacket;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

public class ActivityBloodSet extends BaseSwipeBackActivity {
	private Context context = null;
	
	private RelativeLayout rowOne = null;
	private RelativeLayout rowTwo = null;
	private RelativeLayout rowThree = null;
	private ImageView selectedIcon1 = null;
	private ImageView selectedIcon2 = null;
	private ImageView selectedIcon3 = null;
	/**
	 * Drawable ids resolved from theme attributes in initViews; updateSelection and toggleSwitch
	 * use them, so they must be set first.
	 */
	private int unselectedIconRes;
	private int selectedIconRes;
	private HardWareIntervalDaoImpl hardWareIntervalDao = HardWareIntervalDaoImpl
			.getInstance();
	/**
	 * One flag per row, in the order 5, 10 and 15 minutes; updateSelection leaves exactly one
	 * true, and the click handler uses it to ignore taps on the row already chosen.
	 */
	private Boolean[] selectedStates = { false, false, false };
	private InquiryBloodCfgRes bloodConfig = null;
	
	// 血压Switch
	private int switchOnRes;
	private int switchOffRes;
	/**
	 * 1 means monitoring is on and any other value counts as off; it decides whether a row tap
	 * needs a server round trip and which set code the header button sends.
	 */
	private int switchState = 0;
	/**
	 * Minutes between measurements; once applyExistTitle has run it is never 0, because the last
	 * fallback there is 5.
	 */
	private int bloodInterval = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_blood_set);
		actionBar.setTitle(R.string.set_blood);
		Intent intent = getIntent();
		if (intent != null) {
			bloodConfig = (InquiryBloodCfgRes) intent
					.getSerializableExtra("Blood_set");
		}
		initViews();
	}

	/**
	 * Each row and its icon share one branch, so tapping either one does the same thing.
	 */
	private View.OnClickListener selectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.RL_selecte1:
			case R.id.selected1:
				if (!selectedStates[0]) {
					// With the switch on, the new interval goes to the server as set code 3, and
					// bloodInterval stays unchanged until the reply succeeds.
					if (1 == switchState){
						switchBlood(3,5);
					} else {
						bloodInterval = 5;
						saveInterval(bloodInterval);
						updateSelection(bloodInterval);
					}
				}
				break;
			case R.id.RL_selecte2:
			case R.id.selected2:
				if (!selectedStates[1]) {
					if (1 == switchState){
						switchBlood(3,10);
					} else {
						bloodInterval = 10;
						saveInterval(bloodInterval);
						updateSelection(bloodInterval);
					}
				}
				break;
			case R.id.RL_selecte3:
			case R.id.selected3:
				if (!selectedStates[2]) {
					if (1 == switchState){
						switchBlood(3,15);
					} else {
						bloodInterval = 15;
						saveInterval(bloodInterval);
						updateSelection(bloodInterval);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * set chooses the request body: 3 builds a region-update command carrying min, 2 a message
	 * command, and 1 a region command carrying min; the fixed 90, 140, 60, 90 arguments are passed
	 * to both region commands.
	 */
	private void switchBlood(final int set, final int min) {
		// Only the main guardian may change the setting; anyone else gets a hint toast and no
		// request is sent.
		if(!SettingsStore.getInstance().isMainGuardian()) {
			ToastUtils.showToast(context, R.string.not_main_guaridan_hint);
		} else {
			RequestInfo info  = new RequestInfo(context, ProtocolConstants.ModuleType.HEALTH, ProtocolConstants.Command.HEALTH_BLOOD_MOINITOR_SWITCH);
			ThresholdPacket tPacket = new ThresholdPacket(set, min, info);
			GAlHttp http  = new GAlHttp(getString(R.string.url_health_manager), tPacket);
			// Stays empty if set is not 1, 2 or 3.
			String content = "";
			if(3 == set){
				content = CommandBuilder.buildRegionUpdateCommand(90, 140, 60, 90, String.valueOf(min));
			} else if(2 == set){
				content = CommandBuilder.buildMessageCommand();
			}else if(1 == set){
				content = CommandBuilder.buildRegionCommand(90, 140, 60, 90, String.valueOf(min));
			}
			
			http.post(context, content, new GAlHttp.ResultCallback() {
				
				@Override
				public void onSuccess2(String content) {
					try {
						SwitchBloodResp switchResp = GsonHelper.fromJson(content,
								SwitchBloodResp.class);
						int state = switchResp.getState();
						// A state of 1 is the only success; any other state shows a failure toast
						// plus the message ErrorCodeHandler gives for that state.
						if(1 == state){
							//开关操作
							if(set == 1 || set == 2){
								toggleSwitch();
							} 
							//时间间隔
							else if(set == 3){
								bloodInterval = min;
								updateSelection(bloodInterval);
								saveInterval(bloodInterval);
							}
						}else{
							ToastUtils.showToast(context, context.getString(R.string.switch_failure));
							ErrorCodeHandler.showErrorToast(context, "ActivityBloodSet", state);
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
	}

	/**
	 * Clears every flag and icon, then marks one row. Any id other than 10 or 15 lands on the
	 * first row, so 5, 0 and 20 all show 5 minutes as chosen.
	 */
	private void updateSelection(int id) {
		// 初始化
		for (int i = 0; i < selectedStates.length; i++) {
			selectedStates[i] = false;
		}
		selectedIcon3.setImageResource(unselectedIconRes);
		selectedIcon2.setImageResource(unselectedIconRes);
		selectedIcon1.setImageResource(unselectedIconRes);

		if (5 == id) {
			selectedIcon1.setImageResource(selectedIconRes);
			selectedStates[0] = true;
		} else if (10 == id) {
			selectedIcon2.setImageResource(selectedIconRes);
			selectedStates[1] = true;
		} else if (15 == id) {
			selectedIcon3.setImageResource(selectedIconRes);
			selectedStates[2] = true;
		} else {
			selectedIcon1.setImageResource(selectedIconRes);
			selectedStates[0] = true;
		}
	}

	/**
	 * Updates the blood interval in the record for the current pupil's phone, or inserts a new
	 * record holding it, with its other two values 0, when none exists yet.
	 */
	private void saveInterval(int id) {
		String phoneNum = PupilInfoDaoImpl.getInstance().getCurrPupil()
				.getPhone();
		HardWareInterval hardWareInterval = hardWareIntervalDao
				.findHardWareByPhoneNum(phoneNum);
		if (hardWareInterval != null) {
			hardWareInterval.setBloodInterval(id);
			hardWareIntervalDao.modifyHardWarenterval(hardWareInterval);
		} else {
			HardWareInterval hardwareInterval = new HardWareInterval(phoneNum,
					id, 0, 0);
			hardWareIntervalDao.addHardWareInterval(hardwareInterval);
		}
	}
	/**
	 * Interval priority: a non-zero value from the server config wins and is written to the local
	 * store; otherwise the locally saved value is used, then the app config's bloodp_Interval,
	 * then 5. For example, server 0 with a saved record of 10 gives 10; server 0 with no record
	 * and no app config gives 5.
	 */
	private void applyExistTitle() {
		switchState = bloodConfig.getSwitch();
		bloodInterval = bloodConfig.getInterval();
		if (bloodInterval != 0){
			saveInterval(bloodInterval);
		} else {
			bloodInterval = readSavedInterval();
			if (bloodInterval == 0)
				bloodInterval = bloodConfig.getInterval();
			if (bloodInterval == 0 && GalbsAllData.getAppConfig() != null) {
				bloodInterval = GalbsAllData.getAppConfig().bloodp_Interval;
			}
			if (bloodInterval == 0) {
				bloodInterval = 5;
			}
		}
		// The header button's background mirrors switchState, and its click sends 2 to turn
		// monitoring off or 1 to turn it on, both with the current interval.
		if (1 == switchState){
			operationText.setBackgroundResource(switchOnRes);
		} else {
			operationText.setBackgroundResource(switchOffRes);
		}
		operationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == switchState) {
					switchBlood(2,bloodInterval);
				} else {
					switchBlood(1,bloodInterval);
				}
			}
		});
	}
	/**
	 * Called only after the server confirms a switch request, which keeps the icon and switchState
	 * in step.
	 */
	private void toggleSwitch(){
		if (1 == switchState) {
			operationText.setBackgroundResource(switchOffRes);
			switchState = 0;
		} else {
			operationText.setBackgroundResource(switchOnRes);
			switchState = 1;
		}
	}

	private void initViews() {
		// Falls back to the bundled drawables when the theme does not define these attributes; the
		// TypedArray is recycled once the ids are read.
		TypedArray attributes = obtainStyledAttributes(new int[] {
				R.attr.common_selected_icon, R.attr.common_unselected_icon,
				R.attr.common_open_switch_icon, R.attr.common_close_switch_icon});
		selectedIconRes = attributes.getResourceId(0, R.drawable.selected);
		unselectedIconRes = attributes.getResourceId(1, R.drawable.unselected);
		switchOnRes = attributes.getResourceId(2, R.drawable.switch_on);
		switchOffRes = attributes.getResourceId(3, R.drawable.switch_off);
		attributes.recycle();
		// 选择block
		selectedIcon1 = (ImageView) findViewById(R.id.selected1);
		selectedIcon1.setOnClickListener(selectListener);
		selectedIcon2 = (ImageView) findViewById(R.id.selected2);
		selectedIcon2.setOnClickListener(selectListener);
		selectedIcon3 = (ImageView) findViewById(R.id.selected3);
		selectedIcon3.setOnClickListener(selectListener);

		findViewById(R.id.RL_selecte1).setOnClickListener(selectListener);
		findViewById(R.id.RL_selecte2).setOnClickListener(selectListener);
		findViewById(R.id.RL_selecte3).setOnClickListener(selectListener);

		// Must come before updateSelection, which needs the bloodInterval settled here.
		applyExistTitle();
		updateSelection(bloodInterval);
	}
	
	/**
	 * Returns 0 when the current pupil has no saved record, which applyExistTitle treats as not
	 * set.
	 */
	private int readSavedInterval() {
		String phoneNum = PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
		HardWareInterval hardWareInterval = hardWareIntervalDao.findHardWareByPhoneNum(phoneNum);
		if (hardWareInterval != null) {
			return hardWareInterval.getBloodInterval();
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
