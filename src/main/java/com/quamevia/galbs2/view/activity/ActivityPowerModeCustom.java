/*
 * Shows the custom power mode screen: six on/off switches for low-battery alarm, time sync, fall
 * alarm, pedometer, blood monitor and temperature. Each switch is drawn from the PowerModeCfg
 * passed in the intent and from the device feature flags. A tap first posts a request that selects
 * custom power mode. Only when that succeeds is a second request sent for the tapped feature. The
 * boolean in switchStates and the switch icon change only after the server answers with state 1.
 * The activity result records whether any mode request succeeded.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.entity.PowerModeCfg;
import com.quamevia.galbs2.entity.SwitchBloodResp;
import com.quamevia.galbs2.entity.SwitchPedemoterResp;
import com.quamevia.galbs2.request.BodyTemperaturePacket;
import com.quamevia.galbs2.request.ModePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.StatusCodePacket;
import com.quamevia.galbs2.request.ThresholdPacket;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

//电源中心-定制模式
public class ActivityPowerModeCustom extends BaseSwipeBackActivity{
    /**
     * Drawable resource ids for the on and off switch images, read from theme attributes in
     * loadSwitchIcons before any switch is painted.
     */
    private int switchOnIcon;
    private int switchOffIcon;
    /**
     * Assigned to the activity itself in onCreate; every toast in the request callbacks goes
     * through it.
     */
    private Context context = null;

    /**
     * Tappable switch images, one per feature, found in bindViews; their order matches the indexes
     * of switchStates.
     */
    private ImageView alarmPowerLowSwitch = null;
    private ImageView synTimeSwitch = null;
    private ImageView fallAgainstSwitch = null;
    private ImageView pedometerSwitch = null;
    private ImageView bloodSwitch = null;
    private ImageView temperatureSwitch = null;

    /**
     * Row labels; bindViews disables them together with their switch when the matching feature
     * flag is 0.
     */
    private TextView alarmPowerLowLabel = null;
    private TextView synTimeLabel = null;
    private TextView fallAgainstLabel = null;
    private TextView pedometerLabel = null;
    private TextView bloodLabel = null;
    private TextView temperatureLabel = null;
    /**
     * Current custom-mode settings read from the launching intent; bindViews reads its fields, so
     * it must be set before applyExistTitle runs.
     */
    private PowerModeCfg powerModeCfg = null;
    /**
     * Current on/off state per switch by index: 0 low battery, 1 time sync, 2 fall, 3 pedometer, 4
     * blood, 5 temperature. Only bindViews and the success callbacks of the switch requests write
     * to it.
     */
    private Boolean[] switchStates = {false, false, false, false, false, false};

    /**
     * Sends the low-battery alarm request to the care manager URL; sendPowerModeSwitch passes
     * newStatus 1 to turn it on and 2 to turn it off.
     */
    private void switchLowBatteryAlarm(int newStatus) {
        RequestInfo info = new RequestInfo(
                this, ProtocolConstants.ModuleType.CARE, ProtocolConstants.Command.CARE_LOWER_BATTERY_SWITCH);
        final ModePacket pack = new ModePacket(newStatus, info);
        GAlHttp http = new GAlHttp(getString(R.string.url_care_manager), pack);

        // Any newStatus other than 1 takes the else branch, so 2 and every other value send the
        // block command.
        String message;
        if (1 == newStatus) {
            message = CommandBuilder.buildAlarmCommand();
        } else {
            message = CommandBuilder.buildBlockCommand();
        }

        // Callbacks run after the post finishes. A failure, a state other than 1, or a parse
        // exception all end in the same switch_failure toast and leave the state unchanged.
        GAlHttp.ResultCallback callback = new GAlHttp.ResultCallback() {
            @Override
            public void onFailure2(int paramInt, Header[] headers,
                                   String string, Throwable paramThrowable) {
                ToastUtils.showToast(context, context
                        .getString(R.string.switch_failure));
            }

            @Override
            public void onSuccess2(String string) {
                try {
                    OnlyMsgIdResp onlyMsgIdResp = GsonHelper.fromJson(string,
                            OnlyMsgIdResp.class);
                    if (1 == onlyMsgIdResp.getState()) {//网络请求成功
                        // The state is flipped, not set from newStatus, so it matches the request
                        // only because the caller chose newStatus from this same flag. For
                        // example, false leads to newStatus 1, and a success makes it true.
                        switchStates[0] = !switchStates[0];//状态取反
                        setSwitchImage(alarmPowerLowSwitch, switchStates[0]);
                    } else {
                        ToastUtils.showToast(context,
                                context.getString(R.string.switch_failure));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, context
                            .getString(R.string.switch_failure));
                }
            }
        };
        http.post(context, message, callback);
    }

    /**
     * Same request-and-toggle pattern as the low-battery switch, but it targets the setting
     * manager URL and the time-sync command, and toggles index 1.
     */
    private void switchTimeSync(int newStatus) {
        RequestInfo info = new RequestInfo( this, ProtocolConstants.ModuleType.SETTING, ProtocolConstants.Command.SETTING_TIME_SYNC_SWITCH);
        final ModePacket pack = new ModePacket(newStatus, info);
        GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), pack);

        String message;
        if (1 == newStatus) {
            // The message carries the timestamp of the same RequestInfo that goes into the packet,
            // so both parts of the request share one timestamp.
            message = CommandBuilder.buildSearchCommand(info.getTimestamp());
        } else {
            message = CommandBuilder.buildTimeCommand();
        }

        GAlHttp.ResultCallback callback = new GAlHttp.ResultCallback() {
            @Override
            public void onFailure2(int paramInt, Header[] headers,
                                   String string, Throwable paramThrowable) {
                ToastUtils.showToast(context, context
                        .getString(R.string.switch_failure));
            }

            @Override
            public void onSuccess2(String string) {
                try {
                    OnlyMsgIdResp onlyMsgIdResp = GsonHelper.fromJson(string,
                            OnlyMsgIdResp.class);
                    if (1 == onlyMsgIdResp.getState()) {//网络请求成功
                        switchStates[1] = !switchStates[1];//状态取反
                        setSwitchImage(synTimeSwitch, switchStates[1]);
                    } else {
                        ToastUtils.showToast(context,
                                context.getString(R.string.switch_failure));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, context
                            .getString(R.string.switch_failure));
                }
            }
        };

        http.post(context, message, callback);
    }

    /**
     * Toggles the fall alarm through the care manager URL and updates index 2 on success.
     */
    private void switchFallAlarm(int newStatus) {
        // Only the main guardian may change this switch. Other users get a hint toast and no
        // request is sent. By this point the power mode request has already succeeded and the edit
        // result is already 1.
        if (!SettingsStore.getInstance().isMainGuardian()) {
            ToastUtils.showToast(context, R.string.not_main_guaridan_hint);
            return;
        }

        RequestInfo info = new RequestInfo(
                this, ProtocolConstants.ModuleType.CARE, ProtocolConstants.Command.CARE_AGAINST_FALL_ALARM_SWITCH);
        final ModePacket pack = new ModePacket(newStatus, info);
        GAlHttp http = new GAlHttp(getString(R.string.url_care_manager), pack);

        String message;
        if (1 == newStatus) {
            message = CommandBuilder.buildFenceQueryCommand();
        } else {
            message = CommandBuilder.buildFenceListCommand();
        }

        GAlHttp.ResultCallback callback = new GAlHttp.ResultCallback() {
            @Override
            public void onFailure2(int paramInt, Header[] headers,
                                   String string, Throwable paramThrowable) {
                ToastUtils.showToast(context, context
                        .getString(R.string.switch_failure));
            }

            @Override
            public void onSuccess2(String string) {
                try {
                    OnlyMsgIdResp onlyMsgIdResp = GsonHelper.fromJson(string,
                            OnlyMsgIdResp.class);
                    if (1 == onlyMsgIdResp.getState()) {//网络请求成功
                        switchStates[2] = !switchStates[2];//状态取反
                        setSwitchImage(fallAgainstSwitch, switchStates[2]);
                    } else {
                        ToastUtils.showToast(context,
                                context.getString(R.string.switch_failure));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, context
                            .getString(R.string.switch_failure));
                }
            }
        };
        http.post(context, message, callback);
    }

    /**
     * Toggles the pedometer through the health manager URL. The reporting interval goes both into
     * the message and into the StatusCodePacket.
     */
    private void switchPedometer(int newStatus) {
        if(!SettingsStore.getInstance().isMainGuardian()) {
            ToastUtils.showToast(context, R.string.not_main_guaridan_hint);
            return;
        }

        RequestInfo info = new RequestInfo(this, ProtocolConstants.ModuleType.HEALTH, ProtocolConstants.Command.HEALTH_PEDOMETER_SWITCH);
        // An interval of 0 in the app config is replaced by 5. For example, odograph_Interval 0
        // gives buildJobQueryCommand("5") and StatusCodePacket(newStatus, 5, info).
        int interval = GalbsAllData.getAppConfig().odograph_Interval;
        if (0 ==interval)interval = 5;
        String  message;
        if (1 == newStatus) {
            message = CommandBuilder.buildJobQueryCommand(String.valueOf(interval));
        } else {
            message = CommandBuilder.buildBaseCommand();
        }
        // The packet is built after the interval is resolved, so it carries the same value as the
        // message.
        final StatusCodePacket pack = new StatusCodePacket(newStatus, interval, info);
        GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), pack);

        GAlHttp.ResultCallback callback = new GAlHttp.ResultCallback() {
            @Override
            public void onFailure2(int paramInt, Header[] headers, String string, Throwable paramThrowable) {
                ToastUtils.showToast(context, context.getString(R.string.switch_failure));
            }

            @Override
            public void onSuccess2(String string) {
                try {
                    // The pedometer response is read as SwitchPedemoterResp, and only its state
                    // field decides success.
                    SwitchPedemoterResp resp = GsonHelper.fromJson(string, SwitchPedemoterResp.class);
                    if (1 == resp.getState()) {
                        switchStates[3] = !switchStates[3];
                        setSwitchImage(pedometerSwitch, switchStates[3]);
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.switch_failure));
                    }
                } catch (Exception localException) {
                    ToastUtils.showToast(context, context.getString(R.string.switch_failure));
                }
            }
        };
        http.post(context, message, callback);
    }

    /**
     * Toggles the blood monitor through the health manager URL, with an interval that also falls
     * back to 5 when configured as 0. Only the main guardian can change it.
     */
    private void switchBloodMonitor(int newStatus) {
        if(!SettingsStore.getInstance().isMainGuardian()) {
            ToastUtils.showToast(context, R.string.not_main_guaridan_hint);
            return;
        }

        RequestInfo info = new RequestInfo(this, ProtocolConstants.ModuleType.HEALTH, ProtocolConstants.Command.HEALTH_BLOOD_MOINITOR_SWITCH);
        int interval = GalbsAllData.getAppConfig().bloodp_Interval;
        if (0 ==interval)interval = 5;
        String  message;
        if (1 == newStatus) {
            // When turning on, fixed numeric arguments and the interval go to buildRegionCommand.
            // Turning off sends buildMessageCommand with no arguments.
            message = CommandBuilder.buildRegionCommand(90, 140, 60, 90, String.valueOf(interval));
        } else {
            message = CommandBuilder.buildMessageCommand();
        }
        final ThresholdPacket pack = new ThresholdPacket(newStatus, interval, info);
        GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), pack);

        GAlHttp.ResultCallback callback = new GAlHttp.ResultCallback() {
            // These callbacks carry no @Override annotations and reach the context through the
            // outer instance. The failure handling is the same as in the other switches.
            public void onFailure2(int paramInt, Header[] headers, String string, Throwable paramThrowable) {
                ToastUtils.showToast(ActivityPowerModeCustom.this.context,
                        ActivityPowerModeCustom.this.context.getString(R.string.switch_failure));
            }

            public void onSuccess2(String string) {
                try {
                    SwitchBloodResp localSwitchBloodResp = GsonHelper.fromJson(string, SwitchBloodResp.class);
                    if (1 == localSwitchBloodResp.getState()) {
                        // Index 4 flips only on state 1, keeping the blood switch in step with
                        // bloodSwitch's icon.
                        switchStates[4] = !switchStates[4];
                        setSwitchImage(bloodSwitch, switchStates[4]);
                    } else {
                        ToastUtils.showToast(ActivityPowerModeCustom.this.context,
                                ActivityPowerModeCustom.this.context.getString(R.string.switch_failure));
                    }
                } catch (Exception localException) {
                    ToastUtils.showToast(ActivityPowerModeCustom.this.context,
                            ActivityPowerModeCustom.this.context.getString(R.string.switch_failure));
                }
            }
        };

        http.post(context, message, callback);
    }

    /**
     * Toggles the temperature monitor through the health manager URL. Here a configured interval
     * of 0 falls back to 10 rather than 5.
     */
    private void switchTemperature(int newStatus) {
        if(!SettingsStore.getInstance().isMainGuardian()) {
            ToastUtils.showToast(this.context, R.string.not_main_guaridan_hint);
            return;
        }

        // Uses the context field, which onCreate sets to this activity, so this matches the other
        // methods that pass this.
        RequestInfo info = new RequestInfo(
                this.context,
                ProtocolConstants.ModuleType.HEALTH,
                ProtocolConstants.Command.HEALTH_THERMOMETER_SWITCH);
        int interval = GalbsAllData.getAppConfig().bodyTemp_Interval;
        if (0 ==interval)interval = 10;
        String message;
        if (1 == newStatus) {
            // When turning on, two fixed decimal arguments and the interval go to
            // buildPositionCommand. For example, bodyTemp_Interval 0 gives the interval string
            // "10".
            message = CommandBuilder.buildPositionCommand(36.0,37.3,String.valueOf(interval));
        } else {
            message = CommandBuilder.buildTempCommand();
        }
        final BodyTemperaturePacket pack = new BodyTemperaturePacket(newStatus, interval, info);
        GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), pack);

        GAlHttp.ResultCallback callback = new GAlHttp.ResultCallback() {
            public void onFailure2(int paramInt, Header[] headers, String string, Throwable paramThrowable) {
                ToastUtils.showToast(ActivityPowerModeCustom.this.context,
                        ActivityPowerModeCustom.this.context.getString(R.string.switch_failure));
            }

            public void onSuccess2(String string) {
                try {
                    // The temperature response is parsed with the same SwitchBloodResp type as the
                    // blood monitor, and its state field decides the toggle.
                    SwitchBloodResp localSwitchBloodResp = GsonHelper.fromJson(string, SwitchBloodResp.class);
                    if (1 == localSwitchBloodResp.getState()) {
                        switchStates[5] = !switchStates[5];
                        setSwitchImage(temperatureSwitch, switchStates[5]);
                    } else {
                        ToastUtils.showToast(ActivityPowerModeCustom.this.context,
                                ActivityPowerModeCustom.this.context.getString(R.string.switch_failure));
                    }
                } catch (Exception localException) {
                    ToastUtils.showToast(ActivityPowerModeCustom.this.context,
                            ActivityPowerModeCustom.this.context.getString(R.string.switch_failure));
                }
            }
        };

        http.post(context, message, callback);
    }

    /**
     * First step of every switch tap. It posts a power-mode-switch packet straight through
     * HttpHelper rather than GAlHttp. On state 1 it marks the edit result as 1 and then calls the
     * per-feature method, sending 2 when the switch is on and 1 when it is off. The feature
     * request therefore starts only after this response, so the two requests never overlap for one
     * tap.
     */
    private void sendPowerModeSwitch(final int customMode) {
        RequestInfo info = new RequestInfo(context,ProtocolConstants.ModuleType.SETTING,ProtocolConstants.Command.SETTING_POWER_MODE_SWITCH);
        // 3 selects the custom power mode
        byte[] content = new ModePacket(3,info).newWriter().toByteArray();
        // The serialized packet bytes form the whole request body.
        ByteArrayEntity entity = new ByteArrayEntity(content);
        String url = getResources().getString(R.string.url_setting_manager);
        TextHttpResponseHandler callback = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int paramInt, Header[] headers, String string) {
                try {
                    OnlyMsgIdResp resp = GsonHelper.fromJson(string, OnlyMsgIdResp.class);
                    // setEditResult(1) runs before the feature request, so the result reports a
                    // change even if that later request fails or is refused by the main-guardian
                    // check.
                    if (resp.getState() == 1) {
                        setEditResult(1);
                        // customMode is the index passed by the click listeners, 0 to 5. Any other
                        // value falls to default and sends no feature request, though the result
                        // is still set to 1.
                        switch (customMode) {
                            case 0:
                                if (switchStates[0]) {
                                    switchLowBatteryAlarm(2);
                                } else {
                                    switchLowBatteryAlarm(1);
                                }
                                break;
                            case 1:
                                if (switchStates[1]) {
                                    switchTimeSync(2);
                                } else {
                                    switchTimeSync(1);
                                }
                                break;
                            case 2:
                                if (switchStates[2]) {
                                    switchFallAlarm(2);
                                } else {
                                    switchFallAlarm(1);
                                }
                                break;
                            case 3:
                                if (switchStates[3]) {
                                    switchPedometer(2);
                                } else {
                                    switchPedometer(1);
                                }
                                break;
                            case 4:
                                if (switchStates[4]) {
                                    switchBloodMonitor(2);
                                } else {
                                    switchBloodMonitor(1);
                                }
                                break;
                            case 5:
                                if (switchStates[5]) {
                                    switchTemperature(2);
                                } else {
                                    switchTemperature(1);
                                }
                                break;
                            default:
                                break;
                        }
                    }else{
                        // A state other than 1 or a parse error shows switch_failure. A transport
                        // failure in onFailure shows network_exception instead.
                        ToastUtils.showToast(context, context.getString(R.string.switch_failure));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, context.getString(R.string.switch_failure));
                }
            }
            @Override
            public void onFailure(int paramInt, Header[] headers, String string, Throwable paramThrowable) {
                ToastUtils.showToast(context, R.string.network_exception);
            }
        };
        HttpHelper.post(this,url, entity,null,callback);
    }

    /**
     * Finds all switch and label views, disables rows whose feature flag is 0, and loads the
     * initial switchStates from powerModeCfg. It must run after setContentView and before
     * refreshSwitchImages.
     */
    private void bindViews() {
        alarmPowerLowSwitch = (ImageView) findViewById(R.id.alarm_power_low_switch);
        synTimeSwitch = (ImageView) findViewById(R.id.syn_time_switch);
        fallAgainstSwitch = (ImageView) findViewById(R.id.alarm_fall_against_switch);
        pedometerSwitch = (ImageView) findViewById(R.id.sport_pedemoter_switch);
        bloodSwitch = (ImageView) findViewById(R.id.guard_blood_switch);
        temperatureSwitch = (ImageView) findViewById(R.id.guard_temperature_switch);

        alarmPowerLowLabel = (TextView) findViewById(R.id.TV_alarm_power_low);
        synTimeLabel = (TextView) findViewById(R.id.TV_syn_time);
        fallAgainstLabel = (TextView) findViewById(R.id.TV_fall_against);
        pedometerLabel = (TextView) findViewById(R.id.TV_sport_pedemoter);
        bloodLabel = (TextView) findViewById(R.id.TV_guard_blood);
        temperatureLabel = (TextView) findViewById(R.id.TV_guard_temperature);

        // A flag of 0 disables the row container, label and switch together. Only the exact value
        // 1 can start the switch as on, so a flag of 2 leaves the row enabled but the switch off.
        int isTemperature = GalbsAllData.getHdConfig().twjk;
        if (isTemperature == 0) {
            ((RelativeLayout) findViewById(R.id.RL_guard_temperature)).setEnabled(false);
            temperatureLabel.setEnabled(false);
            temperatureSwitch.setEnabled(false);
        }

        int isBlood = GalbsAllData.getHdConfig().xyjk;
        if ( isBlood == 0) {
            ((RelativeLayout) findViewById(R.id.RL_guard_blood)).setEnabled(false);
            bloodLabel.setEnabled(false);
            bloodSwitch.setEnabled(false);
        }

        int isEnableSport = GalbsAllData.getHdConfig().ydjb;
        if(isEnableSport == 0){
            ((RelativeLayout) findViewById(R.id.RL_sport_pedemoter)).setEnabled(false);
            pedometerLabel.setEnabled(false);
            pedometerSwitch.setEnabled(false);
        }

        int isEnableFall = GalbsAllData.getHdConfig().ftbj;
        if (isEnableFall == 0){
            ((RelativeLayout) findViewById(R.id.RL_fall_against)).setEnabled(false);
            fallAgainstLabel.setEnabled(false);
            fallAgainstSwitch.setEnabled(false);
        }

        // Low battery and time sync depend only on powerModeCfg. The four features below also need
        // their flag to be 1.
        if (1 == powerModeCfg.batAlarm) {
            switchStates[0] = true;
        }
        if (1 == powerModeCfg.syncTime) {
            switchStates[1] = true;
        }
        // A feature the device lacks starts off even when powerModeCfg has it on. For example,
        // falloff 1 with ftbj 0 keeps switchStates[2] false.
        if ( (1 == powerModeCfg.falloff) && (1 == isEnableFall)) {
            switchStates[2] = true;
        }
        if ( (1 == powerModeCfg.odograph) && (1 == isEnableSport)) {
            switchStates[3] = true;
        }
        if ((1 == powerModeCfg.bloodp) && (1 == isBlood)) {
            switchStates[4] = true;
        }
        if ((1 == powerModeCfg.bodyTemp) && (1 == isTemperature)) {
            switchStates[5] = true;
        }
    }

    /**
     * Wires each switch to sendPowerModeSwitch with its own index. Those indexes must match the
     * case numbers there and the indexes of switchStates.
     */
    private void bindListeners() {
        alarmPowerLowSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sendPowerModeSwitch(0);
            }
        });

        synTimeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sendPowerModeSwitch(1);
            }
        });

        fallAgainstSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sendPowerModeSwitch(2);
            }
        });

        pedometerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sendPowerModeSwitch(3);
            }
        });

        bloodSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sendPowerModeSwitch(4);
            }
        });

        temperatureSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sendPowerModeSwitch(5);
            }
        });

        alarmPowerLowLabel = (TextView) findViewById(R.id.TV_alarm_power_low);
        synTimeLabel = (TextView) findViewById(R.id.TV_syn_time);
        fallAgainstLabel = (TextView) findViewById(R.id.TV_fall_against);
        pedometerLabel = (TextView) findViewById(R.id.TV_sport_pedemoter);
        bloodLabel = (TextView) findViewById(R.id.TV_guard_blood);
        temperatureLabel = (TextView) findViewById(R.id.TV_guard_temperature);
    }

    /**
     * Reads the close icon at attribute index 0 and the open icon at index 1 from the current
     * theme. When the theme does not define them, the bundled switch_off and switch_on drawables
     * are used.
     */
    private void loadSwitchIcons() {
        TypedArray mTypedArray = obtainStyledAttributes(new int[]{
                R.attr.common_close_switch_icon,
                R.attr.common_open_switch_icon});
        switchOffIcon = mTypedArray.getResourceId(0, R.drawable.switch_off);
        switchOnIcon = mTypedArray.getResourceId(1, R.drawable.switch_on);
        // Recycling returns the TypedArray for reuse; it is not read after this line.
        mTypedArray.recycle();
    }

    /**
     * Paints all six switches from switchStates. It is used once at startup; after a single
     * toggle, setSwitchImage repaints only one view.
     */
    private void refreshSwitchImages() {
        if (switchStates[0]) {
            alarmPowerLowSwitch.setImageResource(switchOnIcon);
        } else {
            alarmPowerLowSwitch.setImageResource(switchOffIcon);
        }

        if (switchStates[1]) {
            synTimeSwitch.setImageResource(switchOnIcon);
        } else {
            synTimeSwitch.setImageResource(switchOffIcon);
        }

        if (switchStates[2]) {
            fallAgainstSwitch.setImageResource(switchOnIcon);
        } else {
            fallAgainstSwitch.setImageResource(switchOffIcon);
        }

        if (switchStates[3]) {
            pedometerSwitch.setImageResource(switchOnIcon);
        } else {
            pedometerSwitch.setImageResource(switchOffIcon);
        }

        if (switchStates[4]) {
            bloodSwitch.setImageResource(switchOnIcon);
        } else {
            bloodSwitch.setImageResource(switchOffIcon);
        }

        if (switchStates[5]) {
            temperatureSwitch.setImageResource(switchOnIcon);
        } else {
            temperatureSwitch.setImageResource(switchOffIcon);
        }

    }

    /**
     * Chooses the on or off icon for one view. The icons must already be loaded by
     * loadSwitchIcons, or both ids are still 0.
     */
    private void setSwitchImage(ImageView switchView, boolean isOn) {
        if (isOn) {
            switchView.setImageResource(switchOnIcon);
        } else {
            switchView.setImageResource(switchOffIcon);
        }
    }

    /**
     * The order matters. Icons are loaded first because painting uses them, views are bound before
     * listeners attach to them, and painting comes last once bindViews has filled switchStates.
     */
    private void applyExistTitle() {
        loadSwitchIcons();
        bindViews();
        bindListeners();
        refreshSwitchImages();
    }

    /**
     * Always reports RESULT_OK. The POWER_MODE_CUSTOM_EDIT extra tells the caller whether the
     * custom mode was edited: 1 after a successful mode request, otherwise 0.
     */
    private void setEditResult(int result){
        Intent intent = new Intent();
        intent.putExtra("POWER_MODE_CUSTOM_EDIT", result);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before any request so the callbacks can show toasts through it.
        context = this;

        setContentView(R.layout.activity_power_mode_custom);
        // The PowerModeCfg extra must be present, because bindViews dereferences powerModeCfg
        // without a null check.
        powerModeCfg = (PowerModeCfg) getIntent().getSerializableExtra("PowerModeCfg");

        applyExistTitle();
        // Starts the result at 0, so leaving the screen without any successful mode request tells
        // the caller nothing was edited.
        setEditResult(0);
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
