/*
 * Describes one app that has an update available: a sequence id, its package name, the name of the
 * new version and the address the update package is downloaded from. Instances are serializable
 * and can be built empty and then filled through the setters, or built in one step with all four
 * values.
 */
package com.quamevia.commons.entity;

import java.io.Serializable;

/**
 * 升级APP实体类.
 * 
 */
public class UpdateApp implements Serializable {

	private static final long serialVersionUID = 7375853627958746526L;

	/**
	 * 序号
	 */
	private int id;
	/**
	 * 包名
	 */
	private String packageName;
	/**
	 * 新版本名称
	 */
	private String newVersionName;
	/**
	 * 升级包下载地址
	 */
	private String updateUrl;
	
	public UpdateApp(){
		
	}
	
	public UpdateApp(int id, String packageName, String newVersionName, String updateUrl){
		this.id = id;
		this.packageName = packageName;
		this.newVersionName = newVersionName;
		this.updateUrl = updateUrl;
	}

	public int getId() {
		return id;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

}
