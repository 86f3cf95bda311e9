package com.quamevia.galbs2.dao;

/**
 * 电量: a stored battery row, looked up by the watch's phone.
 */
public class Battery {

	private Long id;
	private String phone;

	public Battery(Long id, String phone) {
		this.id = id;
		this.phone = phone;
	}

	public Long getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
