package com.quamevia.cloud.entity;

/**
 * 连接响应实体
 * 
 */
public class ConnectResp {
	// 响应标志
	private int isResp;
	// 终端响应类型
	private int respType;
	// 响应结果
	private int opStatus;
	// 服务器时间戳
	private String serverTime;
	
	
	public ConnectResp() {
		super();
	}
	
	public ConnectResp(int isResp, int respType, int opStatus,
			String serverTime) {
		super();
		this.isResp = isResp;
		this.respType = respType;
		this.opStatus = opStatus;
		this.serverTime = serverTime;
	}
	
	public int getIsResp() {
		return isResp;
	}
	public int getOpStatus() {
		return opStatus;
	}
	public int getRespType() {
		return respType;
	}
	public String getServerTime() {
		return serverTime;
	}
	
	public void setIsResp(int isResp) {
		this.isResp = isResp;
	}
	public void setOpStatus(int opStatus) {
		this.opStatus = opStatus;
	}
	public void setRespType(int respType) {
		this.respType = respType;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	@Override
	public String toString() {
		return "ConnectResp [isResp=" + isResp + ", respType=" + respType
				+ ", opStatus=" + opStatus + ", serverTime=" + serverTime + "]";
	}
	
	
}
