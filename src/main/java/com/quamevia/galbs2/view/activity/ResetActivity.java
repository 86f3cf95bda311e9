/*
 * Asks for the stored password before resetting the device to factory defaults. A click compares
 * the input with the password read when the activity object was built, then checks that the device
 * is online before calling resetDevice. resetDevice posts a system-manager reset request and also
 * registers an SMS listener. A sent SMS or a response whose state is 1 shows success and starts
 * login with argument 2; every other outcome shows the same failure toast and leaves the user on
 * this screen.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DeviceOnlineCheckUtil;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

public class ResetActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private Button checkButton;
    private EditText checkInput;
    /**
     * Both fields are set when the activity object is constructed, before onCreate, so the
     * expected password is read only once per screen.
     */
    SettingsStore settingsManager = SettingsStore.getInstance();
    String expectedCode = settingsManager.getPassword();

    @Override
    public void onClick(View v) {
        final String inputString = checkInput.getText().toString();
        // A wrong entry clears the field and shows an error toast; a correct one still needs the
        // online check to pass before anything is sent.
        if (expectedCode.equals(inputString)) {
            DeviceOnlineCheckUtil.checkOnline(ResetActivity.this,new DeviceOnlineCheckUtil.OnlineCheckCallback() {
                @Override
                public void onOnline() {
                    resetDevice();
                }

                @Override
                public void onOffline() {
                    ToastUtils.showLongToast(ResetActivity.this,getString(R.string.user_offline_please_try_later));
                }
            });
        } else {
            checkInput.setText("");
            Toast.makeText(context, R.string.state_minus2020205, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reset_activity);
        // Only finds the input and button and wires the click listener, so it must come after
        // setContentView.
        this.applyExistTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void applyExistTitle() {
        checkInput = (EditText) this.findViewById(R.id.reset_check_fet);
        checkButton = (Button) this.findViewById(R.id.reset_chekc_fbt);
        checkButton.setOnClickListener(this);

    }

    /**
     * Builds an empty packet for the factory-defaults command, then posts it with the reset
     * command string to the system-manager URL.
     */
    private void resetDevice(){
        //恢复出厂设置的请求对象
        RequestInfo requestInfo = new RequestInfo(this, ProtocolConstants.ModuleType.SYSTEM_MANAGER, ProtocolConstants.Command.DEVICES_RESET_FACTRORY_DEFALTS);
        EmptyPacket eMainterfacePacket = new EmptyPacket(requestInfo);
        GAlHttp simpleHttp = new GAlHttp(getString(R.string.url_sys_manager), eMainterfacePacket);
        String cmd = CommandBuilder.buildResetCommand();
        // A sent SMS is handled the same way as an HTTP response with state 1: a success toast,
        // then login.
        simpleHttp.setOnSmsListener(new GAlHttp.SmsListener() {
            @Override
            public void onSmsSent() {
                ToastUtils.showLongToast(ResetActivity.this, getString(R.string.reset_device_success));
                Accounts.startLogin(ResetActivity.this, 2);
            }

            @Override
            public void onSmsFailed(Throwable error) {
                ToastUtils.showLongToast(ResetActivity.this, getString(R.string.reset_device_fail));
            }
        });
        simpleHttp.post(this, cmd, new GAlHttp.ResultCallback() {
            @Override
            public void onSuccess2(String t) {
                try {
                    //网络请求结果通过Gson解析
                    OnlyMsgIdResp onlyMsgIdResp = GsonHelper.fromJson(t,OnlyMsgIdResp.class);
                    // State 1 means success; any other state, a parse exception or an HTTP failure
                    // shows the failure toast and stays here.
                    if (onlyMsgIdResp.getState() == 1) {
                        ToastUtils.showLongToast(ResetActivity.this, getString(R.string.reset_device_success));
                        Accounts.startLogin(ResetActivity.this, 2);
                    } else {
                        ToastUtils.showLongToast(ResetActivity.this, getString(R.string.reset_device_fail));
                    }
                } catch (Exception e) {
                    ToastUtils.showLongToast(ResetActivity.this, getString(R.string.reset_device_fail));
                }
            }

            @Override
            public void onFailure2(int statusCode, Header[] headers, String errResponse, Throwable e) {
                ToastUtils.showLongToast(ResetActivity.this, getString(R.string.reset_device_fail));
            }
        });
    }
}
