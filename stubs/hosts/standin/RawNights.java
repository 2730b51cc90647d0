/*
 * compute puts the motion nights and then the heart nights into one map keyed by the yyyyMMdd
 * date, so a heart night replaces a motion night of the same day and the nights come out in date
 * order. Heart chunks are grouped by start time, ordered by start index, merged and expanded into
 * one timestamp per sample at the chunk interval. Motion pages are split into nights at range-0
 * records, keyed by their day. Both paths fold consecutive equal states into Row spans through
 * add, and night turns those spans into whole-minute totals, a fall-asleep delay, a wake count and
 * a score. The shared SimpleDateFormat fields are not thread-safe, so they rely on compute being
 * synchronized on the class.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdevia.iwan2.common.api.bt.entity.ActionSleepBtEntity;
import com.ixdevia.iwan2.common.api.bt.entity.SleepBtEntity;
import com.ixdevia.iwan2.module.record.constant.SleepState;
import com.ixdevia.iwan2.util.biz.HeartrateSleepstateUtil;
import com.ixdevia.iwan2.util.biz.SleepAnalyse;
import com.ixdevia.iwan2.util.biz.SleepStateConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the NetworkCenter stand-in: turns the band's raw history (40014) into nights in the shape
 * RecordDataServer.saveData2Local reads. The analysis is the app's own: SleepBtEntity and
 * ActionSleepBtEntity parse the raw strings, SleepStateConverter ranks the heart rates,
 * SleepAnalyse classifies the motion, HeartrateSleepstateUtil.getScore scores the night. Rows are
 * built as HeartrateSleepstateUtil and ActionSleepstateUtil build them; a night with heart rates
 * keeps those states, as the app's heart path overrides its motion path.
 */
class RawNights {
	private static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyyMMddHHmm");
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");

	/** one sleep_state row */
	private static class Row {
		SleepState state;
		Date start;
		Date end;
	}

	static synchronized List<JsonObject> compute(List<String> heartRates, List<String> acts) throws Exception {
		Map<String, JsonObject> nights = new TreeMap<String, JsonObject>();
		for (JsonObject night : motionNights(acts)) {
			nights.put(night.get("date").getAsString(), night);
		}
		for (JsonObject night : heartNights(heartRates)) {
			nights.put(night.get("date").getAsString(), night);
		}
		return new ArrayList<JsonObject>(nights.values());
	}

	/**
	 * Chunks of one night share their start time; a repeated chunk counts once.
	 */
	private static List<JsonObject> heartNights(List<String> raw) throws Exception {
		Map<Date, Map<Integer, SleepBtEntity>> chunks = new LinkedHashMap<Date, Map<Integer, SleepBtEntity>>();
		for (String s : raw) {
			SleepBtEntity chunk = SleepBtEntity.convert(s);
			if (chunk != null) {
				if (!chunks.containsKey(chunk.getStartTime())) {
					chunks.put(chunk.getStartTime(), new TreeMap<Integer, SleepBtEntity>());
				}
				chunks.get(chunk.getStartTime()).put(chunk.getStartIndex(), chunk);
			}
		}
		List<JsonObject> nights = new ArrayList<JsonObject>();
		for (Map<Integer, SleepBtEntity> night : chunks.values()) {
			SleepBtEntity merged = SleepBtEntity.convert(new ArrayList<SleepBtEntity>(night.values()));
			double[][] values = merged.getValues();
			// fewer than three samples make no night, as in HeartrateSleepstateUtil
			if (values.length < 3) {
				continue;
			}
			Date[] times = new Date[values.length];
			float[] rates = new float[values.length];
			JsonArray heartRate = new JsonArray();
			JsonArray temperature = new JsonArray();
			Calendar calendar = Calendar.getInstance();
			for (int i = 0; i < values.length; i++) {
				calendar.setTime(merged.getStartTime());
				calendar.add(Calendar.MINUTE, merged.getInterval() * i);
				times[i] = calendar.getTime();
				rates[i] = (int) values[i][0];
				heartRate.add(point(times[i], (int) values[i][0]));
				temperature.add(point(times[i], values[i][1]));
			}
			// rank i stands for sample i + 1; the last row ends at the last sample
			List<Integer> ranks = SleepStateConverter.converter(rates);
			List<Row> rows = new ArrayList<Row>();
			for (int i = 0; i < ranks.size(); i++) {
				add(rows, SleepState.convert(String.valueOf(ranks.get(i))), times[i + 1], times[i + 1]);
			}
			rows.get(rows.size() - 1).end = times[values.length - 1];
			nights.add(night(merged.getDate(), rows, times[0], heartRate, temperature));
		}
		return nights;
	}

