/*
 * Write-only body for uploading one night of sleep: a yyyyMMdd date held as an integer, the detail
 * series grouped in Datas, and the night's totals in Summary. Every type here has setters only, so
 * the values leave the object only through whatever serializes the private fields. Each setter
 * stores the list or object it is given rather than building its own.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

import java.util.List;

/**
 * 上传一晚的睡眠质量（40001）。Times are yyyyMMddHHmm.
 */
public class CommitSleepQualityRequestEntity {
	/*账号*/
	private String userid;
	/*日期 yyyyMMdd*/
	private Integer date;
	/*明细*/
	private Datas datas;
	/*汇总*/
	private Summary summary;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setDate(Integer date) {
		this.date = date;
	}

	public void setDatas(Datas datas) {
		this.datas = datas;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	/**
	 * Three separate series for the night. Every item carries its own timestamp, so the lists need
	 * not have the same length or line up one to one.
	 */
	public static class Datas {
		private List<HeartRate> heartRate;
		private List<Temperature> temperature;
		private List<SleepState> sleepState;

		public void setHeartRate(List<HeartRate> heartRate) {
			this.heartRate = heartRate;
		}

		public void setTemperature(List<Temperature> temperature) {
			this.temperature = temperature;
		}

		public void setSleepState(List<SleepState> sleepState) {
			this.sleepState = sleepState;
		}
	}

	/**
	 * One heart-rate sample: a yyyyMMddHHmm time and an integer reading.
	 */
	public static class HeartRate {
		private String time;
		private Integer value;

		public void setTime(String time) {
			this.time = time;
		}

		public void setValue(Integer value) {
			this.value = value;
		}
	}

	/**
	 * Same shape as HeartRate, but the reading is a Double, so fractional temperatures are kept.
	 */
	public static class Temperature {
		private String time;
		private Double value;

		public void setTime(String time) {
			this.time = time;
		}

		public void setValue(Double value) {
			this.value = value;
		}
	}

	/**
	 * One span of the night spent in a single state, bounded by two yyyyMMddHHmm times. The state
	 * travels as its code string, not as the enum.
	 */
	public static class SleepState {
		private String startTime;
		private String endTime;
		/*SleepState 的代码*/
		private String stateCode;

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public void setStateCode(String stateCode) {
			this.stateCode = stateCode;
		}
	}

	/**
	 * Night totals. Minutes asleep are sent as a String and the wake count as a Double, so a
	 * caller filling this from LoadRecordResponseEntity's Integer fields must convert them.
	 */
	public static class Summary {
		/*睡眠质量 0-10*/
		private Double quantity;
		/*入睡时间*/
		private String sleeptime;
		/*醒来时间*/
		private String wakeuptime;
		/*睡眠分钟数*/
		private String time;
		/*起夜次数*/
		private Double wakeup;

		public void setQuantity(Double quantity) {
			this.quantity = quantity;
		}

		public void setSleeptime(String sleeptime) {
			this.sleeptime = sleeptime;
		}

		public void setWakeuptime(String wakeuptime) {
			this.wakeuptime = wakeuptime;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public void setWakeup(Double wakeup) {
			this.wakeup = wakeup;
		}
	}
}
