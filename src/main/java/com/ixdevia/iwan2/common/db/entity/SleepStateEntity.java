/*
 * Maps a sleep_state row: one interval of a night, from startTime to endTime, spent in one
 * SleepState and linked to its SleepEntity through sleep_id. Several such rows belong to the same
 * night.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.ixdevia.iwan2.module.record.constant.SleepState;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 睡眠状态快照：一段时间内的睡眠状态
 * Raw SQL reads this table by name, compares state with the enum name ('WAKE') and runs
 * strftime on the times, so the times are stored as text and the state by name.
 */
@DatabaseTable(tableName = "sleep_state")
public class SleepStateEntity extends BaseDaoEnabled<SleepStateEntity, Integer> {

	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Only the sleep's id is persisted. A loaded row holds a SleepEntity with just that id set
	 * unless it is refreshed.
	 */
	@DatabaseField(foreign = true)
	private SleepEntity sleep;

	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date startTime;

	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date endTime;

	/**
	 * Renaming a SleepState constant breaks rows written under the old name and any SQL that
	 * compares against that name.
	 */
	@DatabaseField(dataType = DataType.ENUM_STRING)
	private SleepState state;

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

	public SleepState getState() {
		return state;
	}

	public void setState(SleepState state) {
		this.state = state;
	}

	/**
	 * Column names for hand-built queries. START_TIME and END_TIME are the plain field names
	 * because no columnName is given.
	 */
	public static final String TABLE = "sleep_state";
	public static final String ID = "id";
	public static final String SLEEP_ID = "sleep_id";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String STATE = "state";
}
