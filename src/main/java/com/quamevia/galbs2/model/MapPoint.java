/*
 * Pairs a Google Maps LatLng position with a text label. Both are set in the constructor and have
 * no setters.
 */
package com.quamevia.galbs2.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * 地图点对象.
 * 
 */
public class MapPoint {
	/**
	 * 坐标
	 */
	private LatLng position;
	/**
	 * 标记
	 */
	private String label;
	
	public MapPoint(LatLng position, String label){
		this.position = position;
		this.label = label;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getLabel() {
		return label;
	}
}
