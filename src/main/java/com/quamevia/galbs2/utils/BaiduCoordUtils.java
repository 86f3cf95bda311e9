/*
 * Converts coordinates between raw GPS readings and Baidu map coordinates with the Baidu SDK's
 * CoordinateConverter, and applies the forward conversion to fence points; the reverse direction
 * has no SDK call and is estimated from the forward one.
 */
package com.quamevia.galbs2.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.quamevia.galbs2.dao.EleFence;

import java.util.List;

public class BaiduCoordUtils {
	/**
	 * 将手机获取到的gps转成百度地图上的百度坐标
	 */
	public static LatLng convertFromGps(double latitude, double longitude) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		LatLng sourceLatLng = new LatLng(latitude, longitude);
		converter.coord(sourceLatLng);
		LatLng desLatLng = converter.convert();
		return desLatLng;
	}

	/**
	 * 将百度坐标转换成gps坐标
	 */
	public static LatLng reverseConvert(LatLng baiduLatLng) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(baiduLatLng);
		LatLng tempLatLng = converter.convert();
		// Treats the Baidu point as if it were GPS, measures the shift the forward conversion
		// adds, and subtracts it once (2·baidu − converted), so the result is approximate because
		// the shift is taken at the Baidu point.
		double newLat = baiduLatLng.latitude * 2 - tempLatLng.latitude;
		double newLon = baiduLatLng.longitude * 2
				- tempLatLng.longitude;
		baiduLatLng = new LatLng(newLat, newLon);
		return baiduLatLng;
	}

	/**
	 * Rewrites each fence's lat and lon in place and returns the same list; null comes back as
	 * null.
	 */
	public static List<EleFence> convertFenceList(List<EleFence> fenceList) {
		if (fenceList != null) {
			for (EleFence chPoint : fenceList) {
				LatLng p = convertFromGps(chPoint.getLat(), chPoint.getLon());
				chPoint.setLat(p.latitude);
				chPoint.setLon(p.longitude);
			}
		}
		return fenceList;
	}
}
