/*
 * Push message for an added friend, adding IMSI, phone and a type flag to the common push fields.
 */
package com.quamevia.galbs2.entity;

public class AddFriendPushResp extends CommonPushResp{
	private String imsi;     //好友IMSI号
	private String phone;    //好友电话号码
	private int type;        //是否输入了关系的推送
	
	public String getImsi() {
		return imsi;
	}
	public String getPhone() {
		return phone;
	}
	public int getType() {
		return type;
	}
}
