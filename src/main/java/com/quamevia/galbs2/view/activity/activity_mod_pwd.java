/*
 * Lets a signed-in user change the password. The confirm button checks both inputs, then
 * modifyPassword sends the current and new password as a binary packet to the user-manager URL and
 * reads a JSON status back. On success the new password is written to SettingsStore and to the
 * current pupil record, KernelService is signaled, and the screen is replaced by Main. Leaving by
 * the header back control or the back key instead runs applyExistTitle, which deletes the current
 * pupil record and restores the previous account's saved settings.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.ActivityStack;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.request.BytePairPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.ServerStatus;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.CircularProgressDialog;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * activity_mod_pwd.java
 * 修改密码
 */
public class activity_mod_pwd extends BaseSwipeBackActivity {

    private Context context;
    private Button confirmButton ;
    private EditText passwordEdit;//用户密码
    private EditText repeatPasswordEdit;//重复密码
    private SettingsStore settings=SettingsStore.getInstance();
    CircularProgressDialog progressDialog=null;
    Handler handler = new Handler();
    /**
     * When run, finishes every activity tracked by ActivityStack.
     */
    Runnable exitTask = new Runnable() {
        @Override
        public void run() {
            ActivityStack.getInstance().finishAll((Context) activity_mod_pwd.this);
        }
    };
    /**
     * Going back from the title bar runs the same cleanup as the back key in onKeyDown.
     */
    @Override
    protected void onHeadBackClick() {
        applyExistTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pwd);
        progressDialog = new CircularProgressDialog(this);
        context=this;
        passwordEdit = (EditText) this.findViewById(R.id.ET_modPwd_pwd);
        repeatPasswordEdit = (EditText) this.findViewById(R.id.ET_modPwd_repeat_pwd);
        // Both fields get a watcher built with limit 6, the same bound the click handler checks.
        passwordEdit.addTextChangedListener(new MaxLengthTextWatcher(6,passwordEdit,context));
        repeatPasswordEdit.addTextChangedListener(new MaxLengthTextWatcher(6,repeatPasswordEdit,context));
        confirmButton = (Button) this.findViewById(R.id.ET_modPwd_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored password is the one being replaced, and it is sent to the server
                // alongside the new one.
                String current_pwd = settings.getPassword();
                String new_pwd = passwordEdit.getText().toString();
                String repeat_pwd = repeatPasswordEdit.getText().toString();

                // The checks run in order: both filled, both at most 6 characters, equal to each
                // other, different from the stored password. For example, a new "1234567" gets the
                // length toast, and "1234" typed twice while "1234" is stored gets the
                // not-same-as-old toast.
                if (!TextUtils.isEmpty(new_pwd) && !TextUtils.isEmpty(repeat_pwd)) {
                    if (new_pwd.length() <= 6 && repeat_pwd.length() <= 6) {
                        if (!TextUtils.equals(new_pwd, repeat_pwd)) {
                            Toast.makeText(context, context.getString(R.string.input_confirm_password_differ), Toast.LENGTH_SHORT).show();
                            return;
                        }else if(TextUtils.equals(current_pwd,new_pwd)){
                            Toast.makeText(context, context.getString(R.string.input_new_password_not_first_pasword), Toast.LENGTH_SHORT).show();
                            return;
                        }


                        modifyPassword(current_pwd, new_pwd);

                    } else {
                        Toast.makeText(context, context.getString(R.string.input_confirm_password_len_max), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.input_password_not_empty), Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    /**
     * 修改密码
     */
    private void modifyPassword(String current_pwd, final String new_pwd) {

        // The request names the user-manager module and the modify-password command. The packet
        // pairs the old and new password with it and is serialized to raw bytes for the POST body.
        RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER,
                ProtocolConstants.Command.MODIFY_PASSWORD);
        BytePairPacket packet = new BytePairPacket(current_pwd, new_pwd, requestInfo);
        final byte[] data = packet.newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(data);

        HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Network or HTTP failures, and any exception thrown in onSuccess, end here with a
                // fixed code and this screen's tag.
                ErrorCodeHandler.showErrorToast(context,
                        "tcd.galbs.view.activity/activity_mod_pwd",
                        -555);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String respContent = new String(responseBody, "UTF-8");
                    // An empty body shows nothing and leaves the user on this screen.
                    if (!TextUtils.isEmpty(respContent)) {
                        ServerStatus r = GsonHelper.fromJson(respContent, ServerStatus.class);
                        int statusCode1 = r.getState();
                        // State 1 means success; any other state is passed to ErrorCodeHandler as
                        // the error code.
                        if (statusCode1 == 1) {
                            // Settings are committed before the pupil record is touched. If
                            // reading or updating the pupil throws, the failure toast appears
                            // although the settings already hold the new password.
                            settings.setPassword(new_pwd).setLogin(true).commit();
                            if (KernelService.handler != null) {
                                Message msg = new Message();
                                // Message code 1 is sent only if KernelService has a handler at
                                // that moment.
                                msg.what = 1;
                                KernelService.handler.sendMessage(msg);
                            }
                            PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
                            pupil.setPassword(new_pwd);
                            PupilInfoDaoImpl.getInstance().modifyPupil(pupil);

                            // Main is started before this activity finishes, so the user lands
                            // there.
                            Intent intent = new Intent(context, Main.class);
                            startActivity(intent);
                            activity_mod_pwd.this.finish();
                            return;
                        } else {
                            ErrorCodeHandler.showErrorToast(context, "tcd.galbs.view.activity/activity_mod_pwd", statusCode1);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
            }
        }

        );
    }

    /**
     * Switches to the pupil whose id is one less, if one exists, then deletes the current record.
     * For example, current id 5 makes id 4 current, while id 1 switches nothing. Settings are
     * restored from the last saved user only when a current pupil remains and that saved info
     * exists.
     */
    private void applyExistTitle(){

        PupilInfoDaoImpl dao=PupilInfoDaoImpl.getInstance();
        if (dao == null) return;
        PupilInfo pupil = dao.getCurrPupil();
        if (pupil == null) return;
        long uid = pupil.getId();
        if(uid>1){
            PupilInfo tmp= dao.findPupilById(uid-1);
            if(tmp != null)
            dao.setCurrPupil(tmp);
        }
        dao.deletePupil(pupil);
        PupilInfo util= dao.getCurrPupil();
        settings =SettingsStore.getInstance();
        Map<SettingsStore.UserInfoField, String> lastUserInfo= settings.getLastUserInfo();
        if(util!= null&&lastUserInfo!=null){
            // Boolean.valueOf yields false for a missing value or any value other than "true".
            // Integer.valueOf throws if the map type is missing or not a number.
            settings.setMapType(Integer.valueOf(lastUserInfo.get(SettingsStore.UserInfoField.Map_Type))).setAccount(lastUserInfo.get(SettingsStore.UserInfoField.User_Name)).
                    setPassword(lastUserInfo.get(SettingsStore.UserInfoField.Pass_Word)).setEmail(lastUserInfo.get(SettingsStore.UserInfoField.User_Email))
                    .setHasResetPwd(Boolean.valueOf(lastUserInfo.get(SettingsStore.UserInfoField.Has_Ret_Password)))
                    .setSale(Boolean.valueOf(lastUserInfo.get(SettingsStore.UserInfoField.Is_Sale)))
                    .setMyPhone(lastUserInfo.get(SettingsStore.UserInfoField.My_Phone_Number)).setGroupId(lastUserInfo.get(SettingsStore.UserInfoField.Group_Id))
                    .setLogin(Boolean.valueOf(lastUserInfo.get(SettingsStore.UserInfoField.Is_LogIn))).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cleanup runs on key-down, and super still receives the key, so the default back
        // behaviour follows it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("test_id","you click thi comeback!!");
            applyExistTitle();
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

}
