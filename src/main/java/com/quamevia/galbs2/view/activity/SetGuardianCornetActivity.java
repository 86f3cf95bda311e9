/*
 * Edits the cornet of one existing guardian and sends a GUARDIAN_MODIFY request with the
 * guardian's phone, current nickname and new cornet. The guardian arrives in the intent under
 * GuardianListActivity.EXTRA_GUARDIAN_DETAIL. A save click validates the input, runs the device
 * online check, then calls modifyCornet. On a success state the new value is posted to
 * GuardianDetailActivity's static handler, written into the entity, and the screen finishes. Other
 * outcomes show an error toast and leave the screen open.
 */
package com.quamevia.galbs2.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.request.ContactPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DeviceOnlineCheckUtil;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class SetGuardianCornetActivity extends BaseSwipeBackActivity {
    private EditText cornetEdit;
    private ImageButton clearButton;
    private GuardianEntity guardian;
    /**
     * Tag passed to ErrorCodeHandler with every error toast from this screen.
     */
    private static String logTag = SetGuardianCornetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_set_guardian_cornet);

        initViews();
        setupListeners();
        // loadGuardian must run before initSaveButton, which reads the guardian's cornet to
        // prefill the field; the click handler reads guardian only later.
        loadGuardian();
        initSaveButton();
    }

    private void initViews() {
        cornetEdit = (EditText) findViewById(R.id.activity_set_cornet_edit);
        clearButton = (ImageButton) findViewById(R.id.activity_set_cornet_edit_clear);
    }

    private void setupListeners() {
        // context and operationText come from BaseSwipeBackActivity; the watcher gets 6 as its
        // argument, the same as the cornet field on the add-guardian screen.
        cornetEdit.addTextChangedListener(new MaxLengthTextWatcher(6, cornetEdit, context));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cornetEdit.setText("");
            }
        });
        operationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before validation, so " 123 " is both checked and sent as
                // "123".
                final String cornet = cornetEdit.getText().toString().trim();
                // The pattern allows zero or more digits, so an empty cornet passes and is sent to
                // the server, while "12a" fails with a toast.
                Pattern pattern = Pattern.compile("^\\d{0,}$");
                Matcher matcher = pattern.matcher(cornet);
                if (!matcher.matches()) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_cornet_must_num), Toast.LENGTH_SHORT);
                    return;
                } else {
                    String oldCornet = guardian.getCornet();

                    // Only a non-empty cornet that equals a non-empty old one is rejected; an
                    // empty input with an empty old cornet still goes to the server.
                    if (!TextUtils.isEmpty(cornet) && !TextUtils.isEmpty(oldCornet) && oldCornet.equals(cornet)) {
                        ToastUtils.showToastWithDuration(context, context.getString(R.string.input_cornet_exist), Toast.LENGTH_SHORT);
                        return;
                    }

                    // Every change waits for the device online check; when the device is offline
                    // only a long toast appears and nothing is sent.
                    DeviceOnlineCheckUtil.check(context, new DeviceOnlineCheckUtil.OnlineCheckCallback() {
                        @Override
                        public void onOnline() {
                            modifyCornet(cornet);
                        }

                        @Override
                        public void onOffline() {
                            ToastUtils.showLongToast(context, context.getString(R.string.user_offline_please_try_later));
                        }
                    });

                }

            }
        });
    }

    private void modifyCornet(final String cornet) {
        String guardianPhone = guardian.getPhone();
        RequestInfo requestInfo = new RequestInfo(SetGuardianCornetActivity.this,
                ProtocolConstants.ModuleType.USER_MANAGER,
                ProtocolConstants.Command.GUARDIAN_MODIFY);
        ContactPacket packet = new ContactPacket(requestInfo
                , guardian.getPhone(), guardian.getNickName(), cornet);
        GAlHttp http = new GAlHttp(getString(R.string.url_user_manager), packet);
        // The command string uses the guardian's phone and the new cornet, while the packet also
        // carries the current nickname.
        String command = CommandBuilder.buildNumberCommand(guardianPhone, cornet);
        http.post(SetGuardianCornetActivity.this, command, new GAlHttp.ResultCallback() {
            @Override
            public void onSuccess2(String content) {
                try {
                    CommonResponse resp = GsonHelper.fromJson(content, CommonResponse.class);
                    int state = resp.getState();
                    // On state 1 the message uses what 5 and the key "modify_guardian_cornet". It
                    // is sent only when the detail screen's handler is set, and the entity is
                    // updated either way before the screen finishes.
                    if (state == 1) {
                        Message msg = new Message();
                        msg.what = 5;
                        Bundle bundle = new Bundle();
                        bundle.putString("modify_guardian_cornet", cornet);
                        msg.setData(bundle);
                        if (GuardianDetailActivity.handler != null) {
                            GuardianDetailActivity.handler.sendMessage(msg);
                        }
                        guardian.setCornet(cornet);
                        finish();
                    } else {
                        ErrorCodeHandler.showErrorToast(context, logTag, state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions and transport failures both report -555 and, unlike success,
                    // leave the screen open so the user can retry.
                    ErrorCodeHandler.showErrorToast(context, logTag, -555);
                }
            }

            @Override
            public void onFailure2(int i, Header[] headers, String s, Throwable throwable) {
                ErrorCodeHandler.showErrorToast(context, logTag, -555);
            }
        });

    }

    private void loadGuardian() {
        guardian = (GuardianEntity) getIntent().getSerializableExtra(GuardianListActivity.EXTRA_GUARDIAN_DETAIL);
    }

    private void initSaveButton() {
        ColorStateList csl = this.getBaseContext().getResources().getColorStateList(R.color.white);
        if (csl != null) {
            operationText.setTextColor(csl);
        }
        operationText.setText(R.string.save);
        operationText.setTextSize(18f);
        // Prefills the current cornet and moves the cursor to the end of the text.
        cornetEdit.setText(guardian.getCornet());
        Editable editable = cornetEdit.getText();
        Selection.setSelection(editable, editable.length());
    }
}
