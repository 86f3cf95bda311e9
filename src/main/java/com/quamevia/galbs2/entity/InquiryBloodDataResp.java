/*
 * Blood data reply with short-term stored ranges, current readings and a list of timed history
 * entries. It extends nothing and declares state and serverTime itself, so it is not a
 * GeneralResponse and cannot be passed where one is expected.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

public class InquiryBloodDataResp implements Serializable{
	/*
	dbpMax;		//服务器端保存的舒张压(短期)最大值 2-4位
	dbpMin;		//服务器端保存的舒张压(短期)最小值 2-4位
	sbpMax;		//服务器端保存的收缩压(短期)最大值 2-4位
	sbpMin;		//服务器端保存的收缩压(短期)最小值 2-4位
	hRateMax;	//服务器端保存的心率(短期)最大值
	hRateMin;	//服务器端保存的心率(短期)最小值
	nowdbp;		//设备当前的舒张压
	nowsbp; 	//设备当前的收缩压
	nowhRate;	//设备当前所在的心率
	*/
	private int dbpMax, dbpMin,sbpMax,sbpMin,hRateMax,hRateMin,nowdbp,nowsbp,nowhRate,state;
	/**
	 * History entries; BloodInfo.compareTo lets them be sorted by their time string.
	 */
	private List<BloodInfo> items;
	private String serverTime;

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public int getDbpMax() {
		return dbpMax;
	}

	public int getDbpMin() {
		return dbpMin;
	}

	public int getHRateMax() {
		return hRateMax;
	}

	public int getHRateMin() {
		return hRateMin;
	}

	public List<BloodInfo> getItems() {
		return items;
	}

	public int getNowdbp() {
		return nowdbp;
	}

	public int getNowhRate() {
		return nowhRate;
	}

	public int getNowsbp() {
		return nowsbp;
	}

	public int getSbpMax() {
		return sbpMax;
	}

	public int getSbpMin() {
		return sbpMin;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public class BloodInfo implements Serializable, Comparable<BloodInfo>{
		/**
		 * time;
		 * dbpMax;		//服务器端保存的舒张压(短期)最大值 2-4位
		 * dbpMin;		//服务器端保存的舒张压(短期)最小值 2-4位
		 * sbpMax;		//服务器端保存的收缩压(短期)最大值 2-4位
		 * sbpMin;		//服务器端保存的收缩压(短期)最小值 2-4位
		 * hRateMax;	//服务器端保存的心率(短期)最大值
		 * hRateMin;	//服务器端保存的心率(短期)最小值
		 */
		private int dbpMax, dbpMin,sbpMax,sbpMin,hRateMax,hRateMin;
		private String time;
		
		
		public int getDbpMax() {
			return dbpMax;
		}
		
		public int getDbpMin() {
			return dbpMin;
		}
		
		public int getHRateMax() {
			return hRateMax;
		}
		
		public int getHRateMin() {
			return hRateMin;
		}
		
		public int getSbpMax() {
			return sbpMax;
		}
		
		public int getSbpMin() {
			return sbpMin;
		}
		
		public String getTime() {
			return time;
		}

		/**
		 * Compares the time strings character by character, so entries sort chronologically only
		 * when all share one fixed-width format: "09:30" precedes "10:05", but "9:30" would follow
		 * it. A null time on either side throws NullPointerException.
		 */
		@Override
		public int compareTo(BloodInfo another) {
			return time.compareTo(another.getTime());
		}
		
	}


}
