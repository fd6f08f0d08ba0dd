/*
 * String helpers: an emptiness test and a relative-time formatter.
 */
package com.wo.app.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 是否为空（null或空字符串）
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * 友好的时间显示：刚刚、N分钟前、N小时前、昨天、前天、N天前，超过十天显示日期
	 * @param sdate yyyy-MM-dd HH:mm:ss
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
		} catch (Exception e) {
			// Text that cannot be parsed is returned unchanged, and null returns null.
			return sdate;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		// 相差的自然天数
		int days = (int) Math.round((dayStart(now) - dayStart(then)) / (24 * 60 * 60 * 1000.0));
		// This covers the same day and any future date. A time later than now gives negative
		// minutes and shows "刚刚".
		if (days <= 0) {
			long minutes = (now.getTimeInMillis() - time.getTime()) / (60 * 1000L);
			if (minutes < 1)
				return "刚刚";
			if (minutes < 60)
				return minutes + "分钟前";
			// Integer division drops the remainder, so 150 minutes gives "2小时前".
			return (minutes / 60) + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/** 当天零点的毫秒数 */
	private static long dayStart(Calendar c) {
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis();
	}
}
