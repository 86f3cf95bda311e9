/*
 * Sends outgoing text and voice messages. sendText and sendVoice serialize a TextPacket and post
 * it to the address in the url_position string resource. Each response handler turns the server's
 * state code into a MsgState, saves the message through the group message DAO in onFinish, and
 * posts it to the fragment for its talk type. When the server accepts a voice message, sendVoice
 * goes on to uploadVoice, which sends the recorded file as a multipart upload to the URL the
 * server returned. That upload saves and notifies a second time with its own result.
 * notifyActivity is how every step reports the message's current state to the UI, always with what
 * = 3.
 */
package com.quamevia.galbs2.receive;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.MsgBeanGroup.MsgState;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.SendMsgResponse;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.TextPacket;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.view.activity.ChatFragment;
import com.quamevia.galbs2.view.activity.TalkFragment;
import com.quamevia.galbs2.view.activity.ChatFragment2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 发送语音消息
 * 
 * 
 */
public class VoiceSender {

	private static final String TAG = VoiceSender.class.getSimpleName();
	
    private static VoiceSender instance = null;
    private MsgGroupDaoImpl msgGroupDao;
    private Context context;

    private VoiceSender(Context context) {
        this.context = context;
        msgGroupDao = MsgGroupDaoImpl.getInstance();
    }

