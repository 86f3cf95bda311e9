/*
 * Track settings reply exposing four ints through getters only; nothing in the class assigns them,
 * so they read 0 until filled from outside.
 */
package com.quamevia.galbs2.entity;

public class FetchTrackConfigResp extends CommonResponse {
	private static final long serialVersionUID = -3061044483386204871L;
	/**
	 * switches;//开关//0=关1=开
	 *begTime;//开始时间//分钟
	 * endTime;//结束时间
	 * apart;//时间间隔//秒
	 */
	private int switches,begTime,endTime,apart;
	
	public int getApart() {
		return apart;
	}

	public int getBegTime() {
		return begTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getSwitches() {
		return switches;
	}
	
}
