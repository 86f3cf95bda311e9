/*
 * Temperature or blood pressure query reply. It holds the server time, a state code, overall
 * minimum, maximum and current values, and a list of TDInfo entries, each with a time string and
 * its own maximum and minimum.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 体温信息查询响应消息/血压信息查询响应消息
 */
public class InquiryTPTDataResp implements Serializable {
	private String serverTime;// SERVER时间
	private int state;
	private double minValue;// 最低温度（mmHg）
	private double maxValue;// 最高温度（mmHg）
	private double now;//当前体温
	private List<TDInfo> items;

	public List<TDInfo> getItems() {
		return items;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getMinValue() {
		return minValue;
	}
	public double getNow() {
		return now;
	}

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

	public class TDInfo implements Serializable,Comparable<TDInfo>{
		private String time;
		private double maxValue;
		private double minValue;
		public String getTime() {
			return time;
		}
		public double getMaxValue() {
			return maxValue;
		}
		public double getMinValue() {
			return minValue;
		}
		@Override
		public int compareTo(TDInfo obj) {
			return this.time.compareTo(obj.getTime());
		}
	}

}
