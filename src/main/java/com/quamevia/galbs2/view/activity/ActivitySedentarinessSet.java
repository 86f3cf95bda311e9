/*
 * Edits the sedentary reminder: an on/off switch in the header, a reminder interval typed as a
 * number, and one of three alarm types. Starting values come from the shared app config, or zeros
 * without one, and the health server's reply to an inquiry sent at startup then replaces them.
 * sedentarySetting holds the values on screen, and refreshViews redraws from it. Choosing an alarm
 * type changes it only locally. The header switch and the confirm button send the switch request,
 * and a successful reply writes the new values to sedentarySetting and to the app config.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.SettingPacket;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InqiurySedentarySettingResp;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 久坐提醒
 */
public class ActivitySedentarinessSet extends BaseSwipeBackActivity implements View.OnClickListener{

    private Context context = null;
    private EditText intervalEdit = null;

    private RelativeLayout alarmOption1Layout = null;
    private RelativeLayout alarmOption2Layout = null;
    private RelativeLayout alarmOption3Layout = null;

    private ImageView alarmOption1Icon = null;
    private ImageView alarmOption2Icon = null;
    private ImageView alarmOption3Icon = null;
    private Button confirmButton = null;

    private int selectedIconRes;
    private int unselectedIconRes;
    /**
     * Switch backgrounds for the header view, read from the theme in initViews.
     */
    private int openSwitchIcon;
    private int closeSwitchIcon;

