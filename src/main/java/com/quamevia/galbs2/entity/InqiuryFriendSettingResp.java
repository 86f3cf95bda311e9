/*
 * Reply to the friend-adding switch query, holding one package-private int with a getter and
 * setter.
 */
package com.quamevia.galbs2.entity;

public class InqiuryFriendSettingResp extends CommonResponse{
	/*
	 * 下行内容：
	 * isFriendSwitch;//好友加好友开关//0=关闭1=开启
	 * */
	int isFriendSwitch;

	public int getIsFriendSwitch() {
		return isFriendSwitch;
	}

	public void setIsFriendSwitch(int isFriendSwitch) {
		this.isFriendSwitch = isFriendSwitch;
	}
	
	
}
