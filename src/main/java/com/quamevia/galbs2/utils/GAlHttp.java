/*
 * Sends one protocol packet for a command in one of three ways: as an HTTP POST to a fixed URL, as
 * an SMS of the command text, or both. The choice depends on the send mode read from the app
 * configuration. A caller builds it with the URL and packet, may set an SMS listener, and then
 * calls post. post stores the context, SMS text and result callback that the asynchronous handlers
 * use later. Mixed mode first asks the server whether the account is online, and SMS mode may
 * first check the pupil's service validity; both can end in sendMsg, which may ask the user in a
 * dialog before sending the SMS. Network results reach the caller through ResultCallback, and SMS
 * outcomes through SmsListener.
 */
package com.quamevia.galbs2.utils;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.PupilInfoCfg;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.Packet;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.activity.Activity_login;
import com.quamevia.galbs2.view.activity.ResetActivity;
import com.quamevia.galbs2.view.activity.SetGuardianActivity;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 按配置的模式通过网络或短信发送指令
 */
public class GAlHttp implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Set only when sendMsg inflates the reminder dialog.
     */
    private CheckBox checkBox;
    private TextView contentView;

    /**
     * Both validated in the constructor: the URL must be non-empty and the packet non-null.
     */
    private Packet galbsMsg;
    private String postUrl;
    private ResultCallback callBack;
    private SmsListener onSmsListener;

    private SettingsStore settings;
    private PupilInfoDaoImpl pupilDao;
    /**
     * Starts as mixed and is replaced in the constructor when an app configuration exists.
     */
    private SendMode mode;
    private Context mContext;
    private Activity mActivity;

    /**
     * Both handlers are created once per instance and reused for every query this object sends.
     */
    private TextHttpResponseHandler onlineResp;
    private TextHttpResponseHandler isValidityResp;

    private boolean isShowDialog;
    private boolean isChecked;
    /**
     * The SMS body, stored by post and sent by sendCmdSms, possibly during a later
     * permission-granted call.
     */
    private String smsCmd;

    /**
     * Builds both response handlers before validating the arguments, then throws
     * IllegalArgumentException for an empty URL or null packet. The mode and reminder flag come
     * from the stored configuration and settings.
     */
    public GAlHttp(String postUrl, Packet galbsMsg) {
        settings = SettingsStore.getInstance();
        pupilDao = PupilInfoDaoImpl.getInstance();
        mode = SendMode.MODE_MIXED;

        // Both handlers read mContext and callBack, which only post sets; the queries that trigger
        // these handlers are only sent from the post path.
        onlineResp = new TextHttpResponseHandler() {
            public void onSuccess(int httpStatus, Header[] arg1, String body) {
                try {
                    OnlineResp result = GsonHelper.fromJson(body, OnlineResp.class);

                    // Only a response with state 1 leads to sending: online 1 posts the packet
                    // alone, and any other online value goes through sendMsg.
                    if (result.state == 1) {
                        if (result.online == 1) {
                            // 在线就发送msg
                            postMsg(true);
                        } else {
                            // 不在线就发短信
                            sendMsg();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure, including a null parse result, is reported with the HTTP
                    // status and the raw body.
                    callBack.onFailure2(httpStatus, arg1, body, e);
                }
            }

            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                callBack.onFailure2(arg0, arg1, arg2, arg3);
            }
        };

        isValidityResp = new TextHttpResponseHandler() {
            public void onSuccess(int httpStatus, Header[] arg1, String body) {
                try {
                    PupilInfoCfg result = GsonHelper.fromJson(body, PupilInfoCfg.class);
                    if (result.getState() == 1) {
                        // Reads only the first item; an empty list throws, which lands in the
                        // catch and falls back to the local expiry check.
                        int isValidity = result.getItems().get(0).getBIsValidity();
                        // Validity 0 stops here: the progress dialog closes and the service-end
                        // notice shows, and no callback fires.
                        if (isValidity == 0) {// 服务已失效，提示服务到期
                            DialogHelper.dismissDialog();
                            Toast.makeText(mContext, R.string.state_minus23, Toast.LENGTH_LONG).show();
                            AppUtils.showServiceEndDialog(mContext);
                        } else if (isValidity == 1) {
                            sendMsg();
                        }
                    }
                } catch (Exception e) {
                    callBack.onFailure2(httpStatus, arg1, body, e);
                    // Even after the failure is reported, the local authorization and end-date
                    // check still decides whether to send.
                    checkOverTime();
                }
            }

            // A network failure is handled like a bad response: report it, then decide locally.
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                callBack.onFailure2(arg0, arg1, arg2, arg3);
                checkOverTime();
            }
        };

        if (TextUtils.isEmpty(postUrl) || galbsMsg == null) {
            throw new IllegalArgumentException("postUrl or protocol msg can not be null!");
        }

        AppConfigration appConfig = GalbsAllData.getAppConfig();
        if (appConfig != null) {
            mode = SendMode.fromCode(appConfig.msgRecType);
        }
        isShowDialog = SettingsStore.getInstance().isRemindSendSms();
        this.postUrl = postUrl;
        this.galbsMsg = galbsMsg;
    }

    // 判断服务授权是否到达最大授权时间
    private void checkOverTime() {
        // Authorization 1 skips the date check; otherwise sending is allowed until one day after
        // the parsed end time.
        if (pupilDao.getCurrPupil().getAuthorization() == 1) {
            sendMsg();
        } else {
            // 权限验证
            Date date = new Date();
            String endTimeStr = pupilDao.getCurrPupil().getEndValidTime();

            try {
                Date endDate = AppConstants.dateFormat.parse(endTimeStr);
                // 86400 * 1000 is 86,400,000 ms, one day, which fits in an int; an end time that
                // parses to midnight therefore keeps sending allowed for the following 24 hours.
                long endDateLong = endDate.getTime() + 86400 * 1000;
                Date endDateTag = new Date(endDateLong);

                int compare = date.compareTo(endDateTag);// 小于等于则发送，大于则提示服务到期
                if (compare <= 0) {
                    sendMsg();
                } else if (compare > 0) {
                    DialogHelper.dismissDialog();
                    AppUtils.showServiceEndDialog(mContext);
                }
            } catch (ParseException e) {
                // An unparseable end time is only logged: nothing is sent and the callback is not
                // told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports whether the packet's command code appears in the comma-separated no-operation list.
     * For "12,35" and code 35, the tokens "12" and "35" are compared and the result is true.
     * Tokens must match exactly, so surrounding spaces prevent a match, and a missing
     * configuration gives false.
     */
    private boolean isNoOperationRequestId() {
        if (GalbsAllData.getNoOperationCfg() != null && GalbsAllData.getNoOperationCfg().getNoOperation() != null) {
            String[] operation = GalbsAllData.getNoOperationCfg().getNoOperation().split(",");
            int requestId = galbsMsg.getTarget().getCommand().getCode();

            boolean flag = false;
            for (int i = 0; i < operation.length; i++) {
                if (operation[i].compareTo(String.valueOf(requestId)) == 0) {
                    flag = true;
                    break;
                }
            }

            return flag;
        }

        return false;
    }

    private void isValidityCheck() {
        // Without mobile or Wi-Fi connectivity, the server query is skipped and the local expiry
        // check decides.
        NetworkStatus ns = new NetworkStatus(mContext);

        if (ns.isMobileConnected() || ns.isWifiConnected()) {
            RequestInfo requestInfo = new RequestInfo(mContext, ProtocolConstants.ModuleType.USER_MANAGER,
                    ProtocolConstants.Command.PUPIL_INFO_QUERY);
            // This query is keyed by the current pupil's phone, while the online check uses the
            // logged-in account.
            final byte[] bytes = new ContentPacket(pupilDao.getCurrPupil().getPhone(), requestInfo).newWriter().toByteArray();
            ByteArrayEntity entity = new ByteArrayEntity(bytes);
            HttpHelper.post(mContext, mContext.getResources().getString(R.string.url_user_manager), entity, null, isValidityResp);
        } else {
            checkOverTime();
        }
    }

    /**
     * Asks the user-manager service for the account's online state; onlineResp handles the answer.
     */
    private void onlineCheck() {
        RequestInfo requestInfo = new RequestInfo(mContext, ProtocolConstants.ModuleType.USER_MANAGER,
                ProtocolConstants.Command.ONLINE_STATE_QUERY);
        String account = settings.getAccount();
        final byte[] bytes = new ContentPacket(account, requestInfo).newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(mContext, mContext.getString(R.string.url_user_manager), entity, null, onlineResp);
    }

    /**
     * Writes the flag into the packet before serializing, so the posted bytes carry it; the
     * response goes straight to the caller's callback.
     */
    private void postMsg(final boolean flag) {
        galbsMsg.setState(flag);
        final byte[] bytes = galbsMsg.newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(mContext, postUrl, entity, null, new TextHttpResponseHandler() {
            public void onSuccess(int httpStatus, Header[] arg1, String body) {
                callBack.onSuccess2(body);
            }

            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                callBack.onFailure2(arg0, arg1, arg2, arg3);
            }
        });
    }

    // 获得短信权限后以请求码127重新调用
    @AfterPermissionGranted(127)
    private void sendCmdSms() {
        // Both send and read SMS permissions are required. If either is missing, a request with
        // code 127 is made and nothing is sent now; EasyPermissions runs this method again once
        // both are granted.
        if (mContext != null) {
            String[] perms = {Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS};
            if (!EasyPermissions.hasPermissions(mContext, perms)) {
                EasyPermissions.requestPermissions(mContext, mContext.getString(R.string.rationale_sms),
                        127, perms);
            } else {
                try {
                    String target = SettingsStore.getInstance().getAccount();
                    SmsManager sms = SmsManager.getDefault();
                    // The command goes to the logged-in account number, not to the pupil phone.
                    // SMSStateReceiver shows the radio's send and delivery results
                    PendingIntent sent = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_SEND_ACTION")
                            .setPackage(mContext.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
                    // Both PendingIntents share request code 0, but their different actions keep
                    // them distinct. setPackage limits the broadcasts to this app, and newer
                    // Android versions require an explicit mutability flag.
                    PendingIntent delivered = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_DELIVERED_ACTION")
                            .setPackage(mContext.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
                    sms.sendTextMessage(target, "", smsCmd, sent, delivered);

                    // onSmsSent means SmsManager accepted the message without an exception, not
                    // that it was sent or delivered.
                    if (onSmsListener != null)
                        onSmsListener.onSmsSent();
                } catch (Exception e) {
                    if (onSmsListener != null)
                        onSmsListener.onSmsFailed(e);
                }
            }
        }
    }

    /**
     * Re-reads the reminder setting each time, so a choice saved from the dialog applies to the
     * next command.
     */
    private void sendMsg() {
        isShowDialog = settings.isRemindSendSms();
        if (isShowDialog) {
            // The checkbox and both dialog buttons report back to this object, and onClick
            // finishes the send.
            View content = View.inflate(mContext, R.layout.dialog_send_msg, null);
            checkBox = (CheckBox) content.findViewById(R.id.dialog_send_sms_fcb);
            checkBox.setOnCheckedChangeListener(this);
            contentView = (TextView) content.findViewById(R.id.sms_content_tv);

            if (mode == SendMode.MODE_SMS) {
                contentView.setText(R.string.send_cmd_sms_info_for_sms_mode);
            } else {
                contentView.setText(R.string.send_cmd_sms_info);
            }

            DialogHelper.showDialog(mContext, mContext.getString(R.string.send_sms), content, this, this);
        } else {
            // Without the dialog, the stored SMS preference or SMS mode decides. Either the SMS
            // goes out plus a companion post with flag false, unless the packet state is -1, or a
            // network post goes out with flag true.
            if (settings.isSendSms() || mode == SendMode.MODE_SMS) {
                sendCmdSms();
                if (galbsMsg.getState() != -1) {
                    postMsg(false);
                }
            } else {
                postMsg(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking the box turns the reminder off once a dialog button is pressed; it starts false,
        // so the reminder stays on by default.
        this.isChecked = isChecked;
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        switch (btnId) {
            case R.id.dialog_button_sure:
                // Confirm remembers the choice to send SMS and repeats the SMS-plus-post sequence
                // of the no-dialog path.
                settings.setRemindSendSms(!isChecked).setSendSms(true).commit();

                sendCmdSms();

                if (galbsMsg.getState() != -1) {
                    postMsg(false);
                }
                break;
            case R.id.dialog_button_cancel:
                // Cancel remembers not to send SMS and falls back to a network-only post.
                settings.setRemindSendSms(!isChecked).setSendSms(false).commit();

                postMsg(true);

                settings.setSendSms(false);
                break;
            default:
                break;
        }
        // The dialog is hidden after any click, whichever view reported it.
        DialogHelper.hideDialog();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Passes the denied list to EasyPermissions, which can offer a dialog leading to app
        // settings when a permission was permanently denied.
        if (mContext != null)
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, mContext.getString(R.string.rationale_ask_again),
                    R.string.setting, R.string.cancel, list);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
        // Forwarding happens only on Android 6.0 and later with an Activity context;
        // EasyPermissions then dispatches to the callbacks above and to the method marked
        // AfterPermissionGranted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mActivity != null) {
            mActivity.onRequestPermissionsResult(requestCode, permissions, paramArrayOfInt);

            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, paramArrayOfInt, this);
        }
    }

    /**
     * Entry point: checks activation and guardian state, stores the arguments, and starts the path
     * for the current mode; all later results arrive asynchronously.
     */
    public void post(Context mContext, String smsCmd, ResultCallback callBack) {
        this.mContext = mContext;
        if (mContext instanceof Activity)
            this.mActivity = (Activity) mContext;

        // When the device is activated for this account but the app is not, the user only gets a
        // toast and the callback is not invoked.
        if (SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())
                && !SettingsStore.getInstance().isAppActivated(SettingsStore.getInstance().getAccount())) {
            ToastUtils.showToast(mContext, "" + mContext.getResources().getString(R.string.app_no_activate));
            return;
        } else {
            if (GalbsAllData.getAppConfig() != null) {
                List<AppConfigration.JsonGuardian> jsonGuardianList = GalbsAllData.getAppConfig().guardianItems;
                // The guardian check is skipped only when the context's exact class is one of the
                // two setup screens, so subclasses are not exempt. A failed check reports status
                // -111 before the toast.
                if ((mContext.getClass() != SetGuardianActivity.class)
                        && (mContext.getClass() != ResetActivity.class)
                        && !Activity_login.isCurrentGuardian(jsonGuardianList)) {
                    if (callBack != null) {
                        callBack.onFailure2(-111, null, "", null);
                    }
                    Toast.makeText(mContext, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // These arguments are checked only after the activation and guardian checks, so those
            // early returns still happen with a null callback or empty command.
            if (callBack == null || TextUtils.isEmpty(smsCmd))
                throw new IllegalArgumentException("callBack or smsCmd can not be null!");

            this.smsCmd = smsCmd;
            this.mContext = mContext;
            this.callBack = callBack;

            switch (mode) {
                case MODE_NET:
                    postMsg(true);
                    break;
                case MODE_MIXED:
                    onlineCheck();
                    break;
                // SMS mode checks service validity only for command codes in the no-operation
                // list; other codes go straight to sendMsg.
                case MODE_SMS: {
                    // 判断需要验证权限的请求ID
                    if (isNoOperationRequestId())
                        isValidityCheck();
                    else
                        sendMsg();
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * 设置请求回调，
     *
     * @param callBack 异步回调句柄.{@link com.quamevia.galbs2.utils.GAlHttp.ResultCallback}
     */
    public void setCallBack(ResultCallback callBack) {
        this.callBack = callBack;
    }

    public void setOnSmsListener(SmsListener onSmsListener) {
        this.onSmsListener = onSmsListener;
    }

    public enum SendMode {
        MODE_MIXED(1), MODE_NET(2), MODE_SMS(3);
        /**
         * Holds the configuration code, matching the fromCode mapping.
         */
        private int value;

        SendMode(int value) {
            this.value = value;
        }

        /**
         * Codes 1 to 3 map to their modes; any other code, for example 0, gives network mode,
         * unlike the mixed default used when no configuration exists.
         */
        public static SendMode fromCode(int code) {
            switch (code) {
                case 1:
                    return MODE_MIXED;
                case 2:
                    return MODE_NET;
                case 3:
                    return MODE_SMS;
                default:
                    return MODE_NET;
            }
        }
    }

    public interface ResultCallback {
        /**
         * 请求成功后执行该回调
         *
         * @param body POST请求的返回数据
         */
        void onSuccess2(String body);

        /**
         * 请求失败或返回数据解析失败时执行该回调
         */
        void onFailure2(int httpStatus, Header[] arg1, String arg2, Throwable error);
    }

    /**
     * Optional; sendCmdSms checks for null before each call.
     */
    public interface SmsListener {
        void onSmsSent();

        void onSmsFailed(Throwable error);
    }

    /**
     * Gson fills it by reflection from the state and online fields of the response body, and the
     * outer class reads the private fields directly.
     */
    private class OnlineResp {
        private int state;
        private int online;
    }
}
