/*
 * Upload body for one account's alarm list; callers fill both fields through the setters before
 * sending.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 上传闹钟（40010）
 */
public class CommitAlarmClockRequestEntity {
	/*账号*/
	private String username;

	/*g:WWWWWWWs:HHmm，多个以逗号分隔*/
	private String alarm;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}
}
