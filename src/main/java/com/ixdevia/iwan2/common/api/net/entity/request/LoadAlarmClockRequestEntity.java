/*
 * Request that names only the account whose alarms should be fetched.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 获取闹钟（40009）
 */
public class LoadAlarmClockRequestEntity {
	/*账号*/
	private String username;

	public void setUsername(String username) {
		this.username = username;
	}
}
