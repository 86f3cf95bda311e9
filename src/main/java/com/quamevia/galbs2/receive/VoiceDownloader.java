/*
 * Downloads voice files for one-to-one messages through the plain message DAO, one at a time.
 * Messages arrive singly through enqueue or in bulk through enqueueByPhone and wait in a queue of
 * up to 10, and downloadNext fetches them in order. The shared response handler saves each file
 * into the private voice_receive directory and records the path and SUCCESS state. Its onFinish
 * clears the busy flag and starts the next download. currentMsg and currentFileName hand the
 * active message from downloadNext to onSuccess.
 */
package com.quamevia.galbs2.receive;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.StorageHelper;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBean.MsgState;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;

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
public class VoiceDownloader {
    private static String voiceDir;
    private static VoiceDownloader instance = null;
    /**
     * Checked only by enqueue; enqueueByPhone starts downloading without looking at it.
     */
    private boolean autoDownload = true;
    /**
     * Set before the request is issued and again in onStart, then cleared in onFinish; while it is
     * true, downloadNext returns at once.
     */
    private boolean downloading = false;
    private MsgDaoImpl msgDao = MsgDaoImpl.getInstance();
    /**
     * Capacity 10: offer refuses more; what does not fit stays unloaded in the database.
     */
    private ArrayBlockingQueue<MsgBean> queue;
    private MsgBean currentMsg;
    private String currentFileName;
    private BinaryHttpResponseHandler downloadHandler;

	private VoiceDownloader(Context context) {
        voiceDir = context.getDir("voice_receive", Context.MODE_PRIVATE).toString();

        queue = new ArrayBlockingQueue<MsgBean>(10);

        // Every download reuses this handler, which reads currentMsg and currentFileName, so
        // downloads must stay sequential.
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
                // Nothing is written for a null or empty body, so the message keeps whatever state
                // it had in the database.
                if (data == null || data.length == 0) {
                    return;
                }

                if (currentMsg == null) {
                    return;
                }

                // The name comes from the URL's last segment, so two messages whose URLs end the
                // same way write to the same file.
                String filePath = voiceDir + "/" + currentFileName;
                File file = new File(filePath);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(data);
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

            // Failures set no state; onFinish still runs and advances the queue.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data,
                    Throwable e) {

            }

        };

    }

    /**
     * Creates the single instance on first use; a Context passed in later calls is ignored.
     */
    public final static synchronized VoiceDownloader getInstance(
            Context context) {
        if (instance == null) {
            instance = new VoiceDownloader(context);
        }
        return instance;
    }

    private void downloadNext() {
        // While a download is running the queue is left untouched; onFinish moves on to the next.
        if (downloading) {
            return;
        }
        currentMsg = queue.poll();
        if (currentMsg != null && !downloading) {
            String url = currentMsg.getVoiceUrl();
            if (!TextUtils.isEmpty(url)) {
				// E.g. a URL ending in /x9.amr gives x9.amr; a URL without a slash is used whole,
				// because lastIndexOf returns -1.
				currentFileName = url.substring(url.lastIndexOf("/") + 1);
                downloading = true;
                HttpHelper.download(currentMsg.getVoiceUrl(), downloadHandler);
            } else {
                // A message with an empty URL is skipped, and the next queued one is tried.
                downloadNext();
            }
        }

    }

    /**
     * A full queue leaves msg unloaded in the database; enqueueByPhone picks it up later.
     */
    public void enqueue(MsgBean msg) {
        if (!queue.offer(msg)) {
            return;
        }
        // With autoDownload off, the message only waits in the queue until some other call runs
        // downloadNext.
        if (autoDownload) {
            downloadNext();
        }
    }

    /**
     * 下载有消息时启用
     * 
     * @param phoneNo
     *            手机号
     */
    public void enqueueByPhone(String phoneNo) {
        // Messages beyond the remaining space stay unloaded in the database for a later call.
        List<MsgBean> msgList = msgDao.findUnLoadMsgByPhone(phoneNo);
        for (MsgBean msg : msgList) {
            if (!queue.offer(msg)) {
                break;
            }
        }
        // Called even if no message was accepted, so entries already waiting start when the
        // downloader is idle.
        downloadNext();
    }
}
