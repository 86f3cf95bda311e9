package com.quamevia.galbs2.entity;

/**
 * 查询关闭模式响应消息
 */
public class PowerModeCfg extends CommonResponse {
	
	private static final long serialVersionUID = -4458282779638193329L;

	/**
	 * Besides 0 and 1, a multiple of 10 from 10 to 100 can appear. The comment says it is not a
	 * string.
	 */
	public int batAlarm;// //电池电量报警(0—关，1—开，10--100之间的10的倍数)。非字符串型

	public String batAlarm_Time;// 电池电量报警更新时间

	public int bloodp;// ：与血压开关和时间段相关（血压报警功能开关 0—禁用，1—启用，后续扩展）

	public String bloodp_Time;// 血压更新时间

	public int bloodp_RateMax;// 心率上限

	public int bloodp_RateMin;// 心率下限

	public int bloodp_sbpMax; // 收缩压上限（血压，mmHg）

	public int bloodp_sbpMin; // 收缩压下限（血压，mmHg）

	public int bloodp_dbpMax; // 舒张压上限（血压，mmHg）

	public int bloodp_dbpMin;// 舒张压下限（血压，mmHg）

	public int bloodp_Interval;// 血压上报时间间隔

	public int bodyTemp;// 体温检测报警开关 ：0-关；1- 开；

	public String bodyTemp_Time;// ：时间每日[hh：mm]

	public double bodyTemp_Max;// ：最高体温值，精确到小数点后一位（单位：摄氏度；为分辨超高体温）

	public double bodyTemp_Min;// ：最低体温值，精确到小数点后一位（单位：摄氏度；为分辨极低体温）

	public int bodyTemp_Interval;// (体温上报时间间隔)

	public int falloff;// ：摔倒报警与时间段功能开关 0—禁用，1—启用，后续扩展）

	public String falloff_Time;// 摔倒更新时间

	public int odograph;// ：计步开关 0—禁用，1—启用，后续扩展）

	public String odograph_Time;// 计步更新时间

	/**
	 * Measured in seconds, while InquiryPedemoterCfgRsp gives its interval in minutes.
	 */
	public int odograph_Interval;// 运动状态判断时长（计步上报时间间隔 单位秒）

	public int syncTime;// ：时间同步开关（目前不用）

	public String syncTime_Time;// 同步更新时间

}
