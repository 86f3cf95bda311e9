/*
 * Shows one group chat thread, lets the user send typed text or press-and-hold voice clips, and
 * reacts to what-codes posted to a static ChatHandler. initData loads category-2 messages for the
 * group id from MsgGroupDaoImpl into the list behind MessageAdapter. A send builds a MsgBeanGroup,
 * adds it to the adapter, stores it through the DAO and hands it to VoiceSender. Other code posts
 * what-codes to chatHandler, which routes them to onNewMessage, onSendComplete, reloadMessages,
 * deleteMessage, resendMessage or sendVoiceMessage. Voice capture is a two-state machine in
 * recordState, driven by handleVoiceTouch and a one-second timer that stops a clip at 15 s.
 * initData must run before initViews, because initViews reads messages and chatAdapter.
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
import com.quamevia.commons.util.SimInfo;
import com.quamevia.commons.util.StorageHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.receive.GroupVoiceDownloader;
import com.quamevia.galbs2.receive.VoiceSender;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.VoiceRecorder;
import com.quamevia.galbs2.view.adapter.MessageAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Static, and replaced on every initData. Other code posts what-codes here, and
     * handleVoiceTouch and checkRecordLength post what 4 here to send a finished clip.
     */
    public static Handler chatHandler;
    /**
     * sender_id and user_id both start as the group id; what 5 replaces only sender_id, and what 8
     * resets both to the group id.
     */
    public static String sender_id = "";
    public static String user_id = "";
    /**
     * Set by what 8. The next onNewMessage then reloads the whole list from the DAO instead of
     * appending one message, and clears the flag.
     */
    public static boolean reloadPending = false;
    /**
     * True between onResume and onPause; ChatHandler marks an incoming message read and saves it
     * only while this is true.
     */
    public static boolean visible = false;
    InputMethodManager inputMethodManager;
    public String senderName;
    private Activity activity;
    private ViewGroup container;
    private LayoutInflater inflater;
    private ListView chatList;
    /**
     * Handed to MessageAdapter in initData; later updates change this list in place (clear,
     * addAll, add, remove) and then notify the adapter.
     */
    private List<MsgBeanGroup> messages = null;
    private EditText inputEdit;
    private ImageView voiceButton;
    private ImageView sendButton;
    private MessageAdapter chatAdapter;

    private VoiceSender messageSender;
    private GroupVoiceDownloader messageReceiver;

    private PupilInfoDaoImpl pupilDao;
    private MsgGroupDaoImpl msgDao;

    private VoiceRecorder voiceRecorder;
    /**
     * 1 means idle and 2 means recording. ACTION_DOWN acts only in state 1, UP and CANCEL only in
     * state 2, and the record timer cancels itself once the state is back at 1.
     */
    private int recordState = 1;
    private long pressTime;
    /**
     * Holds the last release time or the latest timer tick. It is used both for the clip length
     * and for the 1000 ms repeat-press check.
     */
    private long lastReleaseTime;
    /**
     * All three names share the base voiceDir + pressTime, e.g. voiceDir + "12345.amr"; the
     * recorder writes to amrPath.
     */
    private String amrPath, pcmPath, spxPath, voiceDir;
    private int durationSeconds;
    private Handler mainHandler = new Handler();
    /**
     * Set when a text message is resent and cleared by onSendComplete; while it is true the send
     * button only shows a toast.
     */
    private boolean sendingText = false;
    private View voiceLayout;
    private LinearLayout recordingHint, recordingLayout, tooShortHint, deleteArea;
    private TextView warnText;
    private View popup;
    /**
     * Kept by afterTextChanged; it decides whether the send button opens voice input (empty) or
     * sends the typed text.
     */
    private boolean inputEmpty = true;
    private String inputText;

    private List<GuardianEntity> guardians;

    private SettingsStore userSettings = SettingsStore.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, so the sender exists before any view code can trigger a send.
        messageSender = VoiceSender.getInstance(getActivity());

        Bundle bundle = getArguments();
        if (null != bundle) {
            // Unchecked cast of a serializable argument; with no arguments bundle, guardians stays
            // null.
            guardians = (List<GuardianEntity>) bundle.getSerializable("GuardiansFragment.KEY_P_ID");
        }
    }

    /**
     * Must run before handleVoiceTouch, which reads the positions and sizes of deleteArea and
     * recordingHint.
     */
    public void bindVoiceViews(View view) {
        recordingHint = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_rcding);
        recordingLayout = (LinearLayout) view.findViewById(R.id.voice_rcding);
        tooShortHint = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_tooshort);
        popup = view.findViewById(R.id.rcChat_popup);
        deleteArea = (LinearLayout) view.findViewById(R.id.del_re);
        warnText = (TextView) view.findViewById(R.id.voice_warn_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        View rootView = inflater.inflate(R.layout.talk, container, false);
        activity = getActivity();

        // initData builds messages and chatAdapter, and initViews reads both, so this order is
        // required.
        initData();
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        chatList = (ListView) rootView.findViewById(R.id.mb_list);
        chatList.setAdapter(chatAdapter);
        chatList.setDivider(null);

        // 消息listView自动滑到底部
        chatList.setSelection(messages.size());

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        voiceLayout = rootView.findViewById(R.id.msg_layout_voice);

        voiceButton = (ImageView) rootView.findViewById(R.id.chat_voice_rc_btn);

        inputEdit = (EditText) rootView.findViewById(R.id.msg_chat_edit);
        inputEdit.addTextChangedListener(this);
        inputEdit.setOnClickListener(this);
        inputEdit.setOnFocusChangeListener(this);

        sendButton = (ImageView) rootView.findViewById(R.id.msg_send_view);
        sendButton.setImageResource(R.drawable.opt_voice_style);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sendButton.setOnClickListener(this);

        // The new Handler is bound to the thread running onCreateView; the recorder also receives
        // the voice button.
        voiceRecorder = new VoiceRecorder(new Handler(), voiceButton);

        bindVoiceViews(rootView);
    }

    private void initData() {
        // The trailing slash lets file names be appended directly, as in handleVoiceTouch.
        voiceDir = activity.getDir("voice_send", android.content.Context.MODE_PRIVATE).getAbsolutePath() + "/";
        msgDao = MsgGroupDaoImpl.getInstance();
        pupilDao = PupilInfoDaoImpl.getInstance();

        sender_id = userSettings.getGroupId();
        user_id = userSettings.getGroupId();
        // The 2 passed here is the message category used in every DAO and sender call in this
        // class.
        msgDao.readMsgs(2, user_id);
        // Copying into an ArrayList gives the fragment its own mutable list, so the later clear,
        // add and remove calls work whatever list findMsg returns.
        messages = new java.util.ArrayList<MsgBeanGroup>(msgDao.findMsg(2, user_id));

        chatHandler = new ChatHandler(this);
        chatAdapter = new MessageAdapter(activity, messages, chatHandler);
        messageReceiver = GroupVoiceDownloader.getInstance(activity);
        // Queues downloads for this conversation's messages, keyed by the same sender, category
        // and user values.
        messageReceiver.enqueueUnloaded(sender_id, 2, user_id);
    }

    /**
     * Request code 126 matches the one in requestPermissions, so EasyPermissions calls this method
     * again once RECORD_AUDIO is granted.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(126)
    public void startVoiceInput() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            voiceLayout.setVisibility(View.VISIBLE);
            sendButton.setImageResource(R.drawable.opt_voice_style);
            // Hides the soft keyboard so the voice panel can take its place.
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // Without the permission, nothing is shown; the request's outcome re-enters through
            // the annotation above.
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(ChatFragment.this, getString(R.string.rationale_record_audio), 126, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * The touch point from event.getX/getY is compared against the window coordinates of the voice
     * button and the delete area to decide hits. Every path returns false.
     */
    public boolean handleVoiceTouch(MotionEvent event) {

        int[] location = new int[2];
        voiceButton.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
        int btn_rc_Y = location[1];
        int btn_rc_X = location[0];
        int[] del_location = new int[2];
        deleteArea.getLocationInWindow(del_location);
        int del_Y = del_location[1];
        int del_x = del_location[0];
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        int button_height = voiceButton.getHeight();
        int button_width = voiceButton.getWidth();
        // The recording hint's measured size is used as the width and height of the delete-area
        // hit box, both on move and on release.
        int tip_height = recordingHint.getMeasuredHeight();
        int tip_width = recordingHint.getMeasuredWidth();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {  //按下事件
            if (recordState == 1) {
                pressTime = System.currentTimeMillis();
                // The repeat check applies only after a first release (lastReleaseTime > 0).
                // Example: released at 10000 ms and pressed again at 10600 ms gives 600 < 1000, so
                // the press is ignored.
                if ((lastReleaseTime > 0 && (pressTime - lastReleaseTime < 1000)) ||
                        !(eventY > btn_rc_Y && eventY < btn_rc_Y + button_height && eventX > btn_rc_X && eventX < btn_rc_X + button_width)) {
                    //两次请求时间太短或者没有在按钮上点击
                    return false;
                }
                // Recording needs a stored IMSI; without one, a toast is shown and nothing starts.
                if (TextUtils.isEmpty(userSettings.getImsi())) {
                    Toast.makeText(activity, activity.getString(R.string.input_simcard), Toast.LENGTH_SHORT).show();
                    return false;
                }
                voiceButton.setBackgroundResource(R.drawable.bg_recording);
                voiceButton.setImageResource(R.drawable.volume5);
                popup.setVisibility(View.VISIBLE);
                recordingHint.setVisibility(View.VISIBLE);
                recordingLayout.setVisibility(View.VISIBLE);
                tooShortHint.setVisibility(View.GONE);
                deleteArea.setVisibility(View.GONE);

                amrPath = voiceDir + pressTime + ".amr";
                pcmPath = voiceDir + pressTime + ".pcm";
                spxPath = voiceDir + pressTime + ".spx";
                // The recorder starts before the state flips to 2 and before the timer begins, so
                // the first timer tick always sees a running recording.
                voiceRecorder.start(amrPath);
                recordState = 2;
                startRecordTimer();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {//松开事件
            if (recordState == 2) {
                voiceButton.setBackgroundResource(R.drawable.bg_pre_record);
                voiceButton.setImageResource(R.drawable.volume5);
                // The recorder is stopped first; the release position then decides whether the
                // clip is discarded or kept.
                voiceRecorder.stop();
                // Releasing inside the delete area, the same box used on move, discards the clip
                // file.
                if (eventY < del_Y + tip_height && eventY > del_Y && eventX > del_x && eventX < del_x + tip_width) {//放弃录音
                    popup.setVisibility(View.INVISIBLE);
                    deleteArea.setVisibility(View.GONE);

                    recordState = 1;
                    StorageHelper.deleteRecursive(amrPath);
                } else {
                    // The release time is taken before the 500 ms pause below, so the pause is not
                    // counted in the clip length.
                    lastReleaseTime = System.currentTimeMillis();
                    try {
                        // Blocks the thread handling the touch for 500 ms before the hint is
                        // hidden.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    recordingHint.setVisibility(View.GONE);
                    // Integer division truncates to whole seconds. Example: press at 1000 ms and
                    // release at 1999 ms gives 0, which is too short; release at 16500 ms gives
                    // 15, which is accepted.
                    durationSeconds = (int) ((lastReleaseTime - pressTime) / 1000);

                    if (durationSeconds < 1 || durationSeconds > 15) {
                        recordingHint.setVisibility(View.GONE);
                        tooShortHint.setVisibility(View.VISIBLE);

                        if (durationSeconds < 1)
                            warnText.setText(R.string.time_too_short);
                        else
                            warnText.setText(R.string.time_too_long);

                        // Clears the warning and the popup 500 ms later on the main looper.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tooShortHint.setVisibility(View.GONE);
                                popup.setVisibility(View.INVISIBLE);
                            }
                        }, 500);//0.5秒后清空
                        recordState = 1;
                    } else {
                        File voice = new File(amrPath);
                        if (voice != null && voice.exists()) {

                            // The file limit is 30 * 1024 = 30720 bytes; a larger clip is deleted
                            // and a toast is shown.
                            if (voice.length() > 30 * 1024) {
                                Toast.makeText(activity, R.string.voice_too_long, Toast.LENGTH_SHORT).show();
                                StorageHelper.deleteRecursive(amrPath);
                            } else {
                                Message message = Message.obtain();
                                // what 4 routes through chatHandler to sendVoiceMessage, so the
                                // send runs later from the handler's queue rather than inside the
                                // touch event.
                                message.what = 4;
                                chatHandler.sendMessage(message);
                            }
                        }
                        recordState = 1;
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture always discards the clip, wherever it ended.
            if (recordState == 2) {
                voiceButton.setBackgroundResource(R.drawable.bg_pre_record);
                voiceButton.setImageResource(R.drawable.volume5);
                voiceRecorder.stop();
                popup.setVisibility(View.INVISIBLE);
                deleteArea.setVisibility(View.GONE);
                recordState = 1;
                StorageHelper.deleteRecursive(amrPath);
            }
        } else {//MotionEvent.ACTION_MOVE
            // While recording, the recording panel and the delete area swap visibility as the
            // finger moves in and out of the delete box.
            if (recordState == 2 && (eventY < del_Y + tip_height && eventY > del_Y && eventX > del_x && eventX < del_x + tip_width)) {
                recordingLayout.setVisibility(View.GONE);
                deleteArea.setVisibility(View.VISIBLE);
            } else {
                recordingLayout.setVisibility(View.VISIBLE);
                deleteArea.setVisibility(View.GONE);
                deleteArea.setBackgroundResource(R.drawable.voice_rcd_hint_bg);
            }
        }
        return false;
    }

    private void startRecordTimer() {
        // Each press creates a new Timer with its own thread. The first tick comes 500 ms after
        // the start and then every 1000 ms, and the timer cancels itself on the first tick that
        // finds state 1.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (recordState == 1) {
                    timer.cancel();
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // recordState is checked again because a release can land between the
                            // timer tick and the run of this posted task.
                            if (recordState == 2)
                                checkRecordLength();
                        }
                    });
                }
            }
        }, 500, 1000);
    }

    /**
     * Runs on the main thread, posted by the timer. It auto-stops at 15 s, posting UI changes to mainHandler. It
     * overwrites lastReleaseTime, which also feeds the 1000 ms repeat-press check.
     */
    private void checkRecordLength() {
        // Example: with the press at 0 ms, ticks fall at 500, 1500, … ms, and the one at 15500 ms
        // is the first to give 15, which stops the clip.
        lastReleaseTime = System.currentTimeMillis();
        durationSeconds = (int) ((lastReleaseTime - pressTime) / 1000);
        if (recordState == 2 && durationSeconds >= 15) {
            voiceRecorder.stop();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    voiceButton.setBackgroundResource(R.drawable.bg_pre_record);
                    voiceButton.setImageResource(R.drawable.volume5);
                    recordingHint.setVisibility(View.GONE);
                }
            }, 500);

            // The same existence and 30720-byte checks as on release, so an auto-stopped clip is
            // sent or discarded by the same rule.
            File voice = new File(amrPath);
            if (voice != null && voice.exists()) {
                if (voice.length() > 30 * 1024) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.voice_too_long, Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                    StorageHelper.deleteRecursive(amrPath);
                } else {
                    Message message = Message.obtain();
                    message.what = 4;
                    chatHandler.sendMessage(message);
                }
            }
            // Back to idle, so the timer cancels on its next tick and a later ACTION_UP does
            // nothing.
            recordState = 1;
        }
    }

    public void sendVoiceMessage() {
        try {
            String now = DateTimeUtils.getNowFormatted();
            String msgBeanContent = null;
            // The current time is formatted and then parsed back through
            // AppConstants.dateTimeFormat. The bean carries SEND_VOICE, UN_SEND, the clip duration
            // and amrPath.
            MsgBeanGroup bean = new MsgBeanGroup(AppConstants.dateTimeFormat.parse(now), 2, MsgBeanGroup.RcvMsgType.SEND_VOICE, MsgBeanGroup.MsgState.UN_SEND, senderName, sender_id, msgBeanContent,
                    durationSeconds, null, amrPath,
                    true, user_id);
            // The order is adapter, then DAO, then sender; any exception in this block, such as a
            // parse failure, is caught with no feedback.
            chatAdapter.addMessage(bean);
            msgDao.addMsg(bean);
            messageSender.sendVoice(bean, 2, sender_id);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the stored row first; for voice types, the clip file is also deleted when its path
     * is non-empty and the file exists.
     */
    public void deleteMessage(MsgBeanGroup messageBean) {
        msgDao.delMsg(messageBean);
        MsgBeanGroup.RcvMsgType type = messageBean.getMsgBeanType();
        if (type == MsgBeanGroup.RcvMsgType.RECV_VOICE || type == MsgBeanGroup.RcvMsgType.SEND_VOICE) {
            String path = messageBean.getVoicePath();
            if (TextUtils.isEmpty(path) == false) {
                File file = new File(messageBean.getVoicePath());
                if (file.exists())
                    file.delete();
            }
        }
        // Removal uses MsgBeanGroup equality against the in-memory list; the adapter is then
        // notified.
        messages.remove(messageBean);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Empty input only shows a toast; otherwise a SEND_TEXT bean is added, stored and sent in the
     * same order as a voice message.
     */
    private void sendTextMessage() {
        inputText = inputEdit.getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            Toast.makeText(activity, activity.getString(R.string.input_content_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String now = DateTimeUtils.getNowFormatted();
            MsgBeanGroup bean = new MsgBeanGroup(AppConstants.dateTimeFormat.parse(now), 2, MsgBeanGroup.RcvMsgType.SEND_TEXT, MsgBeanGroup.MsgState.UN_SEND, senderName, sender_id, inputText, durationSeconds,
                    null, null, true, user_id);

            chatAdapter.addMessage(bean);
            msgDao.addMsg(bean);
            messageSender.sendText(bean, 2, sender_id);
            // Clearing the field runs afterTextChanged with length 0, which sets the button back
            // to voice and inputEmpty back to true.
            inputEdit.setText("");
        } catch (Exception e) {
        }
    }

    /**
     * Only SEND_TEXT and SEND_VOICE are resent; any other type falls through. Only a text resend
     * sets sendingText.
     */
    public void resendMessage(MsgBeanGroup messageBean) {
        MsgBeanGroup.RcvMsgType type = messageBean.getMsgBeanType();
        switch (type) {
            case SEND_TEXT:
                sendingText = true;
                messageSender.sendText(messageBean, 2, sender_id);
                break;
            case SEND_VOICE:
                messageSender.sendVoice(messageBean, 2, sender_id);
                break;
        }
    }

    /**
     * Posted as what 3. It clears the sending flag, redraws, and scrolls to the last row.
     */
    public void onSendComplete() {
        sendingText = false;
        chatAdapter.notifyDataSetChanged();
        chatList.setSelection(messages.size());
    }

    /**
     * Appends the given bean unless a reload is pending; then it clears the list and refills it
     * from the DAO, ignoring the given bean.
     */
    public void onNewMessage(MsgBeanGroup messageBean) {
        if (reloadPending) {
            messages.clear();
            msgDao.readMsgs(2, user_id);
            List<MsgBeanGroup> newMessages = msgDao.findMsg(2, user_id);
            // A null or empty result leaves the list empty, because it was cleared above.
            if (null != newMessages && newMessages.size() != 0) {
                messages.addAll(newMessages);
            }
            reloadPending = false;
        } else {
            messages.add(messageBean);
        }
        chatAdapter.notifyDataSetChanged();
        chatList.setSelection(messages.size());
    }

    public void reloadMessages() {
        // Unlike initData, this query also filters by sender_id. A null or empty result keeps the
        // current list.
        List<MsgBeanGroup> newMessages = msgDao.findMsg(sender_id, 2, user_id);
        if (null != newMessages && newMessages.size() != 0) {
            messages.clear();
            messages.addAll(newMessages);
        }
        // The adapter is re-attached and scrolled to the end only when it has rows.
        if (chatAdapter.isEmpty() == false) {
            chatList.setAdapter(chatAdapter);
            chatList.setDivider(null);
            chatList.setSelection(messages.size());//消息listView自动滑到底部
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg_chat_edit:
                voiceLayout.setVisibility(View.GONE);
                break;
            case R.id.msg_send_view:
                // Both sending and opening voice input require the SIM state to be READY.
                if (SimInfo.getSimState(activity) != SimInfo.SimState.SIM_STATE_READY) {
                    Toast.makeText(activity, activity.getString(R.string.input_simcard), Toast.LENGTH_SHORT).show();
                } else if ((sendingText) == true) {
                    Toast.makeText(activity, activity.getString(R.string.sending_msg), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    senderName = userSettings.getMyNickName();
                    // Falls back to the stored phone number when no nickname is set.
                    if (TextUtils.isEmpty(senderName))
                        senderName = userSettings.getMyPhone();

                    // Before each send, TalkListActivity.handler gets what 0 with arg1 0 and the
                    // sender_id, if both are present.
                    if (TextUtils.isEmpty(sender_id) == false && TalkListActivity.handler != null) {
                        Message message = TalkListActivity.handler.obtainMessage(0);
                        message.arg1 = 0;
                        message.obj = sender_id;
                        TalkListActivity.handler.sendMessage(message);
                    }
                    // One button does two jobs: with empty input it opens voice input, and
                    // otherwise it sends the text.
                    if (inputEmpty) {
                        startVoiceInput();
                    } else {
                        sendTextMessage();
                    }
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Focusing or tapping the text field hides the voice panel.
            voiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Playback is stopped on stop so audio does not keep playing after the fragment leaves the
        // screen.
        if (chatAdapter != null)
            chatAdapter.stopPlayback();
        super.onStop();
    }

    @Override
    public void onResume() {
        visible = true;

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    /**
     * The handler holds the fragment through a WeakReference, so the static chatHandler field does
     * not keep a destroyed fragment alive. Messages that arrive after it is collected are dropped.
     */
    public static class ChatHandler extends Handler {
        WeakReference<ChatFragment> chatRef;

        ChatHandler(ChatFragment chat) {
            chatRef = new WeakReference<>(chat);
        }

        @Override
        public void dispatchMessage(Message message) {
            ChatFragment chat = chatRef.get();
            if (chat == null)
                return;
            // Codes: 1 reload, 2 incoming message, 3 send complete, 4 send voice clip, 5 set
            // sender_id, 6 delete, 7 resend, 8 reset ids and mark a reload pending. Any other code
            // is ignored.
            switch (message.what) {
                case 2:
                    MsgBeanGroup messageBean = (MsgBeanGroup) message.obj;
                    if (visible) {
                        messageBean.setIsRead(true);
                        chat.msgDao.updateMsg(messageBean);
                    }
                    chat.onNewMessage(messageBean);
                    break;
                case 3:
                    chat.onSendComplete();
                    break;
                case 1:
                    chat.reloadMessages();
                    break;
                case 5:
                    // Changes only the static sender_id; later sends and reloads use the new
                    // value.
                    sender_id = (String) message.obj;
                    break;
                case 6:
                    chat.deleteMessage((MsgBeanGroup) message.obj);
                    break;
                case 7:
                    chat.resendMessage((MsgBeanGroup) message.obj);
                    break;
                case 4:
                    chat.sendVoiceMessage();
                    break;
                case 8:
                    sender_id = SettingsStore.getInstance().getGroupId();
                    user_id = SettingsStore.getInstance().getGroupId();
                    // The reload itself waits for the next what 2 message.
                    reloadPending = true;
                    break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send button shows the voice icon for empty input and the send icon otherwise.
        int length = s.length();
        if (length == 0) {
            sendButton.setImageResource(R.drawable.opt_voice_style);
            inputEmpty = true;
        } else if (length > 0) {
            sendButton.setImageResource(R.drawable.btn_send_style);
            inputText = s.toString();
            inputEmpty = false;
            sendButton.setEnabled(true);

            // Caps input at 100 characters. Example: pasting to 105 characters with the cursor at
            // 105 resets the text to the first 100, and setText re-enters this method with length
            // 100, which re-enables the button. The cursor is then clamped to 100.
            if (length > 100) {
                sendButton.setEnabled(false);
                int selEndIndex = Selection.getSelectionEnd(s);
                String str = s.toString();
                String newStr = str.substring(0, 100);
                inputEdit.setText(newStr);
                Editable newEditable = inputEdit.getText();
                int newLen = newEditable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = newEditable.length();
                }
                Selection.setSelection(newEditable, selEndIndex);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
