/*
 * Wraps network and HTTP failures in one checked exception. The constructor is private, so
 * instances come only from the static factories, and the status-code variant has no cause.
 */
package com.wo.app;

/**
 * 应用程序异常：网络异常与HTTP异常
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private AppException(String message, Exception cause) {
		super(message, cause);
	}

	/** 网络异常 */
	public static AppException network(Exception e) {
		return new AppException("网络异常", e);
	}

	/** HTTP状态码错误 */
	public static AppException http(int statusCode) {
		return new AppException("HTTP错误:" + statusCode, null);
	}

	/** HTTP请求异常 */
	public static AppException http(Exception e) {
		return new AppException("HTTP异常", e);
	}
}
