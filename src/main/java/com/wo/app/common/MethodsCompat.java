/*
 * Wraps Context.getExternalCacheDir, which can return null when external storage is not available.
 */
package com.wo.app.common;

import android.content.Context;

import java.io.File;

/**
 * 不同版本API的兼容方法
 */
public class MethodsCompat {

	/** 外部缓存目录（API 8） */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
