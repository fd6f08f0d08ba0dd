/*
 * Measures directory sizes recursively and formats byte counts as text with two decimals.
 */
package com.wo.app.common;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 目录大小（递归），目录为null或不存在时为0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists())
			return 0;
		// A plain file returns its own length. That is the case where the recursion reaches each
		// file and counts it.
		if (!dir.isDirectory())
			return dir.length();
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	/**
	 * 文件大小格式化：B、KB、MB、GB（两位小数）
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024, so 1536 bytes gives "1.50KB" and 1048576 gives "1.00MB".
		if (fileS < 1024) {
			return df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		}
		return df.format((double) fileS / 1073741824) + "GB";
	}
}
