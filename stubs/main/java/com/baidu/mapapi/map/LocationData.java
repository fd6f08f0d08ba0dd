package com.baidu.mapapi.map;

/**
 * 替身：代替百度地图 SDK 的定位数据（只是几个字段）。
 */
public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
