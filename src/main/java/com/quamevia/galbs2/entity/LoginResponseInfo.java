/*
 * Login or auto-login result that extends CommonResponse with account details: nickname, phone,
 * imsi, country code, email, group id, gPhone, hdUrl, expiry time and software version, plus
 * integer status flags. Each field is read and written through plain accessors, and several of
 * those accessors use names that differ from the field.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;

/**
 * 登陆或自动登陆的result
 */
public class LoginResponseInfo extends CommonResponse implements Serializable{
	private static final long serialVersionUID = 1513575462875204178L;
	private String nickName;
	private String phone;
	private String imsi;
	private String countryCode;// 国家区号
	private String endValidTime;// 失效时间
	private String groupId;
	private String email;
	private String gPhone;//关联号码 
	private String hdUrl;

	private String bSoftVersion;

	private int localization;// 是否被定位(0表示否，1表示是)

	private int online;// 是否在线(0表示否，1表示是)

	/**
	 * This flag has the opposite sense to localization and online: here 0 means yes.
	 */
	private int isEdit;// 是否建群(0表示是，1表示否)

	/**
	 * No value range is set for exist in this class; setExist and getExist store and return it
	 * unchanged.
	 */
	private int exist;
	
	private int bIsValidity;//是否被停用（1，停用状态。0，状态正常）

	public String getCountryCode() {
		return countryCode;
	}

	public String getEmail() {
		return email;
	}

	public String getEndValidTime() {
		return endValidTime;
	}

	public int getExist() {
		return exist;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getHdUrl() {
		return hdUrl;
	}

	public String getImsi() {
		return imsi;
	}

	public int getIsEdit() {
		return isEdit;
	}

	/**
	 * Returns the bIsValidity field, which setIsValidity writes.
	 */
	public int getIsValidity() {
		return bIsValidity;
	}

	public int getLocalization() {
		return localization;
	}

	public String getNickName() {
		return nickName;
	}

	public int getOnline() {
		return online;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Reads bSoftVersion, which only setgSoftVersion writes; there is no setSoftVersion.
	 */
	public String getSoftVersion() {
		return bSoftVersion;
	}

	/**
	 * Paired with setgPhone; both use the lower-case g from the field name gPhone.
	 */
	public String getgPhone() {
		return gPhone;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEndValidTime(String endValidTime) {
		this.endValidTime = endValidTime;
	}

	public void setExist(int exist) {
		this.exist = exist;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setHdUrl(String hdUrl) {
		this.hdUrl = hdUrl;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}

	public void setIsValidity(int isValidity) {
		this.bIsValidity = isValidity;
	}

	public void setLocalization(int localization) {
		this.localization = localization;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setgPhone(String gPhone) {
		this.gPhone = gPhone;
	}

	public void setgSoftVersion(String gSoftVersion) {
		this.bSoftVersion = gSoftVersion;
	}
}
