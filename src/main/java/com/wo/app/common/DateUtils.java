/*
 * Date helpers built on SimpleDateFormat and Calendar, using the default locale and time zone.
 */
package com.wo.app.common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 按格式格式化日期
	 */
	public static String getFormatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 当前月之前的三个月（由远到近）
	 * @param isKey true:yyyyMM，false:月份数字如"9"
	 */
	public static List<String> getAfter3Mouth(boolean isKey) {
		List<String> list = new ArrayList<String>();
		// In September this yields June, July and August, as "6", "7", "8" or their yyyyMM forms.
		// In February it crosses into the previous year and gives November, December and January.
		for (int i = 3; i >= 1; i--) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -i);
			if (isKey) {
				list.add(getFormatDate(c.getTime(), "yyyyMM"));
			} else {
				// Calendar.MONTH starts at 0, hence the +1.
				list.add(String.valueOf(c.get(Calendar.MONTH) + 1));
			}
		}
		return list;
	}
}
