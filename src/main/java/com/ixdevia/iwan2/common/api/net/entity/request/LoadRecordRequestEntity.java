/*
 * Request for one day's record, fixed at construction. Passing null as the date asks for the
 * latest day.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 获取一天的记录（40003）
 */
public class LoadRecordRequestEntity {
	/*账号*/
	private String userid;

	/*日期 yyyyMMdd，null 为最新一天*/
	private String date;

	public LoadRecordRequestEntity(String account, String date) {
		this.userid = account;
		this.date = date;
	}
}
