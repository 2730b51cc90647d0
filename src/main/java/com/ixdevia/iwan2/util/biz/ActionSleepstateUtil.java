/*
 * Stores band movement samples for the logged-in user under per-day sleep records, then turns them
 * into sleep-state segments. handleSleepActionData reads the list in order. An entry with range 0
 * selects or creates that day's SleepEntity and clears its actions, and each later non-zero entry
 * becomes an ActionEntity of that day. It then calls handleAction2Sleepstate, which passes each of
 * the user's sleeps that has no sleep_state rows to handleSingleSleep. That method runs the
 * actions through SleepAnalyse, merges equal consecutive results into SleepStateEntity rows, and
 * fills in start and end, wake count and duration from HeartrateSleepstateUtil's queries.
 */
package com.ixdevia.iwan2.util.biz;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixdevia.iwan2.common.api.bt.entity.ActionSleepBtEntity;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.ActionEntity;
import com.ixdevia.iwan2.common.db.entity.SleepEntity;
import com.ixdevia.iwan2.common.db.entity.SleepStateEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.record.constant.SleepState;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 睡眠数据算法
 */
@SuppressLint("SimpleDateFormat")
public class ActionSleepstateUtil {

	/**
	 * Formats the sleep start and end strings on SleepEntity to the minute.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMddHHmm");

	/**
	 * 把数据存到数据库中
	 * 
	 * @param context
	 * @param actionSleepBtEntities
	 * @return 保存成功返回true
	 */
	public static boolean handleSleepActionData(Context context,
			List<ActionSleepBtEntity> actionSleepBtEntities) {
		DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(context);
		Calendar calendar = Calendar.getInstance();
		QueryBuilder<UserEntity, String> userQb = LocalLoginServer
				.getCurrentUserQueryCondition(context);
		// Without a current-user query nothing is read or written and false is returned.
		if (userQb == null) {
			return false;
		} else {
			try {
				UserEntity userEntity = userQb.queryForFirst();
				if (userEntity != null) {
					Dao<SleepEntity, Integer> sleepDao = databaseHelper.getSleepDao();
					Dao<ActionEntity, Integer> actionDao = databaseHelper.getActionDao();
					// Holds the day chosen by the latest range-0 entry and carries over to the
					// entries after it; it stays null until the first such entry.
					SleepEntity sleepEntity = null;
					for (ActionSleepBtEntity actionSleepBtEntity : actionSleepBtEntities) {
						// A range of 0 marks the start of a day's block and is never stored as an
						// action.
						if (actionSleepBtEntity.getRange() == 0) {
							calendar.setTime(actionSleepBtEntity.getTime());
							// Only hour and minute are zeroed, so seconds and milliseconds from
							// the entry's time remain part of the date used as the lookup key.
							calendar.set(Calendar.HOUR_OF_DAY, 0);
							calendar.set(Calendar.MINUTE, 0);

							QueryBuilder<SleepEntity, Integer> sleepQb = sleepDao.queryBuilder();
							sleepQb.join(userQb).where().eq("date", calendar.getTime());
							sleepEntity = sleepDao.queryForFirst(sleepQb
									.prepare());
							if (sleepEntity == null) {
								sleepEntity = new SleepEntity();
								sleepEntity.setDate(calendar.getTime());
								sleepEntity.setUser(userEntity);
								sleepDao.create(sleepEntity);
							}

							// The day's actions are removed before its samples are written, so a
							// resent block replaces earlier data instead of adding to it.
							DeleteBuilder<ActionEntity, Integer> actionDeleteBuilder = actionDao
									.deleteBuilder();
							actionDeleteBuilder.where().eq("sleep_id", sleepEntity.getId());
							actionDeleteBuilder.delete();
						} else {
							// Non-zero entries that come before any range-0 entry have no day and
							// are dropped.
							if (sleepEntity != null) {
								QueryBuilder<ActionEntity, Integer> actionQb = actionDao.queryBuilder();
								// The day's actions were just deleted, so a match here can only be
								// an earlier entry of this same list, whose value is then
								// overwritten.
								ActionEntity actionEntity = actionDao.queryForFirst(actionQb.where()
										.eq("sleep_id", sleepEntity.getId())
										.and()
										.eq("time",
												actionSleepBtEntity.getTime())
										.prepare());
								if (actionEntity == null) {
									actionEntity = new ActionEntity();
									actionEntity.setSleep(sleepEntity);
									actionEntity.setTime(actionSleepBtEntity.getTime());
								}
								actionEntity.setValue(actionSleepBtEntity.getRange());
								actionDao.createOrUpdate(actionEntity);
							}
						}
					}
					// States are derived only for sleeps that have none yet; SQL errors in that
					// call are caught there and leave this true unchanged.
					handleAction2Sleepstate(context);
					return true;
				} else {
					return false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * 处理没有睡眠数据的睡眠数据表
	 * 
	 * @param context
	 */
	public static void handleAction2Sleepstate(Context context) {
		// Sleeps that already have sleep_state rows are left as they are.
		DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(context);
		QueryBuilder<UserEntity, String> userQb = LocalLoginServer
				.getCurrentUserQueryCondition(context);
		if (userQb != null) {
			try {
				Dao<SleepEntity, Integer> sleepDao = databaseHelper.getSleepDao();
				Dao<SleepStateEntity, Integer> stateEntityDao = databaseHelper.getSleepStateDao();
				StringBuffer sqlBuffer = new StringBuffer();
				// Collects every sleep_id in sleep_state across all users; the user filter comes
				// from the join in the next query.
				sqlBuffer.append("select ").append("sleep_id").append(" from ")
						.append("sleep_state").append(" group by ")
						.append("sleep_id");
				// SELECT sleep_id FROM sleep_state GROUP BY sleep_id
				GenericRawResults<String> rawResults = stateEntityDao
						.queryRaw(sqlBuffer.toString(),
								new RawRowMapper<String>() {

									@Override
									public String mapRow(String[] columnNames,
											String[] resultColumns)
											throws SQLException {
										return resultColumns[0];
									}
								});
				ArrayList<String> sleepids = new ArrayList<String>();
				for (String sleepId : rawResults) {
					sleepids.add(sleepId);
				}
				// select * from sleep s where s. id not in (sleepids)
				QueryBuilder<SleepEntity, Integer> sleepQb = sleepDao.queryBuilder();
				List<SleepEntity> sleepEntities = sleepDao.query(sleepQb.join(
						userQb)
						.where()
						.notIn("id", sleepids.toArray()).prepare());
				if (sleepEntities.size() != 0) {
					for (SleepEntity sleepEntity : sleepEntities) {
						// An SQLException from one sleep leaves the loop, so the remaining sleeps
						// are not processed in this call.
						handleSingleSleep(context, sleepEntity);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 处理单个睡眠
	 * 
	 * @param context
	 * @param sleepEntity
	 * @throws SQLException
	 */
	private static void handleSingleSleep(Context context,
			SleepEntity sleepEntity) throws SQLException {
		// A fresh analyser per sleep; its SleepData list is read below once every action has been
		// passed in.
		SleepAnalyse sleepAnalyse = new SleepAnalyse();
		DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(context);
		Dao<ActionEntity, Integer> actionDao = databaseHelper.getActionDao();
		Dao<SleepEntity, Integer> sleepDao = databaseHelper.getSleepDao();
		Dao<SleepStateEntity, Integer> stateDao = databaseHelper.getSleepStateDao();

		// Ascending time order, so the analyser receives samples in sequence.
		List<ActionEntity> actionEntities = actionDao.query(actionDao
				.queryBuilder().orderBy("time", true).where()
				.eq("sleep_id", sleepEntity.getId()).prepare());
		// Old states are deleted before actions are checked, so a sleep with no actions is left
		// with no state rows and its SleepEntity is not updated.
		DeleteBuilder<SleepStateEntity, Integer> stateDelBuilder = stateDao.deleteBuilder();
		stateDelBuilder.where().eq("sleep_id", sleepEntity.getId());
		stateDelBuilder.delete();
		if (actionEntities.size() > 0) {
			for (int i = 0; i < actionEntities.size(); i++) {
				ActionEntity actionEntity = actionEntities.get(i);
				// Time goes in as whole seconds since the epoch, with the value and the total
				// sample count.
				sleepAnalyse.SleepDataAnaly(
						actionEntity.getTime().getTime() / 1000,
						actionEntity.getValue(), actionEntities.size());
			}
		} else {
			return;
		}

		SleepStateEntity stateEntity = null;
		// startDateAhead lets only the first non-wake segment set the sleep start. endDateAhead
		// lets the first wake after sleep set the end, and each non-wake segment re-arms it. E.g.
		// LIGHT, DEEP, WAKE, LIGHT, WAKE gives start = first LIGHT's start and end = second WAKE's
		// start.
		boolean startDateAhead = true;
		boolean endDateAhead = true;
		ArrayList<SleepStateEntity> stateEntities = new ArrayList<SleepStateEntity>();
		for (int i = 0; i < sleepAnalyse.SleepData.size(); i++) {
			SleepAnalyse.SLEEP_MODLE sleepModle = sleepAnalyse.SleepData.get(i);
			// Other result types are skipped without closing the open segment, so equal states on
			// both sides of them merge into one row.
			if (sleepModle.type == SleepAnalyse.SLEEP_TYPE.DEEPSLEEP
					|| sleepModle.type == SleepAnalyse.SLEEP_TYPE.LIGHTSLEEP
					|| sleepModle.type == SleepAnalyse.SLEEP_TYPE.WEAKUP) {
				// A new row starts on the first kept result or on a change of converted state;
				// equal consecutive results only extend the end time.
				if (stateEntity == null
						|| !(SleepState.convert(sleepModle.type.code))
								.equals((stateEntity.getState()))) {
					stateEntity = new SleepStateEntity();
					stateEntity.setSleep(sleepEntity);
					stateEntity.setStartTime(new Date(
							sleepModle.starttime * 1000L));
					stateEntity.setState(SleepState
							.convert(sleepModle.type.code));
					stateEntities.add(stateEntity);
				}
				stateEntity.setEndTime(new Date(sleepModle.stoptime * 1000L));
				if (sleepModle.type == SleepAnalyse.SLEEP_TYPE.WEAKUP) {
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
				}
			}
		}
		if (stateEntity == null) {
			return;
		}
		// Rows are inserted only after the loop, so each is stored with its final end time.
		for (SleepStateEntity sleepStateEntity : stateEntities) {
			stateDao.create(sleepStateEntity);
		}
		// 最后一个状态不是清醒时,以其结束时间作为睡眠结束时间
		if (stateEntity.getState() != SleepState.WAKE) {
			sleepEntity.setEndTime((dateFormat.format((stateEntity.getEndTime()))));
		}

		// 睡眠质量计算
		sleepEntity.setWakeupCount(HeartrateSleepstateUtil.getWakeCount(
				context, sleepEntity.getId()));

		// Wake count above counts the WAKE rows just inserted. This query returns one aggregate
		// row; the loop keeps its value, and 0 stays if none comes back.
		GenericRawResults<Integer> sleepDuartions = HeartrateSleepstateUtil.getSleepDuration(
				context, sleepEntity.getId());
		int sleepDuartion = 0;
		for (Integer sleepDuartionInDb : sleepDuartions) {
			sleepDuartion = sleepDuartionInDb;
		}
		sleepEntity.setSleepDuration(sleepDuartion);
		sleepDao.update(sleepEntity);

	}

}
