/*
 * Turns a reference Calendar into the bounds of a week, a month or a year and formats those bounds
 * as a label. Because each getter moves the caller's Calendar, repeated calls with offset 1 on the
 * same Calendar step forward one unit each time. The bounds themselves are built on clones made by
 * startOfDay and closed by range.
 */
package com.ixdevia.iwan2.util;

import android.annotation.SuppressLint;

import com.ixdevia.iwan2.common.constant.DateRangeUnit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 周、月、年的日期范围。每个 get 方法先把传入的 Calendar 移动 offset 个单位（原地修改），再返回它所在范围的
 * {第一天 00:00:00.000, 最后一天 23:59:59.999}。周从周日到周六。
 */
@SuppressLint("SimpleDateFormat")
public class DateSelectUtil {

	public static Date[] getWeekDateRange(Calendar cal, int offset) {
		cal.add(Calendar.WEEK_OF_YEAR, offset);
		Calendar start = startOfDay(cal);
		// Steps back to Sunday: a Wednesday has DAY_OF_WEEK 4, so the date moves 1 - 4 = -3 days.
		start.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK));
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 7);
		return range(start, end);
	}

	public static Date[] getMonthDateRange(Calendar cal, int offset) {
		cal.add(Calendar.MONTH, offset);
		Calendar start = startOfDay(cal);
		// Day 1 is set on a copy already at midnight, so the end one month later is the next
		// month's first midnight.
		start.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 1);
		return range(start, end);
	}

	public static Date[] getYearDateRange(Calendar cal, int offset) {
		cal.add(Calendar.YEAR, offset);
		Calendar start = startOfDay(cal);
		start.set(Calendar.DAY_OF_YEAR, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.YEAR, 1);
		return range(start, end);
	}

	/**
	 * 范围的显示文字：周 "2014年3月2日-3月8日"，月 "2014年3月"，年 "2014年"
	 */
	public static String format(DateRangeUnit unit, Date[] range) {
		switch (unit) {
		case MONTH:
			return new SimpleDateFormat("yyyy年M月").format(range[0]);
		case YEAR:
			return new SimpleDateFormat("yyyy年").format(range[0]);
		default:
			// range[1] is the last millisecond of Saturday, so the label ends on Saturday, not on
			// the following Sunday.
			return new SimpleDateFormat("yyyy年M月d日").format(range[0]) + "-"
					+ new SimpleDateFormat("M月d日").format(range[1]);
		}
	}

	private static Calendar startOfDay(Calendar cal) {
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * end is the first moment after the range; the range ends one millisecond before it.
	 */
	private static Date[] range(Calendar start, Calendar end) {
		return new Date[] { start.getTime(), new Date(end.getTimeInMillis() - 1) };
	}
}
