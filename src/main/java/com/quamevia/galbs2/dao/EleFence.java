/*
 * Holds one fence row: a title, a center given as lat and lon, a radius, an alert time, and alert
 * and fence types kept as raw int codes. alertType() and fenceType() turn those codes into the
 * nested enums. The int getters and setters are what EleFenceDao reads and writes. Instances sort
 * by fence type, highest code first.
 */
package com.quamevia.galbs2.dao;

import java.io.Serializable;

/**
 * 电子围栏
 * 
 * 
 */
public class EleFence implements Serializable, Comparable<EleFence> {

	/**
	 * 提醒类型
	 * 
	 * 
	 */
	public static enum AlertType {
		/**
		 * Codes 1 to 3 are the only values getType maps exactly; getType(x.getIndex()) gives back
		 * x for each constant.
		 */
		ALERT_IN(1), ALERT_OUT(2), ALERT_IN_OUT(3);
		
		private int index;

		private AlertType(int index) {
			this.index = index;
		}

		public static AlertType getType(int index) {
			switch (index) {
			case 1:
				return ALERT_IN;
			case 2:
				return ALERT_OUT;
			case 3:
				return ALERT_IN_OUT;
			// Unknown codes such as 0 or 4 fall back to ALERT_IN_OUT, so alertType() never returns
			// null.
			default:
				return ALERT_IN_OUT;
			}
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * 围栏类型
	 * 
	 * 
	 */
	public static enum FenceType {
		FENCE_DAILY(1), FENCE_TEMPORARY(2);

		private int index;

		private FenceType(int index) {
			this.index = index;
		}

		public static FenceType getType(int index) {
			switch (index) {
			case 1:
				return FENCE_DAILY;
			case 2:
				return FENCE_TEMPORARY;
			// Unlike AlertType, an unknown code yields null, so fenceType() returns null for any
			// stored value other than 1 or 2 and callers must check for it.
			default:
				return null;
			}
		}

		public int getIndex() {
			return index;
		}
	}

	private static final long serialVersionUID = 4779068381328069117L;
	private Long id;
	private String title;
	private double lat;
	private double lon;
	private int radius;
	private int alertTime;
	/**
	 * Both type codes are plain ints with no range check in the setters or constructor; only the
	 * enum accessors interpret them.
	 */
	private int alertType;
	private int fenceType;
	private boolean isPush;

	public EleFence() {
	}

	public EleFence(Long id) {
		this.id = id;
	}

	public EleFence(Long id, String title, double lat, double lon, int radius,
			int alertTime, int alertType, int fenceType, boolean isPush) {
		this.id = id;
		this.title = title;
		this.lat = lat;
		this.lon = lon;
		this.radius = radius;
		this.alertTime = alertTime;
		this.alertType = alertType;
		this.fenceType = fenceType;
		this.isPush = isPush;
	}

	public AlertType alertType() {
		return AlertType.getType(this.alertType);
	}

	@Override
	public int compareTo(EleFence ele) {
		// Subtracts this code from the other's, giving descending order. With this FENCE_DAILY (1)
		// and the other FENCE_TEMPORARY (2), the result is 2 - 1 = 1, so temporary fences sort
		// ahead of daily ones. Equal codes return 0.
		return ele.fenceType - this.fenceType;
	}

	public FenceType fenceType() {
		return FenceType.getType(this.fenceType);
	}

	public int getAlertTime() {
		return alertTime;
	}

	public int getAlertType() {
		return alertType;
	}

	public int getFenceType() {
		return fenceType;
	}

	public Long getId() {
		return id;
	}

	public boolean getIsPush() {
		return isPush;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public int getRadius() {
		return radius;
	}

	public String getTitle() {
		return title;
	}

	public void setAlertTime(int alertTime) {
		this.alertTime = alertTime;
	}

	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}

	public void setFenceType(int fenceType) {
		this.fenceType = fenceType;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsPush(boolean isPush) {
		this.isPush = isPush;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// Writes lat and lon together under one latlon label and leaves out id.
		final StringBuilder builder = new StringBuilder();
		builder.append("EleFence [title=");
		builder.append(title);
		builder.append(", latlon=");
		builder.append(lat);
		builder.append(",");
		builder.append(lon);
		builder.append(", radius=");
		builder.append(radius);
		builder.append(", alertTime=");
		builder.append(alertTime);
		builder.append(", alertType=");
		builder.append(alertType);
		builder.append(", fenceType=");
		builder.append(fenceType);
		builder.append(", isPush=");
		builder.append(isPush);
		builder.append("]");
		return builder.toString();
	}

}
