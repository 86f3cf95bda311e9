/*
 * Blood pressure and heart rate config reply holding eight private ints, exposed only through
 * getters, so nothing in the class sets them.
 */
package com.quamevia.galbs2.entity;

public class InquiryBloodCfgRes  extends CommonResponse{
	/*switches;//心率血压开关//0=关闭 1=开启
	interval;//心率血压间隔分钟数
	sbpMaxValue;
	sbpMinValue;
	dbpMaxValue;
	dbpMinValue;
	maxValue;//最大值精确到个位
	minValue;//最小值*/
	private int switches,interval,sbpMaxValue,sbpMinValue,dbpMaxValue,dbpMinValue,maxValue,minValue;

	public int getDbpMaxValue() {
		return dbpMaxValue;
	}

	public int getDbpMinValue() {
		return dbpMinValue;
	}

	public int getInterval() {
		return interval;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getSbpMaxValue() {
		return sbpMaxValue;
	}

	public int getSbpMinValue() {
		return sbpMinValue;
	}

	/**
	 * Named getSwitch but reads the switches field, the same as in InquirTemperatureCfgRsp.
	 */
	public int getSwitch() {
		return switches;
	}
	
}
