/*
 * Serializable holder for a longitude, a latitude and a creation time, all kept as strings.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;

public class LonLattude implements Serializable {
	private static final long serialVersionUID = -7111674547474871749L;
	/**
	 * The coordinates are strings, so this class checks no numeric range.
	 */
	private String lon;
	private String lat;
	private String createTime;

	public LonLattude() {
		super();
	}

	/**
	 * Takes latitude first, unlike the three-argument constructor, which takes longitude first;
	 * createTime stays null.
	 */
	public LonLattude(String lat, String lon) {
		super();
		this.lon = lon;
		this.lat = lat;
	}

	public LonLattude(String lon, String lat, String createTime) {
		super();
		this.lon = lon;
		this.lat = lat;
		this.createTime = createTime;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