	/**
	 * A record with range 0 heads a night and starts it afresh; records before the first header
	 * are dropped, a repeated time keeps its last value.
	 */
	private static List<JsonObject> motionNights(List<String> raw) throws Exception {
		Map<Date, TreeMap<Date, Integer>> records = new LinkedHashMap<Date, TreeMap<Date, Integer>>();
		TreeMap<Date, Integer> current = null;
		for (String page : raw) {
			for (ActionSleepBtEntity record : ActionSleepBtEntity.convert(page)) {
				if (record.getRange() == 0) {
					current = new TreeMap<Date, Integer>();
					records.put(DAY.parse(DAY.format(record.getTime())), current);
				} else if (current != null) {
					current.put(record.getTime(), record.getRange());
				}
			}
		}
		List<JsonObject> nights = new ArrayList<JsonObject>();
		for (Map.Entry<Date, TreeMap<Date, Integer>> night : records.entrySet()) {
			if (night.getValue().isEmpty()) {
				continue;
			}
			SleepAnalyse analyse = new SleepAnalyse();
			for (Map.Entry<Date, Integer> record : night.getValue().entrySet()) {
				analyse.SleepDataAnaly(record.getKey().getTime() / 1000, record.getValue(), night.getValue().size());
			}
			List<Row> rows = new ArrayList<Row>();
			for (SleepAnalyse.SLEEP_MODLE m : analyse.SleepData) {
				if (m.type == SleepAnalyse.SLEEP_TYPE.DEEPSLEEP || m.type == SleepAnalyse.SLEEP_TYPE.LIGHTSLEEP
						|| m.type == SleepAnalyse.SLEEP_TYPE.WEAKUP) {
					add(rows, SleepState.convert(m.type.code), new Date(m.starttime * 1000L), new Date(m.stoptime * 1000L));
				}
			}
			if (!rows.isEmpty()) {
				nights.add(night(night.getKey(), rows, night.getValue().firstKey(), new JsonArray(), new JsonArray()));
			}
		}
		return nights;
	}

	/**
	 * Extends the last row while the state stays, else opens a new row.
	 */
	private static void add(List<Row> rows, SleepState state, Date start, Date end) {
		Row last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
		if (last == null || last.state != state) {
			if (last != null) {
				last.end = start;
			}
			last = new Row();
			last.state = state;
			last.start = start;
			rows.add(last);
		}
		last.end = end;
	}

	/**
	 * Sleep starts at the first non-wake row and ends where the last wake run after sleep starts,
	 * or at the end of the night if it does not end awake. Minutes per row are whole minutes, as
	 * the app's SQL sums them.
	 */
	private static JsonObject night(Date date, List<Row> rows, Date recordStart, JsonArray heartRate, JsonArray temperature) {
		Map<SleepState, Integer> minutes = new TreeMap<SleepState, Integer>();
		int total = 0;
		int wakes = 0;
		Row firstSleep = null;
		int lastSleep = -1;
		JsonArray states = new JsonArray();
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			int m = (int) ((row.end.getTime() - row.start.getTime()) / 1000 / 60);
			minutes.put(row.state, (minutes.containsKey(row.state) ? minutes.get(row.state) : 0) + m);
			total += m;
			if (row.state == SleepState.WAKE) {
				wakes++;
			} else {
				firstSleep = firstSleep == null ? row : firstSleep;
				lastSleep = i;
			}
			JsonObject state = new JsonObject();
			state.addProperty("startTime", MINUTE.format(row.start));
			state.addProperty("endTime", MINUTE.format(row.end));
			state.addProperty("stateCode", row.state.getCode());
			states.add(state);
		}
		int deep = get(minutes, SleepState.DEEP);
		int light = get(minutes, SleepState.SHALLOW);
		int dream = get(minutes, SleepState.DREAM);
		int fallAsleep = firstSleep == null ? 0 : (int) ((firstSleep.start.getTime() - recordStart.getTime()) / 1000 / 60);

		JsonObject night = new JsonObject();
		night.addProperty("date", Integer.valueOf(DAY.format(date)));
		night.addProperty("time", deep + light + dream);
		night.addProperty("wakeup", wakes);
		night.addProperty("quantity", HeartrateSleepstateUtil.getScore(total, deep + light + dream, fallAsleep, wakes, deep, light, dream));
		night.addProperty("sleepTime", firstSleep == null ? null : MINUTE.format(firstSleep.start));
		night.addProperty("wakeupTime", MINUTE.format(lastSleep == rows.size() - 1 ? rows.get(lastSleep).end
				: rows.get(lastSleep + 1).start));
		night.add("sleepState", states);
		night.add("temperature", temperature);
		night.add("heartRate", heartRate);
		return night;
	}

	private static int get(Map<SleepState, Integer> minutes, SleepState state) {
		return minutes.containsKey(state) ? minutes.get(state) : 0;
	}

	private static JsonObject point(Date time, Number value) {
		JsonObject point = new JsonObject();
		point.addProperty("time", MINUTE.format(time));
		point.addProperty("value", value);
		return point;
	}
}
