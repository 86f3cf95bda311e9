/*
 * Holds a server response that lists pupils, each a Pupil with device, contact, account and
 * validity fields that can only be read through getters.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 已关联的孩子信息内容 
 */
public class PupilInfoCfg extends GeneralResponse {

	/**
	 * 指定的孩子列表
	 */
	private List<Pupil> items;

	public List<Pupil> getItems() {
		return items;
	}

	/**
	 * An inner, non-static class, so each Pupil belongs to an enclosing PupilInfoCfg. It has no
	 * setters or constructor arguments, so its private fields are filled only by reflection-based
	 * mapping such as deserialization.
	 */
	public class Pupil implements Serializable{

		private String imsi;
		private int authorization;
		private String nickName;
		private String hdUrl;
		private String email;
		private String countryCode;
		private String logoUrl;
		private int bIsValidity;
		private String phone;
		private String productName;
		private String endValidTime;
		
		public int getAuthorization() {
			return authorization;
		}
		public int getBIsValidity() {
			return bIsValidity;
		}
		public String getDeviceCountryCode() {
			return countryCode;
		}
		/**
		 * getDeviceIMSI and getDeviceCountryCode return the imsi and countryCode fields under
		 * different names.
		 */
		public String getDeviceIMSI() {
			return imsi;
		}
		public String getEmail() {
			return email;
		}
		public String getEndValidTime() {
			return endValidTime;
		}
		public String getHdUrl() {
			return hdUrl;
		}
		public String getLogoUrl() {
			return logoUrl;
		}
		public String getNickName() {
			return nickName;
		}
		public String getPhone() {
			return phone;
		}
		public String getProductName() {
			return productName;
		}
		
	}
}
