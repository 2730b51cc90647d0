/*
 * Request for one account's records over a span of months. Both bounds are yyyyMM integers, and
 * each is set through its own setter before sending.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

/**
 * 获取记录列表（40004）
 */
public class LoadRecordListRequestEntity {
	/*账号*/
	private String userid;

	/*开始月份 yyyyMM*/
	private Integer startTime;

	/*结束月份 yyyyMM*/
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
