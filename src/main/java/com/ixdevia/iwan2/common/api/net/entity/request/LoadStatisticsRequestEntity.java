/*
 * Request for one account's per-day statistics between two yyyyMMdd dates. The dates are held as
 * integers and set through the setters.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 获取统计（40002）
 */
public class LoadStatisticsRequestEntity {
	/*账号*/
	private String userid;

	/*开始日期 yyyyMMdd*/
	private Integer startTime;

	/*结束日期 yyyyMMdd*/
	private Integer endTime;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}
}
