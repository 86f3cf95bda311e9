package com.quamevia.galbs2.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Guardian row; isMain 1 marks the main guardian, who sorts first.
 */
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
	 * A non-main guardian sorts after the main one and after entries with an empty nickname, and
	 * otherwise by phone string.
	 */
	@Override
	public int compareTo(GuardianEntity another) {
		if (this != null) {
			if (another == null) {
				return 1;
			}

			if (this.equals(another)) {
				return 0;
			}

			// When this is the main guardian, the method falls through to -1 even if the other is
			// also main.
			if (this.isMain != 1) {

				if (another.isMain == 1) {
					return 1;
				}

				if (TextUtils.isEmpty(this.nickName)) {
					return 1;
				}

				if (!TextUtils.isEmpty(another.getNickName())
						&& this.phone.compareTo(another.getPhone()) > 0) {
					return 1;
				}
			}
		}
		return -1;
	}


	/**
	 * Equality is object identity, so only the same instance yields 0.
	 */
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
