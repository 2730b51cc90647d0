/*
 * Request for several nights, fixed at construction. A null month asks for the latest thirty
 * records.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 获取多天的记录（40013）
 */
public class LoadRecordsRequestEntity {
	/*账号*/
	private String userid;

	/*月份 yyyyMM，null 为最近30条*/
	private String date;

	public LoadRecordsRequestEntity(String account, String date) {
		this.userid = account;
		this.date = date;
	}
}
