/*
 * Logged-in user reply that extends Base. AppContext restores it from saved JSON and marks the
 * user VIP when managerTel is neither null nor empty.
 */
package com.wo.app.bean;

/**
 * 登录用户（managerTel 不为空即为VIP用户）
 */
public class User extends Base {

	private static final long serialVersionUID = 1L;

	private String number;		//手机号码
	private String code;		//用户编码
	private String name;		//用户姓名
	private String managerTel;	//客户经理电话

	public String getNumber() {
		return number;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getManagerTel() {
		return managerTel;
	}
}
