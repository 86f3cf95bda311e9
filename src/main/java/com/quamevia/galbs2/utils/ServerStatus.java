/*
 * Serializable holder of an int state and a server time string, filled and read through plain
 * getters and setters.
 */
package com.quamevia.galbs2.utils;

import java.io.Serializable;

public class ServerStatus implements Serializable {

	private int state;
	private String serverTime;

	public String getServerTime() {
		return serverTime;
	}

	public int getState() {
		return state;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setState(int state) {
		this.state = state;
	}

}
