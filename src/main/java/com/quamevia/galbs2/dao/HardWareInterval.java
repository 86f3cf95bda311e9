/*
 * Holds three integer intervals, named Blood, TP and PD, for one account string, with a nullable
 * Long id. Both full constructors set all four values; the one without an id leaves it null.
 */
package com.quamevia.galbs2.dao;

import java.io.Serializable;

/**
 * 主动上报的时间间隔
 * 
 * 
 */
public class HardWareInterval implements Serializable {

	private Long id;

	private String Account;

	private int BloodInterval;
	private int TPInterval;
	private int PDInterval;

	public HardWareInterval() {

	}

	public HardWareInterval(Long id) {
		this.id = id;
	}

	/**
	 * The parameter lpInterval is stored in TPInterval, the same field that getTPInterval and
	 * setTPInterval use.
	 */
	public HardWareInterval(Long id, String account, int bloodInterval, int lpInterval, int pdInterval) {
		this.id = id;
		Account = account;
		BloodInterval = bloodInterval;
		this.TPInterval = lpInterval;
		this.PDInterval = pdInterval;
	}

	/**
	 * Sets id to null explicitly for objects not yet stored, unlike the other full constructor,
	 * which takes the id as given.
	 */
	public HardWareInterval(String account, int bloodInterval, int lpInterval, int pdInterval) {
		id = null;
		Account = account;
		BloodInterval = bloodInterval;
		this.TPInterval = lpInterval;
		this.PDInterval = pdInterval;
	}

	public String getAccount() {
		return Account;
	}

	public int getBloodInterval() {
		return BloodInterval;
	}

	public Long getId() {
		return id;
	}

	public int getPDInterval() {
		return PDInterval;
	}

	public int getTPInterval() {
		return TPInterval;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public void setBloodInterval(int bloodInterval) {
		BloodInterval = bloodInterval;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPDInterval(int pdInterval) {
		PDInterval = pdInterval;
	}

	public void setTPInterval(int lpInterval) {
		this.TPInterval = lpInterval;
	}

}
