package com.quamevia.galbs2.entity;

/**
 * Abbreviated module switches; only the inline comments explain them, so keep the names matching
 * the server keys.
 */
public class HardwardConfig extends CommonResponse {
	public static final long serialVersionUID = -4451448101425081657L;
	public int dskgj;//电池休眠控制配置		
	public int fsy;//防丢器（防丢报警配置）
	public int jztx;// 机主提醒配置
	public int ssdw; // 实时定位状态配置	
	public int yydj; // 已用电池电量
	public int ydjb; //移动侦测模式，静止下几分钟需要上传一次位置信息
	public int sjdjy;   //时间电池电压（每30分钟上传一次）	
	public int wztq;   //位置提醒		
	public int lyjk;     // 录音监控配置		
	public int lyfd;     //录音——分贝值配置
	public int xyjk;     //血压监控配置	
	public int pzjk;     //瓶灾监控配置		
	public int twjk;     //体温监控配置	
	public int yyjk;    //运营监控配置	
	public int qlsz;    // 亲情守护配置（包括亲情号码）
	public int rctx;  //日程提醒配置		
	public int smtx;    //省米提醒配置		
	public int czmm;  //重置密码——默认密码		
	public int ssgj;  //实时固件	
	/**
	 * 1 means activated and 2 not activated, so a value of 0 means the field was absent.
	 */
	public int jhy;  //激活状态：1激活   2未激活	
	public int txl; //通讯录 1-5个亲情号	
	public int ftbj; //防跌报警配置 (fall alarm)
}
