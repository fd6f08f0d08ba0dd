/*
 * Serializable city entry with a display name and a code. ListCityAdapter shows the name, and only
 * the name has a setter.
 */
package com.wo.app.bean;

import java.io.Serializable;

/**
 * 城市
 */
public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;		//城市名称
	private String cityCode;	//城市编码

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
