/*
 * Reply holding the bound band's MAC; an empty value means no band is bound.
 */
package com.ixdevia.iwan2.common.api.net.entity.response;

/**
 * 绑定的手环（40007 的返回）
 */
public class LoadDevInfoResponseEntity {
	/*12位MAC，空为未绑定*/
	private String mac;

	public String getMac() {
		return mac;
	}
}
