/*
 * Fetches the voice file of each incoming group message as soon as it arrives, without any queue.
 * Because receive builds a fresh response handler per call, several downloads can run at once. On
 * success the handler writes the bytes into the private voice_receive directory and saves the path
 * and SUCCESS state through the group message DAO. Only when the message belongs to the session's
 * current group does it then raise a notification and forward the message to the chat fragment
 * showing that conversation. dispatchToChat picks the fragment from the talk type and posts a
 * Message with what = 2 to that fragment's static handler.
 */
package com.quamevia.galbs2.receive;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.StorageHelper;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.MsgBeanGroup.MsgState;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.activity.ChatFragment;
import com.quamevia.galbs2.view.activity.TalkFragment;
import com.quamevia.galbs2.view.activity.ChatFragment2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/**
 * 接收语音消息
 * 
 * 
 */
public class VoiceReceiver {

    private static String voiceDir;
    private static VoiceReceiver instance = null;
    private MsgGroupDaoImpl msgGroupDao;
    private Context context;
    private SettingsStore sessionUser = SettingsStore.getInstance();
    private NotificationHelper notifier;

	private VoiceReceiver(Context context) {
        // Kept so the success handler can pass it to the notifier long after receive has returned.
        this.context = context;
        msgGroupDao = MsgGroupDaoImpl.getInstance();
        voiceDir = context.getDir("voice_receive", Context.MODE_PRIVATE).toString();
        notifier = NotificationHelper.getInstance(context);

    }

    public final static synchronized VoiceReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceReceiver(context);
        }

        return instance;
    }

    /**
     * 收到语音反馈信息时分发消息到指定的Activity
     */
    private void dispatchToChat(MsgBeanGroup msg) {
        // Talk types 0, 1 and 2 each map to one fragment; any other value dispatches nothing.
        int talkType = msg.getTalkType();
        Message message = null;
        String senderId = msg.getName();
        switch (talkType) {
        case 0:
            // Posts only when the handler exists and the open conversation is the sender; e.g. a
            // message named A reaches ChatFragment2 only while talkPhone is A.
            if (ChatFragment2.messageHandler != null && ChatFragment2.talkPhone.equals(senderId)) {
                message = Message.obtain();
                message.what = 2;
                message.obj = msg;
                ChatFragment2.messageHandler.sendMessage(message);
            }
            break;
        case 1:
            if (TalkFragment.messageHandler != null && TalkFragment.currentPhone.equals(senderId)) {
                message = Message.obtain();
                message.what = 2;
                message.obj = msg;
                TalkFragment.messageHandler.sendMessage(message);
            }
            break;
        case 2:
            String fleetID = sessionUser.getGroupId();
            // An empty ChatFragment.sender_id is set to the session's group id, so this branch also
            // changes fragment state.
            if (TextUtils.isEmpty(ChatFragment.sender_id)) {
                ChatFragment.sender_id = fleetID;
            }
            // The message is forwarded only while the group chat shows the session's own group id.
            if (ChatFragment.chatHandler != null && ChatFragment.sender_id.equals(fleetID)) {
                message = Message.obtain();
                message.what = 2;
                message.obj = msg;
                ChatFragment.chatHandler.sendMessage(message);
            }
            break;
        }
    }

    /**
     * 收到语音消息时处理这些消息
     * 
     * @param msg
     *            消息对象
     */
    public void receive(final MsgBeanGroup msg) {
        if (msg == null) {
            return;
        }

        final String url = msg.getVoiceUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
		// Computed per call and captured by this call's handler, so concurrent downloads keep
		// separate names; e.g. .../v/77.amr gives 77.amr.
		final String fileName = url.substring(url.lastIndexOf("/") + 1);

        BinaryHttpResponseHandler binaryHandler = new BinaryHttpResponseHandler(
                new String[] { "application/octet-stream", "audio/amr" }) {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                if (data == null || data.length == 0) {
                    return;
                }

                if (msg == null) {
                    return;
                }

                String filePath = voiceDir + "/" + fileName;
                File file = new File(filePath);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(data);
                    msg.setVoicePath(filePath);
                    msg.setState(MsgState.SUCCESS);
                    // The file and database record are saved before the group check, so messages
                    // from other groups are still stored.
                    msgGroupDao.updateMsg(msg);
					StorageHelper.getInstance().chmod("644", file.toString());
					String groupId = msg.getGroupID();
                    String fleetID = sessionUser.getGroupId();
                    if (!fleetID.equals(groupId)) {
                        // This return still runs the finally block, so the stream is closed; only
                        // the notification and dispatch are skipped.
                        return;
                    }
                    notifier.notifyMsgType(context, msg.getName(),
                            msg.getTalkType());
                    // Runs after updateMsg, so the fragment receives a message that already
                    // carries its local path and SUCCESS state.
                    dispatchToChat(msg);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            // A failed download leaves the message's state untouched and notifies nobody.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data,
                    Throwable e) {

            }

        };
        // Each call issues its own request, so receive calls never wait for one another.
        HttpHelper.download(url, binaryHandler);
    }
}
