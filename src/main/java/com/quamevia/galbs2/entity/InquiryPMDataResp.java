/*
 * Step and distance query reply: a count, peak and average figures, the server time, a state code
 * and a list of per-time step and distance entries.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 点击步数和里程查询数据响应消息
 */
public class InquiryPMDataResp  implements Serializable {
	private static final long serialVersionUID = -3317683721289815331L;
	private int total;// 条数
	private int peak;// 峰值
	private int average;// 平均值
	private String serverTime;// SERVER时间
	private int state;
	/**
	 * Only serverTime and state have setters in this class; total, peak, average and items can
	 * only be read through it.
	 */
	private List<PDInfo> items;

	public int getAverage() {
		return average;
	}

	public List<PDInfo> getItems() {
		return items;
	}

	public int getPeak() {
		return peak;
	}

	public String getServerTime() {
		return serverTime;
	}

	public int getState() {
		return state;
	}

	public int getTotal() {
		return total;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Non-static inner class whose three fields have getters only.
	 */
	public class PDInfo implements Serializable
	{
		private String time;// 时间
		private int steps;// 步数
		private double distance;// 里程
		public double getDistance() {
			return distance;
		}
		public int getSteps() {
			return steps;
		}
		public String getTime() {
			return time;
		}
	}
}
