/*
 * Computes the great-circle distance between two longitude/latitude points with the haversine
 * formula. The central angle is scaled by the semi-major axis of the chosen ellipsoid.
 */
package com.wo.app.common;

/**
 * 地理坐标工具
 */
public class GeoUtils {

	/** 参考椭球 */
	public enum GaussSphere {
		Beijing54, Xian80, WGS84
	}

	/** 椭球长半轴（米） */
	private static double getRadius(GaussSphere gs) {
		switch (gs) {
		case Xian80:
			return 6378140.0;
		case WGS84:
			return 6378137.0;
		// Beijing54 falls through to this default radius.
		default:
			return 6378245.0;
		}
	}

	/**
	 * 两点间的球面距离（米）
	 */
	public static double DistanceOfTwoPoints(double lng1, double lat1, double lng2, double lat2, GaussSphere gs) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// s is the central angle in radians. One degree of latitude gives about 0.017453, and
		// multiplied by 6378137 that is about 111,319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * getRadius(gs);
	}
}
