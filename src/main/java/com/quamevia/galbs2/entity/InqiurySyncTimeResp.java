/*
 * Time-sync query reply exposing the syncSwitch flag through a getter only.
 */
package com.quamevia.galbs2.entity;

public class InqiurySyncTimeResp extends CommonResponse{
	/**
	 * 下行内容：
	 * syncSwitch;//0=关闭 1=开启
	 * */
	
	private static final long serialVersionUID = -9222069465942754597L;
	int syncSwitch;
	public int getSyncSwitch() {
		return syncSwitch;
	}
	
}
