/*
 * Edits the body-temperature settings for the current pupil: an on/off switch in the header and an
 * interval of 10, 30 or 60. onCreate takes the server's current configuration from the intent, and
 * initViews resolves theme icons, picks a starting interval and marks the matching row. While the
 * switch is on, changes go through submitTemperatureConfig, which posts a packet with a command
 * string and updates the screen only when the reply state is 1. While the switch is off, a new
 * interval is only stored in the local interval table, keyed by the pupil's phone, and marked on
 * screen.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.HardWareInterval;
import com.quamevia.galbs2.dao.impl.HardWareIntervalDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InquirTemperatureCfgRsp;
import com.quamevia.galbs2.entity.SwitchBloodResp;
import com.quamevia.galbs2.request.BodyTemperaturePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

public class ActivityTemperatureSet extends BaseSwipeBackActivity{

	private Context context=null;
	
	private int selectedIconRes;
	private int unselectedIconRes;
	private int switchOnRes;
	private int switchOffRes;
	
	private RelativeLayout rowSelect1=null;
	private RelativeLayout rowSelect2=null;
	private RelativeLayout rowSelect3=null;
	
	private ImageView selectedIcon1=null;
	private ImageView selectedIcon2=null;
	private ImageView selectedIcon3=null;
	
	/**
	 * Marks which of the three rows is selected, in row order. refreshSelection leaves exactly one
	 * entry true.
	 */
	private Boolean[] selectedFlags={false,false,false};
	
	private InquirTemperatureCfgRsp tempConfig=null;
	/**
	 * 1 means on and any other value means off, as both the header button and toggleSwitch treat
	 * it.
	 */
	private int switchState=0;
	private int intervalValue=0;
	
	private HardWareIntervalDaoImpl intervalDao=HardWareIntervalDaoImpl.getInstance();

	/**
	 * Flag 1 is sent while the switch is off and flag 2 while it is on; flag 3 changes the
	 * interval while on. The commands for 1 and 3 carry the fixed values 36.0 and 37.3 plus the
	 * interval, flag 2 uses buildTempCommand, and any other flag sends an empty command.
	 */
	private void submitTemperatureConfig(int switchFlag, int interval) {
		// Only the main guardian may change these settings. Anyone else gets a hint, and no
		// request is sent.
		if (!SettingsStore.getInstance().isMainGuardian()) {
			ToastUtils.showToast(context, R.string.not_main_guaridan_hint);
		}else {
			RequestInfo info = new RequestInfo(context, ProtocolConstants.ModuleType.HEALTH,
					ProtocolConstants.Command.HEALTH_THERMOMETER_SWITCH);
			BodyTemperaturePacket packet = new BodyTemperaturePacket(switchFlag, interval, info);
			GAlHttp http = new GAlHttp(this.getString(R.string.url_health_manager), packet);
			String commandStr = "";
			if (3 == switchFlag) {
				commandStr = CommandBuilder.buildPositionUpdateCommand(36.0, 37.3, String.valueOf(interval));
			}else if (2 == switchFlag) {
				commandStr = CommandBuilder.buildTempCommand();
			}else if (1 == switchFlag) {
				commandStr = CommandBuilder.buildPositionCommand(36.0, 37.3, String.valueOf(interval));
			}
	
			http.post(context, commandStr, new GAlHttp.ResultCallback() {
	
				@Override
				public void onSuccess2(String content) {
					SwitchBloodResp resp = null;
					try {
						resp = GsonHelper.fromJson(content, SwitchBloodResp.class);
						int state = resp.getState();
						if (1==state) {
							if ((1 == switchFlag) || (2 == switchFlag)) {
								toggleSwitch();
							}else if (3 == switchFlag) {
								intervalValue=interval;
								refreshSelection(intervalValue);
							}
							// Runs for every accepted flag. For flags 1 and 2 it stores the
							// unchanged interval again.
							saveIntervalLocally(intervalValue);
						}else {
							ToastUtils.showToast(context, context.getString(R.string.switch_failure));
							ErrorCodeHandler.showErrorToast(context, "ActivityTemperatureSet", state);
						}
					} catch (Exception e) {
						// Also reached when the reply cannot be parsed, which shows the same
						// failure toast.
						ToastUtils.showToast(context, context.getString(R.string.switch_failure));
					}
					
				}
	
				@Override
				public void onFailure2(int code, Header[] headers, String msg, Throwable e) {
					ToastUtils.showToast(context, context.getString(R.string.switch_failure));
				}
	
			});
		}
		

	}

	private void refreshSelection(int select){
		for (int i = 0; i < selectedFlags.length; i++) {
			selectedFlags[i]=false;
		}
		selectedIcon3.setImageResource(unselectedIconRes);
		selectedIcon2.setImageResource(unselectedIconRes);
		selectedIcon1.setImageResource(unselectedIconRes);

		// A value other than 10, 30 or 60 marks the first row without changing intervalValue. For
		// example, an interval of 15 shows row 1 checked, while 15 is still what gets stored and
		// sent.
		if (10 == select) {
			selectedIcon1.setImageResource(selectedIconRes);
			selectedFlags[0]=true;
		}else if (30 == select) {
			selectedIcon2.setImageResource(selectedIconRes);
			selectedFlags[1]=true;
		}else if (60 == select) {
			selectedIcon3.setImageResource(selectedIconRes);
			selectedFlags[2]=true;
		}else {
			selectedIcon1.setImageResource(selectedIconRes);
			selectedFlags[0]=true;
		}
	}
	
	private void saveIntervalLocally(int interval){
		// Requires a current pupil. It updates that pupil's stored interval, or inserts a new
		// record with the interval as the third argument and zeros elsewhere.
		String phone=PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
		HardWareInterval hardWareInterval=intervalDao.findHardWareByPhoneNum(phone);
		if (hardWareInterval!=null) {
			hardWareInterval.setTPInterval(interval);
			intervalDao.modifyHardWarenterval(hardWareInterval);
		}else {
			HardWareInterval newInterval=new HardWareInterval(phone, 0, interval, 0);
			intervalDao.addHardWareInterval(newInterval);
		}
	}
	
	private void applyExistTitle(){
		// tempConfig comes from the intent extra. Without that extra this call throws a
		// NullPointerException.
		switchState=tempConfig.getSwitch();
		intervalValue=tempConfig.getInterval();
		
		// A nonzero server interval wins and is stored locally. Otherwise the fallbacks run in
		// order: the locally stored value, then the app config default, then 10.
		if (0!=intervalValue) {
			saveIntervalLocally(intervalValue);
		}else {
			intervalValue=loadSavedInterval();
			if (0==intervalValue) {
				intervalValue=GalbsAllData.getAppConfig().bodyTemp_Interval;
			}
			if (0==intervalValue) {
				intervalValue=10;
			}
		}
		
		
		if (1==switchState) {
			operationText.setBackgroundResource(switchOnRes);
		}else {
			operationText.setBackgroundResource(switchOffRes);
		}
		operationText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// switchState only flips in the success callback, so a failed request leaves the
				// button unchanged.
				if (1==switchState) {
					submitTemperatureConfig(2, intervalValue);
				}else {
					submitTemperatureConfig(1, intervalValue);
				}
			}
		});
	}
	
	private void toggleSwitch(){
		if (1==switchState) {
			operationText.setBackgroundResource(switchOffRes);
			switchState=0;
		}else {
			operationText.setBackgroundResource(switchOnRes);
			switchState=1;
		}
	}
	
	private void initViews(){
		final TypedArray typedArray=obtainStyledAttributes(new int[]{R.attr.common_selected_icon,
				R.attr.common_unselected_icon,R.attr.common_open_switch_icon,R.attr.common_close_switch_icon});
		// Fallback drawables apply when the theme lacks an attribute. These ids must be set before
		// applyExistTitle and refreshSelection use them.
		selectedIconRes=typedArray.getResourceId(0, R.drawable.selected);
		unselectedIconRes=typedArray.getResourceId(1, R.drawable.unselected);
		switchOnRes=typedArray.getResourceId(2, R.drawable.switch_on);
		switchOffRes=typedArray.getResourceId(3, R.drawable.switch_off);
		typedArray.recycle();
		
		
		selectedIcon1=(ImageView)findViewById(R.id.selected1);
		selectedIcon1.setOnClickListener(iconClickListener);
		selectedIcon2=(ImageView)findViewById(R.id.selected2);
		selectedIcon2.setOnClickListener(iconClickListener);
		selectedIcon3=(ImageView)findViewById(R.id.selected3);
		selectedIcon3.setOnClickListener(iconClickListener);
		
		// Row and icon clicks share one listener, so tapping either selects the interval.
		findViewById(R.id.RL_selecte1).setOnClickListener(iconClickListener);
		findViewById(R.id.RL_selecte2).setOnClickListener(iconClickListener);
		findViewById(R.id.RL_selecte3).setOnClickListener(iconClickListener);
		
		// applyExistTitle sets intervalValue, which refreshSelection then marks.
		applyExistTitle();
		refreshSelection(intervalValue);
		
	}
	
	private int loadSavedInterval(){
		String phone=PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone();
		HardWareInterval interval=intervalDao.findHardWareByPhoneNum(phone);
		if (interval!=null) {
			return interval.getTPInterval();
		}else {
			return 0;
		}
	}
	
	private OnClickListener iconClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.RL_selecte1:
			case R.id.selected1:
				// A tap on the row that is already marked does nothing. With the switch on, the
				// new interval is sent as flag 3, and the row changes only after success.
				if (!selectedFlags[0]) {
					if (1==switchState) {
						submitTemperatureConfig(3, 10);
					}else {
						// intervalValue is set here directly, since no request is sent while the
						// switch is off.
						intervalValue=10;
						saveIntervalLocally(intervalValue);
						refreshSelection(intervalValue);
					}
				}
				break;
			case R.id.RL_selecte2:
			case R.id.selected2:
				if (!selectedFlags[1]) {
					if (1==switchState) {
						submitTemperatureConfig(3, 30);
					}else {
						intervalValue=30;
						saveIntervalLocally(intervalValue);
						refreshSelection(intervalValue);
					}
				}
				break;
			case R.id.RL_selecte3:
			case R.id.selected3:
				if (!selectedFlags[2]) {
					if (1==switchState) {
						submitTemperatureConfig(3, 60);
					}else {
						intervalValue=60;
						saveIntervalLocally(intervalValue);
						refreshSelection(intervalValue);
					}
				}
				break;

			default:
				break;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_temperature_set);
		Intent intent=getIntent();
			if (intent!=null) {
				// Casts the extra stored under temperature_set. If the extra is missing,
				// tempConfig stays null.
				tempConfig=(InquirTemperatureCfgRsp)intent.getSerializableExtra("temperature_set");
			}

		
		initViews();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
