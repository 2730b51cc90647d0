/*
 * Writes test nights into the local database through the same saveData2Local that handles server
 * answers, by building the server's JSON as text and parsing it with the app's Gson instance, so
 * stored rows look exactly like downloaded ones.
 */
package com.ixdevia.iwan2.module.record;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadRecordResponseEntity;
import com.ixdevia.iwan2.module.record.server.RecordDataServer;
import com.ixdevia.iwan2.util.GsonUtil;

/**
 * Stores nights the way the app stores those the server sends, through
 * RecordDataServer.saveData2Local: from 22:00 awake 30 min, shallow 120, deep 100, dream 50, the
 * rest shallow.
 */
public class Nights {

	/** day yyyyMMdd of a night that starts at 22:00 the day before */
	public static void store(String day, int minutes, double score, int wakeups) throws Exception {
		// States run 0000-0030 code 0, 0030-0230 code 2, 0230-0410 code 3, 0410-0500 code 1 and
		// 0500-0700 code 2, that is 30, 120, 100, 50 and 120 minutes, which gives the shallow
		// 04h00', deep 01h40' and dream 00h50' RecordTest expects. The score is joined with
		// Double's own toString, so the JSON keeps a dot even under a German default locale.
		String night = "{\"date\":" + day + ",\"time\":" + minutes + ",\"wakeup\":" + wakeups + ",\"quantity\":" + score
				+ ",\"sleepTime\":\"" + day + "0030\",\"wakeupTime\":\"" + day + "0700\",\"sleepState\":["
				+ state(day, "0000", "0030", "0") + "," + state(day, "0030", "0230", "2") + "," + state(day, "0230", "0410", "3") + ","
				+ state(day, "0410", "0500", "1") + "," + state(day, "0500", "0700", "2") + "],\"temperature\":["
				+ point(day, "0000", "36.1") + "," + point(day, "0300", "35.8") + "," + point(day, "0600", "36.3") + "],\"heartRate\":["
				+ point(day, "0000", "72") + "," + point(day, "0300", "55") + "," + point(day, "0600", "68") + "]}";
		new RecordDataServer(AppHost.app()).saveData2Local(GsonUtil.getGsonInstant().fromJson(night, LoadRecordResponseEntity.class));
	}

	/**
	 * One sleep state interval whose start and end are day followed by HHmm.
	 */
	private static String state(String day, String start, String end, String code) {
		return "{\"startTime\":\"" + day + start + "\",\"endTime\":\"" + day + end + "\",\"stateCode\":\"" + code + "\"}";
	}

	/**
	 * One timed sample for the temperature or heart-rate series.
	 */
	private static String point(String day, String time, String value) {
		return "{\"time\":\"" + day + time + "\",\"value\":" + value + "}";
	}
}
