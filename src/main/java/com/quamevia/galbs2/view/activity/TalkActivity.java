/*
 * Runs a chat screen with one phone number: it lists stored messages, sends typed text, and
 * records push-to-talk voice clips that are sent the same way and then uploaded. Sending is a
 * chain: sendMsg or sendVoiceMsg posts a packet through HttpHelper with sendCallback, whose
 * success branch for a voice message calls uploadVoice, and each callback's onFinish saves the
 * message through msgDao and asks updateHandler to redraw. The fields currentMsg, uploadingMsg,
 * sending and recordState are shared among those callbacks, the touch handler and a Timer thread,
 * and the static updateHandler and currentPhone can be reached from other classes. onCreate must
 * run initData before initViews, which uses the adapter and list that initData builds.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.TextPacket;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBean.MsgState;
import com.quamevia.galbs2.dao.MsgBean.RcvMsgType;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.SendMsgResponse;
import com.quamevia.galbs2.receive.VoiceDownloader;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.VoiceRecorder;
import com.quamevia.galbs2.view.adapter.MessageAdapter2;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.SimInfo;
import com.quamevia.commons.util.SimInfo.SimState;
import com.quamevia.commons.util.StorageHelper;
import com.quamevia.commons.http.HttpHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.ByteArrayEntity;

/**
 * 类描述：聊天页面 功能描述：发送和接收聊天消息
 */
