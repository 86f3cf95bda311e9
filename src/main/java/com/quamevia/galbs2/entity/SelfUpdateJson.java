/*
 * Holds the result of an update check: state, app id, server time, whether an upgrade is
 * available, and the new version's name, number, description and download path. It can be filled
 * through the all-field constructor or one field at a time, and toString prints every field.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;

public class SelfUpdateJson implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -3689484251145540154L;
	/** 状态 */
	private int state;
	/** 应用程序的注册标识 */
	private int appid;
	/** 服务器时间戳 */
	private String serverTime;
	/** 是否有新版本升级 */
	private boolean isCanUpgrade;
	/** 新版本名称 */
	private String newVersionName;
	/** 新版本号 */
	private int newVersionNum;
	/** 升级版本信息 */
	private String upgradeInfo;
	/** 下载路径 */
	private String updateUrl;

	/**
	 * Leaves the ints at 0, isCanUpgrade false and the strings null until they are set.
	 */
	public SelfUpdateJson() {
	}

	public SelfUpdateJson(int state, int appid, String serverTime,
			boolean isCanUpgrade, String newVersionName, int newVersionNum,
			String upgradeInfo, String updateUrl) {
		this.state = state;
		this.appid = appid;
		this.serverTime = serverTime;
		this.isCanUpgrade = isCanUpgrade;
		this.newVersionName = newVersionName;
		this.newVersionNum = newVersionNum;
		this.upgradeInfo = upgradeInfo;
		this.updateUrl = updateUrl;
	}
	
	public int getAppid(){
		return appid;
	}

	/**
	 * getIsCanUpgrade and isCanUpgrade both return this one field, so either naming convention
	 * reads the same value.
	 */
	public boolean getIsCanUpgrade() {
		return isCanUpgrade;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public int getNewVersionNum() {
		return newVersionNum;
	}

	public String getServerTime() {
		return serverTime;
	}

	public int getState() {
		return state;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getUpgradeInfo() {
		return upgradeInfo;
	}

	public boolean isCanUpgrade() {
		return isCanUpgrade;
	}

	public void setAppid(int appid){
		this.appid = appid;
	}
	/**
	 * setCanUpgrade and setIsCanUpgrade both write isCanUpgrade; whichever is called last wins.
	 */
	public void setCanUpgrade(boolean isCanUpgrade) {
		this.isCanUpgrade = isCanUpgrade;
	}

	public void setIsCanUpgrade(boolean isCanUpgrade){
		this.isCanUpgrade = isCanUpgrade;
	}
	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

	public void setNewVersionNum(int newVersionNum) {
		this.newVersionNum = newVersionNum;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setUpgradeInfo(String upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}

	/**
	 * Lists all eight fields in declaration order; a new instance prints as SelfUpdateJson
	 * [state=0, appid=0, serverTime=null, isCanUpgrade=false, ...].
	 */
	@Override
	public String toString() {
		return "SelfUpdateJson [state=" + state + ", appid=" + appid
				+ ", serverTime=" + serverTime + ", isCanUpgrade="
				+ isCanUpgrade + ", newVersionName=" + newVersionName
				+ ", newVersionNum=" + newVersionNum + ", upgradeInfo="
				+ upgradeInfo + ", updateUrl=" + updateUrl + "]";
	}

}
