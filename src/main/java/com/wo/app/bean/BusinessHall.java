/*
 * Service hall record with a location and a distance in meters that is filled in through
 * setDistance. The class is also its own Comparator, so any instance can sort a list of halls.
 */
package com.wo.app.bean;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 营业厅；作为比较器时按距离由近到远排序
 */
public class BusinessHall implements Serializable, Comparator<BusinessHall> {

	private static final long serialVersionUID = 1L;

	private String hallName;		//营业厅名称
	private String hallAddress;		//地址
	private String hallTelephone;	//电话
	private double longitude;		//经度
	private double latitude;		//纬度
	private int distance;			//距当前位置（米）

	public String getHallName() {
		return hallName;
	}

	public String getHallAddress() {
		return hallAddress;
	}

	public String getHallTelephone() {
		return hallTelephone;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public int compare(BusinessHall lhs, BusinessHall rhs) {
		// The comparison uses explicit tests, not subtraction. A hall at 120 against one at 300
		// gives -1, so the nearer hall sorts first.
		return lhs.distance < rhs.distance ? -1 : (lhs.distance == rhs.distance ? 0 : 1);
	}
}
