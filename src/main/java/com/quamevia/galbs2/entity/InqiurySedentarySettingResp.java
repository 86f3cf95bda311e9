/*
 * Sedentary settings reply with three package-private ints, each with a getter and setter. These
 * mirror isSedentary, sedentaryInterval and sedentaryAlarmType in AppConfigration.
 */
package com.quamevia.galbs2.entity;

public class InqiurySedentarySettingResp extends CommonResponse{
	/**查询久坐模式
	 */
	int isSedentary;//0=关闭 1=开启
	/**
	 * The setter accepts any int, zero and negatives included.
	 */
	int sedentaryInterval;//久坐时间		单位分钟
	int sedentaryAlarmType;//久坐报警方式		0=不报警，1=蓝牙报警 2=铃声报警
	
	
	public int getIsSedentary() {
		return isSedentary;
	}
	public int getSedentaryAlarmType() {
		return sedentaryAlarmType;
	}
	public int getSedentaryInterval() {
		return sedentaryInterval;
	}
	public void setIsSedentary(int isSedentary) {
		this.isSedentary = isSedentary;
	}
	public void setSedentaryAlarmType(int sedentaryAlarmType) {
		this.sedentaryAlarmType = sedentaryAlarmType;
	}
	public void setSedentaryInterval(int sedentaryInterval) {
		this.sedentaryInterval = sedentaryInterval;
	}
	
}
