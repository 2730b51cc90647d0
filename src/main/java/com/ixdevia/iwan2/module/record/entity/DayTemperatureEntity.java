/*
 * Holds one temperature reading of a night as a plain object, and value is a nullable Double.
 */
package com.ixdevia.iwan2.module.record.entity;

import java.util.Date;

/**
 * 一晚中某一时刻的体温
 */
public class DayTemperatureEntity {
	private Date time;
	private Double value;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
}
