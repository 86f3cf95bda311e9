/*
 * Health data query reply holding the server time, a state code and a list of readings. Each
 * HealthDataInfo entry pairs a data type code with a time string, a numeric value and a status
 * code. All of these fields are filled and read through plain getters and setters.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 健康数据查询响应消息(心率、体温、血压)
 */
public class InquiryHealthDataResp implements Serializable {
	private String serverTime;// SERVER时间
	private int state;
	private List<HealthDataInfo> items;

	public List<HealthDataInfo> getItems() {
		return items;
	}

	public String getServerTime() {
		return serverTime;
	}

	public int getState() {
		return state;
	}

	public void setItems(List<HealthDataInfo> items) {
		this.items = items;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 健康数据信息类
	 */
	public class HealthDataInfo implements Serializable{
		private static final long serialVersionUID = 8441052601640121785L;
		private int dataType;// 数据类型
		private String time; // 时间格式为2015-03-25 05：26：20
		private double value; // 血压包含：高压，低压；体温包含：50~110摄氏度，在客户端需要转化一下
		private int status;//状态  0（正常）1（高）2（低）

		public int getDataType() {
			return dataType;
		}

		public int getStatus() {
			return status;
		}

		public String getTime() {
			return time;
		}

		public double getValue() {
			return value;
		}

		public void setDataType(int dataType) {
			this.dataType = dataType;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public void setValue(double value) {
			this.value = value;
		}
	}
}
