package com.quamevia.galbs2.dao;

import com.quamevia.commons.AppConstants;

import java.io.Serializable;
import java.util.Date;

/**
 * 轨迹点: one reported position of the watch. Tracks sort newest first.
 */
public class Track implements Serializable, Comparable<Track> {

	private static final long serialVersionUID = 1L;

	private Long id;
	private double lat;
	private double lon;
	private String location;
	private Date createTime;

	public Track(Long id, double lat, double lon, String location, Date createTime) {
		this.id = id;
		this.lat = lat;
		this.lon = lon;
		this.location = location;
		this.createTime = createTime;
	}

	/**
	 * Newest first: the later createTime sorts before the earlier one.
	 */
	@Override
	public int compareTo(Track another) {
		return another.createTime.compareTo(this.createTime);
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getFormatDate() {
		return AppConstants.dateTimeFormat.format(createTime);
	}

	public Long getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public String getLocation() {
		return location;
	}

	public double getLon() {
		return lon;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

}
