/*
 * Shows four power modes (indexes 0 to 3) as rows, each with a selection icon, and keeps one of
 * them marked as current. Tapping a row fetches that mode's stored configuration from the setting
 * server and opens an editor with it. Tapping an unselected icon for modes 0 to 2 asks the server
 * to switch to that mode. Mode 3 has its own editor, started for a result, and becomes current
 * only when that editor reports a successful edit. updateModeSelection keeps selectedFlags and the
 * icon images in step, and every change of the current mode is also written to this activity's
 * result under POWER_MODE_SET.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.CodePacketAlt;
import com.quamevia.galbs2.request.ModePacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.entity.PowerModeCfg;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.SettingsListAdapter;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ActivityPowerModeSet extends BaseSwipeBackActivity
{
    private Context context = null;

    private RelativeLayout modeRoot = null;
    private ImageView statusIcon = null;
    private ListView modeList = null;
    private SettingsListAdapter modeAdapter = null;
    /**
     * One flag per mode index 0 to 3. After updateModeSelection exactly one is true, and the icon
     * click handlers read it so they don't switch to the mode that is already current.
     */
    private Boolean[] selectedFlags = {false, false, false, false};
    private int[] modeTitleIds = {
            R.string.mode_power_save, R.string.mode_power_balance, R.string.mode_power_performance,
            R.string.mode_power_custom
    };
    private RelativeLayout saveModeLayout=null;
    private RelativeLayout balanceModeLayout=null;
    private RelativeLayout performanceModeLayout=null;
    private RelativeLayout customModeLayout=null;
    private ImageView saveModeIcon=null;
    private ImageView balanceModeIcon=null;
    private ImageView performanceModeIcon=null;
    private ImageView customModeIcon=null;
    /**
     * Drawable ids resolved from the theme in initViews; they are 0 until then, so
     * updateModeSelection must not run before initViews.
     */
    private int selectedIconRes;
    private int unselectedIconRes;
    Time lastClickTime;

    /**
     * Opens the editor for a mode, passing the fetched configuration as the PowerModeCfg extra and
     * the mode as POWER_TYPE. Types 0 to 2 share ActivityPowerMode. Type 3 goes to
     * ActivityPowerModeCustom with request code 1, and onActivityResult handles its answer. Any
     * other type opens nothing.
     */
    private void startPowerModeEditor(int type , PowerModeCfg modeCfg) {
        switch (type) {
            case 0:
                Intent saveIntent = new Intent(context, ActivityPowerMode.class);
                saveIntent.putExtra("PowerModeCfg", modeCfg);
                saveIntent.putExtra("POWER_TYPE", 0);
                startActivity(saveIntent);
                break;
            case 1:
                Intent balanceIntent = new Intent(context, ActivityPowerMode.class);
                balanceIntent.putExtra("PowerModeCfg", modeCfg);
                balanceIntent.putExtra("POWER_TYPE", 1);
                startActivity(balanceIntent);
                break;
            case 2:
                Intent strongIntent = new Intent(context, ActivityPowerMode.class);
                strongIntent.putExtra("PowerModeCfg", modeCfg);
                strongIntent.putExtra("POWER_TYPE", 2);
                startActivity(strongIntent);
                break;
            case 3:
                Intent customIntent = new Intent(context, ActivityPowerModeCustom.class);
                customIntent.putExtra("PowerModeCfg",modeCfg);
                customIntent.putExtra("POWER_TYPE",3);
                startActivityForResult(customIntent, 1);
                break;
            default:
                return;
        }
    }

    /*
     * Get power mode config from server and push to next edit page.
     */
    private void requestPowerModeConfig(final int mode) {
        RequestInfo requestInfo = new RequestInfo(context, ModuleType.SETTING, Command.SETTING_POWER_MODE_CFG_INQUIRE);
        CodePacketAlt codePacket = new CodePacketAlt(mode, requestInfo);
        // The request body is the raw bytes written by the packet's writer, which carries the
        // chosen mode.
        ByteArrayEntity entity = new ByteArrayEntity(codePacket.newWriter().toByteArray());
        HttpHelper.post(context, context.getResources().getString(R.string.url_setting_manager), entity, null, new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    PowerModeCfg modeCfg = GsonHelper.fromJson(arg2, PowerModeCfg.class);
                    // Only a state of 1 opens the editor. Any other state, a reply that fails to
                    // parse, or an HTTP failure ends in the same get_data_failure toast and leaves
                    // the screen unchanged.
                    if (1 == modeCfg.getState()) {
                        startPowerModeEditor(mode , modeCfg);
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.get_data_failure));
                    }
                } catch (Exception e1) {
                    ToastUtils.showToast(context, context.getString(R.string.get_data_failure));
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                ToastUtils.showToast(context, context.getString(R.string.get_data_failure));
            }
        });
    }

    /**
     * Posts a ModePacket plus a command string chosen by mode: 0 and any unknown value use
     * buildSoundCommand, 1 uses buildPhotoCommand, 2 uses buildSnapshotCommand, and 3 sends the
     * empty string.
     */
    private void switchPowerMode(final int mode) {
        RequestInfo requestInfo = new RequestInfo(context, ModuleType.SETTING, Command.SETTING_POWER_MODE_SWITCH);
        ModePacket modePacket = new ModePacket(mode, requestInfo);
        GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), modePacket);
        String cmd = "";
        switch(mode) {
            case 0:
                cmd = CommandBuilder.buildSoundCommand();
                break;
            case 1:
                cmd = CommandBuilder.buildPhotoCommand();
                break;
            case 2:
                cmd = CommandBuilder.buildSnapshotCommand();
                break;
            case 3:
                break;
            default:
                cmd = CommandBuilder.buildSoundCommand();
                break;
        }
        http.post(context, cmd, new GAlHttp.ResultCallback() {

            @Override
            public void onSuccess2(String content) {
                try {
                    OnlyMsgIdResp resp = GsonHelper.fromJson(content, OnlyMsgIdResp.class);
                    // The selection and result move only on state 1. Otherwise, including a parse
                    // error or an HTTP failure, a switch_failure toast appears and the old mode
                    // stays marked.
                    if (1 == resp.getState()) {
                        if (GalbsAllData.getAppConfig() != null) {
                            // Stores the mode switched to on the shared app config when that
                            // config exists.
                            GalbsAllData.getAppConfig().batPat = mode;
                        }
                        updateModeSelection(mode);
                        // Recording the result here lets the caller see the new mode when this
                        // screen closes, with no further tap needed.
                        returnModeResult(mode);
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.switch_failure));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, context.getString(R.string.switch_failure));
                }
            }

            @Override
            public void onFailure2(int statusCode, Header[] headers, String content, Throwable error) {
                ToastUtils.showToast(context, context.getString(R.string.switch_failure));
            }
        });
    }

    /**
     * Clears every flag, sets the flag at id, then paints all four icons unselected before
     * painting the chosen one, so no stale selected icon survives. id indexes the array, so it
     * must be 0 to 3. For example, id 2 leaves the flags as false, false, true, false, with only
     * the performance icon selected.
     */
    private void updateModeSelection(int id)
    {
        for (int i = 0; i < selectedFlags.length; ++i)
        {
            selectedFlags[i] = false;
        }
        selectedFlags[id] = true;
        saveModeIcon.setImageResource(unselectedIconRes);
        balanceModeIcon.setImageResource(unselectedIconRes);
        performanceModeIcon.setImageResource(unselectedIconRes);
        customModeIcon.setImageResource(unselectedIconRes);
        if(id==0){
            saveModeIcon.setImageResource(selectedIconRes);
        }
        if(1==id){
            balanceModeIcon.setImageResource(selectedIconRes);
        }
        if(2==id){
            performanceModeIcon.setImageResource(selectedIconRes);
        }
        if(3==id){
            customModeIcon.setImageResource(selectedIconRes);
        }
    }

    /**
     * Each call replaces the previous result, so the caller receives the last mode set. onCreate
     * sets it once up front, so closing the screen without changes still returns the mode it
     * opened with.
     */
    private void returnModeResult(int id)
    {
        Intent data = new Intent();
        data.putExtra("POWER_MODE_SET", id);
        setResult(RESULT_OK, data);
    }

    /**
     * Rows fetch a config and open the editor. Icons for modes 0 to 2 switch directly, but only
     * when that mode isn't already current, so tapping the current icon sends nothing. Both
     * custom-mode views open the custom editor instead, throttled by isClickAllowed.
     */
    private void initViews()
    {
        saveModeLayout=(RelativeLayout) findViewById(R.id.RL_SaveMode);
        saveModeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                requestPowerModeConfig(0);

            }
        });
        balanceModeLayout=(RelativeLayout) findViewById(R.id.RL_banalnceMode);
        balanceModeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                requestPowerModeConfig(1);
            }
        });
        performanceModeLayout=(RelativeLayout) findViewById(R.id.RL_performanceMode);
        performanceModeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                requestPowerModeConfig(2);

            }
        });
        customModeLayout=(RelativeLayout) findViewById(R.id.RL_customMode);
        customModeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The custom row and the custom icon share lastClickTime, so a tap on one also
                // blocks a tap on the other for the next second.
                if(isClickAllowed()) {
                    requestPowerModeConfig(3);
                }
            }
        });

        saveModeIcon=(ImageView) findViewById(R.id.save_enter);
        saveModeIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!selectedFlags[0])
                    switchPowerMode(0);
            }
        });
        balanceModeIcon=(ImageView) findViewById(R.id.banalnce_enter);
        balanceModeIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!selectedFlags[1])
                    switchPowerMode(1);
            }
        });
        performanceModeIcon=(ImageView) findViewById(R.id.performance_enter);
        performanceModeIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!selectedFlags[2]){
                    switchPowerMode(2);
                }
            }
        });
        customModeIcon=(ImageView) findViewById(R.id.custom_enter);
        customModeIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(isClickAllowed()) {
                    requestPowerModeConfig(3);
                }
             }
        });
        // Theme attributes supply the selected and unselected drawables, with the bundled ones as
        // fallbacks; the TypedArray is recycled once both are read.
        int[] attrs=new int[] {R.attr.common_selected_icon,R.attr.common_unselected_icon};
        TypedArray ta=obtainStyledAttributes(attrs);
        selectedIconRes=ta.getResourceId(0,R.drawable.selected);
        unselectedIconRes=ta.getResourceId(1,R.drawable.unselected);
        ta.recycle();
    }

    // Allows at most one click per second
    private boolean isClickAllowed(){
        // The first call always passes and starts the clock. Later calls pass only when more than
        // 1000 ms have passed since the last accepted click, and only accepted clicks move
        // lastClickTime. For example, with clicks at 0, 600 and 1200 ms, the first passes, the
        // second fails, and the third passes because 1200 exceeds 1000.
        boolean result=true;
        if(lastClickTime==null){
            lastClickTime =new Time();
            lastClickTime.setToNow();
        } else{
            Time currentClickTime =new Time();
            currentClickTime.setToNow();
            if(currentClickTime.toMillis(false)-lastClickTime.toMillis(false)>1000L){
                lastClickTime.setToNow();
            } else{
                result=false;
            }
        }

        return result;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the custom editor opened in startPowerModeEditor; other codes
        // are ignored.
        switch(requestCode) {
            case 1:
                // Custom mode becomes current only when the editor returns POWER_MODE_CUSTOM_EDIT
                // equal to 1; a missing extra reads as 0 and changes nothing.
                int ret = data.getIntExtra("POWER_MODE_CUSTOM_EDIT", 0);
                if (1 == ret) {
                    updateModeSelection(3);
                    returnModeResult(3);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // context is set before initViews because the click handlers and network callbacks use it.
        context = this;
        setContentView(R.layout.activity_power_mode_set);

        for (int i = 0; i < selectedFlags.length; ++i)
        {
            selectedFlags[i] = false;
        }

        // The caller's current mode, defaulting to 0 when absent. It indexes selectedFlags, so it
        // must be 0 to 3.
        int currentMode = getIntent().getIntExtra("POWER_MODE_SET", 0);
        selectedFlags[currentMode] = true;

        // initViews comes first because it binds the icons and resolves the drawable ids that
        // updateModeSelection paints with.
        initViews();
        updateModeSelection(currentMode);
        returnModeResult(currentMode);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
}
