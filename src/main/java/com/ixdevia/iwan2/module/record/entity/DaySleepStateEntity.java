/*
 * Holds one interval of a night, from startTime to endTime, in one SleepState, as a plain object
 * with no database mapping. All three fields may be null.
 */
package com.ixdevia.iwan2.module.record.entity;

import com.ixdevia.iwan2.module.record.constant.SleepState;

import java.util.Date;

/**
 * 一晚中的一段睡眠状态
 */
public class DaySleepStateEntity {
	private Date startTime;
	private Date endTime;
	private SleepState sleepState;

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public SleepState getSleepState() {
		return sleepState;
	}

	public void setSleepState(SleepState sleepState) {
		this.sleepState = sleepState;
	}
}
