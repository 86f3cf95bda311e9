/*
 * Drives the main screen's pop-up menu: it sends menu item clicks to screens, dialogs and device
 * commands, and runs the add-friend flow from a scanned code. The friend flow goes from
 * startScanAddFriend to a checkbox dialog that sets isDeviceAddFriend, then requestCameraScan, the
 * capture screen, handleScanResult and requestAddFriend, whose reply callback may chain
 * addContactOnServer for a device friend. Construction starts fetchContactList, whose async reply
 * fills the contacts field and rebuilds the shared app config mailList that the duplicate checks
 * read. Several places cast the context to Main, so it must be that activity.
 */
package com.quamevia.galbs2.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.hugo.android.scanner.CaptureActivity;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.Contact;
import com.quamevia.galbs2.dao.impl.ContactDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.AppConfigration.JsonContact;
import com.quamevia.galbs2.entity.CommonResponse.OnlinePupil;
import com.quamevia.galbs2.entity.ContactEntity;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.entity.QueryContactResponseInfo;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.MainView;
import com.quamevia.galbs2.view.activity.ActivityMsg;
import com.quamevia.galbs2.view.activity.Activity_login;
import com.quamevia.galbs2.view.activity.ContactListActivity;
import com.quamevia.galbs2.view.activity.GuardianListActivity;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.PasswordPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Holds one context and one MainView for its whole life. Every callback runs against these two,
 * and the instance fields carry state from the scan to the add request and its reply.
 */
public class MainMenuHelper {

  private Context context;
  /**
   * Tag passed to ErrorCodeHandler. It is Main's simple name, not this helper's, so errors raised
   * here are reported under that activity's name.
   */
  private static String TAG = Main.class.getSimpleName();

  private MainView view;

  /**
   * Epoch milliseconds of the last accepted remote-close tap. Zero lets the first tap through.
   */
  private long lastRemoteCloseTime = 0;

  /**
   * Set from the checkbox in startScanAddFriend and read only when the FRIEND_ADD reply arrives,
   * so it holds the choice made before the most recent scan.
   */
  private boolean isDeviceAddFriend = false;
  /**
   * Raw comma-separated text from the last scan.
   */
  private String loginCode;
  /**
   * Server contact list from fetchContactList. It stays null until that reply succeeds, and
   * countValidContacts counts null as zero entries.
   */
  private List<ContactEntity> contacts;
  /**
   * Fields of the last scan that passed the duplicate check. They stay stored after
   * requestAddFriend is called.
   */
  private String friendPhone,friendCode;
  private String friendExtra = "";


  /**
   * Order matters here. view is assigned before updateScanButtonVisibility, which dereferences it,
   * and the listener is registered before the menu can be shown. fetchContactList returns at once,
   * and contacts stays null until its reply comes back.
   */
  public MainMenuHelper(Context context, MainView view) {

    this.context = context;

    this.view = view;
    view.setOnItemClickListener(clickListener);
    updateScanButtonVisibility();

    fetchContactList();
  }

