/*
 * Maps a synch_time row: the moment of a user's last sync with the bracelet, linked through
 * user_id and stored as formatted text.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 上次与手环同步的时间，每个用户一行
 */
@DatabaseTable(tableName = "synch_time")
public class SynchTimeEntity extends BaseDaoEnabled<SynchTimeEntity, Integer> {

	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Only the account key is stored, in user_id, and a per-user lookup matches on that column.
	 */
	@DatabaseField(foreign = true)
	private UserEntity user;

	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date time;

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

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * Column names for hand-built queries.
	 */
	public static final String TABLE = "synch_time";
	public static final String USER_ID = "user_id";
	public static final String TIME = "time";
}
