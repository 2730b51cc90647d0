/*
 * Password-recovery body fixed in the constructor. The account argument is stored as userid, and
 * both getters are there for the XML writer.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 找回密码请求（30014），由 XmlUtil 写成 XML
 */
public class FindpwdRequestEntity {
	/*账号*/
	private String userid;

	/*邮箱*/
	private String email;

	public FindpwdRequestEntity(String account, String email) {
		this.userid = account;
		this.email = email;
	}

	public String getUserid() {
		return userid;
	}

	public String getEmail() {
		return email;
	}
}
