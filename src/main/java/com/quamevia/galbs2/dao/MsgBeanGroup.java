/*
 * Holds one message like MsgBean does, with the same type and state codes, plus a nickname, a
 * group ID string and an int talk type. Type and state are stored as plain ints and are decoded on
 * demand through the nested RcvMsgType and MsgState enums. The thirteen-argument constructor
 * stores raw values as given. The enum-based constructor rejects null enums and decides whether to
 * keep the supplied date. isPlaying is set by no constructor and starts false.
 */
package com.quamevia.galbs2.dao;

import com.quamevia.commons.AppConstants;

import java.io.Serializable;
import java.util.Date;

public class MsgBeanGroup implements Serializable {
    private static final long serialVersionUID = 4479467744040800969L;

    private Long id;
    private Date date;
    private String name;
    private String text;
    private String nickName;
    /**
     * 语音播放时间
     */
    private int voiceTime;
    private String voiceUrl;
    private String voicePath;
    private int msgType;
    private int msgState;
    private boolean isRead;
    private String groupID;  //组id
    private int talkType;  //对讲机类型

    /**
     * 语音播放状态
     */
    private boolean isPlaying;

    public enum MsgState {

        SUCCESS(1), // 消息状态-成功
        FAILURE(2), // 消息状态-失败
        UN_SEND(3), // 消息状态-未发送
        SENDING(4), // 消息状态-正在发送
        FAILUE_MORE_TIME(5), // 消息状态-多次失败
        VOICE_UN_UPLOAD(6), // 消息状态-未上传
        VOICE_UPLOAD_FAILURE(7), // 消息状态-语音上传失败
        RECEIVER_INVALID(8), // 消息状态-接收者无效
        VOICE_UN_DOWNLOAD(9), // 消息状态-未下载
        VOICE_DOWNLOAD_FAILURE(10); // 消息状态-语音下载失败

        private int index;

        private MsgState(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Any index other than 1 to 10 maps to UN_SEND; for example, a stored 0 is reported by
         * getState as UN_SEND while getMsgState still returns 0.
         */
        public static MsgState getType(int index) {
            switch (index) {
                case 1:
                    return SUCCESS;
                case 2:
                    return FAILURE;
                case 3:
                    return UN_SEND;
                case 4:
                    return SENDING;
                case 5:
                    return FAILUE_MORE_TIME;
                case 6:
                    return VOICE_UN_UPLOAD;
                case 7:
                    return VOICE_UPLOAD_FAILURE;
                case 8:
                    return RECEIVER_INVALID;
                case 9:
                    return VOICE_UN_DOWNLOAD;
                case 10:
                    return VOICE_DOWNLOAD_FAILURE;
                default:
                    return UN_SEND;
            }

        }

    }

    public enum RcvMsgType {
        SEND_TEXT(1), RECV_TEXT(2),
        SEND_VOICE(3), RECV_VOICE(4),
        RECV_LOCATION(5), UNKNOW(-1);
        private int index;

        RcvMsgType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Indexes other than 1 to 5 map to UNKNOW, which itself carries -1.
         */
        public static RcvMsgType getType(int index) {
            switch (index) {
                case 1:
                    return SEND_TEXT;
                case 2:
                    return RECV_TEXT;
                case 3:
                    return SEND_VOICE;
                case 4:
                    return RECV_VOICE;
                case 5:
                    return RECV_LOCATION;
                default:
                    return UNKNOW;
            }

        }
    }

    public MsgBeanGroup() {
    }

    /**
     * Sets only the id, so the default type 0 and state 0 decode as UNKNOW and UN_SEND.
     */
    public MsgBeanGroup(Long id) {
        this.id = id;
    }

