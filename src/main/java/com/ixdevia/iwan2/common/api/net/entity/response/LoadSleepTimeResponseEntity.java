/*
 * Reply with the monitoring window as two HHmm strings, start and end, read through the getters.
 */
package com.ixdevia.iwan2.common.api.net.entity.response;

/**
 * 睡眠监测时间（40011 的返回）
 */
public class LoadSleepTimeResponseEntity {
	/*开始 HHmm*/
	private String sleep;

	/*结束 HHmm*/
	private String wakeup;

	public String getSleep() {
		return sleep;
	}

	public String getWakeup() {
		return wakeup;
	}
}
