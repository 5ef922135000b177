/*
 * Computes dates relative to now with the default Calendar and formats the current month's first
 * day.
 */
package com.synevo.haier.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class Dateutils {

	/** 今天 */
	public static Date getToday() {
		return new Date();
	}

	/** 明天 */
	public static Date getNextDay() {
		// A negative offset moves forward, so -1 gives the same time tomorrow.
		return getPreDay(-1);
	}

	/** days 天前 */
	public static Date getPreDay(int days) {
		Calendar calendar = Calendar.getInstance();
		// Subtracts days and keeps the current time of day; 3 gives three days ago.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return calendar.getTime();
	}

	/** 本月第一天 yyyy-MM-dd */
	public static String getFirstDayOfMonth() {
		return new SimpleDateFormat("yyyy-MM-dd").format(getPreviousMonthFirst(0).getTime());
	}

	/** months 个月前那个月的第一天 */
	public static Calendar getPreviousMonthFirst(int months) {
		Calendar calendar = Calendar.getInstance();
		// Pins the day before stepping back, so the result is always a first day; the current hour
		// and minute are kept.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, -months);
		return calendar;
	}

	/** months 个月前那个月的最后一天 */
	public static Calendar getPreviousMonthEnd(int months) {
		Calendar calendar = getPreviousMonthFirst(months);
		// Example: months 1 in March 2024 gives February 1, whose maximum day is 29, so February
		// 29.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return calendar;
	}
}
