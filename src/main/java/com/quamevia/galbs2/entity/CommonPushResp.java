/*
 * Base of the friend and guardian push messages, holding the message id, push type, server time,
 * battery level, sender and two 0/1 flags. It does not extend GeneralResponse, so it has no state
 * field, and its serverTime is a Date rather than a String.
 */
package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.request.ProtocolConstants.Command;

import java.util.Date;

public class CommonPushResp {
	private int msgId;                             //消息ID
	private int respType;                          //推送类型 值等于请求类型
	private Date serverTime;                       //服务器返回的时间
	private int battery;                                  //手表电池电量值
	private int isResp;                               //是否是平台回复设备的 0：不是 1：是
	private String sender;                            //发送者电话号码
	private int opStatus;                          //操作是否成功 0：失败 1：成功
	
	public int getBattery() {
		return battery;
	}
	
	public int getIsResp() {
		return isResp;
	}
	
	public int getMsgId() {
		return msgId;
	}
	
	public int getOpStatus() {
		return opStatus;
	}
	
	/**
	 * Turns the raw respType code into a Command through Command.fromCode, while getRespType
	 * returns the raw number.
	 */
	public Command getRequestType() {
		return Command.fromCode(respType);
	}
	
	public int getRespType() {
		return respType;
	}
	
	public String getSender() {
		return sender;
	}
	
	public Date getServerTime() {
		return serverTime;
	}
	
	public void setBattery(int battery) {
		this.battery = battery;
	}
	
	public void setIsResp(int isResp) {
		this.isResp = isResp;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setOpStatus(int opStatus) {
		this.opStatus = opStatus;
	}

	public void setRespType(int respType) {
		this.respType = respType;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
	}
	
}
