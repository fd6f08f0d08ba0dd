package com.baidu.location;

/**
 * 替身：代替百度定位 SDK 的定位结果，只包着经纬度、精度和方向。
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float derect;

	BDLocation(double latitude, double longitude, float radius, float derect) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.derect = derect;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// 精度（米）
	public float getRadius() {
		return radius;
	}

	// 方向（度）
	public float getDerect() {
		return derect;
	}
}
