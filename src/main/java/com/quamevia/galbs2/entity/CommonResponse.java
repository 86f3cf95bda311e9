/*
 * Adds an online-status list to GeneralResponse, and most reply classes in this package extend it.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

public class CommonResponse
		extends GeneralResponse {


	private List<OnlinePupil> onlineItems;


	public List<OnlinePupil> getOnlineItems() {
		return this.onlineItems;
	}

	/**
	 * Each entry pairs a phone with an online value; with no setters, nothing in this class
	 * assigns them.
	 */
	public class OnlinePupil implements Serializable {

		private static final long serialVersionUID = -8140275540732920023L;

		private int online;

		private String phone;


		public int getOnline() {
			return this.online;
		}


		public String getPhone() {
			return phone;
		}


	}
}
