/*
 * Reply holding the account's alarm list, in the same text form that is uploaded.
 */
package com.ixdevia.iwan2.common.api.net.entity.response;

/**
 * 闹钟（40009 的返回）
 */
public class LoadAlarmClockResponseEntity {
	/*g:WWWWWWWs:HHmm，多个以逗号分隔*/
	private String alarm;

	public String getAlarm() {
		return alarm;
	}
}
