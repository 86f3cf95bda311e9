package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.commons.AppConstants;
import com.quamevia.commons.util.StorageHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.receive.GroupVoiceDownloader;
import com.quamevia.galbs2.receive.VoiceSender;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.VoiceRecorder;
import com.quamevia.galbs2.view.adapter.MessageAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Chat with the watch (talk type 0), the first tab of IMManagerActivity: the text, voice and
 * location messages exchanged with the current pupil's watch. The static handler takes incoming
 * messages (2), send states (3), a finished recording (4), the list's delete (6) and resend (7),
 * and an account change (8).
 */
public class ChatFragment2 extends BaseFragment implements View.OnClickListener {
    public static Handler messageHandler;
    /** The watch this chat is open on; pushes from other senders are not shown here. */
    public static String talkPhone = "";

    private String groupId;
    private List<MsgBeanGroup> messages;
    private MessageAdapter adapter;
    private MsgGroupDaoImpl msgDao = MsgGroupDaoImpl.getInstance();
    private VoiceSender sender;
    private SettingsStore settings = SettingsStore.getInstance();
    private ListView listView;
    private EditText chatEdit;
    private ImageView sendButton, voiceButton;
    private View voiceLayout, popupView, recordingHint, recordingLayout, tooShortHint, deleteArea;
    private TextView warnText;
    private VoiceRecorder voiceRecorder;
    private String voiceDir, amrPath;
    private boolean recording = false;
    private long pressTime, releaseTime;
    private int voiceSeconds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talk, container, false);
        activity = getActivity();
        sender = VoiceSender.getInstance(activity);
        voiceDir = activity.getDir("voice_send", android.content.Context.MODE_PRIVATE).getAbsolutePath() + "/";
        messageHandler = new MessageHandler(this);
        loadPartner();
        messages = new java.util.ArrayList<MsgBeanGroup>(msgDao.findMsg(talkPhone, 0, groupId));
        adapter = new MessageAdapter(activity, messages, messageHandler);

        listView = (ListView) view.findViewById(R.id.mb_list);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setSelection(messages.size());
        chatEdit = (EditText) view.findViewById(R.id.msg_chat_edit);
        sendButton = (ImageView) view.findViewById(R.id.msg_send_view);
        sendButton.setOnClickListener(this);
        voiceLayout = view.findViewById(R.id.msg_layout_voice);
        voiceButton = (ImageView) view.findViewById(R.id.chat_voice_rc_btn);
        popupView = view.findViewById(R.id.rcChat_popup);
        recordingHint = view.findViewById(R.id.voice_rcd_hint_rcding);
        recordingLayout = view.findViewById(R.id.voice_rcding);
        tooShortHint = view.findViewById(R.id.voice_rcd_hint_tooshort);
        deleteArea = view.findViewById(R.id.del_re);
        warnText = (TextView) view.findViewById(R.id.voice_warn_text);
        voiceRecorder = new VoiceRecorder(new Handler(), voiceButton);
        return view;
    }

    /** The partner is the current pupil's watch, in the logged-in account's group. */
    private void loadPartner() {
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        talkPhone = pupil == null ? "" : pupil.getPhone();
        groupId = settings.getGroupId();
        msgDao.readMsgs(talkPhone, 0, groupId);
        GroupVoiceDownloader.getInstance(activity).enqueueUnloaded(talkPhone, 0, groupId);
    }

    private void reload() {
        loadPartner();
        messages.clear();
        messages.addAll(msgDao.findMsg(talkPhone, 0, groupId));
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size());
    }

    private MsgBeanGroup newMessage(MsgBeanGroup.RcvMsgType type, String text, String voicePath) throws Exception {
        String name = settings.getMyNickName();
        if (TextUtils.isEmpty(name)) {
            name = settings.getMyPhone();
        }
        MsgBeanGroup bean = new MsgBeanGroup(AppConstants.dateTimeFormat.parse(DateTimeUtils.getNowFormatted()), 0, type,
                MsgBeanGroup.MsgState.UN_SEND, name, talkPhone, text, voiceSeconds, null, voicePath, true, groupId);
        adapter.addMessage(bean);
        msgDao.addMsg(bean);
        return bean;
    }

    @Override
    public void onClick(View view) {
        String text = chatEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            // An empty field opens the hold-to-talk button instead of sending.
            voiceLayout.setVisibility(voiceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        try {
            sender.sendText(newMessage(MsgBeanGroup.RcvMsgType.SEND_TEXT, text, null), 0, talkPhone);
            chatEdit.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendVoice() {
        try {
            sender.sendVoice(newMessage(MsgBeanGroup.RcvMsgType.SEND_VOICE, null, amrPath), 0, talkPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean inside(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return x > at[0] && x < at[0] + view.getWidth() && y > at[1] && y < at[1] + view.getHeight();
    }

    /**
     * Hold to talk, as on the other chat tabs: a press on the voice button records, lifting over
     * the recording hint (where the delete sign shows) drops the recording, and a recording of 1 to 15 whole seconds and at most
     * 30 KB is sent.
     */
    public boolean onVoiceTouch(MotionEvent event) {
        if (voiceButton == null || voiceLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long now = System.currentTimeMillis();
                if (recording || now - releaseTime < 1000 || !inside(voiceButton, x, y)) {
                    return false;
                }
                if (TextUtils.isEmpty(settings.getImsi())) {
                    Toast.makeText(activity, R.string.input_simcard, Toast.LENGTH_SHORT).show();
                    return false;
                }
                pressTime = now;
                voiceButton.setBackgroundResource(R.drawable.bg_recording);
                popupView.setVisibility(View.VISIBLE);
                recordingHint.setVisibility(View.VISIBLE);
                recordingLayout.setVisibility(View.VISIBLE);
                tooShortHint.setVisibility(View.GONE);
                deleteArea.setVisibility(View.GONE);
                amrPath = voiceDir + pressTime + ".amr";
                voiceRecorder.start(amrPath);
                recording = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!recording) {
                    return false;
                }
                recording = false;
                releaseTime = System.currentTimeMillis();
                voiceButton.setBackgroundResource(R.drawable.bg_pre_record);
                voiceRecorder.stop();
                boolean dropped = inside(recordingHint, x, y);
                recordingHint.setVisibility(View.GONE);
                voiceSeconds = (int) ((releaseTime - pressTime) / 1000);
                File voice = new File(amrPath);
                if (dropped) {
                    popupView.setVisibility(View.GONE);
                    StorageHelper.deleteRecursive(amrPath);
                } else if (voiceSeconds < 1 || voiceSeconds > 15) {
                    tooShortHint.setVisibility(View.VISIBLE);
                    warnText.setText(voiceSeconds < 1 ? R.string.time_too_short : R.string.time_too_long);
                    StorageHelper.deleteRecursive(amrPath);
                    popupView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tooShortHint.setVisibility(View.GONE);
                            popupView.setVisibility(View.GONE);
                        }
                    }, 500);
                } else if (voice.length() > 30 * 1024) {
                    popupView.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.voice_too_long, Toast.LENGTH_SHORT).show();
                    StorageHelper.deleteRecursive(amrPath);
                } else if (voice.exists()) {
                    popupView.setVisibility(View.GONE);
                    messageHandler.sendEmptyMessage(4);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch drops the recording, as lifting over the hint does.
                if (recording) {
                    recording = false;
                    voiceButton.setBackgroundResource(R.drawable.bg_pre_record);
                    voiceRecorder.stop();
                    popupView.setVisibility(View.GONE);
                    StorageHelper.deleteRecursive(amrPath);
                }
                break;
            default:
                // Over the recording hint the delete sign shows: lifting there drops the recording.
                if (recording) {
                    boolean over = inside(recordingHint, x, y);
                    recordingLayout.setVisibility(over ? View.GONE : View.VISIBLE);
                    deleteArea.setVisibility(over ? View.VISIBLE : View.GONE);
                }
                break;
        }
        return false;
    }

    @Override
    public void onStop() {
        adapter.stopPlayback();
        super.onStop();
    }

    public static class MessageHandler extends Handler {
        private WeakReference<ChatFragment2> chatRef;

        MessageHandler(ChatFragment2 chat) {
            chatRef = new WeakReference<ChatFragment2>(chat);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatFragment2 chat = chatRef.get();
            if (chat == null || chat.adapter == null) {
                return;
            }
            MsgBeanGroup bean = (MsgBeanGroup) msg.obj;
            switch (msg.what) {
                case 2:
                    if (chat.isResumed()) {
                        bean.setIsRead(true);
                        chat.msgDao.updateMsg(bean);
                    }
                    chat.messages.add(bean);
                    chat.refresh();
                    break;
                case 3:
                    chat.refresh();
                    break;
                case 4:
                    chat.sendVoice();
                    break;
                case 6:
                    chat.msgDao.delMsg(bean);
                    if (!TextUtils.isEmpty(bean.getVoicePath())) {
                        StorageHelper.deleteRecursive(bean.getVoicePath());
                    }
                    chat.messages.remove(bean);
                    chat.refresh();
                    break;
                case 7:
                    if (bean.getMsgBeanType() == MsgBeanGroup.RcvMsgType.SEND_TEXT) {
                        chat.sender.sendText(bean, 0, talkPhone);
                    } else if (bean.getMsgBeanType() == MsgBeanGroup.RcvMsgType.SEND_VOICE) {
                        chat.sender.sendVoice(bean, 0, talkPhone);
                    }
                    break;
                case 8:
                    chat.reload();
                    break;
                default:
                    break;
            }
        }
    }
}
