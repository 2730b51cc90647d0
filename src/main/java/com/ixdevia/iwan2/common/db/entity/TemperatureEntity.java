/*
 * Maps a temperature row: one body-temperature reading at a moment of a night's sleep, linked to
 * its SleepEntity through sleep_id.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 体温，属于一晚的睡眠
 */
@DatabaseTable(tableName = "temperature")
public class TemperatureEntity extends BaseDaoEnabled<TemperatureEntity, Integer> {

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(foreign = true)
	private SleepEntity sleep;

	/**
	 * Stored as formatted text, so SQL sees the time as a string.
	 */
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date time;

	/**
	 * This is a Double, unlike the Integer heart rate, so fractional degrees are kept.
	 */
	@DatabaseField
	private Double value;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public SleepEntity getSleep() {
		return sleep;
	}

	public void setSleep(SleepEntity sleep) {
		this.sleep = sleep;
	}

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

	/**
	 * Column names for hand-built queries. SLEEP_ID is the column derived from the foreign sleep
	 * field.
	 */
	public static final String TABLE = "temperature";
	public static final String SLEEP_ID = "sleep_id";
	public static final String TIME = "time";
	public static final String VALUE = "value";
}
