/*
 * Push message carrying a position: numeric longitude and latitude, a static map image URL and an
 * address text, all with getters and setters.
 */
package com.quamevia.galbs2.entity;

/**
 * 反馈给手表用户的位置信息
 */
public class PositionShareResp  extends CommonPushResp{
	
	private double lon; //经度
	
	private double lat; //纬度
	
	private String posMapUrl; //谷歌地图静态图的url
	
	private String posInfo; //地址信息(笔名+地址信息)
	
	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getPosInfo() {
		return posInfo;
	}

	public String getPosMapUrl() {
		return posMapUrl;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setPosInfo(String posInfo) {
		this.posInfo = posInfo;
	}
	public void setPosMapUrl(String posMapUrl) {
		this.posMapUrl = posMapUrl;
	}
	@Override
	public String toString() {
		return "PositionShareResp [lon=" + lon + ", lat=" + lat
				+ ", posMapUrl=" + posMapUrl + ", posInfo=" + posInfo  + "]";
	}

}
