/*
 * Alarm-type query reply whose package-private field has no setter.
 */
package com.quamevia.galbs2.entity;

public class InqiuryAlarmTypeResp extends CommonResponse{
	/**
	 * alarmType、0:不报警  1:蓝牙报警 2:铃声报警
	 * */
	int alarmType;

	public int getAlarmType() {
		return alarmType;
	}
	
	
}