@SuppressLint("HandlerLeak")
public class TalkActivity extends BaseSwipeBackActivity implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    // 消息展示列表
    private ListView msgListView;
    // 消息内容输入框
    private EditText chatEdit;
    // 发送的消息
    private MsgBean currentMsg;
    // 发送的消息内容
    private String inputText;
    /**
     * Acts as both the send button and the voice-panel toggle; afterTextChanged swaps its image
     * and voiceMode, and onClick reads voiceMode to choose between them.
     */
    private ImageView sendButton;
    // 状态提示 ：消息状态内容
    private TextView warnText;
    // 刷新聊天界面的Handler
    public static Handler updateHandler;
    // 录音按钮
    private ImageView recordButton;
    /**
     * Recording popup pieces bound in applyExistTitle; onTouchEvent switches between
     * recordingLayout and deleteLayout while the finger moves, and tooShortHintLayout carries the
     * too-short or too-long warning.
     */
    private LinearLayout recordingHintLayout;
    private LinearLayout recordingLayout;
    private LinearLayout tooShortHintLayout;
    private LinearLayout deleteLayout;
    private View popupView;
    private View voiceLayout;
    // 对方昵称（若数据库中没有，则显示为手机号）
    public String nickName;
    // 聊天用户的手机号码
    public static String currentPhone = "";
    // 聊天消息的适配器
    private MessageAdapter2 msgAdapter;
    // 聊天消息列表
    private List<MsgBean> msgList = null;
    // 聊天信息管理对象
    private MsgDaoImpl msgDao;
    /**
     * Used by showVoiceLayout to hide the soft keyboard.
     */
    InputMethodManager inputMethodManager;
    /**
     * True from the start of a send until sendCallback.onFinish; while it is set, onClick refuses
     * a new send from the button.
     */
    private boolean sending = false;
    /**
     * Kept apart from currentMsg because the upload finishes after sendCallback.onFinish has
     * cleared sending, and by then a new send may already have replaced currentMsg.
     */
    private MsgBean uploadingMsg;
    /**
     * True while the input box is empty; then the button opens the voice panel instead of sending
     * text.
     */
    private boolean voiceMode = true;
    private VoiceRecorder voiceRecorder;
    private VoiceDownloader msgReceiver;
    /**
     * 1 means idle and 2 means recording. ACTION_DOWN sets 2 once the recorder is started, and
     * ACTION_UP, ACTION_CANCEL and the timer's auto-stop check for 2 and set 1 under the
     * activity's lock, so only one of them handles the end of a recording.
     */
    private int recordState = 1;
    /* 相关录音参数 */
    private long recordStartTime;// 录音开始时刻
    private long recordEndTime;// 录音结束时刻
    /**
     * Whole seconds, truncated: 1999 ms gives 1. The value is also read by case 4 of updateHandler
     * when it builds the voice message.
     */
    private int recordSeconds;// 录音时长（秒）
    /**
     * Private app directory "voice_send" with a trailing slash; onTouchEvent appends file names
     * built from the press time in milliseconds.
     */
    private String voiceDir;
    private String pcmPath;
    private String amrPath;
    private String spxPath;
    /**
     * Created with the activity on the main thread, so the Timer thread posts its view changes and
     * toasts through it.
     */
    private Handler uiHandler = new Handler();
    // 学生信息管理对象
    private PupilInfoDaoImpl pupilDao;

    /**
     * A new message (isResend false) is first shown and saved, while a resent one already is. Both
     * are marked SENDING, redrawn and posted as a TextPacket, and sendCallback writes the outcome
     * back into currentMsg.
     */
    private void sendMsg(MsgBean msgBean, boolean isResend) {
        currentMsg = msgBean;
        sending = true;
        if (!isResend) {
            // 展示发送的消息数据
            msgAdapter.addMessage(msgBean);
            // 保存发送的消息
            msgDao.addMsg(msgBean);
        }
        // Set after addMsg has been called; the state reaches storage through msgDao.updateMsg in
        // sendCallback.onFinish.
        msgBean.setState(MsgState.SENDING);
        updateMsg();
        // 封装请求
        RequestInfo data = new RequestInfo(this,
                ModuleType.LOCATION, Command.VOICE_TALK);
        // The second argument is 2 here and 1 in sendVoiceMsg, and the third carries the voice
        // length, which is 0 for text.
        byte[] bytes = new TextPacket(0, 2, 0,
                currentPhone, msgBean.getText(), data).newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        // The post is asynchronous and sendCallback reads currentMsg rather than msgBean, so
        // currentMsg must still point at this message when the reply arrives.
        HttpHelper.post(null, getString(R.string.url_position), entity, null, sendCallback);
    }

    /**
     * Shared by sendMsg and sendVoiceMsg, it maps the server's state code onto currentMsg. For a
     * voice message, state 1 only means the server accepted the send and returned where to upload
     * the audio.
     */
    com.loopj.android.http.ResponseHandlerInterface sendCallback = new com.loopj.android.http.AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] binaryData) {
            if (binaryData != null) {
                try {
                    String result = new String(binaryData, "UTF-8");
                    if (!TextUtils.isEmpty(result)) {
                        SendMsgResponse bean = GsonHelper.fromJson(result,
                                SendMsgResponse.class);
                        // FAILURE is the default, so any code other than 1 and -400305 ends as
                        // FAILURE after the error toast.
                        MsgState state = MsgState.FAILURE;
                        switch (bean.getState()) {
                            case 1:
                                state = MsgState.SUCCESS;
                                // A voice message is not finished at state 1: it becomes
                                // VOICE_UN_UPLOAD, and uploadCallback later turns it into SUCCESS
                                // or VOICE_UPLOAD_FAILURE.
                                if (currentMsg.getMsgBeanType() == RcvMsgType.SEND_VOICE) {
                                    // 将上传文件的路径设置到MsgBean对象中
                                    String uploadFile = bean.getUploadFile();
                                    if (!TextUtils.isEmpty(uploadFile)) {
                                        // Stored only when non-empty, so an empty value leaves any
                                        // earlier voice URL on the message; the same value is
                                        // still passed to uploadVoice as its target.
                                        currentMsg.setVoiceUrl(uploadFile);
                                    }
                                    state = MsgState.VOICE_UN_UPLOAD;
                                    uploadingMsg = currentMsg;
                                    // uploadingMsg is set before the upload starts because
                                    // uploadCallback reads it, not currentMsg.
                                    uploadVoice(uploadFile, bean.getSn(), new File(currentMsg.getVoicePath()));
                                }
                                break;
                            // This code gets its own state, RECEIVER_INVALID, and shows no error
                            // toast.
                            case -400305:
                                state = MsgState.RECEIVER_INVALID;
                                break;
                            default:
                                ErrorCodeHandler.showErrorToast(TalkActivity.this,
                                        "TalkActivity", bean.getState());
                                break;
                        }
                        // If the body is empty, this line is skipped and currentMsg keeps its
                        // SENDING state, which onFinish then saves; a parsing error sets FAILURE.
                        currentMsg.setState(state);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when parsing or reading the reply throws; the message is marked
                    // FAILURE and onFinish saves it.
                    currentMsg.setState(MsgState.FAILURE);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            // Any HTTP error or network failure ends the send as FAILURE.
            currentMsg.setState(MsgState.FAILURE);
        }

        // Runs after either outcome. It clears sending so the button works again, saves the state
        // and redraws; for a voice message the saved state stays VOICE_UN_UPLOAD until
        // uploadCallback finishes.
        @Override
        public void onFinish() {
            sending = false;
            msgDao.updateMsg(currentMsg);
            updateMsg();
        }
    };

    /**
     * 上传语音文件
     */
    private void uploadVoice(String uploadUrl, String sn, File voiceFile) {
        // Uploads the recorded file as a multipart form to the URL from the send reply. The file
        // part is named "amr" and its file name is the reply's sn plus ".amr", so sn "A1" gives
        // "A1.amr".
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        try {
            params.put("amr", voiceFile, null, sn + ".amr");
        } catch (FileNotFoundException e) {
        }
        HttpHelper.upload(uploadUrl, params, uploadCallback);
    }

    /**
     * Completes a voice send: reply state 1 marks uploadingMsg SUCCESS, and every other result
     * goes through this handler's onFailure to VOICE_UPLOAD_FAILURE.
     */
    com.loopj.android.http.ResponseHandlerInterface uploadCallback = new com.loopj.android.http.AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                String result = new String(responseBody);
                try {
                    CommonResponse commonResponse = GsonHelper.fromJson(
                            result, CommonResponse.class);
                    int state = commonResponse.getState();
                    // Any other state calls this handler's own onFailure with empty arguments,
                    // which only sets the state, and then shows the code in an error toast.
                    if (state == 1) {
                        uploadingMsg.setState(MsgState.SUCCESS);
                    } else {
                        onFailure(0, null, null, null);
                        ErrorCodeHandler.showErrorToast(TalkActivity.this,
                                "TalkActivity", state);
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
        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
            // Also reached from onSuccess for a null body, a state other than 1, or a parse error.
            uploadingMsg.setState(MsgState.VOICE_UPLOAD_FAILURE);
        }

        @Override
        public void onFinish() {
            // Saves uploadingMsg's final state. Because sendCallback.onFinish has already cleared
            // sending, the button can start another send while this upload is still running.
            msgDao.updateMsg(uploadingMsg);
            updateMsg();
        }
    };

    /**
     * 发送语音消息
     */
    private void sendVoiceMsg(MsgBean mb) {
        // Used for both new voice messages and voice resends. Unlike sendMsg it does not add
        // the message; case 4 of updateHandler has already added and saved it.
        currentMsg = mb;
        // The message's state is left as it was (UN_SEND for a new recording) until sendCallback
        // sets the result.
        sending = true;
        updateMsg();
        // 封装请求
        RequestInfo data = new RequestInfo(this,
                ModuleType.LOCATION, Command.VOICE_TALK);
        // Voice form of the packet: 1 in place of 2, and the recorded length in seconds as the
        // third argument.
        byte[] bytes = new TextPacket(0, 1, mb.getVoiceTime(),
                currentPhone, mb.getText(), data).newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(null, getString(R.string.url_position), entity, null, sendCallback);
    }

    /**
     * Prepares the chat before any view exists. It chooses the phone, looks up the nickname,
     * copies the stored messages, and creates updateHandler and the adapter that receives msgList.
     */
    private void initData() {
        // Context.getDir creates the directory if it does not exist yet.
        voiceDir = getDir("voice_send", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        msgDao = MsgDaoImpl.getInstance();
        pupilDao = PupilInfoDaoImpl.getInstance();
        PupilInfo currPupil = pupilDao.getCurrPupil();
        // The intent extra picks the peer; without it, the chat opens with the current pupil's own
        // phone.
        currentPhone = getIntent().getStringExtra(SettingsStore.SPF_KEY_SEND_SMS);
        if (TextUtils.isEmpty(currentPhone)) {
            currentPhone = currPupil.getPhone();
        }
        PupilInfo pupil = pupilDao.findPupilByPhoneNum(currentPhone);
        if (pupil != null) {
            nickName = pupil.getNickName();
        }
        msgDao.readMsgsByPhone(currentPhone);
        // A new ArrayList is passed to the adapter; the handler cases change this list in place
        // and then call notifyDataSetChanged.
        msgList = new java.util.ArrayList<MsgBean>(msgDao.findMsgByPhone(currentPhone));
        // Created here on the main thread, so every message is handled on the main thread,
        // including what=4 sent from the Timer thread. Codes: 1 reload from storage, 2 append
        // msg.obj, 3 redraw and scroll, 4 send the new recording, 5 change currentPhone, 6 delete
        // msg.obj, 7 resend msg.obj.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        List<MsgBean> newChatObsList = msgDao.findMsgByPhone(currentPhone);
                        // An empty reload leaves the current list as it is instead of clearing it.
                        if (newChatObsList.size() != 0) {
                            msgList.clear();
                            msgList.addAll(newChatObsList);
                        }
                        // The adapter is attached again only when it has rows;
                        // setSelection(msgList.size()) asks for the position just past the last
                        // row so the list shows the bottom.
                        if (!msgAdapter.isEmpty()) {
                            msgListView.setAdapter(msgAdapter);
                            msgListView.setDivider(null);
                            msgListView.setSelection(msgList.size());
                        }
                        msgAdapter.notifyDataSetChanged();
                        break;
                    }
                    // msg.obj must be a MsgBean or the cast throws; the message is only shown
                    // here, not saved.
                    case 2: {
                        msgList.add((MsgBean) msg.obj);
                        msgAdapter.notifyDataSetChanged();
                        msgListView.setSelection(msgList.size());
                        break;
                    }
                    case 3:
                        msgAdapter.notifyDataSetChanged();
                        msgListView.setSelection(msgList.size());
                        break;
                    // Builds the message from the fields the last recording left behind,
                    // recordSeconds and amrPath, so it must run after a recording ends and before
                    // the next ACTION_DOWN overwrites them.
                    case 4:// 待发送的语音消息
                        // 构造发送的消息数据
                        currentMsg = new MsgBean(new Date(), RcvMsgType.SEND_VOICE,
                                MsgState.UN_SEND, currentPhone,
                                null, recordSeconds, null, amrPath, true);
                        // 展示发送的消息数据
                        msgAdapter.addMessage(currentMsg);
                        // 保存待发送的消息
                        msgDao.addMsg(currentMsg);
                        sendVoiceMsg(currentMsg);
                        break;
                    // Only currentPhone changes; the list, the title and nickName stay as they
                    // were.
                    case 5:// 切换聊天用户
                        currentPhone = (String) msg.obj;
                        break;
                    case 6:// 删除消息
                        MsgBean deleteBean = (MsgBean) msg.obj;
                        deleteMsg(deleteBean);
                        break;
                    case 7:// 重新发送
                        MsgBean resendBean = (MsgBean) msg.obj;
                        resendMsg(resendBean);
                        break;
                    default:
                        break;
                }
            }
        };
        // The adapter is given updateHandler, so the handler has to exist before this line.
        msgAdapter = new MessageAdapter2(TalkActivity.this, msgList, updateHandler);
        msgReceiver = VoiceDownloader.getInstance(this);
        // Hands the peer's phone to the shared VoiceDownloader instance.
        msgReceiver.enqueueByPhone(currentPhone);
    }// initData ends

    /**
     * 清除语音报警
     */
    private void clearVoiceAlarms() {
        // Removes stored alarm entries with the voice-talk command code sent from the current
        // pupil's phone, which can differ from currentPhone when the intent named another number.
        // The null checks skip this when a DAO or the current pupil is missing.
        AlarmMsgDaoImpl alarmMsgDao = AlarmMsgDaoImpl.getInstance();
        PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
        if (alarmMsgDao != null && pupilDao != null && pupilDao.getCurrPupil() != null) {
            String currPupilPhone = pupilDao.getCurrPupil().getPhone();
            int type = Command.VOICE_TALK.getCode();
            alarmMsgDao.delMsgBySenderAndType(currPupilPhone, type);
        }
    }

    /**
     * Binds the views to the data initData prepared, so initData must already have run.
     */
    private void initViews() {
        // 设置页面标题
        if (TextUtils.isEmpty(nickName)) {
            this.setTitleText(currentPhone);
        } else {
            this.setTitleText(nickName);
        }
        setGestureEnabled(false);
        msgListView = (ListView) findViewById(R.id.mb_list);
        msgListView.setAdapter(msgAdapter);
        msgListView.setDivider(null);
        msgListView.setSelection(msgList.size());
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        voiceLayout = findViewById(R.id.msg_layout_voice);
        recordButton = (ImageView) findViewById(R.id.chat_voice_rc_btn);
        chatEdit = (EditText) findViewById(R.id.msg_chat_edit);
        chatEdit.addTextChangedListener(this);
        chatEdit.setOnClickListener(this);
        chatEdit.setOnFocusChangeListener(this);
        sendButton = (ImageView) findViewById(R.id.msg_send_view);
        // Starts with the voice icon because the input box starts empty and voiceMode starts true.
        sendButton.setImageResource(R.drawable.opt_voice_style);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sendButton.setOnClickListener(this);
        // The recorder is built around the record button; onTouchEvent starts it with amrPath, and
        // the stop paths stop it.
        voiceRecorder = new VoiceRecorder(new Handler(), recordButton);
        // Must run before the first touch, since onTouchEvent reads deleteLayout and
        // recordingHintLayout without null checks.
        applyExistTitle();
    }

    /**
     * 启动计时器
     */
    private void startRecordTimer() {
        // Watches a recording from a Timer thread: the first tick comes 500 ms after the press,
        // then every 1000 ms, and the timer cancels itself on the first tick that finds
        // recordState 1. A press that never starts recording therefore gets one tick.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (recordState == 1) {
                    timer.cancel();
                } else {
                    recordEndTime = System.currentTimeMillis();
                    // Example: the tick 15.5 s after the press gives 15500 / 1000 = 15, the first
                    // value that meets the limit, so the recording stops about 15.5 s in. Earlier
                    // ticks only refresh recordEndTime and recordSeconds.
                    recordSeconds = (int) ((recordEndTime - recordStartTime) / 1000);
                    boolean autoStop;
                    // The check and the switch to 1 use the same lock ACTION_UP takes, so a lift
                    // that comes after an auto-stop sees 1 and does nothing.
                    synchronized (TalkActivity.this) {
                        autoStop = (recordState == 2) && (recordSeconds >= 15);
                        if (autoStop) {
                            recordState = 1;
                        }
                    }
                    if (autoStop) {
                        if (voiceRecorder != null) {
                            voiceRecorder.stop();
                        }
                        // View changes are posted to the main-thread uiHandler, 500 ms later,
                        // because this code runs on the Timer thread.
                        uiHandler.postDelayed(new Runnable() {
                            public void run() {
                                recordButton.setBackgroundResource(R.drawable.bg_pre_record);
                                recordButton.setImageResource(R.drawable.volume5);
                                recordingHintLayout.setVisibility(View.GONE);
                            }
                        }, 500);
                        // Same size rule as ACTION_UP: more than 30 × 1024 = 30720 bytes is
                        // deleted with a toast, anything smaller is sent through what=4, and a
                        // missing file sends nothing.
                        File recordFile = new File(amrPath);
                        if (recordFile != null && recordFile.exists()) {
                            long fileSize = recordFile.length();
                            // 文件超过30KB
                            if (fileSize > 30 * 1024) {
                                uiHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        Toast.makeText(TalkActivity.this, R.string.voice_too_long, Toast.LENGTH_SHORT).show();
                                    }
                                }, 500);
                                StorageHelper.deleteRecursive(amrPath);
                            } else {
                                // Handled by updateHandler, so case 4 builds and sends the message
                                // on the main thread.
                                Message uiMsg = Message.obtain();
                                uiMsg.what = 4;
                                updateHandler.sendMessage(uiMsg);
                            }
                        }
                    }
                }
            }
        }, 500, 1000);
    }

    /**
     * 发送文本消息
     */
    private void sendTextMsg() {
        // 获取输入框中的消息内容
        inputText = chatEdit.getText().toString();
        // An empty box only shows a toast. onClick reaches this method only when voiceMode is
        // false, which afterTextChanged sets only for non-empty text.
        if (TextUtils.isEmpty(inputText)) {
            Toast.makeText(TalkActivity.this,
                    getString(R.string.input_content_not_empty),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Created as UN_SEND; sendMsg then adds, saves and sends it.
            currentMsg = new MsgBean(new Date(),
                    RcvMsgType.SEND_TEXT, MsgState.UN_SEND,
                    currentPhone, inputText, recordSeconds, null, null,
                    true);
            // stored as China time, which the list turns into the phone's time
            try {
                currentMsg.setDate(AppConstants.dateTimeFormat.parse(DateTimeUtils.toLocalDateTimeString(currentMsg.getFormatDate())));
            } catch (ParseException e) {
            }
            // If the date parsing fails, the creation time is kept. false makes sendMsg add and
            // save the message, and clearing the box afterwards runs afterTextChanged with length
            // 0, which puts the button back in voice mode.
            sendMsg(currentMsg, false);
            chatEdit.setText("");
        }
    }

    /**
     * 刷新列表
     */
    private void updateMsg() {
        // Every call posts what=3, so the list redraws and scrolls to the bottom; case 3 does not
        // read obj. Posting lets sendCallback and uploadCallback refresh the list through the
        // handler.
        Message uiMsg = Message.obtain();
        uiMsg.what = 3;
        uiMsg.obj = currentMsg;
        updateHandler.sendMessage(uiMsg);
    }

    /**
     * 展示录音的布局
     */
    private void showVoiceLayout() {
        // Shows the record panel and hides the keyboard; a click on the input box, or focus on it,
        // hides the panel again.
        voiceLayout.setVisibility(View.VISIBLE);
        sendButton.setImageResource(R.drawable.opt_voice_style);
        inputMethodManager.hideSoftInputFromWindow(
                chatEdit.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 删除发送或者接收的消息
     */
    public void deleteMsg(MsgBean msg) {
        // Removes the message from storage and deletes its audio file, for both sent and received
        // voice messages. It then drops the message from msgList (List.remove matches with equals)
        // and redraws.
        msgDao.delMsg(msg);
        RcvMsgType msgType = msg.getMsgBeanType();
        if (msgType == RcvMsgType.RECV_VOICE
                || msgType == RcvMsgType.SEND_VOICE) {
            if (!TextUtils.isEmpty(msg.getVoicePath())) {
                File file = new File(msg.getVoicePath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        msgList.remove(msg);
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * 重发消息
     */
    public void resendMsg(MsgBean msg) {
        // Only SEND_TEXT and SEND_VOICE can be resent, and other types are ignored. Text passes
        // isResend true, so the message is not added or saved a second time.
        RcvMsgType type = msg.getMsgBeanType();
        switch (type) {
            case SEND_TEXT:
                sendMsg(msg, true);
                break;
            case SEND_VOICE:
                sendVoiceMsg(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk);
        // initData comes first because initViews reads msgAdapter, msgList and nickName, which
        // initData sets.
        initData();
        initViews();
    }

    @Override
    public void onPause() {
        // Runs each time the screen leaves the foreground, not only when it closes.
        clearVoiceAlarms();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (msgAdapter != null) {
            msgAdapter.stopVoice();
        }
        super.onStop();
    }

    /**
     * 初始化录音提示相关控件
     */
    public void applyExistTitle() {
        // Called from initViews; onTouchEvent and the timer's UI posts depend on these fields.
        recordingHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        recordingLayout = (LinearLayout) findViewById(R.id.voice_rcding);
        tooShortHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        popupView = findViewById(R.id.rcChat_popup);
        deleteLayout = (LinearLayout) findViewById(R.id.del_re);
        warnText = (TextView) findViewById(R.id.voice_warn_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the input box closes the voice panel, so the text box and record panel are
            // not shown together.
            case R.id.msg_chat_edit:
                voiceLayout.setVisibility(View.GONE);
                break;
            case R.id.msg_send_view:
                // Checks run in order: first a SIM that is not ready, then a send in progress,
                // each ending with a toast. Only after both does voiceMode choose between the
                // voice panel and text sending.
                SimState state = SimInfo.getSimState(this);
                if (state != SimState.SIM_STATE_READY) {
                    Toast.makeText(TalkActivity.this,
                            getString(R.string.input_simcard),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sending) {
                    Toast.makeText(TalkActivity.this,
                            getString(R.string.sending_msg),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // voiceMode is true when the box is empty, so the same tap opens the record panel;
                // with text in the box it sends.
                if (voiceMode) {
                    showVoiceLayout();
                } else {
                    sendTextMsg();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gaining focus hides the voice panel, as a click on the box does.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            voiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Keeps the button in step with the box: empty means the voice icon and voiceMode, any text
     * means the send icon, and text over 100 characters is cut to 100.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int len = 0;
        len = s.length();
        if (len == 0) {
            sendButton.setImageResource(R.drawable.opt_voice_style);
            voiceMode = true;
        } else if (len > 0) {
            sendButton.setImageResource(R.drawable.btn_send_style);
            inputText = s.toString();
            voiceMode = false;
            sendButton.setEnabled(true);
            // Example: pasting up to 105 characters with the cursor at 105 keeps the first 100 and
            // moves the cursor to 100; a cursor at 40 stays at 40.
            if (len > 100) {
                sendButton.setEnabled(false);
                int selEndIndex = Selection.getSelectionEnd(s);
                String str = s.toString();
                // 新字符串 截取长度为100的字符串
                String newStr = str.substring(0, 100);
                // setText runs afterTextChanged again with 100 characters, which takes the path
                // for 100 or fewer and calls setEnabled(true).
                chatEdit.setText(newStr);
                Editable editable = chatEdit.getText();
                // 新字符串的长度
                int newLen = editable.length();
                if (selEndIndex > newLen) {// 判断光标的位置
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }
    }

    /**
     * Drives push-to-talk from touch events that reach the activity, comparing the event's X and Y
     * with view positions from getLocationInWindow. ACTION_DOWN on the record button starts a
     * recording, other actions such as moves show or hide the delete area, ACTION_UP checks length
     * and size before sending, and ACTION_CANCEL drops the recording.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        recordButton.getLocationInWindow(location); // 获取当前控件在窗口中的位置
        int btn_rc_Y = location[1];// 按钮在Y轴的坐标
        int btn_rc_X = location[0];// 按钮在X轴的坐标
        int[] del_location = new int[2];
        deleteLayout.getLocationInWindow(del_location);
        int del_Y = del_location[1];
        int del_x = del_location[0];
        int downX = (int) event.getX();
        int downY = (int) event.getY();
        int btnH = recordButton.getHeight();
        int btnW = recordButton.getWidth();
        // The drop area takes deleteLayout's position but the measured width and height of
        // recordingHintLayout.
        int deLayoutH = recordingHintLayout.getMeasuredHeight();
        int deLayoutW = recordingHintLayout.getMeasuredWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                if (recordState == 1) {
                    recordStartTime = System.currentTimeMillis();
                    // Presses within 1000 ms of the last recorded end time are ignored, e.g. an
                    // end at 10000 and a press at 10600 gives 600. recordEndTime starts at 0, so
                    // the first press is never blocked.
                    if (recordEndTime > 0 && recordStartTime - recordEndTime < 1000) {
                        return false;
                    }
                    // Strict comparisons: a touch exactly on the button's edge does not start a
                    // recording.
                    if (downY > btn_rc_Y && downY < btn_rc_Y + btnH
                            && downX > btn_rc_X && downX < btn_rc_X + btnW) {
                        // An empty IMSI from SettingsStore stops the press with the same SIM toast
                        // that onClick uses.
                        if (TextUtils.isEmpty(SettingsStore.getInstance().getImsi())) {
                            Toast.makeText(TalkActivity.this,
                                    getString(R.string.input_simcard),
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            recordButton.setBackgroundResource(R.drawable.bg_recording); // 录制时页面按钮更换背景色
                            recordButton.setImageResource(R.drawable.volume5); // 录制时页面按钮更换图片
                            popupView.setVisibility(View.VISIBLE);
                            recordingHintLayout.setVisibility(View.VISIBLE);
                            recordingLayout.setVisibility(View.VISIBLE);
                            tooShortHintLayout.setVisibility(View.GONE);
                            deleteLayout.setVisibility(View.GONE);
                            // All three names use the press time in milliseconds, so a press at
                            // 12345 records to 12345.amr in voiceDir and each recording gets its
                            // own file.
                            amrPath = voiceDir + recordStartTime + ".amr";
                            pcmPath = voiceDir + recordStartTime + ".pcm";
                            spxPath = voiceDir + recordStartTime + ".spx";
                            String[] RECORD_AUDIO = new String[]{
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // recordState becomes 2 only when both permissions are granted.
                            // Otherwise the request goes out with code 126 and the state stays 1,
                            // so the next ACTION_UP does nothing.
                            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(TalkActivity.this, RECORD_AUDIO)) {
                                if (voiceRecorder != null) {
                                    voiceRecorder.start(amrPath);
                                }
                                recordState = 2;
                            } else {
                                recordingHintLayout.setVisibility(View.GONE);
                                pub.devrel.easypermissions.EasyPermissions.requestPermissions(TalkActivity.this,
                                        getString(R.string.rationale_record_audio),
                                        126, RECORD_AUDIO);
                            }
                        }
                    }
                }
                // Started for every press that passes the one-second check, even when nothing is
                // recorded; such a timer cancels itself on its first tick.
                startRecordTimer();//开启定时器
                break;
            case MotionEvent.ACTION_UP://抬起
                // The check and reset share the timer's lock; if the timer already auto-stopped
                // the recording, this lift does nothing.
                synchronized (this) {
                    if (recordState != 2)
                        break;
                    recordState = 1;
                }
                recordButton.setBackgroundResource(R.drawable.bg_pre_record);
                recordButton.setImageResource(R.drawable.volume5);
                if (voiceRecorder != null) {
                    voiceRecorder.stop();
                }
                // 在删除区域内抬起则取消录音
                if (downY < del_Y + deLayoutH && downY > del_Y
                        && downX > del_x && downX < del_x + deLayoutW) {
                    // Lifting inside the drop area deletes the file and sends nothing.
                    popupView.setVisibility(View.INVISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    recordState = 1;
                    StorageHelper.deleteRecursive(amrPath);
                    break;
                }
                // 将结束时间记录
                recordEndTime = System.currentTimeMillis();
                // recordEndTime is taken before this pause, so the 500 ms is not counted in
                // recordSeconds.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                recordingHintLayout.setVisibility(View.GONE);
                recordSeconds = (int) ((recordEndTime - recordStartTime) / 1000);
                // Truncation makes 0 to 999 ms count as 0 and shows "too short"; 15999 ms gives 15
                // and passes, while anything over 15 s shows "too long". The file of a rejected
                // recording is not deleted here.
                if ((recordSeconds < 1) || (recordSeconds > 15)) {
                    recordingHintLayout.setVisibility(View.GONE);
                    tooShortHintLayout.setVisibility(View.VISIBLE);
                    if (recordSeconds < 1) {
                        warnText.setText(R.string.time_too_short);
                    } else {
                        warnText.setText(R.string.time_too_long);
                    }
                    // 延迟0.5秒后让提示消失
                    uiHandler.postDelayed(new Runnable() {
                        public void run() {
                            tooShortHintLayout.setVisibility(View.GONE);
                            popupView.setVisibility(View.INVISIBLE);
                        }
                    }, 500);
                    recordState = 1;
                    break;
                }
                // More than 30720 bytes is deleted with a toast. Otherwise what=4 makes
                // updateHandler build the message from recordSeconds and amrPath and send it; a
                // missing file sends nothing.
                File recordFile = new File(amrPath);
                if (recordFile != null && recordFile.exists()) {
                    long fileSize = recordFile.length();
                    // 文件超过30KB
                    if (fileSize > 30 * 1024) {
                        Toast.makeText(TalkActivity.this, R.string.voice_too_long, Toast.LENGTH_SHORT).show();
                        StorageHelper.deleteRecursive(amrPath);
                    } else {
                        Message uiMsg = Message.obtain();
                        uiMsg.what = 4;
                        updateHandler.sendMessage(uiMsg);
                    }
                }
                recordState = 1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch drops the recording, as lifting over the delete area does.
                synchronized (this) {
                    // Same lock and check as ACTION_UP, so only a recording still in state 2 is
                    // stopped and its file deleted.
                    if (recordState != 2)
                        break;
                    recordState = 1;
                }
                recordButton.setBackgroundResource(R.drawable.bg_pre_record);
                recordButton.setImageResource(R.drawable.volume5);
                if (voiceRecorder != null) {
                    voiceRecorder.stop();
                }
                popupView.setVisibility(View.INVISIBLE);
                deleteLayout.setVisibility(View.GONE);
                StorageHelper.deleteRecursive(amrPath);
                break;
            default:
                // For a move or any other action, the delete hint replaces the recording hint
                // while a recording runs and the finger is over the drop area; outside it, the
                // recording hint comes back.
                if (recordState == 2 && downY < del_Y + deLayoutH && downY > del_Y
                        && downX > del_x && downX < del_x + deLayoutW) {
                    recordingLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    recordingLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    deleteLayout.setBackgroundResource(R.drawable.voice_rcd_hint_bg);
                }
        }
        // Returns false in every case that reaches the end, leaving the event unconsumed.
        return false;
    }
}
