/*
 * Upload body for the nightly monitoring window: the account plus start and end as four-digit HHmm
 * text, for example 2230 and 0630.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 上传睡眠监测时间（40012）
 */
public class CommitSleepTimeRequestEntity {
	/*账号*/
	private String username;

	/*开始 HHmm*/
	private String sleep;

	/*结束 HHmm*/
	private String wakeup;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setSleep(String sleep) {
		this.sleep = sleep;
	}

	public void setWakeup(String wakeup) {
		this.wakeup = wakeup;
	}
}
