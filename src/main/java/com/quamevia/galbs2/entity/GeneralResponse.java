/*
 * Root reply type with a numeric state and a server time string; GalbsAllData treats state 1 as
 * success.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;

public class GeneralResponse implements Serializable {
	public GeneralResponse() {
		super();
	}


	private String serverTime;

	private int state;


	public String getServerTime() {
		return this.serverTime;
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
