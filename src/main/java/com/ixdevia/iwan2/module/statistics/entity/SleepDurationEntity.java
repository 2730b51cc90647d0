/*
 * Plain chart data: time is an integer axis slot whose meaning depends on the period shown, and
 * value is a fractional number of hours, such as 7.5.
 */
package com.ixdevia.iwan2.module.statistics.entity;

/**
 * 统计图上的一个点：睡眠时长（小时）
 */
public class SleepDurationEntity {
	/**
	 * 横轴位置：周为 Week 的值，月为日，年为月
	 */
	private int time;
	private double value;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
