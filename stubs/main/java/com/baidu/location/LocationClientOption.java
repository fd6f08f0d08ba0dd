package com.baidu.location;

/**
 * 替身：代替百度定位 SDK 的定位参数。
 */
public class LocationClientOption {

	boolean openGps;
	int scanSpan;

	// 打开GPS：用 GPS_PROVIDER，否则用 NETWORK_PROVIDER
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	// 坐标系：替身原样给出 LocationManager 的坐标，不做转换
	public void setCoorType(String coorType) {
	}

	// 定位间隔（毫秒），小于1000只定位一次
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
