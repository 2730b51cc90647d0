/*
 * Reply with one day's statistics. The yearMonth field holds a full yyyyMMdd day, not a month. The
 * other fields are that day's minutes asleep, quality score, wake count, fall-asleep time and wake
 * time.
 */
package com.ixdevia.iwan2.common.api.net.entity.response;

/**
 * 一天的统计（40002 的返回）
 */
public class LoadStatisticsResponseEntity {
	/*日期 yyyyMMdd*/
	private String yearMonth;

	/*睡眠分钟数*/
	private Integer time;

	/*睡眠质量 0-10*/
	private Double quantity;

	/*起夜次数*/
	private Integer wakeup;

	/*入睡时间*/
	private String sleeptime;

	/*醒来时间*/
	private String wakeuptime;

	public String getYearMonth() {
		return yearMonth;
	}

	public Integer getTime() {
		return time;
	}

	public Double getQuantity() {
		return quantity;
	}

	public Integer getWakeup() {
		return wakeup;
	}

	public String getSleeptime() {
		return sleeptime;
	}

	public String getWakeuptime() {
		return wakeuptime;
	}
}
