/*
 * Runs a one-to-one talk screen that sends text and recorded voice messages to a chosen guardian
 * phone and shows the stored conversation. onCreateView runs initData, which loads the messages
 * for the current receiver and account from MsgGroupDaoImpl into a list shared with
 * MessageAdapter, then initViews, which binds the list and input widgets. Network callbacks, the
 * record timer and other screens reach the UI through the static messageHandler, whose what codes
 * pick refresh, receive, send, delete and account-change actions. Text goes out through sendText;
 * voice is recorded in onVoiceTouch, announced by sendVoice and, once the server returns an upload
 * address, uploaded by uploadVoice, with each step saving the message state and redrawing the
 * list.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.commons.AppConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.SimInfo;
import com.quamevia.commons.util.StorageHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.entity.SendMsgResponse;
import com.quamevia.galbs2.receive.GroupVoiceDownloader;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.TextPacket;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.VoiceRecorder;
import com.quamevia.galbs2.view.adapter.MessageAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 对讲功能 片段
 *
 */
public class TalkFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    /** 处理器 */
    public static Handler messageHandler;

    /** 当前接收人 */
    public static String currentPhone = "";

    /** 当前账户 */
    public static String currentAccount = "";

    /** 刷新标识 */
    public static boolean needRefresh = false;

    /** 是否当前可见状态 */
    public static boolean isVisible = false;

    /**
     * Records to the amr path chosen on each touch-down; created in initViews with its own Handler
     * and the voice button.
     */
    private VoiceRecorder voiceRecorder;
    private ListView listView;
    private InputMethodManager inputMethodManager;
    private ImageView sendButton;
    private EditText chatEdit;
    /**
     * Parts of the record popup: recordHintLayout holds the popup content, recordingLayout and
     * deleteLayout swap while the finger moves, and tooShortLayout shows the duration warning.
     */
    private LinearLayout recordHintLayout, recordingLayout, tooShortLayout, deleteLayout;
    private LayoutInflater layoutInflater;
    private ViewGroup container;
    private ImageView voiceButton;
    private TextView warnText;
    private View voiceLayout, popupView;
    /**
     * Set from getActivity in onCreateView before initData runs, because initData and every later
     * callback use it for directories, services, strings and toasts.
     */
    private Activity activity;

    /**
     * Obtained in initData, which asks it to enqueue the voice messages of the current receiver
     * and account that are not yet downloaded.
     */
    private GroupVoiceDownloader msgReceiver;

    /**
     * Built over the same messages list object, so adding to or removing from that list and then
     * calling notifyDataSetChanged is what updates the screen; it also receives messageHandler,
     * whose what codes 6 and 7 delete and resend a given message.
     */
    private MessageAdapter msgAdapter;

    /** 录音路径 */
    private String amrPath, spxPath, pcmPath, voiceDir;

    /** 录音 开始时间 */
    private long recordStartTime;

    /** 录音 结束时间 */
    private long recordStopTime;

    /** 录音 秒 */
    private int recordSeconds;

    /** 消息存取 */
    private MsgGroupDaoImpl msgDao;

    /** 数据源 */
    private List<MsgBeanGroup> messages = null;

    /** 录音状态 */
    private int recordState = 1;

    /**
     * Bound to the looper of the thread that creates the fragment; the record timer posts its
     * checks here, and the delayed UI resets after recording use it too.
     */
    private Handler handler = new Handler();

    /** 正在发送中 */
    private boolean sending = false;

    /**
     * Last text read from the edit box; afterTextChanged and sendTextMsg both overwrite it.
     */
    private String inputText;

    /**
     * True while the edit box is empty, so the send button opens the voice panel instead of
     * sending text; afterTextChanged switches it.
     */
    private boolean sendAsVoice = true;

    /** 设备存储 */
    private SettingsStore userInfo = SettingsStore.getInstance();

    /** 监护者信息 */
    private List<GuardianEntity> guardians;

    /** 当前用户手机号码 */
    private String selfPhone;

    /** 发送人名称 */
    public String senderName;

    /**
     * 构造器
     */
    public static TalkFragment newInstance(List<GuardianEntity> entityList) {
        // Stores the guardian list in the arguments under the same key onCreate reads; the cast
        // throws ClassCastException when the list implementation is not Serializable, while an
        // ArrayList passes.
        TalkFragment fragment = new TalkFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("GuardiansFragment.KEY_P_ID", (Serializable) entityList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 内部处理器
     */
    public static class MessageHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep a destroyed fragment alive; once the
         * reference is cleared, dispatchMessage drops every message.
         */
        WeakReference<TalkFragment> fragmentRef;

        MessageHandler(TalkFragment frag) {
            fragmentRef = new WeakReference<TalkFragment>(frag);
        }

        /**
         * Overrides dispatchMessage rather than handleMessage, so every message is handled here
         * directly and no Runnable callback attached to a message is run.
         */
        @Override
        public void dispatchMessage(Message msg) {
            TalkFragment frag = fragmentRef.get();
            if (frag == null) {
                return;
            }
            MsgBeanGroup msgBean;
            switch (msg.what) {
                // 刷新消息列表
                case 1:
                    frag.refreshMsgs();
                    break;
                // 接收消息
                case 2:
                    // A received message is marked read and saved at once only while the fragment
                    // is between onResume and onPause; otherwise it stays unread in the store.
                    msgBean = (MsgBeanGroup) msg.obj;
                    if (isVisible) {
                        msgBean.setIsRead(true);
                        frag.msgDao.updateMsg(msgBean);
                    }
                    frag.addMsg(msgBean);
                    break;
                // 刷新消息界面
                case 3:
                    frag.refreshList();
                    break;
                // 发送语音
                case 4:
                    frag.sendVoiceMsg();
                    break;
                // 更新当前接收人
                case 5:
                    // Only the static receiver changes; the loaded list is left as it is until a
                    // refresh.
                    currentPhone = (String) msg.obj;
                    break;
                // 删除消息
                case 6:
                    msgBean = (MsgBeanGroup) msg.obj;
                    frag.deleteMsg(msgBean);
                    break;
                //消息发送
                case 7:
                    msgBean = (MsgBeanGroup) msg.obj;
                    frag.dispatchSend(msgBean);
                    break;
                // 更新当前账户，下次接收时重新加载
                case 8:
                    // Nothing is reloaded here; the next received message (what 2) finds
                    // needRefresh set and makes addMsg rebuild the list from the store.
                    currentAccount = SettingsStore.getInstance().getGroupId();
                    needRefresh = true;
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * 处理消息发送
     *
     * @param bean  需要发送的 消息 对象
     * @param isNew true 则表示重发已存在的消息
     */
    private void sendText(final MsgBeanGroup bean, boolean isNew) {
        // Set before the request so onClick refuses another send until an onFinish clears it.
        sending = true;
        // A resend (isNew true, from dispatchSend) already sits in the adapter and the store, so
        // only a new message is added to both.
        if (!isNew) {
            msgAdapter.addMessage(bean);
            msgDao.addMsg(bean);
        }
        bean.setState(MsgBeanGroup.MsgState.SENDING);
        notifyMsgChanged(bean);
        RequestInfo requestInfo = new RequestInfo(activity, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.VOICE_TALK);
        // Text and voice packets are built the same way; here the second argument is 2 and the
        // duration 0, where sendVoice passes 1 and the recorded seconds.
        TextPacket packet = new TextPacket(1, 2, 0, currentPhone, bean.getText(), requestInfo);
        byte[] content = packet.newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(content);
        com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                // An empty body leaves the state at SENDING; onFinish still saves and redraws the
                // message.
                if (content == null) {
                    return;
                }
                String response = null;
                try {
                    response = new String(content, "UTF-8");
                    if (!TextUtils.isEmpty(response)) {
                        SendMsgResponse sendMsgResponse = GsonHelper.fromJson(response, SendMsgResponse.class);
                        // When the reply parses but carries an unlisted state, the message ends as
                        // FAILURE. If parsing throws, the message is also set to FAILURE, and
                        // onFinish saves it.
                        MsgBeanGroup.MsgState state = MsgBeanGroup.MsgState.FAILURE;
                        // State 1 means success and -400305 an invalid receiver; any other code
                        // also shows an error toast through ErrorCodeHandler.
                        switch (sendMsgResponse.getState()) {
                            case 1: // 发送成功
                                state = MsgBeanGroup.MsgState.SUCCESS;
                                // 如果是语音 则继续上传
                                if (bean.getMsgBeanType() == MsgBeanGroup.RcvMsgType.SEND_VOICE) {
                                    String uploadUrl = sendMsgResponse.getUploadFile();
                                    if (!TextUtils.isEmpty(uploadUrl)) {
                                        bean.setVoiceUrl(uploadUrl);
                                    }
                                    state = MsgBeanGroup.MsgState.VOICE_UN_UPLOAD;
                                    uploadVoice(uploadUrl, sendMsgResponse.getSn(), new File(bean.getVoicePath()), bean);
                                }
                                break;
                            case -400305: // 接收者无效
                                state = MsgBeanGroup.MsgState.RECEIVER_INVALID;
                                break;
                            default:
                                ErrorCodeHandler.showErrorToast(activity, "GuardiansFragment", sendMsgResponse.getState());
                                break;
                        }
                        bean.setState(state);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    bean.setState(MsgBeanGroup.MsgState.FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                // Network or HTTP errors mark the message FAILURE; onFinish, which the library
                // calls after both onSuccess and onFailure, saves it.
                bean.setState(MsgBeanGroup.MsgState.FAILURE);
            }

            @Override
            public void onFinish() {
                // Clears the busy flag, persists the final state, then posts what 3 so the list
                // redraws on the handler's thread.
                sending = false;
                msgDao.updateMsg(bean);
                notifyMsgChanged(bean);
            }
        };
        // The callbacks run later, so this method returns while the bean is still SENDING.
        HttpHelper.post(null, getString(R.string.url_position), entity, null, responseHandler);
    }

    /**
     * 上传语音信息
     */
    private void uploadVoice(String uploadUrl, String sn, File voiceFile, final MsgBeanGroup bean) {
        // The file goes out as a multipart part named amr with the file name sn plus ".amr", e.g.
        // sn 1024 gives 1024.amr; if the file is missing the exception is swallowed and the
        // request is still sent without that part.
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        try {
            params.put("amr", voiceFile, null, sn + ".amr");
        } catch (FileNotFoundException e) {
        }

        com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                // A null body, a state other than 1 or a parse error each call onFailure directly,
                // so all of them end as VOICE_UPLOAD_FAILURE; state 1 alone gives SUCCESS.
                if (content != null) {
                    String response = new String(content);
                    try {
                        CommonResponse commonResponse = GsonHelper.fromJson(response, CommonResponse.class);
                        int state = commonResponse.getState();
                        if (state == 1) {
                            bean.setState(MsgBeanGroup.MsgState.SUCCESS);
                        } else {
                            onFailure(0, null, null, null);
                            ErrorCodeHandler.showErrorToast(activity, "GuardiansFragment", state);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(0, null, null, null);
                    }
                } else {
                    onFailure(0, null, null, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable e) {
                bean.setState(MsgBeanGroup.MsgState.VOICE_UPLOAD_FAILURE);
            }

            @Override
            public void onFinish() {
                // Saves the upload result, replacing the VOICE_UN_UPLOAD state that the send
                // callback set for this bean.
                sending = false;
                msgDao.updateMsg(bean);
                notifyMsgChanged(bean);
            }
        };
        HttpHelper.upload(uploadUrl, params, responseHandler);
    }

    /**
     * 初始 视图组件
     */
    private void initViews(View view) {
        // Relies on initData having built msgAdapter and messages; selecting position
        // messages.size(), one past the last index, is used to show the newest row.
        listView = (ListView) view.findViewById(R.id.mb_list);
        listView.setAdapter(msgAdapter);
        listView.setDivider(null);
        listView.setSelection(messages.size());
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        voiceLayout = view.findViewById(R.id.msg_layout_voice);
        voiceButton = (ImageView) view.findViewById(R.id.chat_voice_rc_btn);
        chatEdit = (EditText) view.findViewById(R.id.msg_chat_edit);
        chatEdit.addTextChangedListener(this);
        chatEdit.setOnClickListener(this);
        chatEdit.setOnFocusChangeListener(this);
        sendButton = (ImageView) view.findViewById(R.id.msg_send_view);
        // Starts in voice mode to match sendAsVoice being true while the edit box is empty.
        sendButton.setImageResource(R.drawable.opt_voice_style);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        sendButton.setOnClickListener(this);
        // initVoiceViews must run here as well, because onVoiceTouch and checkRecordTimeout read
        // the popup layouts it finds.
        voiceRecorder = new VoiceRecorder(new Handler(), voiceButton);
        initVoiceViews(view);
    }

    /**
     * 发送语音消息
     * 此为 已发送的语音消息
     */
    private void sendVoice(final MsgBeanGroup bean) {
        // Used for first sends (sendVoiceMsg) and resends (dispatchSend); unlike sendText it
        // leaves sending and the bean's state as they are before posting and only redraws the
        // bean.
        notifyMsgChanged(bean);
        RequestInfo requestInfo = new RequestInfo(activity, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.VOICE_TALK);
        // The second argument 1 and the recorded duration set this packet apart from a text one;
        // bean.getText() is null for beans built by sendVoiceMsg.
        TextPacket packet = new TextPacket(1, 1, bean.getVoiceTime(), currentPhone, bean.getText(), requestInfo);
        byte[] content = packet.newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(content);
        com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                if (content == null) {
                    return;
                }
                String response = null;
                try {
                    response = new String(content, "UTF-8");
                    if (!TextUtils.isEmpty(response)) {
                        SendMsgResponse sendMsgResponse = GsonHelper.fromJson(response, SendMsgResponse.class);
                        MsgBeanGroup.MsgState state = MsgBeanGroup.MsgState.FAILURE;
                        switch (sendMsgResponse.getState()) {
                            case 1: // 发送成功
                                state = MsgBeanGroup.MsgState.SUCCESS;
                                // 如果是语音 则继续上传
                                if (bean.getMsgBeanType() == MsgBeanGroup.RcvMsgType.SEND_VOICE) {
                                    String uploadUrl = sendMsgResponse.getUploadFile();
                                    if (!TextUtils.isEmpty(uploadUrl)) {
                                        bean.setVoiceUrl(uploadUrl);
                                    }
                                    state = MsgBeanGroup.MsgState.VOICE_UN_UPLOAD;
                                    uploadVoice(uploadUrl, sendMsgResponse.getSn(), new File(bean.getVoicePath()), bean);
                                }
                                break;
                            case -400305: // 接收者无效
                                state = MsgBeanGroup.MsgState.RECEIVER_INVALID;
                                break;
                            default:
                                ErrorCodeHandler.showErrorToast(activity, "GuardiansFragment", sendMsgResponse.getState());
                                break;
                        }
                        bean.setState(state);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // A reply that fails to parse, such as a body that is not JSON, marks the
                    // message FAILURE; onFinish saves it.
                    e.printStackTrace();
                    bean.setState(MsgBeanGroup.MsgState.FAILURE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                bean.setState(MsgBeanGroup.MsgState.FAILURE);
            }

            @Override
            public void onFinish() {
                sending = false;
                msgDao.updateMsg(bean);
                notifyMsgChanged(bean);
            }

        };
        HttpHelper.post(null, getString(R.string.url_position), entity, null, responseHandler);
    }

    /**
     * 初始化 数据
     */
    private void initData() {
        // Private app directory for outgoing recordings; the trailing slash lets onVoiceTouch
        // append a file name, e.g. a start time of 5000 gives 5000.amr there.
        voiceDir = activity.getDir("voice_send", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        msgDao = MsgGroupDaoImpl.getInstance();
        // Receiver and account come from SettingsStore; the constant 1 passed with them is the
        // same in every DAO and downloader call in this class.
        currentPhone = userInfo.getToSenderId();
        // 获取当前用户手机号码
        selfPhone = SettingsStore.getInstance().getMyPhone();
        currentAccount = userInfo.getGroupId();
        // Marks the conversation read before loading it, then copies the result into a new
        // ArrayList so later add, remove and clear calls work on a list this class holds.
        msgDao.readMsgs(currentPhone, 1, currentAccount);
        messages = new java.util.ArrayList<MsgBeanGroup>(msgDao.findMsg(currentPhone, 1, currentAccount));
        // messageHandler is static and replaced on each initData, so the most recently created
        // view receives all posts from other classes.
        messageHandler = new MessageHandler(this);
        msgAdapter = new MessageAdapter(activity, messages, messageHandler);
        msgReceiver = GroupVoiceDownloader.getInstance(activity);
        msgReceiver.enqueueUnloaded(currentPhone, 1, currentAccount);
    }

    /**
     * 刷新 listView
     */
    private void notifyMsgChanged(MsgBeanGroup bean) {
        // Posts what 3 instead of touching views, because it is called from network callbacks;
        // bean rides along, but refreshList does not read it.
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = bean;
        messageHandler.sendMessage(msg);
    }

    /**
     * 启动 录音 时间任务 监听
     */
    private void startRecordTimer() {
        // The timer runs on its own thread. Each check is posted to the main thread through
        // handler, and the send goes through messageHandler.
        final Timer timer = new Timer();
        // First check after 500 ms, then every second; the task cancels the timer itself once
        // recordState is back to 1, so after a release the timer stops within about a second.
        timer.schedule(new TimerTask() {
            public void run() {
                if (recordState == 1) {
                    timer.cancel();
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            checkRecordTimeout();
                        }
                    });
                }
            }
        }, 500, 1000);
    }

    /**
     * 检查 录音 是否超过 15 seconds
     * 超过 默认 停止录音 发送
     * 并 删除 不满足要求的 录音文件
     */
    private void checkRecordTimeout() {
        // Elapsed whole seconds, truncated: with checks at 500, 1500, 2500 ms and so on, the check
        // at 15 500 ms gives 15 and is the first to stop the recording.
        recordStopTime = System.currentTimeMillis();
        recordSeconds = (int) ((recordStopTime - recordStartTime) / 1000);
        // Acts only while recording; it also writes recordStopTime, which the next touch-down uses
        // to reject presses within one second.
        if (recordState == 2 && recordSeconds >= 15) {
            voiceRecorder.stop();
            handler.postDelayed(new Runnable() {
                public void run() {
                    voiceButton.setBackgroundResource(R.drawable.bg_pre_record);
                    voiceButton.setImageResource(R.drawable.volume5);
                    recordHintLayout.setVisibility(View.GONE);
                }
            }, 500);
            File amrFile = new File(amrPath);
            if (amrFile != null && amrFile.exists()) {
                // 30 * 1024 = 30 720 bytes is the largest amr accepted; a larger file is deleted
                // with a toast, a smaller one is sent by posting what 4 to sendVoiceMsg.
                if (amrFile.length() > 30 * 1024) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, R.string.voice_too_long, Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                    StorageHelper.deleteRecursive(amrPath);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    messageHandler.sendMessage(msg);
                }
            }
            // Reset here so the next timer tick cancels the timer and a following ACTION_UP skips
            // its stop branch.
            recordState = 1;
        }
    }

    /**
     * 判断是否具备发送的 条件
     */
    private boolean canSend() {
        // 设备 对讲对象 丢失
        if (TextUtils.isEmpty(currentPhone)) {
            // Rereads the receiver from SettingsStore when the static value has been emptied.
            currentPhone = userInfo.getToSenderId();
        }
        // 监护对象不能为空
        if (guardians == null || guardians.size() <= 0 || TextUtils.isEmpty(currentPhone) || selfPhone.equals(currentPhone)) {
            return false;
        }
        for (GuardianEntity entity : guardians) {
            String number = entity.getPhone();
            if (currentPhone.equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送 字符文本信息
     */
    private void sendTextMsg() {
        // Empty text shows a toast and stops here; otherwise the edit box is cleared only after
        // sendText has been called, so an exception before that keeps the typed text.
        inputText = chatEdit.getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            Toast.makeText(activity, activity.getString(R.string.input_content_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Date date = new Date();
            // The current time is formatted, passed through DateTimeUtils.toLocalDateTimeString
            // and parsed back with the same format, so it keeps only the precision of
            // dateTimeFormat; a parse error drops the message silently in the catch below.
            Date d1 = AppConstants.dateTimeFormat.parse(DateTimeUtils.toLocalDateTimeString(AppConstants.dateTimeFormat.format(date)));
            // Created as UN_SEND and handed to sendText with isNew false so it is added to the
            // adapter and store; recordSeconds from the last recording is stored with it as well.
            MsgBeanGroup bean = new MsgBeanGroup(d1, 1, MsgBeanGroup.RcvMsgType.SEND_TEXT, MsgBeanGroup.MsgState.UN_SEND, senderName, currentPhone, inputText,
                    recordSeconds, null, null, true, currentAccount);
            sendText(bean, false);
            chatEdit.setText("");
        } catch (Exception e) {
        }
    }

    /**
     * 显示 录音 输入
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(126)
    public void showVoiceInput() {
        // Through the annotation, EasyPermissions calls this method again after the user grants
        // RECORD_AUDIO for request 126, so the voice panel opens without another tap.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            voiceLayout.setVisibility(View.VISIBLE);
            sendButton.setImageResource(R.drawable.opt_voice_style);
            inputMethodManager.hideSoftInputFromWindow(chatEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.rationale_record_audio), 126, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * 初始化 录音 UI 相关
     */
    public void initVoiceViews(View view) {
        // Finds the popup parts by id; each must exist in the talk layout, since onVoiceTouch and
        // checkRecordTimeout use them without null checks.
        recordHintLayout = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_rcding);
        recordingLayout = (LinearLayout) view.findViewById(R.id.voice_rcding);
        tooShortLayout = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_tooshort);
        popupView = view.findViewById(R.id.rcChat_popup);
        deleteLayout = (LinearLayout) view.findViewById(R.id.del_re);
        warnText = (TextView) view.findViewById(R.id.voice_warn_text);
    }

    /**
     * 从 列表中 删除 消息
     */
    public void deleteMsg(MsgBeanGroup bean) {
        // Deletes the stored row first, then the local file of a sent or received voice message,
        // then the list entry, which List.remove finds through equals.
        msgDao.delMsg(bean);
        MsgBeanGroup.RcvMsgType msgType = bean.getMsgBeanType();
        if (msgType == MsgBeanGroup.RcvMsgType.RECV_VOICE || msgType == MsgBeanGroup.RcvMsgType.SEND_VOICE) {
            if (!TextUtils.isEmpty(bean.getVoicePath())) {
                File file = new File(bean.getVoicePath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        messages.remove(bean);
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * 录音 触摸 事件 处理
     */
    public boolean onVoiceTouch(MotionEvent event) {
        // Compares the touch point with the window positions of the voice button and the delete
        // area; every bound is strict, so a touch exactly on an edge counts as outside.
        int[] voiceLoc = new int[2];
        voiceButton.getLocationInWindow(voiceLoc);
        int y = voiceLoc[1];
        int x = voiceLoc[0];
        int[] rcHintLoc = new int[2];
        deleteLayout.getLocationInWindow(rcHintLoc);
        int rcHintY = rcHintLoc[1];
        int rcHintX = rcHintLoc[0];
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int height = voiceButton.getHeight();
        int width = voiceButton.getWidth();
        int rcChatHeight = recordHintLayout.getMeasuredHeight();
        int rcChatWidth = recordHintLayout.getMeasuredWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (recordState == 1) {
                    recordStartTime = System.currentTimeMillis();
                    // A press within one second of the last stop is ignored: a stop at 20 000 ms
                    // and a press at 20 600 ms give 600 < 1000 and return false.
                    if (recordStopTime > 0 && (recordStartTime - recordStopTime) < 1 * 1000) {
                        return false;
                    }
                    // Recording starts only when the press lands inside the button and an IMSI is
                    // stored in SettingsStore.
                    if (touchY > y && touchY < y + height && touchX > x && touchX < x + width) {
                        if (TextUtils.isEmpty(userInfo.getImsi())) {
                            Toast.makeText(activity, activity.getString(R.string.input_simcard), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        voiceButton.setBackgroundResource(R.drawable.bg_recording);
                        voiceButton.setImageResource(R.drawable.volume5);
                        popupView.setVisibility(View.VISIBLE);

                        recordHintLayout.setVisibility(View.VISIBLE);
                        recordingLayout.setVisibility(View.VISIBLE);
                        tooShortLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);

                        // All three paths share the press time as base name, so each recording
                        // gets a new file; only amrPath is passed to the recorder.
                        amrPath = voiceDir + recordStartTime + ".amr";
                        pcmPath = voiceDir + recordStartTime + ".pcm";
                        spxPath = voiceDir + recordStartTime + ".spx";
                        voiceRecorder.start(amrPath);
                        // State 2 marks recording and must be set before startRecordTimer, whose
                        // task cancels itself when it finds state 1.
                        recordState = 2;
                        startRecordTimer();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch drops the recording, as lifting over the delete area does.
                if (recordState == 2) {
                    voiceButton.setBackgroundResource(R.drawable.bg_pre_record);
                    voiceButton.setImageResource(R.drawable.volume5);
                    voiceRecorder.stop();
                    popupView.setVisibility(View.INVISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    recordState = 1;
                    StorageHelper.deleteRecursive(amrPath);
                }
                break;
            default:
                // Reached for moves and any other action besides down, cancel and up, since case
                // order does not matter in a switch: inside the delete area the recording panel
                // gives way to the delete hint.
                if (recordState == 2 && touchY < rcHintY + rcChatHeight && touchY > rcHintY && touchX > rcHintX && touchX < rcHintX + rcChatWidth) {
                    recordingLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    recordingLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    deleteLayout.setBackgroundResource(R.drawable.voice_rcd_hint_bg);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (recordState == 2) {
                    voiceButton.setBackgroundResource(R.drawable.bg_pre_record);
                    voiceButton.setImageResource(R.drawable.volume5);
                    voiceRecorder.stop();
                    // Lifting over the delete area deletes the file and sends nothing.
                    if (touchY < rcHintY + rcChatHeight && touchY > rcHintY && touchX > rcHintX && touchX < rcHintX + rcChatWidth) {
                        popupView.setVisibility(View.INVISIBLE);
                        deleteLayout.setVisibility(View.GONE);
                        recordState = 1;
                        StorageHelper.deleteRecursive(amrPath);
                        return false;
                    }
                    // The stop time is taken before the 500 ms sleep, so the pause is not counted
                    // in the duration.
                    recordStopTime = System.currentTimeMillis();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    recordHintLayout.setVisibility(View.GONE);
                    // Whole seconds, truncated: 900 ms gives 0, too short, and 16 200 ms gives 16,
                    // too long; 1 through 15 go on to the size check.
                    recordSeconds = (int) ((recordStopTime - recordStartTime) / 1000);
                    if (recordSeconds < 1 || recordSeconds > 15) {
                        recordHintLayout.setVisibility(View.GONE);
                        tooShortLayout.setVisibility(View.VISIBLE);
                        if (recordSeconds < 1) {
                            warnText.setText(R.string.time_too_short);
                        }
                        if (recordSeconds > 15) {
                            warnText.setText(R.string.time_too_long);
                        }
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                tooShortLayout.setVisibility(View.GONE);
                                popupView.setVisibility(View.INVISIBLE);
                            }
                        }, 500);
                        recordState = 1;
                    } else {
                        // State returns to 1 before the file is checked, so the timer stops on its
                        // next tick whatever the outcome.
                        recordState = 1;
                        File amrFile = new File(amrPath);
                        if (amrFile != null && amrFile.exists()) {
                            if (amrFile.length() > 30 * 1024) {
                                Toast.makeText(activity, R.string.voice_too_long, Toast.LENGTH_SHORT).show();
                                StorageHelper.deleteRecursive(amrPath);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 4;
                                messageHandler.sendMessage(msg);
                            }
                        }
                        return false;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing 105 characters keeps the first 100: setText re-enters this method with length
        // 100, which re-enables the send button, and a cursor at 105 is moved to 100.
        int number = s.length();
        if (number == 0) {
            sendButton.setImageResource(R.drawable.opt_voice_style);
            sendAsVoice = true;
        } else if (number > 0) {
            sendButton.setImageResource(R.drawable.btn_send_style);
            inputText = s.toString();
            sendAsVoice = false;
            sendButton.setEnabled(true);
            if (number > 100) {
                sendButton.setEnabled(false);
                int selectionEnd = Selection.getSelectionEnd(s);
                String str = s.toString();
                String newStr = str.substring(0, 100);
                chatEdit.setText(newStr);
                Editable editable = chatEdit.getText();
                int newLen = editable.length();
                if (selectionEnd > newLen) {
                    selectionEnd = editable.length();
                }
                Selection.setSelection(editable, selectionEnd);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 刷新 数据源
     */
    public void refreshMsgs() {
        // Replaces the shared list's contents with a fresh query for the current receiver and
        // account; an empty result leaves the list empty.
        List<MsgBeanGroup> msgBeans = msgDao.findMsg(currentPhone, 1, currentAccount);
        if (msgBeans == null || msgBeans.size() == 0) {
            messages.clear();
        }
        if (msgBeans.size() != 0) {
            messages.clear();
            messages.addAll(msgBeans);
        }
        // The adapter is reattached and scrolled to the end only when it has rows;
        // notifyDataSetChanged runs in both cases.
        if (!msgAdapter.isEmpty()) {
            listView.setAdapter(msgAdapter);
            listView.setDivider(null);
            listView.setSelection(messages.size());
        }
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * 消息 发送
     *
     * @param msgBean 消息实体
     */
    public void dispatchSend(MsgBeanGroup msgBean) {
        // Resend entry point for what 7: voice beans go to sendVoice, text beans to sendText with
        // isNew true so they are not added twice, and other types are ignored.
        MsgBeanGroup.RcvMsgType msgBeanType = msgBean.getMsgBeanType();
        switch (msgBeanType) {
            case SEND_VOICE:
                sendVoice(msgBean);
                break;
            case SEND_TEXT:
                sendText(msgBean, true);
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 刷新 消息列表
     */
    public void refreshList() {
        // Reached through what 3 after each state change, so both a row's state and the scroll
        // position update.
        msgAdapter.notifyDataSetChanged();
        // 保持listview的位置永远是在最下面，显示最新内容
        listView.setSelection(messages.size());
    }

    /**
     * 添加新消息
     */
    public void addMsg(MsgBeanGroup message) {
        // After what 8 the passed message is not added on its own: the list is rebuilt from the
        // store after marking the conversation read, and the message appears only if the store
        // returns it.
        if (needRefresh) {
            messages.clear();
            // currentAccount was already updated by what 8; only the receiver is reread here.
            currentPhone = userInfo.getToSenderId();
            msgDao.readMsgs(currentPhone, 1, currentAccount);
            List<MsgBeanGroup> newMsgs = msgDao.findMsg(currentPhone, 1, currentAccount);
            if (newMsgs != null && newMsgs.size() != 0) {
                messages.addAll(newMsgs);
            }
            needRefresh = false;
        } else {
            messages.add(message);
        }
        msgAdapter.notifyDataSetChanged();
        // 保持listview的位置永远是在最下面，显示最新内容
        listView.setSelection(messages.size());
    }

    /**
     * 发送 语音信息
     */
    public void sendVoiceMsg() {
        // Reached through what 4 once a recording passes the time and size checks; it uses the
        // amrPath and recordSeconds left by that recording, which the next touch-down overwrites.
        try {
            Date date = new Date();
            Date d1 = AppConstants.dateTimeFormat.parse(DateTimeUtils.toLocalDateTimeString(AppConstants.dateTimeFormat.format(date)));
            MsgBeanGroup bean = new MsgBeanGroup(d1, 1, MsgBeanGroup.RcvMsgType.SEND_VOICE, MsgBeanGroup.MsgState.UN_SEND, senderName, currentPhone, null, recordSeconds,
                    null, amrPath, true, currentAccount);
            // The bean is added to the adapter and store here, because sendVoice never adds it.
            msgAdapter.addMessage(bean);
            msgDao.addMsg(bean);
            sendVoice(bean);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg_chat_edit:
                voiceLayout.setVisibility(View.GONE);
                break;
            case R.id.msg_send_view:
                // 前置判断，SIM 卡是否就绪
                if (SimInfo.getSimState(activity) != SimInfo.SimState.SIM_STATE_READY) {
                    Toast.makeText(activity, activity.getString(R.string.input_simcard), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sending) {
                    Toast.makeText(activity, activity.getString(R.string.sending_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 判断发送 接收方的有效性
                if (!canSend()) {
                    Toast.makeText(activity, activity.getString(R.string.select_invalid), Toast.LENGTH_SHORT).show();
                    return;
                }
                senderName = userInfo.getMyNickName();
                if (TextUtils.isEmpty(senderName)) {
                    senderName = userInfo.getMyPhone();
                }
                // TalkListActivity receives the current receiver with what 0 and arg1 0 whenever
                // its static handler exists.
                if (!TextUtils.isEmpty(currentPhone)) {
                    if (TalkListActivity.handler != null) {
                        Message msg = TalkListActivity.handler.obtainMessage(0);
                        msg.arg1 = 0;
                        msg.obj = currentPhone;
                        TalkListActivity.handler.sendMessage(msg);
                    }
                }
                // With an empty edit box the button opens the voice panel, asking for microphone
                // permission first; with text it sends the text.
                if (sendAsVoice) {
                    showVoiceInput();
                } else {
                    sendTextMsg();
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // guardians stays null when no arguments were set, and then canSend refuses every send.
        Bundle args = getArguments();
        if (args != null) {
            guardians = (List<GuardianEntity>) args.getSerializable("GuardiansFragment.KEY_P_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        this.container = container;
        // activity must be set before initData, and initData must run before initViews, because
        // the views bind the adapter built from the loaded data.
        View chatView = inflater.inflate(R.layout.talk, container, false);
        activity = getActivity();
        initData();
        initViews(chatView);
        return chatView;
    }

    @Override
    public void onFocusChange(View v, boolean isFocused) {
        if (isFocused) {
            voiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isVisible decides whether MessageHandler marks an incoming message read at once (what
        // 2).
        isVisible = false;
    }

    @Override
    public void onResume() {
        isVisible = true;
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stops any playback the adapter is running when the fragment leaves the screen; the null
        // check covers an onStop before the view and adapter were created.
        if (msgAdapter != null) {
            msgAdapter.stopPlayback();
        }
        super.onStop();
    }

}
