/*
 * Lets the user choose how alarms are delivered, using codes 1, 2 and 3 for the net+SMS, net-only
 * and SMS-only rows. At start-up the current code is read from the intent extra, its icon is
 * marked and the code is set as the activity result at once. Tapping an unselected row posts the
 * new code to the settings server. Only a reply with state 1 moves the mark and updates the
 * result, the settings store and the cached app config, so the marks change only after the server
 * accepts the code.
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
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.ModePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

/**
 * 闹钟接收方式，网络、短信
 *
 */
public class ActivityAlarmReceiveType extends BaseSwipeBackActivity {
    private Context context = null;
    private RelativeLayout netSmsLayout = null;
    private RelativeLayout netLayout = null;
    private ImageView netSmsIcon = null;
    private ImageView netIcon = null;
    private ImageView smsIcon = null;
    /**
     * One flag per choice, indexed by code minus 1: index 0 is code 1, index 1 is code 2 and index
     * 2 is code 3. After updateSelectedIcons at most one flag is true.
     */
    private final Boolean[] receiveTypeStates = new Boolean[] {
            false, false, false
    };
    
    /**
     * Drawable ids resolved from the theme in applyExistTitle; both are 0 until then.
     */
    private int unselectedIconRes = 0;
    private int selectedIconRes = 0;
    
    View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Each row and its icon share a case. A tap on the choice that is already selected
            // sends nothing.
            switch (v.getId()) {
            case R.id.RL_net:
            case R.id.net_selected:
                if (receiveTypeStates[1] == false) {
                    switchReceiveType(2);
                }
                break;
            case R.id.RL_net_sms:
            case R.id.net_sms_selected:
                if (receiveTypeStates[0] == false) {
                    switchReceiveType(1);
                }
                break;
            case R.id.RL_sms:
            case R.id.sms_selected:
                if (receiveTypeStates[2] == false) {
                    switchReceiveType(3);
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Builds a SETTING_NOTIFICATION_TYPE_SET request whose packet carries type, plus the command
     * string from CommandBuilder.buildCountCommand(type), and posts both to the settings URL.
     * Nothing changes on a network failure, a non-1 state or an exception; each of these shows the
     * switch-failure toast.
     */
    private void switchReceiveType(final int type) {
        RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.SETTING,
                ProtocolConstants.Command.SETTING_NOTIFICATION_TYPE_SET);
        ModePacket packet = new ModePacket(type, requestInfo);
        GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), packet);
        String remindType = CommandBuilder.buildCountCommand(type);
        http.post(context,remindType, new GAlHttp.ResultCallback() {
            
            @Override
            public void onFailure2(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(context, context.getString(R.string.switch_failure));
            }
            
            @Override
            public void onSuccess2(String response) {
                
                try {
                    // Any exception from parsing the body or reading its state falls to the catch
                    // below and counts as a failure.
                    OnlyMsgIdResp resp = GsonHelper.fromJson(response, OnlyMsgIdResp.class);
                    int stateSuccess = resp.getState();
                    if (1 == stateSuccess) {
                      setResultType(type);
                      updateSelectedIcons(type);
                      // setRemindSendSms(true) runs for every accepted code, not only the codes
                      // that include SMS.
                      SettingsStore.getInstance().setRemindSendSms(true);
                      // The cached config is updated only when one is loaded; otherwise only the
                      // result and the store change.
                      if(GalbsAllData.getAppConfig() != null){
                          GalbsAllData.getAppConfig().msgRecType = type;
                      }
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.switch_failure));
                        // A non-1 state also gets the error toast for that code, tagged with this
                        // screen's name.
                        ErrorCodeHandler.showErrorToast(context, "ActivityAlarmReceiveType", stateSuccess);
                    }

                }catch (Exception e){
                    ToastUtils.showToast(context, context.getString(R.string.switch_failure));
                }
            }
        });
    }
    
    /**
     * Clears every flag and icon first, then marks only the one for type. For example, type 3
     * leaves indices 0 and 1 false and sets index 2 and smsIcon. A code outside 1–3 leaves all
     * three unselected.
     */
    private void updateSelectedIcons(int type) {
        for (int i = 0; i < receiveTypeStates.length; i ++) {
            receiveTypeStates[i] = false;
        }
        netSmsIcon.setImageResource(unselectedIconRes);
        netIcon.setImageResource(unselectedIconRes);
        smsIcon.setImageResource(unselectedIconRes);
        if (1 == type) {
            netSmsIcon.setImageResource(selectedIconRes);
            receiveTypeStates[0] = true;
        }
        if (2 == type) {
            netIcon.setImageResource(selectedIconRes);
            receiveTypeStates[1] = true;
        }
        if (3 == type) {
            smsIcon.setImageResource(selectedIconRes);
            receiveTypeStates[2] = true;
        }
    }
    
    /**
     * Each call replaces the activity result, so the caller gets the last code that was set, under
     * "ALARM_RECEIVE_TYPE_SET". The incoming intent is read with the same key.
     */
    private void setResultType(int type) {
        Intent data = new Intent();
        data.putExtra("ALARM_RECEIVE_TYPE_SET", type);
        setResult(RESULT_OK, data);
    }
    
    private void applyExistTitle() {
        // The attribute order fixes the indices read below: 0 is the selected icon and 1 the
        // unselected one. If the theme leaves either unset, the bundled drawable is used.
        final TypedArray a = obtainStyledAttributes(new int[] {
                com.quamevia.galbs2.R.attr.common_selected_icon, com.quamevia.galbs2.R.attr.common_unselected_icon
        });
        selectedIconRes = a.getResourceId(0, com.quamevia.galbs2.R.drawable.selected);
        unselectedIconRes = a.getResourceId(1, com.quamevia.galbs2.R.drawable.unselected);
        // recycle releases the TypedArray, so every read must come before it.
        a.recycle();
        
        Intent intent = getIntent();
        // Defaults to code 2, the net-only row, when the caller sends no extra.
        int type = intent.getIntExtra("ALARM_RECEIVE_TYPE_SET", 2);
        netSmsIcon = (ImageView) findViewById(R.id.net_sms_selected);
        netSmsIcon.setOnClickListener(clickListener);
        netIcon = (ImageView) findViewById(R.id.net_selected);
        netIcon.setOnClickListener(clickListener);
        smsIcon = (ImageView) findViewById(R.id.sms_selected);
        smsIcon.setOnClickListener(clickListener);
        
        findViewById(R.id.RL_net_sms).setOnClickListener(clickListener);
        findViewById(R.id.RL_net).setOnClickListener(clickListener);
        findViewById(R.id.RL_sms).setOnClickListener(clickListener);
        
        // The icon ids must be resolved above before this call, or every icon would be set to
        // resource 0.
        updateSelectedIcons(type);
        // Setting the result here means that leaving without a change still returns the starting
        // code with RESULT_OK.
        setResultType(type);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_alarm_type_set);
        applyExistTitle();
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
