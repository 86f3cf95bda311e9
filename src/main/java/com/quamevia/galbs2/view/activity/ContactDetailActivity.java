/*
 * Shows one contact passed in through the launching Intent, lets a guardian edit its nickname and
 * short number, and lets them delete it. onCreate reads the contact and fills the views through
 * applyExistTitle. The header button toggles the editing flag between enabling the fields and
 * validating then saving them. Save and each delete path check connectivity, post a command to the
 * user-manager URL through GAlHttp, and on a state of 1 update the local contact store; deletes
 * also drop the entry from the shared mailList in GalbsAllData. The callbacks close the screen
 * when a request fails.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Contact;
import com.quamevia.galbs2.dao.impl.ContactDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.ContactEntity;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.ProfilePacket;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.SessionPacket;
import com.quamevia.galbs2.request.TokenPacket2;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FormatUtils;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import org.apache.http.Header;

public class ContactDetailActivity extends BaseSwipeBackActivity{

    /**
     * The generated view binder fills these four fields, and its unbind sets them back to null.
     */
    @Bind(R.id.BT_del)
    Button mBTDel;

    @Bind(R.id.nickname_hint)
    EditText mTVNickName;

    @Bind(R.id.number_hint)
    EditText mTVPhone;

    @Bind(R.id.short_number_hint)
    EditText mTVCornet;


    /**
     * Log tag passed to ErrorCodeHandler with every error toast shown here.
     */
    private String tag = ContactDetailActivity.class.getSimpleName();

    /**
     * Contact shown on this screen, read from the Intent in onCreate; applyExistTitle and the
     * click handlers all read it and need it to be set.
     */
    private ContactEntity contact;

    /**
     * Set to this activity in onCreate; every helper below uses it for toasts, resources and
     * requests, so they must run after onCreate.
     */
    private Context context = null;

    /**是否处于编辑状态*/
    private boolean editing = false;

    /**
     * 删除好友
     */
    private void deleteFriend(final String toPhone, final int type) {
        // 无网络时直接提示
        NetworkStatus networkStatus = new NetworkStatus(context);
        // The early exit needs both mobile and Wi-Fi to be down; either one connected lets the
        // request go out.
        if (!networkStatus.isMobileConnected() && !networkStatus.isWifiConnected()) {
            ToastUtils.showToastWithDuration(context, getString(R.string.network_exception), 0);
            return;
        }
        // The command is built from the phone alone, while the packet below also carries the
        // contact's type, unlike deleteContact, which fixes that argument at 2.
        String commandString = CommandBuilder.buildContactQueryCommand(toPhone);
        RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER,
                ProtocolConstants.Command.FRIEND_DELETE);
        SessionPacket packet = new SessionPacket(type, toPhone, requestInfo);
        GAlHttp simpleHttp = new GAlHttp(context.getResources().getString(R.string.url_user_manager),
                packet);
        simpleHttp.post(context, commandString, new GAlHttp.ResultCallback() {
            @Override
            public void onFailure2(int statusCode, Header[] headers,
                                   String responseString, Throwable throwable) {
                // A transport failure is reported with the fixed code -555 rather than the HTTP
                // status, and the screen closes.
                ErrorCodeHandler.showErrorToast(context, tag, -555);
                finish();
            }

            @Override
            public void onSuccess2(String responseString) {
                try {
                    CommonResponse resp = GsonHelper.fromJson(responseString,
                            CommonResponse.class);
                    // State 1 is the success value; any other state is handed to ErrorCodeHandler
                    // as the error code.
                    if (resp.getState() == 1) {
                        // 删除成功，需同步通讯录
                        if (GalbsAllData.getAppConfig() == null || null == GalbsAllData.getAppConfig().mailList){
                            return;
                        }

                        // Linear search for the first entry whose phone equals toPhone. Breaking
                        // right after remove(i) stops the loop from stepping over the shifted
                        // list, so only that first match leaves the in-memory list and the
                        // database.
                        for (int i=0; i < GalbsAllData.getAppConfig().mailList.size(); i++){
                            if (toPhone.equals(GalbsAllData.getAppConfig().mailList.get(i).phone)){
                                GalbsAllData.getAppConfig().mailList.remove(i);
                                ContactDaoImpl.getInstance().deleteByPhone(toPhone);
                                break;
                            }
                        }
                    } else {
                        ErrorCodeHandler
                                .showErrorToast(context, tag, resp.getState());
                    }
                    // Reached for both success and error states, so the screen closes either way
                    // unless the config check above returned first.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorCodeHandler.showErrorToast(context, tag, -555);
                    finish();
                }
            }
        });
    }

    /**
     * 从通讯录删除联系人
     */
    private void deleteContact(final String phone) {
        // 无网络时直接提示
        NetworkStatus networkStatus = new NetworkStatus(context);
        if (!networkStatus.isMobileConnected() && !networkStatus.isWifiConnected()) {
            ToastUtils.showToastWithDuration(context, getString(R.string.network_exception), 0);
            return;
        }

        // Uses the link command and a TokenPacket2 with a fixed first argument of 2, where
        // deleteFriend sends the contact's own type.
        String commandString = CommandBuilder.buildContactLinkCommand(phone);
        RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER,
                ProtocolConstants.Command.CONTACT_DELETE);
        TokenPacket2 packet = new TokenPacket2(2, phone, requestInfo);
        GAlHttp simpleHttp = new GAlHttp(context.getResources().getString(R.string.url_user_manager),
                packet);
        simpleHttp.post(context, commandString, new GAlHttp.ResultCallback() {
            @Override
            public void onFailure2(int statusCode, Header[] headers,
                                   String responseString, Throwable throwable) {
                ErrorCodeHandler.showErrorToast(context, tag, -555);
                finish();
            }

            @Override
            public void onSuccess2(String responseString) {
                try {
                    CommonResponse resp = GsonHelper.fromJson(responseString,
                            CommonResponse.class);
                    if (resp.getState() == 1) {
                        // 删除成功，需同步通讯录
                        if (GalbsAllData.getAppConfig() == null || null == GalbsAllData.getAppConfig().mailList){
                            return;
                        }

                        // Same sync as in deleteFriend: remove the first mailList entry with this
                        // phone and its database row.
                        for (int i=0; i < GalbsAllData.getAppConfig().mailList.size(); i++){
                            if (phone.equals(GalbsAllData.getAppConfig().mailList.get(i).phone)){
                                GalbsAllData.getAppConfig().mailList.remove(i);
                                ContactDaoImpl.getInstance().deleteByPhone(phone);
                                break;
                            }
                        }
                    } else {
                        ErrorCodeHandler
                                .showErrorToast(context, tag, resp.getState());
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorCodeHandler.showErrorToast(context, tag, -555);
                    finish();
                }
            }
        });
    }



    private void applyExistTitle(){

        // The header starts on the edit label to match editing being false, so its first click
        // switches into edit mode.
        operationText.setText(R.string.edit);
        mTVNickName.setText(contact.getNickName());
        // Caps the nickname at 10 and the short number at 6; the phone field gets no watcher and
        // is never enabled by this class.
        mTVNickName.addTextChangedListener(new MaxLengthTextWatcher(10, mTVNickName,
                context));
        mTVPhone.setText(contact.getPhone());
        mTVCornet.setText(contact.getCornet());
        mTVCornet.addTextChangedListener(new MaxLengthTextWatcher(6, mTVCornet,
                context));

        // The delete button and the header action show only when the app config and its guardian
        // list exist and Activity_login.isCurrentGuardian accepts that list. Every other case
        // hides both with INVISIBLE, so the layout keeps their space.
        if (GalbsAllData.getAppConfig() != null && GalbsAllData.getAppConfig().guardianItems != null){
            if (Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)){
                mBTDel.setVisibility(View.VISIBLE);
                operationText.setVisibility(View.VISIBLE);
            } else {
                operationText.setVisibility(View.INVISIBLE);
                mBTDel.setVisibility(View.INVISIBLE);

            }
        } else {
            operationText.setVisibility(View.INVISIBLE);
            mBTDel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重置输入框颜色
     */
    private void resetInputColor() {
        // Called when editing starts, so both editable fields show in black whatever color they
        // had before.
        mTVNickName.setTextColor(getResources().getColor(R.color.black));
        mTVCornet.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 编辑联系人，修改成功后保存至本地通讯录
     */
    private void saveContact() {
        // The phone comes from the contact, not the field, so it keys the change; nickname and
        // short number are read untrimmed from the inputs.
        final String phone = contact.getPhone();
        final String nickname = mTVNickName.getText().toString();
        final String cornet = mTVCornet.getText().toString();
        // geo is always sent empty when modifying.
        String geo = "";
        // An empty nickname stops the save with a toast. The caller has already disabled the
        // fields, so the user must tap edit again to correct it.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToastWithDuration(context,
                    context.getString(R.string.input_nickname_not_empty), 0);
        } else {
            // 无网络时直接提示
            NetworkStatus networkStatus = new NetworkStatus(context);
            if (!networkStatus.isMobileConnected()
                    && !networkStatus.isWifiConnected()) {
                ToastUtils.showToastWithDuration(context,
                        getString(R.string.network_exception), 0);
                return;
            }
            final int type = contact.getType();
            // The local record is built before the request so the callback stores exactly what was
            // sent once the server accepts it.
            final Contact newContact = new Contact(phone, nickname, cornet, geo, Integer.valueOf(type));
            String commandString = CommandBuilder.buildContactAddCommand(phone, nickname, cornet, geo, type);
            RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER,
                    ProtocolConstants.Command.CONTACT_MODIFY);
            ProfilePacket packet = new ProfilePacket(phone, nickname, cornet, type, requestInfo);
            GAlHttp simpleHttp = new GAlHttp(context.getResources().getString(R.string.url_user_manager),
                    packet);
            simpleHttp.post(context, commandString, new GAlHttp.ResultCallback() {
                @Override
                public void onFailure2(int statusCode, Header[] headers,
                                       String responseString, Throwable throwable) {
                    ErrorCodeHandler.showErrorToast(context, tag, -555);
                    if (!ContactDetailActivity.this.isFinishing()) {
                    }
                    finish();
                }

                @Override
                public void onSuccess2(String responseString) {
                    // An empty reply leaves the screen open with no toast.
                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            OnlyMsgIdResp resp = GsonHelper.fromJson(
                                    responseString, OnlyMsgIdResp.class);
                            // Only state 1 saves locally and closes. Any other state shows a toast
                            // and keeps the screen open with the fields disabled.
                            if (resp.getState() == 1) {
                                // 修改成功则保存至本地通讯录
                                ContactDaoImpl.getInstance().saveOrUpdate(newContact);
                                finish();
                            } else {
                                ErrorCodeHandler.showErrorToast(context, tag,
                                        resp.getState());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorCodeHandler.showErrorToast(context, tag, -555);
                        }
                    }
                }
            });
        }
    }

    @OnClick(R.id.headBar_operation)
    public void actionBarMenuOnClick(){
        // Two-state toggle on editing. The first click enables the nickname and short-number
        // fields and puts the cursor at the end of the nickname; the second validates and saves.
        if (!editing) {

            operationText.setText(R.string.save);

            editing = true;
            mTVNickName.setEnabled(true);
            Editable etable = mTVNickName.getText();
            Selection.setSelection(etable, etable.length());

            mTVCornet.setEnabled(true);
            resetInputColor();
        } else {
            // 判断输入是否合法
            String cornet = mTVCornet.getText().toString().trim();
            // An empty short number is allowed; a non-empty one must be digits per
            // FormatUtils.isDigits. For example, "123" goes on to save, while "12a" stays in edit
            // mode with a toast.
            if (!TextUtils.isEmpty(cornet)
                    && !FormatUtils.getInstance().isDigits(cornet)) {
                ToastUtils.showToastWithDuration(context,
                        context.getString(R.string.input_cornet_must_num), 0);
            } else {

                // Edit mode is left before the reply arrives, so after a server error the fields
                // stay read-only.
                operationText.setText(R.string.edit);

                editing = false;
                mTVNickName.setEnabled(false);
                mTVCornet.setEnabled(false);
                saveContact();
            }
        }
    }

    /**
     * 删除项目
     */
    @OnClick(R.id.BT_del)
    public void delContactOnClick() {
        final View.OnClickListener confirmListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DialogHelper.dismissDialog();
                // The request is chosen by contact type: type 0 goes through deleteContact, and
                // any other type goes through deleteFriend with that type passed along.
                if (contact.getType() == 0){
                    deleteContact(contact.getPhone());
                } else {
                    deleteFriend(contact.getPhone(), contact.getType());
                }
            }
        };

        final View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DialogHelper.dismissDialog();
            }
        };

        // Nothing is deleted until the user confirms; each listener dismisses the dialog itself
        // before acting.
        DialogHelper.showConfirmDialog(this, getResources().getString(R.string.del_group_phone), R.string.confirm_del_contact,
                confirmListener, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before applyExistTitle, which passes it to the text watchers.
        context = this;

        Intent intent = getIntent();
        if (intent != null) {
            // The contact arrives as a Serializable extra under the key defined in
            // ContactListActivity.
            contact = (ContactEntity) intent.getSerializableExtra(ContactListActivity.contactDetailExtra);
        }

        setContentView(R.layout.activity_detail_contact);
        // applyExistTitle reads the bound views, so it runs only after setContentView.
        applyExistTitle();
    }
}
