/*
 * Collects a phone number, nickname and optional cornet for a new guardian and checks them against
 * the guardian list passed in the intent. It then registers the guardian with the user-manager
 * endpoint. onCreate reads the list, finds the views, wires the edit fields and the inherited
 * operationText button, then labels that button. A click runs the checks in a fixed order and,
 * when they pass, calls addGuardian, sometimes after a device online check. On a success state the
 * guardian is saved through GuardianDaoImpl and appended to the shared app config list, and the
 * screen finishes.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Guardian;
import com.quamevia.galbs2.dao.impl.GuardianDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.PasswordRequest;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DeviceOnlineCheckUtil;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FormatUtils;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;

public class SetGuardianActivity extends BaseSwipeBackActivity {

    /**
     * Holds this activity so the anonymous listeners and HTTP callbacks can use it for toasts and
     * for building requests.
     */
    private Context context;

    private EditText guardianEdit;
    private ImageButton guardianClearButton;
    private EditText nicknameEdit;
    private ImageButton nicknameClearButton;
    /**
     * Guardians that already exist, taken from the intent; may be null, which hasPhone and
     * getMainFlag both treat as an empty list.
     */
    private List<GuardianEntity> guardians;
    private LinearLayout cornetLayout;
    private EditText cornetEdit;
    private ImageButton cornetClearButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = this;
        setContentView(R.layout.activity_set_guardian);
        // Loads the existing guardian list first, because the click handler and getMainFlag read
        // it. Views are found next so setupListeners gets non-null fields.
        applyExistTitle();
        initViews();
        setupListeners();
        initSaveButton();
    }

    private void initSaveButton() {
        ColorStateList csl = this.getBaseContext().getResources().getColorStateList(R.color.white);
        if (csl != null) {
            operationText.setTextColor(csl);
        }
        operationText.setText(R.string.sure);
        operationText.setTextSize(18f);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void applyExistTitle() {
        // The extra is cast without a type check; if the intent lacks it, guardians stays null and
        // the new guardian is treated as the main one.
        Serializable obj = getIntent().getSerializableExtra("guardian_list");
        guardians = (List<GuardianEntity>) obj;
    }

    private void initViews() {
        guardianEdit = (EditText) findViewById(R.id.activity_set_guardian_edit);
        guardianClearButton = (ImageButton) findViewById(R.id.activity_set_guardian_edit_clear);

        nicknameEdit = (EditText) findViewById(R.id.activity_set_nickname_edit);
        nicknameClearButton = (ImageButton) findViewById(R.id.activity_set_nickname_edit_clear);

        // The cornet row is made visible only when the hardware config exists and its txl value is
        // 1. The cornet field and its clear button are looked up outside this branch, so those
        // fields are set either way.
        if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().txl == 1) {
            cornetLayout = (LinearLayout) findViewById(R.id.ll_set_cornet);
            cornetLayout.setVisibility(View.VISIBLE);
        }
        cornetEdit = (EditText) findViewById(R.id.activity_set_cornet_edit);
        cornetClearButton = (ImageButton) findViewById(R.id.activity_set_cornet_edit_clear);

    }

    private void setupListeners() {
        // Each field gets a MaxLengthTextWatcher with its own argument: 15 for the phone, 10 for
        // the nickname and 6 for the cornet.
        guardianEdit.addTextChangedListener(new MaxLengthTextWatcher(15, guardianEdit, context));
        guardianClearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                guardianEdit.setText("");
            }
        });

        nicknameEdit.addTextChangedListener(new MaxLengthTextWatcher(10, nicknameEdit, context));
        nicknameClearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nicknameEdit.setText("");
            }
        });


        cornetEdit.addTextChangedListener(new MaxLengthTextWatcher(6, cornetEdit, context));
        cornetClearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cornetEdit.setText("");
            }
        });


        operationText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Raw field text is used without trimming, so leading or trailing spaces count in
                // the duplicate and own-phone comparisons and are sent as typed.
                final String phone = guardianEdit.getText().toString();
                final String nickname = nicknameEdit.getText().toString();
                final String cornet = cornetEdit.getText().toString();

                // The checks run in this order, and the first failure shows a toast and stops:
                // empty phone, phone already in the list, non-digit cornet, main guardian not
                // using the user's own phone, then empty nickname.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_phone_number_not_empty), Toast.LENGTH_SHORT);
                    return;
                }

                if (hasPhone(phone)) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_phone_number_exist), Toast.LENGTH_SHORT);
                    return;
                }
                // An empty cornet is accepted; only a non-empty one must be all digits, so "123"
                // passes and "12a" is rejected.
                if(!TextUtils.isEmpty(cornet)&& !FormatUtils.getInstance().isDigits(cornet)){
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_cornet_must_num), Toast.LENGTH_SHORT);
                    return;
                }

                // When no guardian exists yet, the one being added becomes the main guardian and
                // must use the number stored in SettingsStore as the user's own phone.
                if (getMainFlag() == 1) {
                    if (!SettingsStore.getInstance().getMyPhone().equals(phone)) {
                        ToastUtils.showToastWithDuration(context, context.getString(R.string.input_my_phone_number), Toast.LENGTH_SHORT);
                        return;
                    }
                }

                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_nickname_not_empty), Toast.LENGTH_SHORT);
                } else {
                    // The device online check runs first only when exactly one guardian already
                    // exists. With 0, or with 2 or more, addGuardian is called at once. For
                    // example, a list of size 1 goes through DeviceOnlineCheckUtil and, if the
                    // device is offline, only a long toast appears.
                    int guardianOldNum = guardians != null ? guardians.size() : 0;
                    if (guardianOldNum == 1) {
                        DeviceOnlineCheckUtil.check(context, new DeviceOnlineCheckUtil.OnlineCheckCallback() {
                            @Override
                            public void onOnline() {
                                addGuardian(phone, nickname, cornet);
                            }

                            @Override
                            public void onOffline() {
                                ToastUtils.showLongToast(
                                        context,
                                        context.getString(R.string.user_offline_please_try_later)
                                );
                            }
                        });
                    } else {
                        addGuardian(phone, nickname, cornet);
                    }
                }

            }
        });
    }

    /**
     * Returns 1 when guardians is null or empty and 0 otherwise, so the first guardian added is
     * flagged as main. The value goes into the request, the local record and the app config entry.
     */
    private int getMainFlag() {
        return guardians == null || guardians.size() == 0 ? 1 : 0;
    }

    /**
     * Compares each guardian's phone by exact string match and returns true on the first hit; a
     * null list gives false.
     */
    private boolean hasPhone(String phone) {
        boolean flag = false;
        if (guardians != null) {
            for (int i = 0; i < guardians.size(); i++) {
                if (guardians.get(i).getPhone().equals(phone)) {
                    flag = true;
                    return flag;
                }
            }
        }
        return flag;
    }

    private void addGuardian(final String phone, final String nickname, final String cornet) {
        // Without a mobile or Wi-Fi connection nothing is sent and only a network toast appears.
        NetworkStatus n = new NetworkStatus(context);
        if (n.isMobileConnected() || n.isWifiConnected()) {
            boolean isMain = getMainFlag() == 1 ? true : false;
            // The local record is built before the request but saved only after a success state;
            // its fourth argument is an empty string.
            final Guardian guardian = new Guardian(phone, nickname, isMain, "", cornet);
            // The command string is built from phone and nickname only, while the request object
            // also carries the main flag and the cornet.
            String command = CommandBuilder.buildNumberCommand(phone, nickname);
            RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER,
                    ProtocolConstants.Command.GUARDIAN_ADD);
            PasswordRequest request = new PasswordRequest(phone, nickname, this.getMainFlag(), cornet,requestInfo);
            GAlHttp simpleHttp = new GAlHttp(context.getResources().getString(R.string.url_user_manager), request);
            simpleHttp.post(context, command, new GAlHttp.ResultCallback() {
                @Override
                public void onSuccess2(String content) {
                    // An empty response body does nothing at all: no toast, no save, and the
                    // screen stays open.
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            OnlyMsgIdResp resp = GsonHelper.fromJson(content, OnlyMsgIdResp.class);
                            int code = resp.getState();
                            // State 1 means success. Any other state shows an error toast for that
                            // code and keeps the screen open for another try.
                            if (code == 1) {
                                Guardian dbGuardian = guardian;
                                GuardianDaoImpl.getInstance().saveOrUpdate(dbGuardian);
                                // The shared app config list is updated only when both the config
                                // and its guardianItems exist. After the append,
                                // Activity_login.checkMainGuardian runs over the whole list.
                                if (GalbsAllData.getAppConfig() != null && GalbsAllData.getAppConfig().guardianItems != null) {
                                    AppConfigration conf = new AppConfigration();
                                    AppConfigration.JsonGuardian g = conf.new JsonGuardian();
                                    g.guardian = phone;
                                    // getMainFlag is evaluated again here; guardians has not
                                    // changed since the click, so it gives the same value that was
                                    // sent in the request.
                                    g.isMain = getMainFlag();
                                    GalbsAllData.getAppConfig().guardianItems.add(g);
                                    Activity_login.checkMainGuardian(GalbsAllData.getAppConfig().guardianItems);
                                }
                                finish();
                            } else {
                                ErrorCodeHandler.showErrorToast(context, "SetGuardianActivity", code);
                            }
                        } catch (Exception e) {
                            // A parse or save exception reports the fixed code -555 and closes the
                            // screen, as does a transport failure in onFailure2.
                            e.printStackTrace();
                            ErrorCodeHandler.showErrorToast(context, "SetGuardianActivity", -555);
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure2(int statusCode, Header[] headers, String content, Throwable error) {
                    ErrorCodeHandler.showErrorToast(context, "SetGuardianActivity", -555);
                    finish();
                }
            });
        } else {
            ToastUtils.showToastWithDuration(context, context.getString(R.string.network_exception), Toast.LENGTH_SHORT);
        }
    }
}