    /**
     * Working copy of the values shown. Alarm-type taps edit it directly, and a successful inquiry
     * replaces the whole object.
     */
    private InqiurySedentarySettingResp sedentarySetting;
    /**
     * Stops at once with a hint unless the user is the main guardian. isOn 0 pairs the packet with
     * buildLocateCommand, and 1 pairs it with buildPairCommand(interval, alarmType). Any other
     * isOn sends an empty command.
     */
    private void requestSedentarySwitch(final int isOn, final int alarmType, final int interval) {
        if(!SettingsStore.getInstance().isMainGuardian()) {
            ToastUtils.showToast(context, R.string.not_main_guaridan_hint);
            return;
        }

        RequestInfo requestInfo = new RequestInfo(context, ModuleType.HEALTH, Command.HEALTH_SEDENTARY_SWITCH);
        SettingPacket settingPacket = new SettingPacket(requestInfo, 2, isOn, interval, alarmType);
        GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), settingPacket );
        String cmd = "";
        if (isOn == 0) {
            cmd = CommandBuilder.buildLocateCommand();
        } else if (1 == isOn) {
            cmd = CommandBuilder.buildPairCommand(interval, alarmType);
        }
        http.post(context, cmd, new GAlHttp.ResultCallback() {
            @Override
            public void onSuccess2(String content) {
                try {
                    int result = GsonHelper.fromJson(content, CommonResponse.class).getState();
                    if (result == 1) {
                        // Turning off stores only the off flag, so the earlier alarm type and
                        // interval are kept for the next time it is turned on.
                        if (isOn == 0 ) {
                            if (GalbsAllData.getAppConfig() != null) {
                                GalbsAllData.getAppConfig().isSedentary=0;
                            }
                            sedentarySetting.setIsSedentary(0);
                        } else if (isOn == 1) {
                            if (GalbsAllData.getAppConfig() != null) {
                                GalbsAllData.getAppConfig().isSedentary=1;
                                GalbsAllData.getAppConfig().sedentaryAlarmType=alarmType;
                                GalbsAllData.getAppConfig().sedentaryInterval=interval;
                            }
                            sedentarySetting.setIsSedentary(1);
                            sedentarySetting.setSedentaryAlarmType(alarmType);
                            sedentarySetting.setSedentaryInterval(interval);
                        }
                        // refreshViews also rewrites the interval field from sedentarySetting, so
                        // it shows the value just accepted.
                        refreshViews();
                        ToastUtils.showToast(context,getString(R.string.set_success));
                    } else {
                        ToastUtils.showToast(context,getString(R.string.set_failure));
                        ErrorCodeHandler.showErrorToast(context, "ActivitySedentarinessSet", result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, getString(R.string.set_failure));
                }
            }

            @Override
            public void onFailure2(int statusCode, Header[] headers, String content, Throwable error) {

                ErrorCodeHandler.showErrorToast(context, "ActivitySedentarinessSet", -555);
            }
        });
    }

    /**
     * Seeds sedentarySetting from the app config, or with zeros when there is none, then starts
     * the server inquiry whose reply overrides these values.
     */
    private void initData(){
        context = this;
        sedentarySetting=new InqiurySedentarySettingResp();
        if (GalbsAllData.getAppConfig()!=null){
            sedentarySetting.setIsSedentary(GalbsAllData.getAppConfig().isSedentary);
            sedentarySetting.setSedentaryAlarmType(GalbsAllData.getAppConfig().sedentaryAlarmType);
            sedentarySetting.setSedentaryInterval(GalbsAllData.getAppConfig().sedentaryInterval);
        }else{
            sedentarySetting.setIsSedentary(0);
            sedentarySetting.setSedentaryAlarmType(0);
            sedentarySetting.setSedentaryInterval(0);
        }

        requestSedentarySettings();
    }

    private void initViews(){

        // Four theme attributes, read in the order listed. Each falls back to a bundled drawable
        // when unset, and the TypedArray is recycled afterwards.
        int[] attrs=new int[] {R.attr.common_selected_icon,R.attr.common_unselected_icon,R.attr.common_open_switch_icon,R.attr.common_close_switch_icon};
        TypedArray ta=this.obtainStyledAttributes(attrs);
        selectedIconRes=ta.getResourceId(0, R.drawable.selected);
        unselectedIconRes=ta.getResourceId(1, R.drawable.unselected);
        openSwitchIcon=ta.getResourceId(2, R.drawable.switch_on);
        closeSwitchIcon=ta.getResourceId(3, R.drawable.switch_off);
        ta.recycle();

        intervalEdit = (EditText)findViewById(R.id.FET_time);
        alarmOption1Layout = (RelativeLayout) findViewById(R.id.RL_selecte1);
        alarmOption2Layout = (RelativeLayout) findViewById(R.id.RL_selecte2);
        alarmOption3Layout = (RelativeLayout) findViewById(R.id.RL_selecte3);

        alarmOption1Icon = (ImageView) findViewById(R.id.selected1);
        alarmOption2Icon = (ImageView) findViewById(R.id.selected2);
        alarmOption3Icon = (ImageView) findViewById(R.id.selected3);

        confirmButton = (Button) findViewById(R.id.sure_btn);

        // Passes 4 as the limit to MaxLengthTextWatcher on the interval field.
        intervalEdit.addTextChangedListener(new MaxLengthTextWatcher(4, intervalEdit, this));

        alarmOption1Layout.setOnClickListener(this);
        alarmOption2Layout.setOnClickListener(this);
        alarmOption3Layout.setOnClickListener(this);

        // The header view and the confirm button share this activity as their listener, like the
        // three alarm rows, so onClick tells them apart by view id.
        operationText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        refreshViews();
    }

    /**
     * isSedentary 1 shows the open switch; any other value shows the closed one. Alarm type 0, 1
     * or 2 marks the matching option, and any other value leaves all three unmarked.
     */
    private void refreshViews(){
        int isSedentary=sedentarySetting.getIsSedentary();
        if (isSedentary==1) {
            operationText.setBackgroundResource(openSwitchIcon);
        } else {
            operationText.setBackgroundResource(closeSwitchIcon);
        }
        intervalEdit.setText(String.valueOf(sedentarySetting.getSedentaryInterval()));
        switch(sedentarySetting.getSedentaryAlarmType()){
            case 0:
                alarmOption1Icon.setBackgroundResource(selectedIconRes);
                alarmOption2Icon.setBackgroundResource(unselectedIconRes);
                alarmOption3Icon.setBackgroundResource(unselectedIconRes);
                break;
            case 1:
                alarmOption1Icon.setBackgroundResource(unselectedIconRes);
                alarmOption2Icon.setBackgroundResource(selectedIconRes);
                alarmOption3Icon.setBackgroundResource(unselectedIconRes);
                break;
            case 2:
                alarmOption1Icon.setBackgroundResource(unselectedIconRes);
                alarmOption2Icon.setBackgroundResource(unselectedIconRes);
                alarmOption3Icon.setBackgroundResource(selectedIconRes);
                break;
            default:
                alarmOption1Icon.setBackgroundResource(unselectedIconRes);
                alarmOption2Icon.setBackgroundResource(unselectedIconRes);
                alarmOption3Icon.setBackgroundResource(unselectedIconRes);

        }
    }

    /**
     * Shows a loading dialog that both callbacks dismiss, then posts an empty inquiry packet as
     * raw bytes.
     */
    private void requestSedentarySettings() {
        DialogHelper.showLoading(this, "正在获取数据...");
        RequestInfo requestInfo = new RequestInfo(context, ModuleType.HEALTH, Command.HEALTH_SEDENTARY_SETTINT_INQUIRE);
        final EmptyPacket codePacket = new EmptyPacket(requestInfo);
        ByteArrayEntity entity = new ByteArrayEntity(codePacket.newWriter().toByteArray());
        HttpHelper.post(context, context.getResources().getString(R.string.url_health_manager), entity, null, new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                DialogHelper.dismissLoading();
                try {
                    InqiurySedentarySettingResp data = GsonHelper.fromJson(arg2, InqiurySedentarySettingResp.class);
                    int result = data.getState();
                    // On state 1 the reply becomes the new sedentarySetting and is copied into the
                    // app config when one exists; then the views are redrawn.
                    if (result == 1) {
                        if (GalbsAllData.getAppConfig()!=null){
                            GalbsAllData.getAppConfig().isSedentary=data.getIsSedentary();
                            GalbsAllData.getAppConfig().sedentaryAlarmType=data.getSedentaryAlarmType();
                            GalbsAllData.getAppConfig().sedentaryInterval=data.getSedentaryInterval();
                        }
                        sedentarySetting=data;
                        refreshViews();
                    } else {
                        ToastUtils.showToast(context, "获取数据失败");
                        ErrorCodeHandler.showErrorToast(context, "ActivitySedentarinessSet", result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "获取数据失败");
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                DialogHelper.dismissLoading();
                ErrorCodeHandler.showErrorToast(context, "ActivitySedentarinessSet", -555);
            }
        });

    }


    @Override
    public void onClick(View view) {
        int isOn;
        switch(view.getId()){

            case R.id.headBar_operation:
                // Flips the current state: 1 becomes 0, and any other value becomes 1. The request
                // carries the current alarm type and the interval typed in the field.
                isOn=sedentarySetting.getIsSedentary()==1? 0:1;
                // Integer.valueOf throws NumberFormatException when the interval field is empty or
                // not a number. It is caught here and reported as a failed setting.
                try {
                    requestSedentarySwitch(isOn,sedentarySetting.getSedentaryAlarmType(),Integer.valueOf(intervalEdit.getText().toString()).intValue());
                } catch (NumberFormatException e) {
                    ToastUtils.showToast(context, getString(R.string.set_failure));
                }
                break;
            case R.id.RL_selecte1:
            case R.id.selected1:
                // Alarm-type taps change only the local copy and the icons; nothing is sent until
                // the header switch or the confirm button is used.
                sedentarySetting.setSedentaryAlarmType(0);
                alarmOption1Icon.setBackgroundResource(selectedIconRes);
                alarmOption2Icon.setBackgroundResource(unselectedIconRes);
                alarmOption3Icon.setBackgroundResource(unselectedIconRes);
                break;
            case R.id.RL_selecte2:
            case R.id.selected2:
                sedentarySetting.setSedentaryAlarmType(1);
                alarmOption1Icon.setBackgroundResource(unselectedIconRes);
                alarmOption2Icon.setBackgroundResource(selectedIconRes);
                alarmOption3Icon.setBackgroundResource(unselectedIconRes);
                break;
            case R.id.RL_selecte3:
            case R.id.selected3:
                sedentarySetting.setSedentaryAlarmType(2);
                alarmOption1Icon.setBackgroundResource(unselectedIconRes);
                alarmOption2Icon.setBackgroundResource(unselectedIconRes);
                alarmOption3Icon.setBackgroundResource(selectedIconRes);
                break;
            case R.id.sure_btn:
                // Confirm sends only while the reminder is on, with isOn fixed at 1; while it is
                // off, the long_sit_down_hint toast appears instead.
                if (sedentarySetting.getIsSedentary()==1) {
                    try {
                        requestSedentarySwitch(1, sedentarySetting.getSedentaryAlarmType(), Integer.valueOf(intervalEdit.getText().toString()).intValue());
                    } catch (NumberFormatException e) {
                        ToastUtils.showToast(context, getString(R.string.set_failure));
                    }
                }else{
                    ToastUtils.showToast(context,context.getString(R.string.long_sit_down_hint));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sedentariness_set);
        // initData must run before initViews, because refreshViews inside initViews reads
        // sedentarySetting.
        initData();
        initViews();
    }
}
