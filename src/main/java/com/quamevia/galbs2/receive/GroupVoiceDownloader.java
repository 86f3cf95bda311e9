/*
 * Downloads voice files for stored group messages one at a time. enqueueUnloaded loads unloaded
 * messages from the group message DAO into a bounded queue, and downloadNext starts an HTTP
 * download for the head of that queue. The shared response handler writes the bytes into the
 * private voice_receive directory and marks the message SUCCESS. Its onFinish clears the busy flag
 * and calls downloadNext again, so the queue drains as a chain of callbacks. currentMsg and
 * currentFileName carry the active message from downloadNext to onSuccess, which is why only one
 * download may run at a time.
 */
package com.quamevia.galbs2.receive;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.StorageHelper;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.MsgBeanGroup.MsgState;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.http.Header;

/**
 * 从客户端服务器下载语音
 * 
 * 
 */
public class GroupVoiceDownloader {

    private static String voiceDir;
    private static GroupVoiceDownloader instance = null;
    private boolean autoDownload = true;
    /**
     * Stays true from the request call until onFinish, so downloadNext cannot replace currentMsg
     * or currentFileName while a download is still running.
     */
    private boolean downloading = false;
    private MsgGroupDaoImpl msgDao = MsgGroupDaoImpl.getInstance();
    /**
     * Bounded to 10 entries. Messages that do not fit are not queued in that call and stay
     * unloaded in the database.
     */
    private ArrayBlockingQueue<MsgBeanGroup> queue;
    private MsgBeanGroup currentMsg;
    private String currentFileName;
    private BinaryHttpResponseHandler downloadHandler;

	private GroupVoiceDownloader(Context context) {
        // getDir creates the directory if it is absent; getInstance constructs only once, so the
        // first Context decides this path.
        voiceDir = context.getDir("voice_receive", Context.MODE_PRIVATE).toString();

        queue = new ArrayBlockingQueue<MsgBeanGroup>(10);

        // One handler serves every download and accepts only these two content types; that is safe
        // only because downloads run one after another.
        downloadHandler = new BinaryHttpResponseHandler(
                new String[] { "application/octet-stream", "audio/amr" }) {

            @Override
            public void onStart() {
                downloading = true;
            }

            @Override
            public void onFinish() {
                downloading = false;
                downloadNext();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                // A null or empty body saves nothing, and the message keeps whatever state it had;
                // onFinish still moves on to the next message.
                if (data == null || data.length == 0) {
                    return;
                }

                if (currentMsg == null) {
                    return;
                }

                String filePath = voiceDir + "/" + currentFileName;
                File file = new File(filePath);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(data);
                    // Path and state are set only after the write returns, so a failed write never
                    // records a path for the message.
                    currentMsg.setVoicePath(filePath);
                    currentMsg.setState(MsgState.SUCCESS);
                    msgDao.updateMsg(currentMsg);
					StorageHelper.getInstance().chmod("644", file.toString());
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

            // A failed request sets no state on the message; onFinish still runs and advances the
            // queue.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data,
                    Throwable e) {

            }

        };
    }

    public final static synchronized GroupVoiceDownloader getInstance(
            Context context) {
        if (instance == null) {
            instance = new GroupVoiceDownloader(context);
        }
        return instance;
    }

    private void downloadNext() {
        // A call made while busy leaves the queue untouched; onFinish picks up the next message.
        if (downloading) {
            return;
        }
        currentMsg = queue.poll();
        if (currentMsg != null) {
            String url = currentMsg.getVoiceUrl();
            if (!TextUtils.isEmpty(url)) {
				// The last URL segment becomes the local file name, e.g. .../voice/ab12.amr gives
				// ab12.amr; a URL with no slash is used whole, since lastIndexOf returns -1 and -1
				// + 1 is 0.
				currentFileName = url.substring(url.lastIndexOf("/") + 1);
                downloading = true;
                HttpHelper.download(currentMsg.getVoiceUrl(), downloadHandler);
            } else {
                // A message without a URL is dropped from the queue and the next one is tried;
                // recursion depth is bounded by the queue's 10 entries.
                downloadNext();
            }
        }
    }

    /**
     * 下载群消息时启用
     * 
     * @param phone
     *            本人电话号码
     * @param talkType
     *            消息类型：群、公共、个人
     * @param senderId
     *            群id
     */
    public void enqueueUnloaded(String phone, int talkType, String senderId) {
        List<MsgBeanGroup> msgList = msgDao.findUnLoadMsg(phone, talkType,
                senderId);
        // For talk type 2, the phone-filtered result is discarded and replaced by one filtered
        // only by talk type and sender id.
        if (talkType == 2) {
            msgList = msgDao.findUnLoadMsg(talkType, senderId);
        }
        for (MsgBeanGroup msg : msgList) {
            if (!queue.offer(msg)) {
                break;
            }
        }
        // Runs even when nothing new was accepted, so entries left from earlier calls are resumed
        // if the downloader is idle.
        downloadNext();
    }
}
