/*
 * Login body holding the account and password. Both are set once in the constructor, and nothing
 * here changes them afterwards.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 用户登录请求（100012）
 */
public class LoginRequestEntity {
	/*账号*/
	private String userid;

	/*密码*/
	private String password;

	public LoginRequestEntity(String account, String password) {
		this.userid = account;
		this.password = password;
	}
}
