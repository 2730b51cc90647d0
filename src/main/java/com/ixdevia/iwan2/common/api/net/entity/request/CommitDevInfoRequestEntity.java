/*
 * Upload body that pairs an account with its band's MAC, filled through the two setters before
 * sending.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 上传绑定的手环（40008）
 */
public class CommitDevInfoRequestEntity {
	/*账号*/
	private String username;

	/*12位MAC，不带冒号*/
	private String mac;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