    /**
     * Takes raw stored values. The first String parameter, name, goes into nickName, and the
     * second, recvName, goes into name, so callers must pass the nickname first. rcvType is a
     * RcvMsgType index, and isSuccess is a MsgState index, not a boolean.
     */
    public MsgBeanGroup(Long id, Date date, String name, String recvName, String recvText, int voiceTime, String recvVoiceURL,
                   String recvVoicePath, int talkType,int rcvType, int isSuccess, boolean isRead, String groupID) {
        this.id = id;
        this.date = date;
        this.nickName = name;
        this.name = recvName;
        this.text = recvText;
        this.voiceTime = voiceTime;
        this.voiceUrl = recvVoiceURL;
        this.voicePath = recvVoicePath;
        this.talkType = talkType;
        this.msgType = rcvType;
        this.msgState = isSuccess;
        this.isRead = isRead;
        this.groupID = groupID;
    }

    public MsgBeanGroup(Date date, int talkType, RcvMsgType msgBeanType, MsgState state,String nickName, String name, String text, int voiceTime,
                   String voiceUrl, String voicePath, boolean isRead, String groupID) {
        // Both enums are dereferenced below, so a null is rejected before any field is set.
        if (msgBeanType == null || state == null) {
            throw new IllegalArgumentException("msgType or state can not be null!");
        }
        this.id = null;
        // The current time is only a fallback. The check below keeps the supplied date for all
        // five known types, so the date is replaced only when msgBeanType is UNKNOW. A SEND_TEXT
        // message therefore keeps the date it was given, unlike in MsgBean.
        this.date = new Date();
        this.talkType = talkType;
        this.msgType = msgBeanType.getIndex();
        if(RcvMsgType.RECV_VOICE.getIndex() == this.msgType || RcvMsgType.RECV_LOCATION.getIndex() == this.msgType || RcvMsgType.RECV_TEXT.getIndex() == this.msgType
                || RcvMsgType.SEND_TEXT.getIndex() == this.msgType || RcvMsgType.SEND_VOICE.getIndex() == this.msgType){
            this.date = date;
        }
        this.msgState = state.getIndex();
        // As in the raw-value constructor, the nickname comes first in the argument list and the
        // name second.
        this.nickName = nickName;
        this.name = name;
        this.text = text;
        this.voiceTime = voiceTime;
        this.voiceUrl = voiceUrl;
        this.voicePath = voicePath;
        this.isRead = isRead;
        this.groupID = groupID;

    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats with the shared AppConstants.dateTimeFormat, so the output matches
     * MsgBean.getFormatDate.
     */
    public String getFormatDate() {
        return AppConstants.dateTimeFormat.format(date);
    }

    /**
     * groupID stays null when the instance is built with the no-argument or id-only constructor.
     */
    public String getGroupID() {
        return groupID;
    }

    public Long getId() {
        return id;
    }

    public boolean getIsRead() {
        return this.isRead;
    }

    /**
     * Decodes the stored int, returning UNKNOW for values outside 1 to 5.
     */
    public RcvMsgType getMsgBeanType() {
        return RcvMsgType.getType(msgType);
    }

    public int getMsgState() {
        return this.msgState;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public String getName() {
        return name;
    }

    public String getNickName() { return nickName; }

    public MsgState getState() {
        return MsgState.getType(msgState);
    }

    /**
     * talkType is only stored and returned; nothing in this class reads it.
     */
    public int getTalkType() {
        return talkType;
    }

    public String getText() {
        return this.text;
    }

    public String getVoicePath() {
        return this.voicePath;
    }

    public int getVoiceTime() {
        return this.voiceTime;
    }

    public String getVoiceUrl() {
        return this.voiceUrl;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * msgType must not be null; only its index is kept.
     */
    public void setMsgType(RcvMsgType msgType) {
        this.msgType = msgType.getIndex();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) { this.nickName = nickName; }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * state must not be null; its index becomes the value getMsgState returns.
     */
    public void setState(MsgState state) {
        this.msgState = state.getIndex();
    }

    public void setTalkType(int talkType) {
        this.talkType = talkType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }


}
