/*
 * Holds one message with its time, sender name, text, voice clip data, type, delivery state and
 * read flag, and implements Serializable. Type and state are stored as plain ints, which is what
 * MsgBeanDao reads and writes. The nested RcvMsgType and MsgState enums convert those ints to and
 * from named values. The ten-argument constructor takes raw ints for loading stored rows, while
 * the enum-based constructor builds new messages and rejects null enums.
 */
package com.quamevia.galbs2.dao;

import com.quamevia.commons.AppConstants;

import java.io.Serializable;
import java.util.Date;

public class MsgBean implements Serializable {
	private static final long serialVersionUID = 4479467744040800969L;

	private Long id;
    private Date date;
    private String name;
    private String text;
    
    /**
     * 语音播放时间
     */
    private int voiceTime;
    private String voiceUrl;
    private String voicePath;
    private int msgType;
    private int msgState;
    private boolean isRead;
    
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
	 * Maps a stored index back to its constant. Any index outside 1 to 10, such as 0 or 11, yields
	 * UN_SEND, so a bad value reads as an unsent message while getMsgState still returns the raw
	 * number.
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
	SEND_TEXT(1), RECV_TEXT(2), SEND_VOICE(3), RECV_VOICE(4), RECV_LOCATION(5),UNKNOW(-1);
	private int index;

	private RcvMsgType(int index) {
	    this.index = index;
	}

	public int getIndex() {
	    return index;
	}

	/**
	 * Indexes other than 1 to 5 give UNKNOW, whose own index is -1.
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

    public MsgBean() {
    }

    public MsgBean(Long id) {
	this.id = id;
    }

    /**
     * Used when loading a stored row, and every value is kept as given. rcvType must be a
     * RcvMsgType index, and isSuccess is a MsgState index, not a boolean.
     */
    public MsgBean(Long id, Date date, String name, String recvText, int voiceTime, String recvVoiceURL,
	    String recvVoicePath, int rcvType, int isSuccess, boolean isRead) {
	this.id = id;
	this.date = date;
	this.name = name;
	this.text = recvText;
	this.voiceTime = voiceTime;
	this.voiceUrl = recvVoiceURL;
	this.voicePath = recvVoicePath;
	this.msgType = rcvType;
	this.msgState = isSuccess;
	this.isRead = isRead;
    }

    public MsgBean(Date date, RcvMsgType msgBeanType, MsgState state, String name, String text, int voiceTime,
	    String voiceUrl, String voicePath, boolean isRead) {
	// Both enums are dereferenced below, so null is rejected up front.
	if (msgBeanType == null || state == null) {
	    throw new IllegalArgumentException("msgType or state can not be null!");
	}
	this.id = null;
	// The date argument is kept only for received voice and location messages; any other type gets
	// the creation time, so a SEND_TEXT message built with an older date still gets the current
	// time.
	this.date = new Date();
	this.msgType = msgBeanType.getIndex();
	if(RcvMsgType.RECV_VOICE.getIndex() == this.msgType || RcvMsgType.RECV_LOCATION.getIndex() == this.msgType){
	    this.date = date;
	}
	this.msgState = state.getIndex();
	this.name = name;
	this.text = text;
	this.voiceTime = voiceTime;
	this.voiceUrl = voiceUrl;
	this.voicePath = voicePath;
	this.isRead = isRead;

    }

    public Date getDate() {
	return date;
    }

    public String getFormatDate() {
	return AppConstants.dateTimeFormat.format(date);
    }

    public Long getId() {
	return id;
    }

    public boolean getIsRead() {
	return this.isRead;
    }

    /**
     * Decodes msgType through RcvMsgType.getType, so an unknown stored value returns UNKNOW.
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

    public MsgState getState() {
	return MsgState.getType(msgState);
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
     * msgType must not be null; only its index is stored.
     */
    public void setMsgType(RcvMsgType msgType) {
	this.msgType = msgType.getIndex();
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * state must not be null; only its index is stored, and that is the same int getMsgState
     * returns.
     */
    public void setState(MsgState state) {
	this.msgState = state.getIndex();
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
