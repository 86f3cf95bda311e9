/*
 * Shifts WGS-84 coordinates into the GCJ-02 system used by maps in mainland China and back, and
 * applies the forward shift to fence points. Both directions compute the same offset:
 * polynomial-plus-sine terms of the position relative to 105°E, 35°N, turned from metres into
 * degrees with the ellipsoid radii. Points outside a rough China bounding box pass through
 * unchanged.
 */
package com.quamevia.galbs2.utils;

import com.google.android.gms.maps.model.LatLng;
import com.quamevia.galbs2.dao.EleFence;

import java.util.List;

public class CoordTransformUtils {
	public static double pi = 3.14159265358979324;

	// Semi-major axis and eccentricity squared of the reference ellipsoid
	public static double semiMajorAxis = 6378245.0;
	public static double eccentricitySquared = 0.00669342162296594323;

	/**
	 * Mutates each fence in place and returns the same list, or null for null.
	 */
	public static List<EleFence> convertFenceList(List<EleFence> fenceList) {
		if (fenceList != null) {
			for (EleFence chPoint : fenceList) {
				LatLng p = wgs84ToGcj02(chPoint.getLat(), chPoint.getLon());
				chPoint.setLat(p.latitude);
				chPoint.setLon(p.longitude);
			}
		}
		return fenceList;
	}

	public static LatLng wgs84ToGcj02(double latitude, double longitude) {
		LatLng desPoint = null;
		if (isOutOfChina(latitude, longitude)) {
			desPoint 
			= new LatLng(latitude, longitude);
		} else {
			// The first argument is the longitude offset and the second the latitude offset,
			// whatever the parameter names of transformLat and transformLon say.
			double dLat = transformLat(longitude - 105.0, latitude - 35.0);
			double dLon = transformLon(longitude - 105.0, latitude - 35.0);
			double radLat = latitude / 180.0 * pi;
			double magic = Math.sin(radLat);
			magic = 1 - eccentricitySquared * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			// Divides by the meridian radius of curvature a(1−e²)/(1−e²sin²φ)^1.5 so dLat becomes
			// degrees of latitude; dLon below uses the prime-vertical radius a/√(1−e²sin²φ) times
			// cos φ to get degrees of longitude.
			dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / 
					(magic * sqrtMagic) * pi);
			dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic 
					* Math.cos(radLat) * pi);
			double mgLat = latitude + dLat;
			double mgLon = longitude + dLon;
			desPoint = new LatLng(mgLat, mgLon);
		}
		return desPoint;
	}

	public static LatLng gcj02ToWgs84(double latitude,
			double longitude) {
		LatLng desPoint = null;
		if (isOutOfChina(latitude, longitude)) {
			desPoint = new LatLng(latitude, longitude);
		} else {
			double dLat = transformLat(longitude - 105.0, latitude - 35.0);
			double dLon = transformLon(longitude - 105.0, latitude - 35.0);
			double radLat = latitude / 180.0 * pi;
			double magic = Math.sin(radLat);
			magic = 1 - eccentricitySquared * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / 
					(magic * sqrtMagic) * pi);
			dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic 
					* Math.cos(radLat) * pi);
			double mgLat = latitude + dLat;
			double mgLon = longitude + dLon;
			// Evaluates the offset at the GCJ-02 input and subtracts it (2x − (x + d) = x − d), a
			// one-step inverse whose error grows with how much the offset differs between the
			// input and the true WGS-84 point.
			desPoint = new LatLng(latitude * 2 - mgLat, longitude * 2 - mgLon);
		}
		return desPoint;
	}

	/**
	 * A plain bounding box: latitude 60 or longitude 140, for example, returns true and the point
	 * is left as is.
	 */
	private static boolean isOutOfChina(double latitude, double longitude) {
		if (longitude < 72.004 || longitude > 137.8347)
			return true;
		if (latitude < 0.8293 || latitude > 55.8271)
			return true;
		return false;
	}

	private static double transformLat(double latitude, double longitude) {
		double ret = -100.0 + 2.0 * latitude + 3.0 * longitude + 0.2 * 
				longitude * longitude + 0.1 * latitude * longitude + 0.2 * 
				Math.sqrt(Math.abs(latitude));
		ret += (20.0 * Math.sin(6.0 * latitude * pi) + 20.0 * 
				Math.sin(2.0 * latitude * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(longitude * pi) + 40.0 * 
				Math.sin(longitude / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(longitude / 12.0 * pi) + 320 * 
				Math.sin(longitude * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double latitude, double longitude) {
		double ret = 300.0 + latitude + 2.0 * longitude + 0.1 *
				latitude * latitude + 0.1 * latitude * longitude + 0.1 * 
				Math.sqrt(Math.abs(latitude));
		ret += (20.0 * Math.sin(6.0 * latitude * pi) + 20.0 *
				Math.sin(2.0 * latitude * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(latitude * pi) + 40.0 *
				Math.sin(latitude / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(latitude / 12.0 * pi) + 300.0 *
				Math.sin(latitude / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}
}
