package com.baidu.location;

/**
 * 替身：代替百度定位 SDK 的定位监听接口（定位设备的 SDK，没有仓库提供）。
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
