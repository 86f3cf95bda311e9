/*
 * Weather query reply that adds only an expiry time string, with a getter and setter, to the
 * common response.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;

/**
 * 天气查询反馈消息
 */
public class InquiryTQDataResp extends CommonResponse implements Serializable {
	private String disableTime;//	string	失效时间

	public String getDisableTime() {
		return disableTime;
	}

	public void setDisableTime(String disableTime) {
		this.disableTime = disableTime;
	}
	
}
