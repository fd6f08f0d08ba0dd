/*
 * User profile reply that extends Base. Six fields hold codes, and their getters translate them
 * through lookup maps in AppConfig by calling label. All other fields are returned as stored. A
 * code missing from its map comes back unchanged, so an unknown value still shows instead of
 * disappearing.
 */
package com.wo.app.bean;

import com.wo.app.AppConfig;

import java.util.Map;

/**
 * 用户资料（部分字段为编码，取值时转换为AppConfig中的名称）
 */
public class UserInfo extends Base {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String phoneNum;
	private String clientType;		//客户类型编码
	private String licenseType;		//证件类型编码
	private String licenseNum;
	private String manager;
	private String managerTel;
	private String entrustType;
	private String accountZip;
	private String accountAdd;
	private String phoneStateDes;	//帐户状态编码
	private String mealName;
	private String registerTime;
	private String callGrade;		//通话级别编码
	private String roamState;		//漫游状态编码
	private String brand;			//品牌编码
	private String VIPNum;
	private String creditGrade;
	private String creditLimit;
	private String clientGrade;

	/** 编码转名称，表中没有时返回编码本身 */
	private static String label(Map<String, String> table, String code) {
		// A hit returns the mapped name. A miss returns the code itself, so a code with no entry
		// in the table is shown raw.
		String name = table.get(code);
		return name != null ? name : code;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getClientType() {
		// Callers never see the raw code for this field; every read goes through userType.
		return label(AppConfig.userType, clientType);
	}

	public String getLicenseType() {
		return label(AppConfig.documentsState, licenseType);
	}

	public String getLicenseNum() {
		return licenseNum;
	}

	public String getManager() {
		return manager;
	}

	public String getManagerTel() {
		return managerTel;
	}

	public String getEntrustType() {
		return entrustType;
	}

	public String getAccountZip() {
		return accountZip;
	}

	public String getAccountAdd() {
		return accountAdd;
	}

	public String getPhoneStateDes() {
		// The account state code is looked up in userState. This getter and the other label calls
		// pick different tables, so each must stay paired with its own field.
		return label(AppConfig.userState, phoneStateDes);
	}

	public String getMealName() {
		return mealName;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public String getCallGrade() {
		return label(AppConfig.callState, callGrade);
	}

	public String getRoamState() {
		return label(AppConfig.roamingState, roamState);
	}

	public String getBrand() {
		return label(AppConfig.userBSSBrand, brand);
	}

	public String getVIPNum() {
		return VIPNum;
	}

	public String getCreditGrade() {
		return creditGrade;
	}

	public String getCreditLimit() {
		return creditLimit;
	}

	public String getClientGrade() {
		return clientGrade;
	}
}
