/*
 * Upload body for a band's raw readings: one account id plus two lists of raw text lines, one for
 * heart rate and temperature and one for motion. The lists also have getters, so a caller can read
 * them back after setting them.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

import java.util.List;

/**
 * 上传手环原始数据（40014）
 */
public class CommitSleepOriginalDataRequestEntity {
	/*账号*/
	private String userid;

	/*心率体温原始数据*/
	private List<String> heartRates;

	/*动作原始数据*/
	private List<String> acts;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public List<String> getHeartRates() {
		return heartRates;
	}

	public void setHeartRates(List<String> heartRates) {
		this.heartRates = heartRates;
	}

	public List<String> getActs() {
		return acts;
	}

	public void setActs(List<String> acts) {
		this.acts = acts;
	}
}
