/*
 * Read-only reply for one night: its date, its totals (minutes asleep, wake count, a quality score
 * from 0 to 10, and the fall-asleep and wake times) and three detail series. The getters return
 * the stored lists themselves, so a caller that edits one of them edits this object.
 */
package com.ixdevia.iwan2.common.api.net.entity.response;

import java.util.List;

/**
 * 一晚的记录（40013、40014 的返回为它的数组）。Times are yyyyMMddHHmm.
 */
public class LoadRecordResponseEntity {
	/*日期 yyyyMMdd*/
	private Integer date;
	/*睡眠分钟数*/
	private Integer time;
	/*起夜次数*/
	private Integer wakeup;
	/*睡眠质量 0-10*/
	private Double quantity;
	/*入睡时间*/
	private String sleepTime;
	/*醒来时间*/
	private String wakeupTime;
	/**
	 * Nothing here gives the three series a default, so each stays null when the reply leaves it
	 * out.
	 */
	private List<DaySleepStateResponseEntity> sleepState;
	private List<DayTemperatureResponseEntity> temperature;
	private List<DayHeartRateResponseEntity> heartRate;

	public Integer getDate() {
		return date;
	}

	public Integer getTime() {
		return time;
	}

	public Integer getWakeup() {
		return wakeup;
	}

	public Double getQuantity() {
		return quantity;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public String getWakeupTime() {
		return wakeupTime;
	}

	public List<DaySleepStateResponseEntity> getSleepState() {
		return sleepState;
	}

	public List<DayTemperatureResponseEntity> getTemperature() {
		return temperature;
	}

	public List<DayHeartRateResponseEntity> getHeartRate() {
		return heartRate;
	}

	/**
	 * One span in a single sleep state, bounded by two yyyyMMddHHmm times. stateCode is the
	 * SleepState code as text.
	 */
	public static class DaySleepStateResponseEntity {
		private String startTime;
		private String endTime;
		/*SleepState 的代码*/
		private String stateCode;

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getStateCode() {
			return stateCode;
		}
	}

	/**
	 * One temperature point with a fractional value.
	 */
	public static class DayTemperatureResponseEntity {
		private String time;
		private Double value;

		public String getTime() {
			return time;
		}

		public Double getValue() {
			return value;
		}
	}

	/**
	 * One heart-rate point with an integer value.
	 */
	public static class DayHeartRateResponseEntity {
		private String time;
		private Integer value;

		public String getTime() {
			return time;
		}

		public Integer getValue() {
			return value;
		}
	}
}
