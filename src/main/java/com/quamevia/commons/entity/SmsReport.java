/*
 * Pairs a phone number with the id of the SMS batch it belongs to, as a plain serializable holder.
 */
package com.quamevia.commons.entity;

import java.io.Serializable;

/**
 * 短信报表实体类.
 * 
 */
public class SmsReport implements Serializable {

	private static final long serialVersionUID = -7752002821164846482L;

	/**
	 * 短信批次号
	 */
	private String batchId;
	/**
	 * 电话号码
	 */
	private String phoneNumber;
	
	public SmsReport(){
		
	}
	
	/**
	 * Takes the phone number first and the batch id second, the reverse of the order in which the
	 * fields are declared.
	 */
	public SmsReport(String phoneNumber, String batchId){
		this.phoneNumber = phoneNumber;
		this.batchId = batchId;
	}

	public String getBatchId() {
		return batchId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
