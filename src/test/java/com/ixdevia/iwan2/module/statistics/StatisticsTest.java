/*
 * Drives the statistics screen and its helpers with seeded nights: weekly, monthly and yearly
 * views, suggestions, chart panning, quality bands, date ranges and averages. Nights.store writes
 * a night for a yyyyMMdd day with its duration in minutes, quality score and wakeup count. The
 * screen loads averages asynchronously, so checks wait on shown text with AppHost.waitUntil before
 * reading other fields. DateSelectUtil's range methods return a start and an end and also move the
 * calendar they are given, which the range test relies on.
 */
package com.ixdevia.iwan2.module.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.constant.DateRangeUnit;
import com.ixdevia.iwan2.common.constant.SleepQuality;
import com.ixdevia.iwan2.module.record.Nights;
import com.ixdevia.iwan2.module.statistics.entity.SleepDurationEntity;
import com.ixdevia.iwan2.module.statistics.server.ChartServer;
import com.ixdevia.iwan2.module.statistics.server.DataServer;
import com.ixdevia.iwan2.util.DateSelectUtil;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/**
	 * Matches the day keys Nights.store takes; stamp keeps milliseconds so range ends such as
	 * 23:59:59.999 can be compared exactly.
	 */
	private final SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
	private final SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	@Before
	public void setUp() throws Exception {
		AppHost.signIn("jade");
	}

	/**
	 * Seven days back from any day always lands in the previous Sunday-to-Saturday week, which the
	 * tests use to put a night one week earlier.
	 */
	private String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return day.format(c.getTime());
	}

	@Test
	public void statisticsShowWeeksMonthsAndYearsWithSuggestionsAndAChart() throws Exception {
		// Tonight has 480 minutes, quality 9.5 and no wakeups; a week earlier has 240 minutes,
		// quality 3.0 and four wakeups. With one night per week, the weekly averages are that
		// night's own values: 480 / 60 gives "8h" and 240 / 60 gives "4h".
		Nights.store(daysAgo(0), 480, 9.5, 0);
		Nights.store(daysAgo(7), 240, 3.0, 4);
		Activity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		String thisWeek = DateSelectUtil.format(DateRangeUnit.WEEK, DateSelectUtil.getWeekDateRange(Calendar.getInstance(), 0));
		// The expected label uses the same current-week range the screen starts on. Waiting on the
		// duration first makes sure the load has finished before the other fields are read.
		AppHost.waitUntil("this week", () -> AppHost.text(statistics, R.id.textView_avgSleepDuration).equals("8h"));
		assertEquals(thisWeek, AppHost.text(statistics, R.id.textView_date1));
		assertEquals("9.5", AppHost.text(statistics, R.id.textView_avgSleepQuality));
		assertTrue(AppHost.text(statistics, R.id.textView_avgSleepQualitySuggest).startsWith("您本周平均睡眠质量非常好"));
		assertTrue(((ViewGroup) statistics.findViewById(R.id.layout_chart)).getChildAt(0) instanceof GraphicalView);

		// The checkbox toggles the suggestion between gone and visible, so a second click must
		// restore it.
		statistics.findViewById(R.id.checkbox_avgSleepQualitySuggest).performClick();
		assertEquals(View.GONE, statistics.findViewById(R.id.textView_avgSleepQualitySuggest).getVisibility());
		statistics.findViewById(R.id.checkbox_avgSleepQualitySuggest).performClick();
		assertEquals(View.VISIBLE, statistics.findViewById(R.id.textView_avgSleepQualitySuggest).getVisibility());

		// btn_pre moves one week back; clicking the date label afterwards returns to the current
		// week.
		statistics.findViewById(R.id.btn_pre).performClick();
		AppHost.waitUntil("last week", () -> AppHost.text(statistics, R.id.textView_avgSleepDuration).equals("4h"));
		assertEquals("4", AppHost.text(statistics, R.id.textView_avgWakeupCount));
		assertTrue(AppHost.text(statistics, R.id.textView_avgSleepDurationSuggest).startsWith("您本周平均睡眠严重不足"));
		statistics.findViewById(R.id.textView_date1).performClick();
		AppHost.waitUntil("back to this week", () -> AppHost.text(statistics, R.id.textView_date1).equals(thisWeek));

		// Switching to year or month changes the label's unit suffix, which is what the waits
		// test.
		statistics.findViewById(R.id.radioBtn_year).performClick();
		AppHost.waitUntil("this year", () -> AppHost.text(statistics, R.id.textView_date1).endsWith("年"));
		statistics.findViewById(R.id.radioBtn_month).performClick();
		AppHost.waitUntil("this month", () -> AppHost.text(statistics, R.id.textView_date1).endsWith("月"));
		// Choosing the wakeup-count legend retitles the right y axis.
		statistics.findViewById(R.id.radioBtn_legendWakeupCount).performClick();
		assertEquals(AppHost.app().getString(R.string.statistics_right_title2), AppHost.text(statistics, R.id.y2_title));
	}

	@Test
	public void aWeekLoadsWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale before = Locale.getDefault();
		// Under a German default locale 7.5 is formatted "7,5". The week must still load, and the
		// suggestion for that value must still be picked. The old locale is restored in finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			Nights.store(daysAgo(0), 450, 8.2, 1);
			Activity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
			AppHost.waitUntil("this week", () -> AppHost.text(statistics, R.id.textView_avgSleepDuration).equals("7,5h"));
			assertTrue(AppHost.text(statistics, R.id.textView_avgSleepDurationSuggest).startsWith("您本周平均睡眠充足"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aDragOnTheMonthChartShowsTheDaysAfterTheFifteenth() throws Exception {
		// A night on the 20th of last month: 280 / 60 = 4.666…, shown as "4.67h" once the month
		// view steps back.
		Calendar twentieth = Calendar.getInstance();
		twentieth.add(Calendar.MONTH, -1);
		twentieth.set(Calendar.DAY_OF_MONTH, 20);
		Nights.store(day.format(twentieth.getTime()), 280, 5, 3);
		Activity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		statistics.findViewById(R.id.radioBtn_month).performClick();
		AppHost.waitUntil("this month", () -> AppHost.text(statistics, R.id.textView_date1).endsWith("月"));
		statistics.findViewById(R.id.btn_pre).performClick();
		AppHost.waitUntil("last month", () -> AppHost.text(statistics, R.id.textView_avgSleepDuration).equals("4.67h"));
		View chart = ((ViewGroup) statistics.findViewById(R.id.layout_chart)).getChildAt(0);
		// The renderer is read by reflection from the GraphicalView. At first its x range ends
		// before day 20, so the stored night's bar is off screen.
		XYMultipleSeriesRenderer shown = ReflectionHelpers.getField(chart, "renderer");
		assertTrue(shown.getXAxisMax() < 20);

		int[] at = new int[2];
		chart.getLocationInWindow(at);
		// A horizontal drag along the chart's vertical middle runs from 80% to 20% of its width,
		// in six 10% steps 20 ms apart. Moving left pans toward later days, after which the window
		// must straddle day 20.
		float y = at[1] + chart.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		statistics.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + chart.getWidth() * 0.8f, y, 0));
		for (int i = 1; i <= 6; i++) {
			statistics.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, at[0] + chart.getWidth() * (0.8f - 0.1f * i), y, 0));
		}
		statistics.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, at[0] + chart.getWidth() * 0.2f, y, 0));
		assertTrue(shown.getXAxisMin() < 20 && 20 < shown.getXAxisMax());
	}

	@Test
	public void qualityBandsEndAtTheirScores() {
		// Each band includes its upper score: 2.5 is still VERYBAD while 2.6 is BAD, 5 is still
		// BAD, 7.5 is still SOSO and 7.6 is WELL.
		assertEquals(SleepQuality.VERYBAD, SleepQuality.convert(2.5));
		assertEquals(SleepQuality.BAD, SleepQuality.convert(2.6));
		assertEquals(SleepQuality.BAD, SleepQuality.convert(5));
		assertEquals(SleepQuality.SOSO, SleepQuality.convert(7.5));
		assertEquals(SleepQuality.WELL, SleepQuality.convert(7.6));
	}

	@Test
	public void rangesRunSundayToSaturdayAndMoveTheCalendar() {
		// 5 March 2014 at 14:37 is a Wednesday. Its week runs from Sunday 2 March at midnight to
		// Saturday 8 March at the last millisecond, whatever the time of day.
		Calendar wednesday = new GregorianCalendar(2014, Calendar.MARCH, 5, 14, 37);
		Date[] week = DateSelectUtil.getWeekDateRange(wednesday, 0);
		assertEquals("2014-03-02 00:00:00.000", stamp.format(week[0]));
		assertEquals("2014-03-08 23:59:59.999", stamp.format(week[1]));
		// An offset of -1 gives the week from 23 February. It also moves the calendar itself back
		// seven days, to Wednesday 26 February, as the next assertion shows.
		week = DateSelectUtil.getWeekDateRange(wednesday, -1);
		assertEquals("2014-02-23 00:00:00.000", stamp.format(week[0]));
		assertEquals("20140226", day.format(wednesday.getTime()));
		// From 26 February a month offset of 1 lands in March, giving 1 to 31 March; a year offset
		// of -1 from there gives all of 2013.
		Date[] month = DateSelectUtil.getMonthDateRange(wednesday, 1);
		assertEquals("2014-03-01 00:00:00.000", stamp.format(month[0]));
		assertEquals("2014-03-31 23:59:59.999", stamp.format(month[1]));
		Date[] year = DateSelectUtil.getYearDateRange(wednesday, -1);
		assertEquals("2013-01-01 00:00:00.000", stamp.format(year[0]));
		assertEquals("2013-12-31 23:59:59.999", stamp.format(year[1]));
		// A fresh calendar is used for the label because the earlier one has been moved away from
		// March 2014.
		assertEquals("2014年3月2日-3月8日", DateSelectUtil.format(DateRangeUnit.WEEK, DateSelectUtil.getWeekDateRange(new GregorianCalendar(2014, Calendar.MARCH, 5), 0)));
	}

	@Test
	public void averagesPickTheirStatesAndSuggestionBands() throws Exception {
		// one night a week, weeks back from this one
		double[][] nights = { { 299, 0, 7 }, { 419, 1, 8 }, { 539, 3, 9 }, { 540, 4, 10 } };
		// Rows hold minutes, wakeups and quality, but Nights.store takes minutes, quality and
		// wakeups, hence the swapped indices. Row i is stored i + 1 weeks back.
		for (int i = 0; i < nights.length; i++) {
			Nights.store(daysAgo(7 * (i + 1)), (int) nights[i][0], nights[i][2], (int) nights[i][1]);
		}
		DataServer data = new DataServer(AppHost.app());
		String[][] expected = { { "4.98h", "BAD", "WELL", "SOSO", "本周平均睡眠严重不足", "", "不太好" },
				{ "6.98h", "SOSO", "SOSO", "WELL", "本周平均睡眠偏少", "正常范围", "一般" },
				{ "8.98h", "WELL", "BAD", "WELL", "本周平均睡眠充足", "有点多", "较好" },
				{ "9h", "SOSO", "VERYBAD", "WELL", "本周平均睡眠有点多", "比较多", "非常好" } };
		for (String[] e : expected) {
			// Every call with -1 moves the data server one more week back, so loop pass k reads
			// the night stored k + 1 weeks ago.
			data.loadDataFromLocal(DateRangeUnit.WEEK, -1);
			// The duration is minutes over 60, with up to two decimals: 299 gives 4.98h, 419 gives
			// 6.98h, 539 gives 8.98h and 540 exactly 9h.
			assertEquals(e[0], data.getAvgSleepDuration());
			// Duration is BAD at 299, SOSO at 419, WELL at 539 and SOSO again at 540. Wakeups of
			// 0, 1, 3 and 4 give WELL, SOSO, BAD and VERYBAD. Quality 7 is SOSO and 8 to 10 are
			// WELL.
			assertEquals(Arrays.toString(e), e[1] + e[2] + e[3], data.getAvgSleepDurationState().name() + data.getAvgWakeupCountState().name()
					+ data.getAvgSleepQualityState().name());
			// These are substring checks, so the empty fragment for no wakeups accepts any text.
			// Qualities 9 and 10 share the WELL state yet expect different suggestion fragments.
			assertTrue(data.getAvgSleepDurationSuggest(), data.getAvgSleepDurationSuggest().contains(e[4]));
			assertTrue(data.getAvgWakeupCountSuggest(), data.getAvgWakeupCountSuggest().contains(e[5]));
			assertTrue(data.getAvgSleepQualitySuggest(), data.getAvgSleepQualitySuggest().contains(e[6]));
		}
	}

	@Test
	public void monthBarsMatchTheirDays() {
		// Only days 1 and 31 have entries, yet over March's 31-day range the series still gets one
		// point per day, keyed by day number. Missing days read zero, so index 15 is day 16 at 0.
		SleepDurationEntity first = new SleepDurationEntity();
		first.setTime(1);
		first.setValue(7);
		SleepDurationEntity last = new SleepDurationEntity();
		last.setTime(31);
		last.setValue(6);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		Calendar march = new GregorianCalendar(2014, Calendar.MARCH, 5);
		new ChartServer().setDataOfSleepDuration(new XYMultipleSeriesRenderer(2), dataset, Arrays.asList(first, last), DateRangeUnit.MONTH,
				DateSelectUtil.getMonthDateRange(march, 0));
		XYSeries bars = dataset.getSeries().get(0);
		assertEquals(31, bars.getItemCount());
		assertEquals(1, bars.getX(0), 0);
		assertEquals(7, bars.getY(0), 0);
		assertEquals(31, bars.getX(30), 0);
		assertEquals(6, bars.getY(30), 0);
		assertEquals(0, bars.getY(15), 0);
	}
}
