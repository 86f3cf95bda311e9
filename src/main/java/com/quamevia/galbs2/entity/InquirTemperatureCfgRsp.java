package com.quamevia.galbs2.entity;

/**
 * Temperature config reply in which switch and interval are ints while the bounds are doubles, all
 * read-only through getters; getSwitch reads the switches field.
 */
public class InquirTemperatureCfgRsp  extends CommonResponse{

	/**
	 * switches;//体温开关 0=关闭 1=开启
	interval;//体温间隔分钟数
	maxValue;//最大值小数点前2位，小数点后1位
	minValue;//最小值精确到小数点后1位
	 */
	private int switches,interval;
	private double maxValue,minValue;
	public int getInterval() {
		return interval;
	}
	
	public double getMaxValue() {
		return maxValue;
	}
	
	public double getMinValue() {
		return minValue;
	}
	
	public int getSwitch() {
		return switches;
	}
	
}
