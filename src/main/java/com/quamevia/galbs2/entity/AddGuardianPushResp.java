/*
 * Guardian push message adding only an isMain flag to the common push fields.
 */
package com.quamevia.galbs2.entity;

public class AddGuardianPushResp extends CommonPushResp{
	private int isMain;         //是否是主监护人的推送 //0=不是主监护人 1=是主监护人
	
	public int getIsMain() {
		return isMain;
	}
	
	
}
