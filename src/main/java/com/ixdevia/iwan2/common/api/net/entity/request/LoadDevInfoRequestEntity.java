/*
 * Request that names only the account whose bound band is fetched.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 获取绑定的手环（40007）
 */
public class LoadDevInfoRequestEntity {
	/*账号*/
	private String username;

	public void setUsername(String username) {
		this.username = username;
	}
}
