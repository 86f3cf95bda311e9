/*
 * Edits the nickname of one existing guardian passed in the intent. It sends a GUARDIAN_MODIFY
 * request with the guardian's phone, the new nickname and the unchanged cornet. The save click
 * rejects an empty or unchanged nickname, then calls modifyNickname directly, with no device
 * online check. A success state posts the new nickname to GuardianDetailActivity's static handler,
 * updates the entity and finishes; failures show an error toast and keep the screen open.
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
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

public class SetGuardianNicknameActivity extends BaseSwipeBackActivity {
    private EditText nicknameEdit;
    private ImageButton clearButton;
    private GuardianEntity guardian;
    /**
     * Tag passed to ErrorCodeHandler with every error toast from this screen.
     */
    private static String logTag = SetGuardianNicknameActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_set_guardian_nickname);

        initViews();
        setupListeners();
        // loadGuardian must precede initSaveButton, because the latter prefills the field from
        // guardian.getNickName().
        loadGuardian();
        initSaveButton();
    }

    private void initViews() {
        nicknameEdit = (EditText) findViewById(R.id.activity_set_nickname_edit);
        clearButton = (ImageButton) findViewById(R.id.activity_set_nickname_edit_clear);
    }

    private void setupListeners() {
        // The watcher gets 10 as its argument, the same as the nickname field on the add-guardian
        // screen.
        nicknameEdit.addTextChangedListener(new MaxLengthTextWatcher(10, nicknameEdit, this));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEdit.setText("");
            }
        });
        operationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a nickname made only of spaces passes the empty
                // check and is sent as typed.
                if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_nickname_not_empty), Toast.LENGTH_SHORT);
                } else if (guardian.getNickName().equals(nicknameEdit.getText().toString())) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_nickname_exist), Toast.LENGTH_SHORT);
                } else {
                    modifyNickname(nicknameEdit.getText().toString());
                }
            }
        });
    }

    private void modifyNickname(final String nickname) {
        String guardianPhone = guardian.getPhone();
        RequestInfo requestInfo = new RequestInfo(SetGuardianNicknameActivity.this,
                ProtocolConstants.ModuleType.USER_MANAGER,
                ProtocolConstants.Command.GUARDIAN_MODIFY);
        // The cornet comes from the entity, so the server receives the stored cornet alongside the
        // new nickname.
        ContactPacket packet = new ContactPacket(requestInfo
                , guardian.getPhone(), nickname, guardian.getCornet());
        GAlHttp http = new GAlHttp(getString(R.string.url_user_manager), packet);
        // The command string is built from the guardian's phone and the new nickname.
        String command = CommandBuilder.buildNumberCommand(guardianPhone, nickname);
        http.post(SetGuardianNicknameActivity.this, command, new GAlHttp.ResultCallback() {
            @Override
            public void onSuccess2(String content) {
                try {
                    CommonResponse resp = GsonHelper.fromJson(content, CommonResponse.class);
                    int state = resp.getState();
                    if (state == 1) {
                        Message msg = new Message();
                        // On success, what 4 and the key "modify_guardian_nickname" carry the new
                        // name to the detail screen's handler. The message is skipped when no
                        // handler is set, but the entity is still updated.
                        msg.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putString("modify_guardian_nickname", nickname);
                        msg.setData(bundle);
                        if (GuardianDetailActivity.handler != null) {
                            GuardianDetailActivity.handler.sendMessage(msg);
                        }
                        guardian.setNickName(nickname);
                        finish();
                    } else {
                        ErrorCodeHandler.showErrorToast(context, logTag, state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors and transport failures both report the fixed code -555 and keep
                    // the screen open.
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
        // Prefills the stored nickname and places the cursor at the end of the text.
        nicknameEdit.setText(guardian.getNickName());
        Editable editable = nicknameEdit.getText();
        Selection.setSelection(editable, editable.length());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
