/*
 * Maps one alarm clock row of the alarm_clock table through ORMLite. Each row belongs to a user
 * through a foreign key and carries a group number, a time string, a seven-character week string,
 * an on/off switch and two sync flags. BaseDaoEnabled lets an instance create, update or delete
 * itself once a DAO is attached. The string constants at the end give the column names for
 * hand-built queries.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 闹钟
 */
@DatabaseTable(tableName = "alarm_clock")
public class AlarmClockEntity extends BaseDaoEnabled<AlarmClockEntity, Integer> {
	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Only the user's id is stored, in the user_id column, so the other user fields stay unset
	 * until that user is refreshed.
	 */
	@DatabaseField(foreign = true)
	private UserEntity user;

	@DatabaseField
	private Integer group;

	@DatabaseField
	private String time;

	@DatabaseField(defaultValue = "0000000")
	private String week;

	/**
	 * Boolean columns with a default of 0 read back as false when no value was written.
	 */
	@DatabaseField(defaultValue = "0")
	private Boolean sw;

	@DatabaseField(defaultValue = "0")
	private Boolean synced1;

	@DatabaseField(defaultValue = "0")
	private Boolean synced2;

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

	public Integer getGroup() {
		return group;
	}

	public void setGroup(Integer group) {
		this.group = group;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public Boolean getSynced1() {
		return synced1;
	}

	public void setSynced1(Boolean synced1) {
		this.synced1 = synced1;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Boolean getSw() {
		return sw;
	}

	public void setSw(Boolean sw) {
		this.sw = sw;
	}

	public Boolean getSynced2() {
		return synced2;
	}

	public void setSynced2(Boolean synced2) {
		this.synced2 = synced2;
	}

	public static final String TABLE = "alarm_clock";
	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String GROUP = "group";
	public static final String WEEK = "week";
	public static final String TIME = "time";
}
