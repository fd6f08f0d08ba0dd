/*
 * Serializable base class that User, IntegralInfo, UserInfo and Result extend to inherit the
 * status and message fields.
 */
package com.wo.app.bean;

import java.io.Serializable;

/**
 * 接口返回的公共部分：success 状态码（1000 有数据，1010 无数据），message 提示信息
 */
public class Base implements Serializable {

	private static final long serialVersionUID = 1L;

	private String success;
	private String message;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
