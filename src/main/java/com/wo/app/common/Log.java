/*
 * Thin wrappers over android.util.Log that always use AppConfig.TAG. String.valueOf makes a null
 * message, such as a null exception message, print as "null".
 */
package com.wo.app.common;

import com.wo.app.AppConfig;

/**
 * 日志工具，统一使用AppConfig.TAG
 */
public class Log {

	public static void d(String msg) {
		android.util.Log.d(AppConfig.TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(AppConfig.TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(AppConfig.TAG, String.valueOf(msg));
	}
}
