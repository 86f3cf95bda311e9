/*
 * Standalone online-status reply that extends no shared response base. It holds a state code, the
 * server time and an online flag, each with a getter and setter.
 */
package com.quamevia.galbs2.entity;

public class OnlineResp {
	private int state;

	private String serverTime;
	private int online;

	public int getOnline() {
		return online;
	}

	public String getServerTime() {
		return serverTime;
	}

	public int getState() {
		return state;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setState(int state) {
		this.state = state;
	}

}
