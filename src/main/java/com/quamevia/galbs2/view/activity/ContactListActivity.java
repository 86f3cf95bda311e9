/*
 * Shows the user's contact list, fetched from the server, and lets the user add contacts or add
 * friends by scanning a code. Each onResume posts a contact-list query. A successful reply
 * replaces the shared app-config mailList, is sorted and fills the ListView through a static
 * ContactAdapter, then the remaining-slot hint is refreshed. The head-bar button opens a popup
 * menu that leads either to SetContactActivity, after activation, guardian and limit checks, or to
 * a checkbox dialog, a camera-permission request and the scanner. The scanner's comma-separated
 * result drives addDeviceFriend, whose reply can chain into addFriend, with the contacts and
 * addFriendFromDevice fields carrying state between these steps.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.hugo.android.scanner.CaptureActivity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Contact;
import com.quamevia.galbs2.dao.impl.ContactDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.ContactEntity;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.entity.QueryContactResponseInfo;
import com.quamevia.commons.util.PacketWriter;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.PasswordPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.DialogUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.Marker2;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.PopupMenuDialog;
import com.quamevia.galbs2.view.adapter.ContactAdapter;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ContactListActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {

    /**
     * Passed as the tag to every ErrorCodeHandler call here.
     */
    private static String logTag = ContactListActivity.class.getSimpleName();
    /**
     * Replaced with a new adapter by every successful loadContacts; being static, it can be
     * reached without an instance of this activity.
     */
    public static ContactAdapter contactAdapter;
    /**
     * Intent extra key under which onItemClick hands the tapped ContactEntity to
     * ContactDetailActivity.
     */
    public static String contactDetailExtra = "contactDetail";
    public static String contactNumExtra = "contactNum";

    /**
     * Last list returned by the server, sorted in place. It is null before the first successful
     * load and whenever the reply has no items. countContacts, the hint, the limit check, item
     * clicks and SetContactActivity all read it.
     */
    private List<ContactEntity> contacts;
    private PopupMenuDialog popupMenuDialog;
    private Context context;
    private TextView couldAddCountView;
    /**
     * Raw text returned by the scanner; onActivityResult splits it on commas.
     */
    private String webLoginCode;
    /**
     * Set from the checkbox in the add-friend dialog. Read later in addDeviceFriend's reply
     * callback to decide whether to also add the scanned device id as a friend.
     */
    private boolean addFriendFromDevice = false;

    @Bind(R.id.activity_contact_list)
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        // Must follow setContentView so the bound views exist, and must precede initViews, which
        // uses listView.
        ButterKnife.bind(this);
        context = this;
        initViews();
    }



    /**
     * Each entry first dismisses the popup, then runs its action; clicks from any other id fall
     * through and do nothing.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_contact:
                    if (popupMenuDialog != null) {
                        popupMenuDialog.dismiss();
                    }
                    applyExistTitle();
                    break;
                case R.id.add_friend:
                    if (popupMenuDialog != null) {
                        popupMenuDialog.dismiss();
                    }
                    showAddFriendDialog();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The list is re-queried on every resume, not only in onCreate, so returning from
        // SetContactActivity or ContactDetailActivity shows current server data.
        loadContacts();
    }

    /**
     * Counts only entries whose type is 0 or 1, so type-2 entries (the type addDeviceFriend
     * stores) do not use up the 20-contact limit. For types [0, 1, 2, 1] the result is 3; a null
     * list gives 0.
     */
    private int countContacts(List<ContactEntity> contacts) {
        int ret = 0;
        if (null != contacts) {
            int len = contacts.size();
            for (int i = 0; i < len; i++) {
                if (0 == contacts.get(i).getType() || 1 == contacts.get(i).getType()) {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * Looks the phone up first in the guardian list (matching the guardian field), then in
     * mailList; the first match wins, so a guardian's nickname takes precedence. An empty
     * nickname, a null or empty phone, a missing app config or no match all yield the default
     * friend name.
     */
    public static String getFriendNickName(Context context, String phone) {
        String ret = "";
        if (null == phone || "".equals(phone)) {
            ret = context.getString(R.string.default_friend_name);
        } else {
            if (null != GalbsAllData.getAppConfig()) {
                List<AppConfigration.JsonGuardian> jsonGuardians = GalbsAllData.getAppConfig().guardianItems;
                int len = jsonGuardians.size();
                for (int i = 0; i < len; i++) {
                    if (phone.equals(jsonGuardians.get(i).guardian)) {
                        ret = "".equals(jsonGuardians.get(i).nickName) ? context.getString(R.string.default_friend_name) : jsonGuardians.get(i).nickName;
                        return ret;
                    }
                }
                List<AppConfigration.JsonContact> jsonContacts = GalbsAllData.getAppConfig().mailList;
                len = jsonContacts.size();
                for (int i = 0; i < len; i++) {
                    if (phone.equals(jsonContacts.get(i).phone)) {
                        ret = "".equals(jsonContacts.get(i).nickName) ? context.getString(R.string.default_friend_name) : jsonContacts.get(i).nickName;
                        return ret;
                    }
                }
            }
            ret = context.getString(R.string.default_friend_name);
        }
        return ret;
    }

    /**
     * Sends the same query as loadContacts but only rebuilds the shared mailList; it touches no
     * view or instance field, so any Context can call it.
     */
    public static void queryContactList(final Context context) {
        NetworkStatus status = new NetworkStatus(context);
        // With neither mobile data nor Wi-Fi connected, no request is sent and only a toast is
        // shown.
        if (status.isMobileConnected() || status.isWifiConnected()) {
            RequestInfo mRequestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.CONTACT_LIST_QUERY);
            // The query carries an empty content string; the packet writer serializes it into the
            // POST body.
            ContentPacket request = new ContentPacket("", mRequestInfo);
            byte[] data = request.newWriter().toByteArray();
            ByteArrayEntity entity = new ByteArrayEntity(data);
            HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {

                    if (!TextUtils.isEmpty(content)) {
                        try {
                            QueryContactResponseInfo response = GsonHelper.fromJson(content, QueryContactResponseInfo.class);
                            int state = response.getState();
                            // State 1 is the only success value; any other state is passed to
                            // ErrorCodeHandler for a toast.
                            if (state == 1) {
                                // 更新appconfig
                                List<ContactEntity> contacts = response.getItems();
                                // mailList is cleared and rebuilt only when the config, the list
                                // and the returned items are all non-null; a reply without items
                                // leaves the old mailList as it was.
                                if (null != GalbsAllData.getAppConfig() && null != GalbsAllData.getAppConfig().mailList && null != contacts) {
                                    GalbsAllData.getAppConfig().mailList.clear();
                                    for (int i = 0; i < contacts.size(); i++) {
                                        ContactEntity contact = contacts.get(i);
                                        // JsonContact is an inner class of AppConfigration, so a
                                        // new AppConfigration is created just to serve as the
                                        // enclosing instance.
                                        AppConfigration.JsonContact jsonContact = new AppConfigration().new JsonContact();
                                        jsonContact.phone = contact.getPhone();
                                        jsonContact.nickName = contact.getNickName();
                                        jsonContact.mailList_Time = contact.getServerTime();
                                        jsonContact.cornet = contact.getCornet();
                                        jsonContact.imsi = contact.getImsi();
                                        jsonContact.type = contact.getType();
                                        GalbsAllData.getAppConfig().mailList.add(jsonContact);
                                    }
                                }
                                if (null != contacts) {
                                    Collections.sort(contacts);
                                }
                            } else {
                                ErrorCodeHandler.showErrorToast(context, logTag, state);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    // Transport failures are reported with the fixed code -555.
                    ErrorCodeHandler.showErrorToast(context, logTag, -555);
                }
            });
        } else {
            ToastUtils.showToastWithDuration(context, context.getString(R.string.network_exception), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Posts a FRIEND_ADD request with kind 1. Once the server answers with state 1, a local
     * Contact of type 1 with the default nickname is saved through ContactDaoImpl and appended to
     * mailList; the visible list is not reloaded here.
     */
    private void addFriend(final String name, final String number) {
        NetworkStatus status = new NetworkStatus(context);
        if (status.isMobileConnected() || status.isWifiConnected()) {
            RequestInfo mRequestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.FRIEND_ADD);
            PasswordPacket request = new PasswordPacket(mRequestInfo, 1, name, number);
            // Built before the request so the success callback can store it; its nickname is
            // always the default name.
            final Contact contact = new Contact(number, getString(R.string.default_friend_name), "", "", 1);
            byte[] data = request.newWriter().toByteArray();
            ByteArrayEntity entity = new ByteArrayEntity(data);
            HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {

                    if (!TextUtils.isEmpty(content)) {
                        try {
                            OnlyMsgIdResp response = GsonHelper.fromJson(content, OnlyMsgIdResp.class);
                            int state = response.getState();
                            if (state == 1) {
                                // The local record is written only after the server accepts the
                                // addition.
                                ContactDaoImpl.getInstance().add(contact);
                                if (null != GalbsAllData.getAppConfig() && null != GalbsAllData.getAppConfig().mailList) {
                                    AppConfigration.JsonContact jContact = new AppConfigration().new JsonContact();
                                    jContact.phone = contact.getPhone();
                                    jContact.nickName = context.getString(R.string.default_friend_name);
                                    jContact.mailList_Time = response.getServerTime();
                                    jContact.cornet = "";
                                    GalbsAllData.getAppConfig().mailList.add(jContact);
                                }
                            } else {
                                ErrorCodeHandler.showErrorToast(context, logTag, state);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    ErrorCodeHandler.showErrorToast(context, logTag, -555);
                }
            });
        } else {
            ToastUtils.showToastWithDuration(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same request as addFriend but with kind 2, storing a type-2 contact and restarting the
     * activity on success. Afterwards it may also add deviceId as a type-1 friend. The flag
     * argument only gates that second step: a value of "0" blocks it.
     */
    private void addDeviceFriend(final String name, final String number, final String deviceId, final String flag) {
        NetworkStatus status = new NetworkStatus(context);
        if (status.isMobileConnected() || status.isWifiConnected()) {
            RequestInfo mRequestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.FRIEND_ADD);
            PasswordPacket request = new PasswordPacket(mRequestInfo, 2, name, number);
            final Contact contact = new Contact(number, getString(R.string.default_friend_name), "", "", 2);
            byte[] data = request.newWriter().toByteArray();
            ByteArrayEntity entity = new ByteArrayEntity(data);
            HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {

                    if (!TextUtils.isEmpty(content)) {
                        try {
                            OnlyMsgIdResp response = GsonHelper.fromJson(content, OnlyMsgIdResp.class);
                            int state = response.getState();
                            if (state == 1) {
                                ContactDaoImpl.getInstance().add(contact);
                                if (null != GalbsAllData.getAppConfig() && null != GalbsAllData.getAppConfig().mailList) {
                                    AppConfigration.JsonContact jContact = new AppConfigration().new JsonContact();
                                    jContact.phone = contact.getPhone();
                                    jContact.nickName = context.getString(R.string.default_friend_name);
                                    jContact.mailList_Time = response.getServerTime();
                                    jContact.cornet = "";
                                    GalbsAllData.getAppConfig().mailList.add(jContact);
                                }
                                // Restarts the activity, so onResume runs again and reloads the
                                // list from the server.
                                reloadActivity();
                            } else {
                                ErrorCodeHandler.showErrorToast(context, logTag, state);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Sits outside the content and state checks, so this runs on every successful
                    // HTTP reply, even one whose state is not 1.
                    if (addFriendFromDevice) {
                        // The chained add needs jhy to be non-zero and flag not to be "0";
                        // otherwise a not-supported toast is shown.
                        if (GalbsAllData.getHdConfig().jhy != 0 && !"0".equals(flag)) {
                            int count = countContacts(contacts);
                            // 20 or more contacts trigger the limit toast.
                            if (count >= 20) {
                                ToastUtils.showToastWithDuration(context, getString(R.string.add_device_friend_limit), Toast.LENGTH_SHORT);
                            } else {
                                // Stops the user from adding the currently selected pupil's own
                                // number as a friend.
                                if (deviceId.equals(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone())) {
                                    ToastUtils.showToastWithDuration(context, getString(R.string.device_friend_is_me), Toast.LENGTH_SHORT);
                                } else {
                                    // Type 0 or 1 entries with the same phone count as already
                                    // added; a missing app config skips this check and goes
                                    // straight to addFriend.
                                    if (null != GalbsAllData.getAppConfig() && hasContactWithPhone(GalbsAllData.getAppConfig().mailList, deviceId)) {
                                        ToastUtils.showToastWithDuration(context, getString(R.string.friended), Toast.LENGTH_SHORT);
                                    } else {
                                        addFriend("", deviceId);
                                    }
                                }

                            }
                        } else {
                            ToastUtils.showToastWithDuration(context, getString(R.string.add_device_friend_not_suport), Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    ErrorCodeHandler.showErrorToast(context, logTag, -555);
                }
            });
        } else {
            ToastUtils.showToastWithDuration(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
        }
    }

    /**
     * True when some entry of type 1 or 2 has exactly this phone. TextUtils.equals also treats two
     * nulls as equal. A null or empty list gives false.
     */
    private boolean hasFriendWithPhone(List<AppConfigration.JsonContact> list, String search) {
        boolean ret = false;
        if (null == list || list.size() <= 0) {
            return ret;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).type == 2 || list.get(i).type == 1) {
                    if (TextUtils.equals(search, list.get(i).phone)) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Same search as hasFriendWithPhone but over types 0 and 1, matching the types countContacts
     * counts.
     */
    private boolean hasContactWithPhone(List<AppConfigration.JsonContact> list, String search) {
        boolean ret = false;
        if (null == list || list.size() <= 0) {
            return ret;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).type == 1 || list.get(i).type == 0) {
                    if (TextUtils.equals(search, list.get(i).phone)) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Shows how many of the 20 slots remain, but only when there is no app config or the current
     * user is a guardian. With 7 counted contacts the text is formatted with "13". With none it
     * shows 20. At 20 or more the hint is hidden and emptied.
     */
    private void refreshAddCountHint() {
        if (null == GalbsAllData.getAppConfig() || Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)) {
            if (null == contacts || contacts.size() == 0) {
                String str = String.format(getString(R.string.could_add_contacts_counts), "" + 20);
                couldAddCountView.setVisibility(View.VISIBLE);
                couldAddCountView.setText(str);
            } else {
                if (countContacts(contacts) < 20) {
                    String str = String.format(getString(R.string.could_add_contacts_counts), "" + (20 - countContacts(contacts)));
                    couldAddCountView.setVisibility(View.VISIBLE);
                    couldAddCountView.setText(str);
                } else {
                    couldAddCountView.setVisibility(View.GONE);
                    couldAddCountView.setText("");
                }
            }
        } else {
            couldAddCountView.setVisibility(View.GONE);
        }
    }

    /**
     * True once countContacts reaches 20; a null or empty list is never at the limit.
     */
    private boolean isContactLimitReached() {
        if (null == contacts || contacts.size() == 0) {
            return false;
        } else {
            if (countContacts(contacts) < 20) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Runs once from onCreate, after ButterKnife has bound listView; operationText is inherited
     * from the base activity.
     */
    private void initViews() {

        couldAddCountView = (TextView) findViewById(R.id.could_add_contact_count);
        listView.setOnItemClickListener(this);

        operationText.setBackgroundResource(R.drawable.add_guardian_selector);

        // Created once and reused by every popMenu call; its entry clicks go to menuClickListener.
        popupMenuDialog = new PopupMenuDialog(ContactListActivity.this, menuClickListener);
    }

    /**
     * Wired both by this annotation and by the generated binder; does nothing until initViews has
     * created the popup.
     */
    @OnClick(R.id.headBar_operation)
    public void popMenu() {
        if (null != popupMenuDialog) {
            popupMenuDialog.showAt(operationText, null);
        }
    }

    /**
     * Same query and mailList rebuild as queryContactList, plus it stores the reply in contacts,
     * rebuilds the adapter and refreshes the hint.
     */
    private void loadContacts() {
        NetworkStatus status = new NetworkStatus(context);
        if (status.isMobileConnected() || status.isWifiConnected()) {
            RequestInfo request = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER,
                    ProtocolConstants.Command.CONTACT_LIST_QUERY);
            ContentPacket contentPacket = new ContentPacket("", request);
            PacketWriter writer = contentPacket.newWriter();
            byte[] data = writer.toByteArray();

            ByteArrayEntity entity = new ByteArrayEntity(data);
            HttpHelper.post(context,
                    context.getResources().getString(R.string.url_user_manager), entity, null,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            if (!TextUtils.isEmpty(content)) {
                                try {
                                    QueryContactResponseInfo response = GsonHelper.fromJson(
                                            content, QueryContactResponseInfo.class);
                                    int state = response.getState();
                                    if (state == 1) {
                                        // Overwritten even when the reply has no items, so a null
                                        // list clears the view below.
                                        contacts = response.getItems();
                                        if (null != GalbsAllData.getAppConfig() && null != GalbsAllData.getAppConfig().mailList && null != contacts) {
                                            GalbsAllData.getAppConfig().mailList.clear();
                                            for (int i = 0; i < contacts.size(); i++) {
                                                ContactEntity contact = contacts.get(i);
                                                AppConfigration.JsonContact jsonContact = new AppConfigration().new JsonContact();
                                                jsonContact.phone = contact.getPhone();
                                                jsonContact.nickName = contact.getNickName();
                                                jsonContact.mailList_Time = contact.getServerTime();
                                                jsonContact.cornet = contact.getCornet();
                                                jsonContact.imsi = contact.getImsi();
                                                jsonContact.type = contact.getType();
                                                GalbsAllData.getAppConfig().mailList.add(jsonContact);
                                            }
                                        }
                                        if (null != contacts) {
                                            Collections.sort(contacts);
                                            // Sorting happens before the adapter is built, so
                                            // adapter positions follow the sorted order that
                                            // onItemClick indexes into.
                                            contactAdapter = new ContactAdapter(context,
                                                    contacts,
                                                    new Marker2() {
                                                    });
                                            listView.setAdapter(contactAdapter);
                                        } else {
                                            listView.setAdapter(null);
                                        }
                                        // Must run after contacts is replaced, because the hint is
                                        // computed from it.
                                        refreshAddCountHint();
                                    } else {
                                        ErrorCodeHandler.showErrorToast(context, logTag, state);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String content,
                                              Throwable error) {
                            ErrorCodeHandler.showErrorToast(context, logTag,
                                    -555);
                        }
                    });
        } else {
            ToastUtils
                    .showToastWithDuration(context, getString(R.string.network_exception),
                            Toast.LENGTH_SHORT);
        }
    }

    /**
     * Finishes this instance and starts a new one from the same intent, giving a fresh onCreate
     * and onResume.
     */
    private void reloadActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    // 检查APP激活状态、监护人身份和联系人数量上限后，打开添加联系人界面
    public void applyExistTitle() {
        // The app-activation check applies only when the device is activated for the current
        // account; otherwise it is skipped.
        if (SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())) {
            if (!SettingsStore.getInstance().isAppActivated(SettingsStore.getInstance().getAccount())) {
                ToastUtils.showToast(this, "" + getResources().getString(R.string.app_no_activate));
                return;
            }
        }
        // Without an app config the guardian check is skipped entirely.
        if (null != GalbsAllData.getAppConfig()) {
            if (Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)) {
            } else {
                Toast.makeText(context, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (isContactLimitReached()) {
            ToastUtils.showLongToast(this, getResources().getString(R.string.add_contacts_counts_reached_the_upper_limit));
            return;
        } else {
            Intent in = new Intent(context, SetContactActivity.class);
            // The cast succeeds only if the runtime list implements Serializable; a null contacts
            // list is passed as null.
            in.putExtra("contact_list", (Serializable) contacts);
            startActivity(in);
        }
    }

    /**
     * Applies the same activation and guardian gates as applyExistTitle, plus a switch check. When
     * jhy is 1 and the config's isFriend is 0, scanning is refused. Confirming the dialog records
     * the checkbox state and opens the scanner; cancelling does nothing.
     */
    public void showAddFriendDialog() {
        if (SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())) {
            if (!SettingsStore.getInstance().isAppActivated(SettingsStore.getInstance().getAccount())) {
                ToastUtils.showToast(this, "" + getResources().getString(R.string.app_no_activate));
                return;
            }
        }
        if (null != GalbsAllData.getAppConfig()) {
            if (Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)) {
            } else {
                Toast.makeText(context, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                return;
            }
            if (1 == GalbsAllData.getHdConfig().jhy && 0 == GalbsAllData.getAppConfig().isFriend) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.scan_add_friend_switch_is_closed));
                return;
            }
        }
        DialogUtils.showCheckBoxDialog(
                getString(R.string.add_friend),
                "",
                getString(R.string.isDeviceAddFriend),
                this,
                new DialogUtils.CheckListener() {
                    @Override
                    public void onConfirmed(boolean isChecked) {
                        if (isChecked) {
                            addFriendFromDevice = true;
                        } else {
                            addFriendFromDevice = false;
                        }
                        openScanner();
                    }

                    @Override
                    public void onCancelled(boolean isChecked) {

                    }
                }
        );
    }

    /**
     * EasyPermissions calls this method again after request 125 is granted, so the scanner opens
     * without a second tap. Request code 1000 ties the scan result to onActivityResult.
     */
    @AfterPermissionGranted(125)
    public void openScanner() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 1000);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 125, Manifest.permission
                    .CAMERA);
        }
    }

    /**
     * Only request 1000 with result code 1 is handled; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                switch (resultCode) {
                    case 1:
                        webLoginCode = data.getStringExtra("webLoginCode");
                        // Java's split drops trailing empty fields, so "a,b," yields two fields
                        // and deviceId stays empty.
                        String[] bindData = webLoginCode.split(",");

                        String name = "";
                        String number = "";
                        String deviceId = "";
                        int len = bindData.length;
                        // Takes at most the first three fields, and extra fields are ignored. For
                        // "a,b,c": name is a, number is b, deviceId is c. For "a" only name is
                        // set, so the empty number leads to the friend_name_empty toast.
                        for (int i = 0; i < len; i++) {
                            switch (i) {
                                case 0:
                                    name = bindData[0];
                                    break;
                                case 1:
                                    number = bindData[1];
                                    break;
                                case 2:
                                    deviceId = bindData[2];
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (!"".equals(name) && !"".equals(number)) {
                            // The first field is what is compared against existing type-1 and
                            // type-2 phones.
                            if (null != GalbsAllData.getAppConfig() && hasFriendWithPhone(GalbsAllData.getAppConfig().mailList, name)) {
                                ToastUtils.showToastWithDuration(context, getString(R.string.friended), Toast.LENGTH_SHORT);
                            } else {
                                // Arguments map by position. For "a,b,c", a becomes
                                // addDeviceFriend's number, b its deviceId and c its flag.
                                addDeviceFriend("", name, number, deviceId);
                            }
                        } else {
                            ToastUtils.showToastWithDuration(context, getString(R.string.friend_name_empty), Toast.LENGTH_SHORT);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        // Indexes contacts directly, relying on the adapter having been built from this same
        // sorted list.
        intent.putExtra(ContactListActivity.contactDetailExtra, contacts.get(position));
        intent.setClass(this, ContactDetailActivity.class);
        startActivity(intent);
    }
}
