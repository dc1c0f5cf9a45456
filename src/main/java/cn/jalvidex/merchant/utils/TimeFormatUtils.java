/*
 * Builds date strings from the device's current time in its default time zone.
 */
package cn.jalvidex.merchant.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 统计日期工具
 */
public class TimeFormatUtils {

	/**
	 * 昨天，yyyy-MM-dd
	 */
	public static String getYesterdayDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/**
	 * 本月加上 offset 个月，yyyy-MM
	 */
	public static String getLastMonth(int offset) {
		Calendar calendar = Calendar.getInstance();
		// Day is pinned to 1 before months are moved, so the result is the first of the target
		// month; offset -1 in January gives December of the year before.
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, offset);
		return new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
	}
}
