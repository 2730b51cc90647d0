/*
 * Maps a sleep_time row: a daily monitoring window whose start and end are HH:mm text, owned by a
 * user. It also holds a day type saying which days the window applies to and a synced flag that
 * starts false.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 睡眠监测时间段
 */
@DatabaseTable(tableName = "sleep_time")
public class SleepTimeEntity extends BaseDaoEnabled<SleepTimeEntity, Integer> {

	/**
	 * 适用的日子，stored by name
	 */
	public enum DayType {
		/**
		 * This is the only day type. The constant's name is what the dayType column holds, so
		 * renaming it breaks stored rows.
		 */
		EVERYDAY
	}

	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(foreign = true)
	private UserEntity user;

	@DatabaseField
	private DayType dayType;

	/**
	 * HH:mm
	 */
	@DatabaseField
	private String startTime;

	/**
	 * HH:mm
	 */
	@DatabaseField
	private String endTime;

	/**
	 * The column is created with default 0, which reads back as false.
	 */
	@DatabaseField(defaultValue = "0")
	private Boolean synced;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public DayType getDayType() {
		return dayType;
	}

	public void setDayType(DayType dayType) {
		this.dayType = dayType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Boolean getSynced() {
		return synced;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

	public static final String TABLE = "sleep_time";
	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String DAY_TYPE = "dayType";
	public static final String SYNCED = "synced";
}
