/*
 * Pedometer configuration reply that adds a report interval and a switch value, read through
 * getInterval and getSwitch.
 */
package com.quamevia.galbs2.entity;

/**
 * 查询计步配置
 */
public class InquiryPedemoterCfgRsp extends CommonResponse {

	private int interval;  // 上报计步数据时间间隔  单位为:分钟
	private int switches;
	public int getInterval() {
		return interval;
	}
	public int getSwitch() {
		return switches;
	}

}
