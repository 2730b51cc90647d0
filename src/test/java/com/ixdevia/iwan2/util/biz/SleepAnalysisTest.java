/*
 * Plain JUnit tests of the sleep code, with no Robolectric. SleepStateConverter turns heart-rate
 * samples into states from 0 (awake) to 3 (deep). SleepAnalyse turns the times of motion samples
 * into typed segments, which the segments helper prints as "type start-stop".
 */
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

	/** the segments of a night of motion samples, flushed from the count-th sample on */
	private static String segments(long[] seconds, int range, int count) {
		SleepAnalyse analyse = new SleepAnalyse();
		for (int i = 0; i < seconds.length; i++) {
			// Every sample carries 100, except the last, which carries range when range is
			// positive; count is passed unchanged with every sample.
			analyse.SleepDataAnaly(seconds[i], i == seconds.length - 1 && range > 0 ? range : 100, count);
		}
		List<String> segments = new ArrayList<String>();
		for (SleepAnalyse.SLEEP_MODLE m : analyse.SleepData) {
			segments.add(m.type + " " + m.starttime + "-" + m.stoptime);
		}
		return segments.toString();
	}

	@Test
	public void motionGapsBecomeSleepSegments() {
		// The gaps of 1000, 600, 3000 and 100 seconds become deep, light, deep and light segments,
		// after an empty GOSLEEP at the first sample.
		assertEquals("[GOSLEEP 0-0, DEEPSLEEP 0-1000, LIGHTSLEEP 1000-1600, DEEPSLEEP 1600-4600, LIGHTSLEEP 4600-4700]",
				segments(new long[] { 0, 1000, 4600, 4700 }, 30000, 4));
	}

	@Test
	public void deepRunsThatBreakOffAreEachReclassified() {
		// two sudden deep gaps, then a short one: both become light, and so does the batch
		assertEquals("[GOSLEEP 0-0, LIGHTSLEEP 0-1000, LIGHTSLEEP 1000-1700, LIGHTSLEEP 1700-1760]",
				segments(new long[] { 0, 1000, 1700, 1760 }, 0, 4));
		// a long gap, deep after it and two more deep gaps, then a short one: the two follow-ups
		// become light
		assertEquals("[GOSLEEP 0-0, LIGHTSLEEP 0-600, DEEPSLEEP 600-2000, DEEPSLEEP 2000-2300, LIGHTSLEEP 2300-2600, "
				+ "LIGHTSLEEP 2600-2900, LIGHTSLEEP 2900-2960]", segments(new long[] { 0, 2000, 2300, 2600, 2900, 2960 }, 0, 6));
	}

	@Test
	public void samplesAfterAFlushStartANewGoToSleepSegment() {
		// With count 2, the third sample comes after the flush, so it opens a new GOSLEEP segment
		// at the previous sample's time, 1000.
		assertEquals("[GOSLEEP 0-0, DEEPSLEEP 0-1000, GOSLEEP 1000-1000, DEEPSLEEP 1000-2000]",
				segments(new long[] { 0, 1000, 2000 }, 0, 2));
	}
}
