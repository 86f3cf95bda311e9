/*
 * Contact record with nickname, phone, IMSI, cornet and type that can be sorted. The ordering puts
 * named contacts before unnamed ones and then orders the named ones by type.
 */
package com.quamevia.galbs2.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class ContactEntity
		extends CommonResponse
		implements Serializable, Comparable<ContactEntity> {


	private static final long serialVersionUID = -7795248727126617023L;

	private String cornet;

	private String imsi;

	private String nickName;

	private String phone;

	private int type;


	/**
	 * Returns 1 for a null argument. Empty nicknames sort last and two empty ones tie; between two
	 * named contacts the type is compared as text, so type 10 sorts before type 2 because "10" <
	 * "2".
	 */
	@Override
	public int compareTo(ContactEntity another) {
		if (this != null) {
			if (another == null) {
				return 1;
			}

			// equals is identity; ties in the checks below also give 0.
			if (this.equals(another)) {
				return 0;
			}

			boolean thisEmpty = TextUtils.isEmpty(this.nickName);
			boolean anotherEmpty = TextUtils.isEmpty(another.getNickName());
			if (thisEmpty != anotherEmpty) {
				return thisEmpty ? 1 : -1;
			}
			if (thisEmpty) {
				return 0;
			}

			return String.valueOf(this.type).compareTo(String.valueOf(another.getType()));
		}
		// Not reached, since this is never null here.
		return -1;
	}


	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}


	public String getCornet() {
		return cornet;
	}


	public String getImsi() {
		return imsi;
	}


	public String getNickName() {
		return nickName;
	}


	public String getPhone() {
		return phone;
	}


	public int getType() {
		return type;
	}


	/**
	 * Identity-based like equals, so two contacts with equal fields still hash differently.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}


	public void setCornet(String cornet) {
		this.cornet = cornet;
	}


	public void setImsi(String imsi) {
		this.imsi = imsi;
	}


	public void setNickName(String nickName) {
		this.nickName = nickName;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public void setType(int type) {
		this.type = type;
	}


	/**
	 * Falls through to Object.toString, giving the class name and hash, not the field values.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
