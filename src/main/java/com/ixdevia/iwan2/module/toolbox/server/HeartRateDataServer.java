/*
 * Holds one heart-rate reading with a state text and a suggestion. loadData fills them with fixed
 * values, then broadcasts an Intent with action "BluetoothService.response" so that receivers can
 * read the values through the getters.
 */
package com.ixdevia.iwan2.module.toolbox.server;

import android.app.Activity;
import android.content.Intent;

public class HeartRateDataServer {

	private Integer heartRate;
	private String heartRateState;
	private String suggest;
	public Integer getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(Integer heartRate) {
		this.heartRate = heartRate;
	}
	public String getHeartRateState() {
		return heartRateState;
	}
	public void setHeartRateState(String heartRateState) {
		this.heartRateState = heartRateState;
	}
	public String getSuggest() {
		return suggest;
	}
	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
	
	public void loadData(Activity act) {
		heartRate = 58;
		heartRateState = "正常";
		suggest = "保持良好的睡眠与休息，少生气浮躁";
		// The broadcast carries no extras; receivers must read this object.
		Intent intent = new Intent("BluetoothService.response");
	    act.sendBroadcast(intent);
	}
}
