/*
 * Saves one night's heart-rate and temperature samples under the current user's sleep record for
 * the band-supplied date, derives sleep states from the heart rates and scores the night.
 * handleSleepData replaces the record's samples and states and turns the sorted heart rates into
 * status codes with SleepStateConverter. It writes one SleepStateEntity per run of equal codes and
 * tracks sleep start, end and minutes to fall asleep as it goes. After the states are stored it
 * reads them back through getWakeCount and getStateDuration and passes the totals to getScore.
 * getWakeCount and getSleepDuration also serve ActionSleepstateUtil.
 */
package com.ixdevia.iwan2.util.biz;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixdevia.iwan2.common.api.bt.entity.SleepBtEntity;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.HeartRateEntity;
import com.ixdevia.iwan2.common.db.entity.SleepEntity;
import com.ixdevia.iwan2.common.db.entity.SleepStateEntity;
import com.ixdevia.iwan2.common.db.entity.TemperatureEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.record.constant.SleepState;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.StringUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 心率睡眠算法
 */
@SuppressLint("SimpleDateFormat")
public class HeartrateSleepstateUtil {

	/**
	 * Same minute-precision string format that ActionSleepstateUtil uses for SleepEntity start and
	 * end.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMddHHmm");

	/**
	 * 处理心率数据,并保存
	 * 
	 * @param context
	 * @param sleepBtEntity
	 * @return 成功返回1,失败返回0,数据太少返回-1
	 */
	public static int handleSleepData(Context context,
			SleepBtEntity sleepBtEntity) {
		DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(context);
		// 数据不足三条时丢弃
		if (sleepBtEntity.getValues().length < 3) {
			LogUtil.i("数据太少了");
			return -1;
		}
		QueryBuilder<UserEntity, String> userQb = LocalLoginServer
				.getCurrentUserQueryCondition(context);
		// Without a current-user query nothing is written and 0 is returned.
		if (userQb == null) {
			LogUtil.i("userQb有问题");
			return 0;
		} else {
			try {
				UserEntity userEntity = userQb.queryForFirst();
				if (userEntity != null) {
					Dao<SleepEntity, Integer> sleepDao = databaseHelper.getSleepDao();
					Dao<SleepStateEntity, Integer> stateDao = databaseHelper.getSleepStateDao();
					Dao<HeartRateEntity, Integer> heartRateDao = databaseHelper.getHeartRateDao();
					Dao<TemperatureEntity, Integer> tempDao = databaseHelper.getTemperatureDao();
					// 判断睡眠表中是否已经有了当天睡眠数据,没有就创建,创建依靠手环发过来的日期数据
					QueryBuilder<SleepEntity, Integer> sleepQb = sleepDao.queryBuilder();
					// The band's date is matched exactly and joined with the user, so each user
					// keeps one record per date.
					sleepQb.join(userQb).where().eq("date", sleepBtEntity.getDate());
					SleepEntity sleepEntity = sleepDao.queryForFirst(sleepQb.prepare());
					if (sleepEntity == null) {
						sleepEntity = new SleepEntity();
						sleepEntity.setDate(sleepBtEntity.getDate());
						sleepEntity.setUser(userEntity);
						sleepDao.create(sleepEntity);
					}

					// 先根据sleepid删除对应的心率和体温数据
					Calendar calendar = Calendar.getInstance();

					// Removing the old rows first makes a resent night replace its samples instead
					// of adding a second set.
					DeleteBuilder<HeartRateEntity, Integer> heartRateDeleteBuilder = heartRateDao
							.deleteBuilder();
					heartRateDeleteBuilder.where().eq("sleep_id",
							sleepEntity.getId());
					heartRateDao.delete(heartRateDeleteBuilder.prepare());
					DeleteBuilder<TemperatureEntity, Integer> tempDeleteBuilder = tempDao.deleteBuilder();
					tempDeleteBuilder.where().eq("sleep_id", sleepEntity.getId());
					tempDao.delete(tempDeleteBuilder.prepare());

					for (int i = 0; i < sleepBtEntity.getValues().length; i++) {
						// 按间隔分钟数去算每个点的具体时间
						calendar.setTime(sleepBtEntity.getStartTime());
						// E.g. an interval of 5 puts sample 3 fifteen minutes after the start; the
						// calendar is reset from the start each pass, so offsets do not build up.
						calendar.add(Calendar.MINUTE,
								sleepBtEntity.getInterval() * i);
						Date time = calendar.getTime();

						// A new entity is built for every sample, so createOrUpdate inserts a row
						// each time.
						HeartRateEntity heartRateEntity = null;
						if (heartRateEntity == null) {
							heartRateEntity = new HeartRateEntity();
							heartRateEntity.setSleep(sleepEntity);
							heartRateEntity.setTime(time);
						}
						// Each sample holds the heart rate in column 0, truncated to int, and the
						// temperature in column 1.
						heartRateEntity.setValue((int)sleepBtEntity.getValues()[i][0]);
						heartRateDao.createOrUpdate(heartRateEntity);

						TemperatureEntity tempEntity = null;
						if (tempEntity == null) {
							tempEntity = new TemperatureEntity();
							tempEntity.setSleep(sleepEntity);
							tempEntity.setTime(time);
						}
						tempEntity.setValue(sleepBtEntity.getValues()[i][1]);
						tempDao.createOrUpdate(tempEntity);
					}
					// 重新取出数据
					QueryBuilder<HeartRateEntity, Integer> heartQb = heartRateDao.queryBuilder();
					// Ascending time order lines the indexes up with sample order for the
					// converter input and the time lookups below.
					List<HeartRateEntity> heartRateEntities = heartRateDao
							.query(heartQb.orderBy("time", true).where()
									.eq("sleep_id", sleepEntity.getId())
									.prepare());

					// 清空该睡眠原来的sleepState数据
					DeleteBuilder<SleepStateEntity, Integer> stateDelBuilder = stateDao.deleteBuilder();
					stateDelBuilder.where().eq("sleep_id", sleepEntity.getId());
					stateDao.delete(stateDelBuilder.prepare());

					// 把心率值转换成数组
					float[] values = new float[heartRateEntities.size()];
					for (int i = 0; i < values.length; i++) {
						values[i] = heartRateEntities.get(i).getValue().intValue();
					}
					int state = 0;
					boolean startDateAhead = true;
					boolean endDateAhead = true;
					SleepStateEntity stateEntity = null;
					List<Integer> statuslist = SleepStateConverter.converter(values);
					int inSleepDuration = 0;
					boolean inSleepCount = false;
					// Status i takes its time from heart-rate row i+1, and the final run ends at
					// row statuslist.size()+1. heartRateEntities must therefore have at least two
					// more rows than statuslist has entries; otherwise get throws and the general
					// catch returns 0.
					for (int i = 0; i < statuslist.size(); i++) {
						int j = i + 1;
						// The first status opens the first row at row 1's time, created at once so
						// later updates have an id.
						if (i == 0) {
							state = statuslist.get(i);
							stateEntity = new SleepStateEntity();
							stateEntity.setSleep(sleepEntity);
							stateEntity.setStartTime(heartRateEntities.get(j)
									.getTime());
							stateEntity.setState(SleepState.convert(state
									+ ""));
							stateDao.create(stateEntity);
						}
						// A row closes when the code changes; the open row is also closed at the
						// final status.
						if (state != statuslist.get(i)
								|| i == statuslist.size() - 1) {
							sleepEntity.setSynced(false);
							// The old row ends exactly where the new one starts, so consecutive
							// rows share their boundaries.
							if (state != statuslist.get(i)) {
								stateEntity.setEndTime(heartRateEntities
										.get(j).getTime());
								stateDao.update(stateEntity);

								state = statuslist.get(i);
								stateEntity = new SleepStateEntity();
								stateEntity.setSleep(sleepEntity);
								stateEntity.setState(SleepState.convert(state
										+ ""));
								stateEntity.setStartTime(heartRateEntities
										.get(j).getTime());
								stateDao.create(stateEntity);
							}
							// The final row ends one sample past its last status.
							if (i == statuslist.size() - 1) {
								stateEntity.setEndTime(heartRateEntities
										.get(j + 1).getTime());
								stateDao.update(stateEntity);
							}
						}
						// The first WAKE after a non-wake stretch sets the sleep end to that row's
						// start, and each non-wake status re-arms it, so the end lands on the last
						// wake that follows sleep.
						if (stateEntity.getState().equals(SleepState.WAKE)) {
							if (endDateAhead) {
								endDateAhead = false;
								sleepEntity.setEndTime((dateFormat
										.format((stateEntity.getStartTime()))));
							}

						} else {
							endDateAhead = true;
							if (startDateAhead) {
								startDateAhead = false;
								sleepEntity.setStartTime((dateFormat
										.format((stateEntity.getStartTime()))));
							}
							// 到最后一个状态的时候需要保存结束时间
							if (i == statuslist.size() - 1) {
								// The row was closed earlier in this same pass, so its end time is
								// already set.
								sleepEntity.setEndTime((dateFormat
										.format((stateEntity.getEndTime()))));
							}
							// 计算入眠时间
							if (!inSleepCount) {
								// Only the first non-wake row sets latency; e.g. a first row
								// starting 1,800,000 ms after sample 0 gives 30 minutes, which
								// getScore counts as not under 30. If the first status is
								// non-wake, latency is the gap between samples 0 and 1.
								inSleepCount = true;
								// Taken once, as whole minutes between the first sample and the
								// first non-wake row's start.
								inSleepDuration = (int) ((stateEntity
										.getStartTime().getTime() - heartRateEntities.get(0)
										.getTime().getTime()) / 1000 / 60);
							}
						}
					}

					// 睡眠质量计算
					sleepEntity.setWakeupCount(getWakeCount(context, sleepEntity.getId()));
					// One map per state, holding that state's minutes as text; a blank value is
					// skipped.
					GenericRawResults<Map<SleepState, String>> results = getStateDuration(context,
							sleepEntity.getId());
					// totalDuration adds every state, WAKE included, while sleepDuartion adds only
					// DEEP, SHALLOW and DREAM. Each state comes in one row, so the per-state
					// variables are assigned, not added.
					int totalDuration = 0;
					int sleepDuartion = 0;
					int deepDuartion = 0;
					int lightDuration = 0;
					int remDuration = 0;
					for (Map<SleepState, String> stateDuration : results) {
						Set<SleepState> states = stateDuration.keySet();
						for (SleepState sleepState : states) {
							String time = stateDuration.get(sleepState);
							if (!StringUtil.isBlank(time)) {
								int duartionTemp = Integer.valueOf(time);
								totalDuration += duartionTemp;
								switch (sleepState) {
								case DEEP:
									deepDuartion = duartionTemp;
									sleepDuartion += duartionTemp;
									break;
								case SHALLOW:
									lightDuration = duartionTemp;
									sleepDuartion += duartionTemp;
									break;
								case DREAM:
									remDuration = duartionTemp;
									sleepDuartion += duartionTemp;
									break;
								default:
									break;
								}
							}
						}
					}
					sleepEntity.setSleepDuration(sleepDuartion);
					// The wake count is the number of WAKE rows, narrowed from Double to int.
					double score = HeartrateSleepstateUtil.getScore(
							totalDuration, sleepDuartion, inSleepDuration, sleepEntity.getWakeupCount().intValue(), deepDuartion, lightDuration,
							remDuration);
					sleepEntity.setQualityScore(score);
					sleepDao.update(sleepEntity);
					return 1;
				} else {
					LogUtil.i("userEntity有问题");
					return 0;
				}
			} catch (SQLException e) {
				// Any failure returns 0. This method opens no transaction, so rows written before
				// the exception stay.
				e.printStackTrace();
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}

	/**
	 * 得到清醒次数
	 * 
	 * @param context
	 * @param sleepId
	 * @return 清醒次数
	 * @throws SQLException
	 */
	public static Double getWakeCount(Context context, Integer sleepId)
			throws SQLException {
		// Counts WAKE rows, so the result is a number of wake segments, not minutes. COUNT always
		// gives one row, so getFirstResult has a value, parsed from text into a Double.
		DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(context);
		Dao<SleepStateEntity, Integer> stateDao = databaseHelper.getSleepStateDao();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select ").append("count(id)").append(" from ")
				.append("sleep_state").append(" where ")
				.append("sleep_id='" + sleepId + "'").append(" and ")
				.append("state ='" + SleepState.WAKE.name() + "'");
		GenericRawResults<Double> rawResults = stateDao
				.queryRaw(sqlBuffer.toString(), new RawRowMapper<Double>() {

					@Override
					public Double mapRow(String[] columnNames,
							String[] resultColumns) throws SQLException {
						return Double.valueOf(resultColumns[0]);
					}
				});
		return rawResults.getFirstResult();
	}

	/**
	 * 得到所有状态的时间
	 * 
	 * @param context
	 * @param sleepId
	 * @return 每个状态对应的分钟数
	 * @throws SQLException
	 */
	public static GenericRawResults<Map<SleepState, String>> getStateDuration(
			Context context, Integer sleepId) throws SQLException {
		DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(context);
		Dao<SleepStateEntity, Integer> stateDao = databaseHelper.getSleepStateDao();
		StringBuffer sqlBuffer = new StringBuffer();
		// Each row's minutes are truncated before summing: rows of 90 and 150 seconds add 1 + 2 =
		// 3 minutes, not 4. Rows with a null endTime add nothing, and a state with none gives a
		// null sum.
		sqlBuffer.append("select ")
				.append("sum((strftime('%s',endTime)-strftime('%s',startTime))/60)")
				.append(",state").append(" from ").append("sleep_state")
				.append(" where ").append("sleep_id='" + sleepId + "'")
				.append(" group by ").append("state");
		GenericRawResults<Map<SleepState, String>> results = stateDao
				.queryRaw(sqlBuffer.toString(),
						new RawRowMapper<Map<SleepState, String>>() {
							@Override
							public Map<SleepState, String> mapRow(
									String[] columnNames, String[] resultColumns)
									throws SQLException {
								HashMap<SleepState, String> map = new HashMap<SleepState, String>();
								// A row whose state is null maps to an empty map, which the
								// caller's loop skips. Any other value must match a SleepState
								// constant name for valueOf.
								if (resultColumns[1] != null) {
									map.put(SleepState
											.valueOf(resultColumns[1]),
											resultColumns[0]);
								}
								return map;
							}
						});
		return results;
	}

	/**
	 * 获得睡眠时长，即除去WAKE状态的总时长
	 * 
	 * @param context
	 * @param sleepId
	 * @return 睡眠分钟数
	 * @throws SQLException
	 */
	public static GenericRawResults<Integer> getSleepDuration(Context context,
			Integer sleepId) throws SQLException {
		// One aggregate row of minutes over every non-WAKE row; with no such rows the sum is null
		// and the mapper turns it into 0.
		DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(context);
		Dao<SleepStateEntity, Integer> stateDao = databaseHelper.getSleepStateDao();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select ")
				.append("sum((strftime('%s',endTime)-strftime('%s',startTime))/60)")
				.append(" from ").append("sleep_state").append(" where ")
				.append("sleep_id='" + sleepId + "'").append(" and ")
				.append("state!='" + SleepState.WAKE.name() + "'");
		GenericRawResults<Integer> results = stateDao.queryRaw(
				sqlBuffer.toString(), new RawRowMapper<Integer>() {

					@Override
					public Integer mapRow(String[] columnNames,
							String[] resultColumns) throws SQLException {
						return !StringUtil.isBlank(resultColumns[0]) ? Integer
								.valueOf(resultColumns[0]) : 0;
					}
				});
		return results;
	}

	/**
	 * 得到睡眠质量
	 * 
	 * @param totalDuartion
	 * @param sleepDuration
	 * @param fallSleepDuration
	 * @param wakeCount
	 * @param deepDuartion
	 * @param lightDuration
	 * @param remDuration
	 * @return 睡眠质量分数
	 */
	public static double getScore(int totalDuartion, int sleepDuration,
			int fallSleepDuration, int wakeCount, int deepDuartion,
			int lightDuration, int remDuration) {
		// 2.5 only when latency ≥ 30, wakes ≥ 2 and sleep < 80 all hold. 7.5 when latency < 30,
		// wakes < 2 and sleep ≥ 80 all hold, raised to 10 if deep ≥ 15 and REM ≥ 20. Any mix gives
		// 5. E.g. latency 20, 1 wake, 300 minutes and deep 10 give 7.5; latency 40 with 0 wakes
		// gives 5.
		double score = 5;
		if (fallSleepDuration >= 30 && wakeCount >= 2 && sleepDuration < 80) {
			score = 2.5;
		} else if (fallSleepDuration < 30 && wakeCount < 2
				&& sleepDuration >= 80) {
			score = 7.5;
			if (deepDuartion >= 15 && remDuration >= 20)
				score = 10;
		} else {
			score = 5;
		}
		return score;
	}

}
