package com.quamevia.galbs2.dao;

import com.quamevia.galbs2.request.ProtocolConstants.Command;

/**
 * 待推送结果的请求: a request the server accepted under msgId, whose outcome comes later as
 * a push carrying the same msgId. operation names what was asked, reqId the command sent.
 */
public class PushMsg {

	private Long id;
	private int msgId;
	private String operation;
	private Command reqId;
	private boolean isProecssed;

	public PushMsg(Long id, int msgId, String operation, Command reqId, boolean isProecssed) {
		this.id = id;
		this.msgId = msgId;
		this.operation = operation;
		this.reqId = reqId;
		this.isProecssed = isProecssed;
	}

	/**
	 * Leaves id null so that an insert assigns a new key; the request is not yet processed.
	 */
	public PushMsg(int msgId, String operation, Command reqId) {
		this(null, msgId, operation, reqId, false);
	}

	public Long getId() {
		return id;
	}

	public boolean getIsProecssed() {
		return isProecssed;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getOperation() {
		return operation;
	}

	public Command getReqId() {
		return reqId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsProecssed(boolean isProecssed) {
		this.isProecssed = isProecssed;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setReqId(Command reqId) {
		this.reqId = reqId;
	}

}
