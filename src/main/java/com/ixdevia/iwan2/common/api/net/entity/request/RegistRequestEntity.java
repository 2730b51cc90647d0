/*
 * Registration body of account, password and email, all three fixed by the constructor. The pwd
 * argument is stored as password.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 用户注册请求（100011）
 */
public class RegistRequestEntity {
	/*账号*/
	private String userid;

	/*密码*/
	private String password;

	/*邮箱*/
	private String email;

	public RegistRequestEntity(String account, String pwd, String email) {
		this.userid = account;
		this.password = pwd;
		this.email = email;
	}
}
