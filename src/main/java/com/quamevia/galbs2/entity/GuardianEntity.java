/*
 * Guardian record with nickname, phone, cornet, head URL and an isMain flag, ordered so the main
 * guardian comes first. Equality, hashing and text form are the Object defaults, reached through
 * CommonResponse and GeneralResponse.
 */
package com.quamevia.galbs2.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class GuardianEntity
		extends CommonResponse
		implements Serializable, Comparable<GuardianEntity> {


	private static final long serialVersionUID = -7795248727126617022L;

	private String cornet;

	private String headUrl;

	private int isMain; //是不是主监护人

	private String nickName;

	private String phone;


	/**
	 * The main guardian sorts first; entries with an empty nickname sort last; the rest by phone
	 * string, null phones last.
	 */
	@Override
	public int compareTo(GuardianEntity another) {
		// Always true inside an instance method, so the final return -1 never runs.
		if (this != null) {
			if (another == null) {
				return 1;
			}

			// Identity check, since equals falls through to Object; equal fields alone do not give
			// 0 here.
			if (this.equals(another)) {
				return 0;
			}

			// The main guardian sorts first; two main guardians compare as equal.
			if ((this.isMain == 1) != (another.isMain == 1)) {
				return this.isMain == 1 ? -1 : 1;
			}
			if (this.isMain == 1) {
				return 0;
			}

			// Unlike ContactEntity, two empty nicknames do not tie here but fall through to the
			// phone comparison.
			boolean thisEmpty = TextUtils.isEmpty(this.nickName);
			if (thisEmpty != TextUtils.isEmpty(another.getNickName())) {
				return thisEmpty ? 1 : -1;
			}

			String otherPhone = another.getPhone();
			// Null phones sort after non-null ones and two nulls tie; otherwise phones compare as
			// text, so "138" comes before "139".
			if (this.phone == null || otherPhone == null) {
				return this.phone == otherPhone ? 0 : (this.phone == null ? 1 : -1);
			}
			return this.phone.compareTo(otherPhone);
		}
		return -1;
	}


	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}


	public String getCornet() {
		return cornet;
	}


	public String getHeadUrl() {
		return headUrl;
	}


	public int getIsMain() {
		return isMain;
	}


	public String getNickName() {
		return nickName;
	}


	public String getPhone() {
		return phone;
	}


	@Override
	public int hashCode() {
		return super.hashCode();
	}


	public void setCornet(String cornet) {
		this.cornet = cornet;
	}


	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}


	public void setIsMain(int isMain) {
		this.isMain = isMain;
	}


	public void setNickName(String nickName) {
		this.nickName = nickName;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	@Override
	public String toString() {
		return super.toString();
	}


}
