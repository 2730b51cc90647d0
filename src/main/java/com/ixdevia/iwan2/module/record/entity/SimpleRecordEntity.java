/*
 * Plain data for the record list, two levels deep: a month and the days under it, each day holding
 * display strings and a SleepQuality. Nothing here checks that the days belong to the month.
 */
package com.ixdevia.iwan2.module.record.entity;

import com.ixdevia.iwan2.common.constant.SleepQuality;

import java.util.List;

/**
 * 记录列表中的一个月
 */
public class SimpleRecordEntity {
	/**
	 * yyyyMM
	 */
	private String yearMonth;
	/**
	 * This is null until it is set, so readers cannot assume an empty list.
	 */
	private List<DateData> dateDatas;

	public String getYearMonth() {
		return yearMonth;
	}

	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}

	public List<DateData> getDateDatas() {
		return dateDatas;
	}

	public void setDateDatas(List<DateData> dateDatas) {
		this.dateDatas = dateDatas;
	}

	/**
	 * 这个月中的一天
	 */
	public static class DateData {
		/**
		 * dd
		 */
		private String date;
		/**
		 * 周X
		 */
		private String week;
		private SleepQuality sleepQuality;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getWeek() {
			return week;
		}

		public void setWeek(String week) {
			this.week = week;
		}

		public SleepQuality getSleepQuality() {
			return sleepQuality;
		}

		public void setSleepQuality(SleepQuality sleepQuality) {
			this.sleepQuality = sleepQuality;
		}
	}
}
