/*
 * Holds one heart-rate reading of a night as a plain object, with time and value as nullable boxed
 * types.
 */
package com.ixdevia.iwan2.module.record.entity;

import java.util.Date;

/**
 * 一晚中某一时刻的心率
 */
public class DayHeartRateEntity {
	private Date time;
	private Integer value;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
