/*
 * Request that names only the account whose monitoring window is fetched.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 获取睡眠监测时间（40011）
 */
public class LoadSleepTimeRequestEntity {
	/*账号*/
	private String username;

	public void setUsername(String username) {
		this.username = username;
	}
}
