package com.ixdevia.iwan2.util.biz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SleepAnalysisTest {

	@Test
	public void heartRatesRankFromWakeToDeep() {
		// the first and last samples are dropped; the highest rates are awake, the lowest deep
		float[] night = { 99, 120, 121, 90, 91, 60, 61, 30, 31, 120, 30, 70 };
		assertEquals("[0, 0, 1, 1, 2, 2, 3, 3, 0, 3]", SleepStateConverter.converter(night).toString());
	}

	@Test
	public void motionGapsBecomeSleepSegments() {
		long[] seconds = { 0, 1000, 4600, 4700 };
		int[] ranges = { 100, 100, 100, 30000 };
		SleepAnalyse analyse = new SleepAnalyse();
		for (int i = 0; i < seconds.length; i++) {
			analyse.SleepDataAnaly(seconds[i], ranges[i], seconds.length);
		}
		List<String> segments = new ArrayList<String>();
		for (SleepAnalyse.SLEEP_MODLE m : analyse.SleepData) {
			segments.add(m.type + " " + m.starttime + "-" + m.stoptime);
		}
		assertEquals("[GOSLEEP 0-0, DEEPSLEEP 0-1000, LIGHTSLEEP 1000-1600, DEEPSLEEP 1600-4600, LIGHTSLEEP 4600-4700]",
				segments.toString());
	}
}