  /**
   * Counts the entries of type 0 or 1, which are what the 20-entry device-friend limit in
   * requestAddFriend is checked against. Type 2 entries are skipped. For types 0, 1, 2, 1 the
   * result is 3, and a null list gives 0.
   */
  private int countValidContacts(List<ContactEntity> contacts) {
    int count = 0;
    if (contacts != null) {
      int size = contacts.size();
      for (int i = 0; i < size; i++) {
        if (contacts.get(i).getType() == 0 || contacts.get(i).getType() == 1) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Static so callers without an instance can use it. The title is resolved here, the message
   * stays a resource id, and the dialog's button only dismisses it.
   */
  public static void showInfoDialog(Context context, int titleRes, int msgRes) {
    String title = context.getResources().getString(titleRes);
    DialogHelper.showTipDialog(context, title, msgRes, new OnClickListener() {
      public void onClick(View v) {
        DialogHelper.dismissDialog();
      }
    });
  }

  /**
   * Like showInfoDialog but takes already formatted strings. It is used where the message has a
   * phone number filled in.
   */
  private void showMessageDialog(String title,String msgRes) {
    DialogHelper.showTextDialog(context, title, msgRes, new OnClickListener() {
      public void onClick(View v) {
        DialogHelper.dismissDialog();
      }
    });
  }


  /**
   * One handler for every menu item. The menu is dismissed first. If the device for the current
   * account is not activated, every item is blocked with a toast before the switch is reached.
   */
  OnClickListener clickListener = new OnClickListener() {
    public void onClick(View v) {
      view.dismiss();
      if (!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())) {
        ToastUtils.showToast(context, "" + context.getResources().getString(R.string.device_no_activate));
        return;
      }
      
      switch (v.getId()) {
        case R.id.ll_guardian:
          Intent intent = new Intent(context, GuardianListActivity.class);
          context.startActivity(intent);
          break;
        case R.id.ll_contacts:
          Intent intentStudentList = new Intent(context, ContactListActivity.class);
          context.startActivity(intentStudentList);
          break;
        case R.id.ll_scan_add_friend:
          startScanAddFriend();
          break;  
        case R.id.ll_find_device:
          OnClickListener findDeviceConfirmListener = new OnClickListener() {
            public void onClick(View v) {
              findDevice();
            }
          };
          OnClickListener findDeviceCancelListener = new OnClickListener() {
            public void onClick(View v) {
              DialogHelper.dismissDialog();
            }
          };
          // The confirm dialog needs a Main, so context must be that activity. findDevice runs
          // only from the confirm button.
          DialogHelper.showConfirmDialog((Main) context, context.getResources().getString(R.string.find_device),
                  R.string.confirm_find_device,
                  findDeviceConfirmListener,
                  findDeviceCancelListener
          );
          break;
        case R.id.ll_remote_close_device:
          // at most one remote shutdown request every two minutes
          long nowTime = System.currentTimeMillis();
          // Example: a tap at 0 ms is accepted. A tap 90000 ms later gives 90000 < 120000, so it
          // gets op_deny and returns without touching the stamp. A tap 130000 ms after the first
          // passes.
          if (nowTime - lastRemoteCloseTime < 120000) {
            ToastUtils.showToast(context, R.string.op_deny);
            return;
          }
          // Stamped before the confirm dialog, so a cancelled dialog still starts the two-minute
          // wait.
          lastRemoteCloseTime = nowTime;

          OnClickListener remoteCloseConfirmListener = new OnClickListener() {
            public void onClick(View v) {
              remoteShutdown();
            }
          };
          OnClickListener remoteCloseCancelListener = new OnClickListener() {
            public void onClick(View v) {
              DialogHelper.dismissDialog();
            }
          };
          DialogHelper.showConfirmDialog((Main) context, context.getResources().getString(R.string.remote_close_device),
                  R.string.confirm_close_devic,
                  remoteCloseConfirmListener,
                  remoteCloseCancelListener);
          break;
        case R.id.ll_system_info:
          Intent i = new Intent(context, ActivityMsg.class);
          context.startActivity(i);
          break;
        default:
          break;
      }
    }
  };

  /**
   * The gate checks run in order before the checkbox dialog. An activated device with an app that
   * is not activated stops here, but a device that is not activated skips that app check. With an
   * app config loaded, a non-guardian user is stopped, and when the hardware config's jhy is 1, an
   * isFriend of 0 also stops. Without an app config both of those checks are skipped.
   */
  public void startScanAddFriend() {
    if (SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())) {
      if (!SettingsStore.getInstance().isAppActivated(SettingsStore.getInstance().getAccount())) {
        ToastUtils.showToast(context, "" + context.getResources().getString(R.string.app_no_activate));
        return;
      }
    }

    if (GalbsAllData.getAppConfig() != null) {
      if (!Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)) {
        Toast.makeText(context, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
        return;
      } else if (1 == GalbsAllData.getHdConfig().jhy) {
        if (GalbsAllData.getAppConfig().isFriend == 0) {
          ToastUtils.showToast(context, context.getResources().getString(R.string.scan_add_friend_switch_is_closed));
          return;
        }
      }
    }

    // The checked state is stored in isDeviceAddFriend before the camera is requested. Cancel does
    // nothing, so no scan starts and the flag keeps its earlier value.
    DialogUtils.showCheckBoxDialog(context.getString(R.string.add_friend),
        "", context.getString(R.string.isDeviceAddFriend), context, new DialogUtils.CheckListener() {
          @Override
          public void onConfirmed(boolean isChkeced) {
            if(isChkeced) {
              isDeviceAddFriend = true;
            }else{
              isDeviceAddFriend = false;
            }
            requestCameraScan();
          }

          @Override
          public void onCancelled(boolean isChkeced) {

          }
        });
  }

  /**
   * Null-safe pass-through to the menu's visibility.
   */
  public void setViewVisibility(int visibility){
    if (view != null) {
      view.setMenuVisibility(visibility);
    }
  }

  /**
   * Expects the intent to carry a webLoginCode string extra. It takes up to three comma-separated
   * fields as phone, imsi and extra, and ignores any further fields. For "p,q,r" it sets phone p,
   * imsi q and extra r. String.split drops trailing empty fields, so "p,," yields only the phone
   * and "p,,r" leaves imsi empty, and both end at the friend_name_empty toast.
   */
  public void handleScanResult(Intent data) {
    loginCode = data.getStringExtra("webLoginCode");
    String[] name = loginCode.split(",");
    String phone = "";
    String imsi = "";
    String extra = "";
    for (int i = 0; i < name.length; i++) {
      switch (i) {
        case 0:
          phone = name[0];
          break;
        case 1:
          imsi = name[1];
          break;
        case 2:
          extra = name[2];
          break;
        default:
          break;
      }
    }
    // Both phone and imsi must be non-empty; extra may be empty.
    if (!"".equals(phone) && !"".equals(imsi)) {

      // Without a loaded app config there is no mailList to match. A match here is
      // a type 1 or 2 entry with the same phone.
      if(GalbsAllData.getAppConfig() != null && isFriendContact(GalbsAllData.getAppConfig().mailList, phone)){
        // A match shows both a short toast and a dialog naming the phone, and no request is sent.
        ToastUtils.showToastWithDuration(context, context.getString(R.string.friended), Toast.LENGTH_SHORT);
        String friendTips = String.format(context.getResources().getString(R.string.app_number_already_exit_device_contact_list),phone);
        showMessageDialog(context.getResources().getString(R.string.add_friend),friendTips);
      }else {
        String nameStr = "";

        this.friendPhone = phone;
        this.friendCode = imsi;
        this.friendExtra = extra;

        // Arguments map onto parameters by position: an empty string as phone, the scanned phone
        // as cornet, the scanned imsi as imsi and the scanned extra as nickName.
        requestAddFriend(nameStr, this.friendPhone, friendCode, friendExtra);
      }
    } else {
      ToastUtils.showToastWithDuration(context, context.getString(R.string.friend_name_empty), Toast.LENGTH_SHORT);
    }
  }

  /**
   * Shows the menu anchored to parentView, with null passed as the second argument.
   */
  public void showMenuAt(View parentView) {
    this.view.showMenu(parentView, null);
  }


  /**
   * Sends a FRIEND_ADD request with contact type 2, built from phone and cornet. It returns after
   * a toast when neither mobile data nor Wi-Fi is connected. On a state 1 reply the contact is
   * stored locally, a mailList entry is appended and the contact list screen opens. Any other
   * state, or a parse error, shows the failure dialog.
   */
  private void requestAddFriend(String phone, String cornet, final String imsi, final String nickName) {
    NetworkStatus network = new NetworkStatus(context);
    if (network.isMobileConnected() || network.isWifiConnected()) {
    } else {
      ToastUtils.showToastWithDuration(context, context.getString(R.string.network_exception),
          Toast.LENGTH_SHORT);
      return;
    }
    RequestInfo requestInfo =
        new RequestInfo(context, ModuleType.USER_MANAGER, Command.FRIEND_ADD);

    final int contactType = 2;
    final String nickNameStr = "";
    final String contactNameStr = context.getString(R.string.default_friend_name);
    PasswordPacket packet =
        new PasswordPacket(requestInfo, contactType, phone, cornet);

    // Built before sending so the success callback stores exactly the values that went into the
    // request.
    final Contact contact =
        new Contact(cornet, contactNameStr, nickNameStr, "", Integer.valueOf(contactType));
    final byte[] packetBytes = packet.newWriter().toByteArray();
    ByteArrayEntity entity = new ByteArrayEntity(packetBytes);

    HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager),
        entity, null, new TextHttpResponseHandler() {
          @Override
          public void onFailure(int statusCode, Header[] headers, String responseBodyStr,
              Throwable error) {
            // Transport failures pass the fixed code -555 instead of a server state. The
            // device-friend step in onSuccess does not run on this path.
            ErrorCodeHandler.showErrorToast(context, TAG, -555);
          }

          @Override
          public void onSuccess(int arg0, Header[] arg1, String responseBodyStr) {
            if (!TextUtils.isEmpty(responseBodyStr)) {
              try {
                OnlyMsgIdResp response = GsonHelper.fromJson(responseBodyStr, OnlyMsgIdResp.class);
                int stateCode = response.getState();
                if (stateCode == 1) {
                  ContactDaoImpl.getInstance().add(contact);
                  //如果APP用户列表不为空
                  if (GalbsAllData.getAppConfig() != null) {
                    if (null != GalbsAllData.getAppConfig().mailList) {

                      // JsonContact is a non-static inner class, so a throwaway AppConfigration is
                      // created only to build it. Only phone, nickName, time and an empty cornet
                      // are set on the new entry.
                      AppConfigration temp = new AppConfigration();
                      JsonContact model =
                          temp.new JsonContact();
                      model.phone = contact.getPhone();
                      model.nickName = context.getString(R.string.default_friend_name);
                      model.mailList_Time = response.getServerTime();
                      model.cornet = "";
                      GalbsAllData.getAppConfig().mailList.add(model);
                    }
                  }

                  Intent intent = new Intent(context, ContactListActivity.class);
                  context.startActivity(intent);

                } else {
                  ErrorCodeHandler.showErrorToast(context, TAG, stateCode);

                    String addFriendFail = context.getResources().getString(R.string.add_app_friend_failure);
                    showMessageDialog(context.getResources().getString(R.string.add_friend),addFriendFail);
                }
              } catch (Exception e) {
                e.printStackTrace();
                  String addFriendFail = context.getResources().getString(R.string.add_app_friend_failure);
                  showMessageDialog(context.getResources().getString(R.string.add_friend),addFriendFail);
              }
            }
            // Runs after the reply handling, whatever its outcome: an empty body, a state other
            // than 1 and a parse error all still reach this check.
            if (isDeviceAddFriend) {

              // Stops when the hardware config's jhy is 0 or the scanned extra, received here as
              // nickName, is the string "0".
              if (GalbsAllData.getHdConfig().jhy == 0 || "0".equals(nickName)) {
                ToastUtils.showToastWithDuration(context, context.getString(R.string.add_device_friend_not_suport), Toast.LENGTH_SHORT);
              } else {
                // 20 or more blocks here, counted over the list loaded at construction, which
                // is not updated by adds made since.
                if (countValidContacts(contacts) >= 20) {
                  ToastUtils.showToastWithDuration(context, context.getString(R.string.add_device_friend_limit), Toast.LENGTH_SHORT);
                } else {
                  // imsi is the scanned second field. If it equals the current pupil's phone, the
                  // scan is of the user's own device. Otherwise a type 0 or 1 mailList entry with
                  // that value counts as already added, and only when neither holds is
                  // addContactOnServer called with the value as cornet.
                  if (imsi.equals(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone())) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.device_friend_is_me), Toast.LENGTH_SHORT);
                  } else if (GalbsAllData.getAppConfig() != null && isInContactList(GalbsAllData.getAppConfig().mailList, imsi)) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.friended), Toast.LENGTH_SHORT);
                  } else {
                    addContactOnServer("", imsi);
                  }
                }
              }
            }
          }
        });
  }

  /**
   * Returns true at the first entry of type 1 or 2 whose phone equals phone. TextUtils.equals
   * treats two nulls as equal. A null or empty list gives false.
   */
  private boolean isFriendContact(List<JsonContact> mails, String phone) {
    boolean isFriend = false;
    if (mails != null && mails.size() > 0) {
      for (int i = 0; i < mails.size(); i++) {
        if ((mails.get(i).type == 2 || mails.get(i).type==1) && TextUtils.equals(phone, mails.get(i).phone)) {
          isFriend = true;
          break;
        }
      }
    }
    return isFriend;
  }

  /**
   * Same FRIEND_ADD request as requestAddFriend but with contact type 1. It opens no screen and
   * shows no dialog: a state other than 1 only gets an error toast, and a parse error is printed
   * and dropped. Its only caller is requestAddFriend's callback, which passes an empty phone and
   * the scanned imsi as cornet.
   */
  private void addContactOnServer(String phone, String cornet) {
    NetworkStatus network = new NetworkStatus(context);
    if (network.isMobileConnected() || network.isWifiConnected()) {
    } else {
      ToastUtils.showToastWithDuration(context, context.getString(R.string.network_exception),
          Toast.LENGTH_SHORT);
      return;
    }

    RequestInfo requestInfo =
        new RequestInfo(context, ModuleType.USER_MANAGER, Command.FRIEND_ADD);
    final int contactType = 1;
    final String nickName = "";
    PasswordPacket packet = new PasswordPacket(requestInfo, contactType, phone, cornet);
    final String nickNameStr = context.getString(R.string.default_friend_name);
    final String sessionNameStr = "";
    final Contact contact =
        new Contact(cornet, nickNameStr, nickName, sessionNameStr, Integer.valueOf(contactType));
    byte[] packetBytes = packet.newWriter().toByteArray();
    ByteArrayEntity entity = new ByteArrayEntity(packetBytes);
    HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager),
        entity, null, new TextHttpResponseHandler() {
          @Override
          public void onFailure(int statusCode, Header[] headers, String responseBodyStr,
              Throwable error) {
            ErrorCodeHandler.showErrorToast(context, TAG, -555);
          }

          @Override
          public void onSuccess(int arg0, Header[] arg1, String responseBodyStr) {

            if (!TextUtils.isEmpty(responseBodyStr)) {
              try {
                OnlyMsgIdResp response = GsonHelper.fromJson(responseBodyStr, OnlyMsgIdResp.class);
                int stateCode = response.getState();
                // On success the contact is persisted and mirrored into mailList the same way as
                // in requestAddFriend.
                if (stateCode == 1) {
                  ContactDaoImpl.getInstance().add(contact);
                  //如果APP用户列表不为空
                  if (GalbsAllData.getAppConfig() != null) {
                    if (null != GalbsAllData.getAppConfig().mailList) {
                      AppConfigration temp = new AppConfigration();
                      JsonContact model =
                          temp.new JsonContact();
                      model.phone = contact.getPhone();
                      model.nickName = context.getString(R.string.default_friend_name);
                      model.mailList_Time = response.getServerTime();
                      model.cornet = "";
                      GalbsAllData.getAppConfig().mailList.add(model);
                    }
                  }
                } else {
                  ErrorCodeHandler.showErrorToast(context, TAG, stateCode);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        });
  }

  /**
   * Same scan as isFriendContact but matches types 0 and 1, so a type 1 entry satisfies both
   * checks.
   */
  private boolean isInContactList(List<JsonContact> mails, String phone) {
    boolean isInList = false;
    if (mails != null && mails.size() > 0) {
      for (int i = 0; i < mails.size(); i++) {
        if ((mails.get(i).type == 1 || mails.get(i).type == 0) && TextUtils.equals(phone, mails.get(i).phone)) {
          isInList = true;
          break;
        }
      }
    }
    return isInList;
  }

  /**
   * Posts SETTING_DEVICES_FIND through GAlHttp with the status command. The reply's online items
   * are searched for the logged-in account. State 1 with online 1 shows success, state 1 with any
   * other online value shows not-online, and any other state, an exception or a transport failure
   * shows failure.
   */
  private void findDevice() {
    RequestInfo requestInfo =
        new RequestInfo(context, ModuleType.SETTING, Command.SETTING_DEVICES_FIND);
    EmptyPacket emptyPacket = new EmptyPacket(requestInfo);
    GAlHttp simpleHttp =
        new GAlHttp(context.getString(R.string.url_setting_manager), emptyPacket);
    String cmd = CommandBuilder.buildStatusCommand();
    simpleHttp.post(context, cmd, new GAlHttp.ResultCallback() {

      @Override
      public void onSuccess2(String response) {
        try {
          OnlyMsgIdResp result = GsonHelper.fromJson(response, OnlyMsgIdResp.class);
          // Defaults to 1, so an account missing from the list is treated as online. If several
          // items match, the last one wins.
          int online = 1;
          List<OnlinePupil> allItem = result.getOnlineItems();
          // A null list throws here, and the catch turns that into the failure dialog.
          if (allItem.size() > 0) {
            for (int i = 0, size = allItem.size(); i < size; i++) {
              if (allItem.get(i).getPhone().equals(SettingsStore.getInstance().getAccount())) {
                online = allItem.get(i).getOnline();
              }
            }
          }
          if (1 == result.getState()) {
            if (1 == online) {
              showInfoDialog(context, R.string.find_device, R.string.find_device_sucess);
            } else {
              showInfoDialog(context, R.string.find_device, R.string.device_ont_online);
            }
          } else {
            showInfoDialog(context, R.string.find_device, R.string.find_device_fail);
          }
        } catch (Exception e) {
          showInfoDialog(context, R.string.find_device, R.string.find_device_fail);
        }
      }

      @Override
      public void onFailure2(int statusCode, Header[] headers, String responseBody,
          Throwable error) {
        showInfoDialog(context, R.string.find_device, R.string.find_device_fail);
      }
    });
  }

  /**
   * Mirrors findDevice with SETTING_REMOTE_SHUTDWON and the stop command, including the default
   * online value of 1. For example, state 1 with an empty list shows close success, and state 1
   * with the account listed as online 0 shows not-online.
   */
  private void remoteShutdown() {
    RequestInfo requestInfo =
        new RequestInfo(context, ModuleType.SETTING, Command.SETTING_REMOTE_SHUTDWON);
    EmptyPacket emptyPacket = new EmptyPacket(requestInfo);
    GAlHttp simpleHttp =
        new GAlHttp(context.getString(R.string.url_setting_manager), emptyPacket);
    String cmd = CommandBuilder.buildStopCommand();
    simpleHttp.post(context, cmd, new GAlHttp.ResultCallback() {
      @Override
      public void onSuccess2(String response) {
        try {
          OnlyMsgIdResp result = GsonHelper.fromJson(response, OnlyMsgIdResp.class);
          int online = 1;
          List<OnlinePupil> allItem = result.getOnlineItems();
          if (allItem.size() > 0) {
            for (int i = 0, size = allItem.size(); i < size; i++) {
              if (allItem.get(i).getPhone().equals(SettingsStore.getInstance().getAccount())) {
                online = allItem.get(i).getOnline();
              }
            }
          }
          if (1 == result.getState()) {
            if (1 == online) {
              showInfoDialog(context, R.string.remote_close_device,
                  R.string.close_device_sucess);
            } else {
              showInfoDialog(context, R.string.remote_close_device, R.string.device_ont_online);
            }
          } else {
            showInfoDialog(context, R.string.remote_close_device, R.string.close_device_fail);
          }
        } catch (Exception e) {
          showInfoDialog(context, R.string.remote_close_device, R.string.close_device_fail);
        }
      }

      @Override
      public void onFailure2(int statusCode, Header[] headers, String responseBody,
          Throwable error) {
        showInfoDialog(context, R.string.remote_close_device, R.string.close_device_fail);
      }
    });
  }


  /**
   * Queries CONTACT_LIST_QUERY with an empty content packet. Without network it returns after a
   * toast and leaves contacts null. On state 1 it stores the items in contacts and, when the app
   * config, its mailList and the items all exist, rebuilds mailList from them.
   */
  private void fetchContactList() {
    NetworkStatus network = new NetworkStatus(context);
    if (network.isMobileConnected() || network.isWifiConnected()) {
    } else {
      ToastUtils.showToastWithDuration(context, context.getString(R.string.network_exception),
          Toast.LENGTH_SHORT);
      return;
    }
    RequestInfo requestInfo =
        new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, Command.CONTACT_LIST_QUERY);
    ContentPacket packet = new ContentPacket("", requestInfo);

    byte[] packetBytes = packet.newWriter().toByteArray();
    ByteArrayEntity entity = new ByteArrayEntity(packetBytes);

    HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager),
        entity, null, new TextHttpResponseHandler() {
          @Override
          public void onFailure(int statusCode, Header[] headers, String responseBodyStr,
              Throwable error) {
            ErrorCodeHandler.showErrorToast(context, TAG, -555);
          }

          @Override
          public void onSuccess(int arg0, Header[] arg1, String responseBodyStr) {
            if (!TextUtils.isEmpty(responseBodyStr)) {
              try {
                QueryContactResponseInfo response =
                    GsonHelper.fromJson(responseBodyStr, QueryContactResponseInfo.class);
                int stateCode = response.getState();
                if (stateCode == 1) {
                  // Assigned even when no app config is loaded, so countValidContacts still sees
                  // the list.
                  contacts = response.getItems();
                  if (GalbsAllData.getAppConfig() != null) {
                    if (null != GalbsAllData.getAppConfig().mailList) {
                      if (contacts != null) {
                        // Cleared only when a non-null list arrived, so a reply without items
                        // keeps the old mailList entries.
                        GalbsAllData.getAppConfig().mailList.clear();
                        for (int i = 0; i < contacts.size(); i++) {
                          ContactEntity tempContact = contacts.get(i);
                          AppConfigration temp = new AppConfigration();
                          JsonContact model =
                              temp.new JsonContact();
                          model.phone = tempContact.getPhone();
                          model.nickName = tempContact.getNickName();
                          model.mailList_Time = tempContact.getServerTime();
                          model.cornet = tempContact.getCornet();
                          model.imsi = tempContact.getImsi();
                          // Copying imsi and type is what lets isFriendContact and isInContactList
                          // match these entries by type.
                          model.type = tempContact.getType();
                          GalbsAllData.getAppConfig().mailList.add(model);
                        }
                      }
                    }

                  }

                } else {
                  ErrorCodeHandler.showErrorToast(context, TAG, stateCode);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        });
  }

  /**
   * Shows the scan button only when the hardware config exists and its txl is 1; every other case
   * hides it.
   */
  private void updateScanButtonVisibility() {
    if (GalbsAllData.getHdConfig() != null) {
      if (GalbsAllData.getHdConfig().txl == 1) {
        if (view != null)
          view.setScanButtonVisibility(View.VISIBLE);
      } else {
        view.setScanButtonVisibility(View.GONE);
      }
    } else {
      view.setScanButtonVisibility(View.GONE);
    }
  }

  /**
   * The annotation ties this method to request code 125, the same code passed to
   * requestPermissions below, so EasyPermissions can call it again once the camera permission is
   * granted. With the permission already held, the capture screen starts on Main with request code
   * 1000, so context must be that activity.
   */
  @pub.devrel.easypermissions.AfterPermissionGranted(125)
  public void requestCameraScan() {

    if(pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
      Intent intent = new Intent(context, CaptureActivity.class);
      ((Main)context).startActivityForResult(intent, 1000);
    }else {
      pub.devrel.easypermissions.EasyPermissions.requestPermissions(context, context.getString(R.string.rationale_camera),
          125, new String[] {Manifest.permission.CAMERA});
    }
  }


  /**
   * Re-evaluates only the scan button against the current hardware config. The contact list is not
   * fetched again.
   */
  public void refresh() {
    updateScanButtonVisibility();
  }
}