    public final static synchronized VoiceSender getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceSender(context);
        }

        return instance;
    }

    /**
     * Unlike the receive path, this posts to the fragment for the talk type without checking which
     * conversation it shows; unknown talk types post nothing.
     */
    private void notifyActivity(MsgBeanGroup msg, int talkType) {
        Message message = Message.obtain();
        message.obj = msg;
        message.what = 3;
        switch (talkType) {
        case 0:
            if (ChatFragment2.messageHandler != null) {
                ChatFragment2.messageHandler.sendMessage(message);
            }
            break;
        case 1:
            if (TalkFragment.messageHandler != null) {
                TalkFragment.messageHandler.sendMessage(message);
            }
            break;
        case 2:
            if (ChatFragment.chatHandler != null) {
                ChatFragment.chatHandler.sendMessage(message);
            }

            break;
        default:

            break;
        }
    }

    /**
     * url and fileName come from the server's reply to sendVoice; file is the locally recorded
     * voice.
     */
    private void uploadVoice(final MsgBeanGroup msg, String url,
            String fileName, File file, final int talkType) {
        RequestParams params = new RequestParams();
        try {
            // If the file is missing, the message is marked as an upload failure, nothing is
            // sent, and the caller's onFinish saves it.
            params.put("amr", file, null, fileName + ".amr");
        } catch (FileNotFoundException e) {
            msg.setState(MsgBeanGroup.MsgState.VOICE_UPLOAD_FAILURE);
            return;
        }

        // The message is saved and reposted only in onFinish, which the library runs after
        // onSuccess or onFailure, so whatever state those leave is what gets stored.
        HttpHelper.upload(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                msgGroupDao.updateMsg(msg);
                notifyActivity(msg, talkType);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A missing body, an unparsable one, or any state other than 1 ends in
                // VOICE_UPLOAD_FAILURE, because onFailure is called directly with placeholder
                // arguments.
                if (responseBody != null) {
                    String content = new String(responseBody);
                    int state = -1;
                    try {
                        CommonResponse resp = GsonHelper.fromJson(
                                content,
                                CommonResponse.class);
                        state = resp.getState();
                        if (state == 1) {
                            msg.setState(MsgBeanGroup.MsgState.SUCCESS);
                        } else {
                            onFailure(0, null, null, null);
                            // Within the upload, only a parsed non-1 state shows a toast; parse
                            // errors and missing bodies fail silently.
                            ErrorCodeHandler.showErrorToast(context, TAG, state);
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				msg.setState(MsgBeanGroup.MsgState.VOICE_UPLOAD_FAILURE);
			}

        });

    }

	/**
	 * 发送文本消息
	 * 
	 * @param msg
	 *            消息实例
	 * @param talkType
	 *            通讯类型
	 * @param toSenderId
	 *            群组id或者电话号码
	 */
    public void sendText(final MsgBeanGroup msg, final int talkType,
			String toSenderId) {
        // SENDING is set and posted first, so the UI shows the message as pending before the
        // request goes out.
        msg.setState(MsgState.SENDING);
        notifyActivity(msg, talkType);
        RequestInfo info = new RequestInfo(context,
                ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.VOICE_TALK);
        // Here the second and third arguments are 2 and 0, where sendVoice passes 1 and the voice
        // length.
        TextPacket packet = new TextPacket(talkType,
				2, 0, toSenderId, msg.getText(), info);
        byte[] data = packet.newWriter().toByteArray();

        ByteArrayEntity entity = new ByteArrayEntity(data);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                msg.setState(MsgState.FAILURE);
            }

            @Override
            public void onFinish() {
                msgGroupDao.updateMsg(msg);
                notifyActivity(msg, talkType);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Preset before parsing, so only a state code parsed from a non-empty body can
                // move the message away from FAILURE.
                msg.setState(MsgState.FAILURE);
                if (responseBody != null) {
                    try {
                        // An empty body or a parse exception leaves the state at FAILURE, and
                        // onFinish saves it that way.
                        String content = new String(responseBody, "UTF-8");
                        if (!TextUtils.isEmpty(content)) {
                            SendMsgResponse resp = GsonHelper.fromJson(
                                    content,
                                    SendMsgResponse.class);
                            int state = resp.getState();
                            MsgState mstate = MsgState.FAILURE;
                            // Maps 1 to SUCCESS and -400305 to RECEIVER_INVALID; any other state,
                            // e.g. 0, shows an error toast and stays FAILURE.
                            switch (state) {
                            case 1:
                                mstate = MsgState.SUCCESS;
                                break;
                            case -400305:
                                mstate = MsgState.RECEIVER_INVALID;
                                break;
                            default:
                                ErrorCodeHandler.showErrorToast(context, TAG,
                                        state);
                                break;
                            }
                            msg.setState(mstate);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The packet bytes go out as the raw request entity to the url_position address, and the
        // result arrives through responseHandler.
        HttpHelper.post(null,
				context.getString(R.string.url_position), entity, null,
				responseHandler);
	}

	/**
	 * 发送语音消息
	 * 
	 * @param msg
	 *            消息实例
	 * @param talkType
	 *            通讯类型
	 * @param toSenderId
	 *            发送给谁
	 */
    public void sendVoice(final MsgBeanGroup msg, final int talkType,
            String toSenderId) {
        // Unlike sendText, no SENDING state is set first, so the UI gets whatever state the caller
        // gave the message.
        notifyActivity(msg, talkType);
        RequestInfo info = new RequestInfo(context,
                ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.VOICE_TALK);
        TextPacket packet = new TextPacket(talkType,
                1, msg.getVoiceTime(), toSenderId,
                msg.getText(), info);
        byte[] data = packet.newWriter().toByteArray();

        ByteArrayEntity entity = new ByteArrayEntity(data);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                msg.setState(MsgState.FAILURE);
            }

            @Override
            public void onFinish() {
                msgGroupDao.updateMsg(msg);
                notifyActivity(msg, talkType);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Same preset as sendText: anything that is not parsed into a known outcome is
                // stored as FAILURE.
                msg.setState(MsgState.FAILURE);
                if (responseBody != null) {
                    try {
                        String content = new String(responseBody, "UTF-8");
                        if (!TextUtils.isEmpty(content)) {
                            SendMsgResponse resp = GsonHelper.fromJson(
                                    content,
                                    SendMsgResponse.class);
                            int state = resp.getState();
                            MsgState mstate = MsgState.FAILURE;
                            switch (state) {
                            case 1:
                                mstate = MsgState.SUCCESS;
                                // Only a SEND_VOICE message goes on to the file upload; other
                                // types with state 1 end as SUCCESS.
                                if (msg.getMsgBeanType() == MsgBeanGroup.RcvMsgType.SEND_VOICE) {
                                    String url = resp.getUploadFile();
                                    if (!TextUtils.isEmpty(url)) {
                                        // The stored voice URL is replaced only when the server
                                        // returns one, but uploadVoice receives the returned value
                                        // either way.
                                        msg.setVoiceUrl(url);
                                    }
                                    msg.setState(MsgState.VOICE_UN_UPLOAD);
                                    // getVoicePath must not return null, or File throws and the
                                    // outer catch marks the message failed.
                                    uploadVoice(msg, url, resp.getSn(), new File(
                                            msg.getVoicePath()), talkType);
                                    // Returning keeps setState(mstate) from overwriting
                                    // VOICE_UN_UPLOAD, which this handler's onFinish then saves
                                    // and posts.
                                    return;
                                }
                                break;
                            case -400305:
                                mstate = MsgState.RECEIVER_INVALID;
                                break;
                            default:
                                ErrorCodeHandler.showErrorToast(context, TAG,
                                        state);
                                break;
                            }
                            // Applied before this onFinish saves it; the voice upload path returns
                            // earlier and its own onFinish saves and notifies again later.
                            msg.setState(mstate);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Resets to FAILURE even when VOICE_UN_UPLOAD was already set before the
                        // upload step threw.
                        msg.setState(MsgState.FAILURE);
                    }
                }
            }
        };

        HttpHelper.post(null,
				context.getString(R.string.url_position), entity, null,
				responseHandler);
    }

}
