/*
 * Exercise query reply holding the server time, a state code and a list of SDInfo entries. Each
 * entry can split its start time string into year, month, day, hour and minute parts.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 运动信息查询响应消息
 */
public class InquirySDDataResp  implements Serializable {
	private String serverTime;// SERVER时间
	private int state;
	private List<SDInfo> items;

	public List<SDInfo> getItems() {
		return items;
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


	public static class SDInfo implements Serializable{
		private String title;// 运动项目名称
		private String time;// 开始时间
		private int period;// 运动时长
		private int type;// 报警类型，与手表一致
		/**
		 * Takes the part before the first space, splits it on '-' and returns index 2; for
		 * "2016-07-09 08:41:05" this gives "09". A null time throws, and so does a missing
		 * separator.
		 */
		public String getDay()
		{
			return time.split(" ")[0].split("-")[2];
		}
		public String getHour()
		{	
			String t=time.split(" ")[1];
			return t.split(":")[0];
		}
		public String getMinute()
		{
			String t=time.split(" ")[1];
			return time.split(":")[1];
		}
		/**
		 * Splits the whole string on '-' and returns the second piece, which is "07" in the
		 * example above; getYear returns the first piece, "2016".
		 */
		public String getMonth()
		{
			return time.split("-")[1];
		}
		public int getPeriod() {
			return period;
		}
		public String getTime() {
			return time;
		}
		public String getTitle() {
			return title;
		}
		public int getType() {
			return type;
		}
		public String getYear()
		{
			return time.split("-")[0];
		}
		public void setPeriod(int period) {
			this.period = period;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setType(int type) {
			this.type = type;
		}
	}
}
