/*
 * Holds one month of a user's records as an ORMLite row keyed by a generated id, with the month as
 * a yyyyMM string and the owning user referenced by account key.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;

/**
 * 一个月的简化记录，SimpleDayRecord 的上级
 */
@Deprecated
public class SimpleMonthRecordEntity extends BaseDaoEnabled<SimpleMonthRecordEntity, Integer> {

	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Only the account key is persisted, in user_id.
	 */
	@DatabaseField(foreign = true)
	private UserEntity user;

	/**
	 * yyyyMM
	 */
	@DatabaseField
	private String yearMonth;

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

	public String getYearMonth() {
		return yearMonth;
	}

	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}
}
