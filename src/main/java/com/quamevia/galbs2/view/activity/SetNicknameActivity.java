/*
 * Edits the nickname of the current pupil, read through PupilInfoDaoImpl, and sends it in a
 * SET_NICKNAME request to the user-manager endpoint. The request body is the byte output of a
 * TextPacket2, posted through HttpHelper, and the text callback parses a CommonResponse. On state
 * 1 the local pupil record found by phone gets the trimmed nickname. Accounts.messageHandler is
 * then sent a message with what 4 when it is set, and the screen finishes.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.TextPacket2;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class SetNicknameActivity extends BaseSwipeBackActivity {

        // nicknameEdit 昵称编辑框
    private EditText nicknameEdit;
    private ImageButton clearButton;

    private SettingsStore userSession;
    /**
     * Singleton fetched at field initialisation, so it is ready before onCreate; every read of the
     * current pupil goes through it.
     */
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    private Context context;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
                context = this;
        setContentView(R.layout.activity_set_nickname);
        userSession = SettingsStore.getInstance();
        // initViews must run before applyExistTitle, which attaches listeners to clearButton, and
        // before initSaveButton, which fills nicknameEdit.
        initViews();
        applyExistTitle();
        initSaveButton();
    }

    private void initSaveButton() {
        operationText.setText(R.string.save);
        // The stored nickname is set before the watcher is added, so the prefill does not pass
        // through the watcher.
        nicknameEdit.setText(pupilDao.getCurrPupil().getNickName());
        nicknameEdit.addTextChangedListener(new MaxLengthTextWatcher(10, nicknameEdit, context));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void applyExistTitle() {
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEdit.setText("");
            }
        });
        operationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当用户未绑定手机号，提示用户先绑定手机号
                if ("00000000000".equals(pupilDao.getCurrPupil().getPhone())) {
                    // This check comes before any input handling, so the method returns without
                    // sending a request; the dialog is only skipped when the activity is already
                    // finishing.
                    if (!isFinishing())
                        DialogHelper.showDialog(context, context.getString(R.string.kindly_tips), context.getString(R.string.input_phone_number), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.dismissDialog();
                            }
                        });
                    return;
                }

                // Appending "" turns the Editable into an untrimmed String. Empty input is
                // rejected only when the stored nickname is also empty. With stored "Tom" and
                // empty input, the strings differ and the empty value is sent.
                String s = nicknameEdit.getText() + "";
                // 当输入框数据为空，且原昵称为空时，提示输入昵称
                if (TextUtils.isEmpty(s) && TextUtils.isEmpty(pupilDao.getCurrPupil().getNickName())) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_nickname_not_empty), Toast.LENGTH_SHORT);
                } else if (s.equals(pupilDao.getCurrPupil().getNickName())) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_nickname_exist), Toast.LENGTH_SHORT);
                } else {
                    if (!isFinishing()) {
                    }
                    // The pupil's phone is passed along so the success callback can find the local
                    // record to update.
                    updateNickname(s, pupilDao.getCurrPupil().getPhone());
                }
            }
        });
    }

    /**
     * 更新昵称
     * @param nickname
     * @param phone
     */
    private void updateNickname(final String nickname, final String phone) {
        NetworkStatus n = new NetworkStatus(context);
        // Without a mobile or Wi-Fi connection only a network toast appears and nothing is sent.
        if (n.isMobileConnected() || n.isWifiConnected()) {
            RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER,
                    ProtocolConstants.Command.SET_NICKNAME);
            TextPacket2 packet = new TextPacket2(nickname,requestInfo);
            // The packet's writer output becomes the raw request body.
            ByteArrayEntity entity = new ByteArrayEntity(packet.newWriter().toByteArray());
            HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    try {
                        CommonResponse resp = GsonHelper.fromJson(content, CommonResponse.class);
                        int code = resp.getState();
                        if (code == 1) {
                            PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
                            // The record is looked up by phone and the nickname is trimmed before
                            // storing, while the server got it as typed: " Tom " is sent with its
                            // spaces and saved locally as "Tom".
                            PupilInfo pupil = pupilDao.findPupilByPhoneNum(phone);
                            pupil.setNickName(nickname.trim());
                            pupilDao.modifyPupil(pupil);

                            // The accounts screen is told to refresh with what 4 only when its
                            // static handler exists.
                            if (Accounts.messageHandler != null) {
                                Message msg = new Message();
                                msg.what = 4;
                                Accounts.messageHandler.sendMessage(msg);
                            }
                            finish();
                        } else {
                            ErrorCodeHandler.showErrorToast(context, "SetNicknameActivity", code);
                        }
                    } catch (Exception e) {
                        // An exception here only prints the stack trace: no toast is shown and the
                        // screen stays open, while a transport failure shows the -555 toast.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String error, Throwable arg3) {
                    ErrorCodeHandler.showErrorToast(context, "SetNicknameActivity", -555);
                }
                });
        } else {
            ToastUtils.showToastWithDuration(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        nicknameEdit = (EditText) findViewById(R.id.activity_set_nickname_edit);
        clearButton = (ImageButton) findViewById(R.id.activity_set_nickname_edit_clear);
    }

}
