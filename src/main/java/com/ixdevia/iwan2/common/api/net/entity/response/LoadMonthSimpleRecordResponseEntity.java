/*
 * Deprecated reply holding one month's short records: a yyyyMM key plus one DaySimpleRecord per
 * day. Each day carries its day of month, its weekday text and a quality score from 0 to 10.
 */
package com.ixdevia.iwan2.common.api.net.entity.response;

import java.util.List;

/**
 * 一个月的简化记录（40004 的返回为它的数组）
 */
@Deprecated
public class LoadMonthSimpleRecordResponseEntity {
	/*月份 yyyyMM*/
	private String yearMonth;
	private List<DaySimpleRecord> details;

	public String getYearMonth() {
		return yearMonth;
	}

	public List<DaySimpleRecord> getDetails() {
		return details;
	}

	/**
	 * Per-day row. The day and the weekday arrive as text, not as numbers.
	 */
	public static class DaySimpleRecord {
		/*日 dd*/
		private String day;
		/*星期*/
		private String week;
		/*睡眠质量 0-10*/
		private Double quantity;

		public String getDay() {
			return day;
		}

		public String getWeek() {
			return week;
		}

		public Double getQuantity() {
			return quantity;
		}
	}
}
