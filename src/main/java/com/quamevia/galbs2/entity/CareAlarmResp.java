package com.quamevia.galbs2.entity;

/**
 * Push payload of a care or health alarm (SOS, fall, low battery, blood pressure, temperature,
 * sleep, call reminder); respMsg is the text that the message list shows.
 */
public class CareAlarmResp extends CommonPushResp {
	private String respMsg;                            //报警内容

	public String getRespMsg() {
		return respMsg;
	}
}
