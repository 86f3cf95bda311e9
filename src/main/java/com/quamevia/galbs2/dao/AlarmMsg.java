package com.quamevia.galbs2.dao;

import java.util.Date;

/**
 * 报警消息: an alarm, fence, SOS or care message from the watch. respType is the command code
 * of the push; notifyType 1 came by network, 2 by SMS. Messages sort newest first.
 */
public class AlarmMsg implements Comparable<AlarmMsg> {

	private Long id;
	private Date date;
	private int msgId;
	private String sender;
	private String respMsg;
	private int respType;
	private int notifyType;
	private boolean isRead;

	public AlarmMsg(Long id, Date date, int msgId, String sender, String respMsg, int respType,
			int notifyType, boolean isRead) {
		this.id = id;
		this.date = date;
		this.msgId = msgId;
		this.sender = sender;
		this.respMsg = respMsg;
		this.respType = respType;
		this.notifyType = notifyType;
		this.isRead = isRead;
	}

	/**
	 * Leaves id null so that an insert assigns a new key.
	 */
	public AlarmMsg(Date date, int msgId, String sender, String respMsg, int respType,
			int notifyType, boolean isRead) {
		this(null, date, msgId, sender, respMsg, respType, notifyType, isRead);
	}

	/**
	 * Newest first: the later date sorts before the earlier one.
	 */
	@Override
	public int compareTo(AlarmMsg another) {
		return another.date.compareTo(this.date);
	}

	public Date getDate() {
		return date;
	}

	public Long getId() {
		return id;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public int getMsgId() {
		return msgId;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public int getRespType() {
		return respType;
	}

	public String getSender() {
		return sender;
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

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}

	public void setRespType(int respType) {
		this.respType = respType;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

}
