/*
 * Keeps the current user's alarm clocks in a local ORMLite table, one row per group number, and
 * moves them between that table, the device and the server. Local edits go through setClock, which
 * clears synced1; synch2Bt then sends each row with synced1 false to the device, either as a
 * broadcast intent when MainActivity.supportBLE is set or through BtApi. Server data arrives as a
 * comma-separated "group:week+switch:HHMM" string, which synch parses and merges, leaving rows
 * with pending local edits untouched. The synced2 flag tracks the upload side:
 * saveAlarmClock2Server sends the whole list when any row has synced2 false.
 */
package com.ixdevia.iwan2.module.clock.server;

import android.content.Context;
import android.content.Intent;

import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadAlarmClockResponseEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.AlarmClockEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.GsonUtil;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.StringUtil;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AlarmClockServer {

	/**
	 * Cache of the current user's clocks, refreshed only at the end of synch; setClock does not
	 * update it.
	 */
	public static List<AlarmClockEntity> clockList;

	/**
	 * Set to true each time synch2Bt runs; nothing in this class sets it back to false.
	 */
	public static boolean canShowToast = false;

	/**
	 * Creates or overwrites the clock in slot group for the logged-in user and returns it, or
	 * returns null when there is no current user.
	 */
	public static AlarmClockEntity setClock(Context ctx, int group, String week, String time, boolean sw) throws SQLException {

		AlarmClockEntity clock = null;
		DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(ctx);
		Dao<AlarmClockEntity, Integer> clockDao = helper.getAlarmClockDao();

		QueryBuilder<UserEntity, String> userQb = LocalLoginServer.getCurrentUserQueryCondition(ctx);
		if (userQb != null) {

			UserEntity user = userQb.queryForFirst();
			if (user != null) {
				// The join with the current-user query limits the lookup to that user's rows, so
				// group works as a per-user slot key.
				clock = clockDao.queryForFirst(clockDao.queryBuilder().join(userQb).where().eq("group", group).prepare());
				if (clock == null) {
					clock = new AlarmClockEntity();
					clock.setUser(user);
					clock.setGroup(group);
				}
				clock.setTime(time);
				clock.setWeek(week);
				clock.setSw(sw);
				// Clearing synced1 queues the row for synch2Bt and also stops synch from
				// overwriting it with server data.
				clock.setSynced1(false);
				clockDao.createOrUpdate(clock);
			}
		}
		return clock;
	}

	public static AlarmClockEntity getClockWithGroup(Context ctx, int group) throws SQLException {
		AlarmClockEntity clock = null;
		DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(ctx);
		Dao<AlarmClockEntity, Integer> clockDao = helper.getAlarmClockDao();

		QueryBuilder<UserEntity, String> userQb = LocalLoginServer.getCurrentUserQueryCondition(ctx);
		if (userQb != null) {

			UserEntity user = userQb.queryForFirst();
			if (user != null) {
				clock = clockDao.queryForFirst(clockDao.queryBuilder().join(userQb).where().eq("group", group).prepare());
			}
		}
		return clock;
	}

	/**
	 * Returns null, not an empty list, when there is no current-user query; callers such as
	 * synch2Bt check for that.
	 */
	public static List<AlarmClockEntity> getAllClock(Context ctx) throws SQLException {

		List<AlarmClockEntity> clocks = null;
		DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(ctx);
		Dao<AlarmClockEntity, Integer> clockDao = helper.getAlarmClockDao();

		QueryBuilder<UserEntity, String> userQb = LocalLoginServer.getCurrentUserQueryCondition(ctx);
		if (userQb != null) {
			clocks = clockDao.query(clockDao.queryBuilder().join(userQb).prepare());
		}
		return clocks;
	}

	// 将本地数据库的闹钟同步到硬件上面去
	public static void synch2Bt(final Context ctx) throws SQLException {
		canShowToast = true;
		List<AlarmClockEntity> clocks = getAllClock(ctx);
		if (clocks == null) {
			return;
		}
		for (int i = 0; i < clocks.size(); i++) {
			LogUtil.i("设置手环闹钟");

			AlarmClockEntity clock = clocks.get(i);

			// Only rows with pending local edits are sent; this method does not set synced1 back
			// to true.
			if (clock.getSynced1() == false) {
				// Time is stored as "HH:MM", so time[0] is the hour and time[1] the minutes.
				String[] time = clock.getTime().split(":");
				if(MainActivity.supportBLE){
					Intent intent = new Intent();    
			        intent.setAction("ixdevia.sleep.setalarm");
			        // Same layout as the server string, e.g. group 1, week "1111100", switch on,
			        // "07:30" gives "1:11111001:0730".
			        String alarmtime =clock.getGroup()+":"+clock.getWeek()+(clock.getSw()?1:0)+":"+time[0]+time[1];
			        intent.putExtra("alarmtime", alarmtime);    
			        ctx.sendBroadcast(intent);
				}else{
					
					BtApi.setAlarm(ctx, clock.getGroup(), clock.getWeek(), clock.getSw(), time[0], time[1]);
				}
			}
		}
	}

	/**
	 * Merges a server alarm string into the local table; synced2 becomes the upload flag of any
	 * row created here. Blank input or no current user leaves the table unchanged.
	 */
	public static void synch(Context ctx, String alarmData, boolean synced2) throws Exception {
		if (StringUtil.isBlank(alarmData)) {
			return;
		}
		DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(ctx);
		Dao<AlarmClockEntity, Integer> clockDao = helper.getAlarmClockDao();

		QueryBuilder<UserEntity, String> userQb = LocalLoginServer.getCurrentUserQueryCondition(ctx);
		UserEntity user = null;
		if (userQb != null) {
			user = userQb.queryForFirst();
			if (user == null) {
				return;
			}
		} else {
			return;
		}

		String[] clockStrs = alarmData.split(",");

		AlarmClockEntity clock = null;
		for (String clockStr : clockStrs) {
			// Example: "2:01111101:0645" splits into "2", "01111101" and "0645", giving group 2,
			// week "0111110", switch on and time "06:45".
			String[] clockStr2 = clockStr.split(":");

			// A non-numeric part throws NumberFormatException out of the method, and entries
			// earlier in the string stay saved.
			int _group = Integer.valueOf(clockStr2[0]);
			String _week = StringUtil.subString(clockStr2[1], 0, 7);
			boolean _sw = "1".equals(StringUtil.subString(clockStr2[1], 7, 1));// 下标为7的为开关
			// 1为打开,0为关闭
			String _hh = StringUtil.subString(clockStr2[2], 0, 2);

			// Out-of-range hours or minutes skip only this entry, not the rest of the string.
			if (Integer.valueOf(_hh) > 23) {
				continue;
			}

			String _mm = clockStr2[2].substring(2);
			if (Integer.valueOf(_mm) > 59) {
				continue;
			}

			clock = clockDao.queryForFirst(clockDao.queryBuilder().join(userQb).where().eq("group", _group).prepare());
			// An existing row is rewritten only while it has no pending local edit (synced1 true).
			// Its synced flags are kept as they are, and only new rows take synced1 true and the
			// given synced2.
			if (clock != null && clock.getSynced1() == false) {
				continue;
			}

			if (clock == null) {
				clock = new AlarmClockEntity();
				clock.setUser(user);
				clock.setGroup(_group);
				clock.setSynced1(true);
				clock.setSynced2(synced2);
			}
			clock.setWeek(_week);
			clock.setSw(_sw);
			clock.setTime(_hh + ":" + _mm);
			clockDao.createOrUpdate(clock);
		}

		// The cache is rebuilt from the database, so it also holds rows that this call skipped.
		clockList = getAllClock(ctx);// 同步完成后，更新当前闹钟列表缓存数据
	}

	/**
	 * 本地数据库中的闹钟有未上传的变化时，上传到服务器
	 */
	public static boolean saveAlarmClock2Server(final Context ctx) {
		// Returns true when no user is logged in or an upload was sent, and false when there is
		// nothing to upload or the query fails.
		DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(ctx);
		try {
			final Dao<AlarmClockEntity, Integer> clockDao = helper.getAlarmClockDao();
			final UserEntity user = LocalLoginServer.getUserEntity(ctx);
			if (user == null) {
				return true;
			}
			// Filters on the user_id column with the account directly, not through the
			// current-user join used elsewhere.
			final List<AlarmClockEntity> clocks = clockDao.query(clockDao.queryBuilder().where().eq("user_id", user.getAccount()).prepare());
			if (clocks.size() > 0) {
				StringBuffer clockStr = new StringBuffer();
				// Once one row without synced2 is found the flag stays true, so a single unsynced
				// row triggers the upload.
				boolean hasUnSync = false;
				for (int i = 0; i < clocks.size(); i++) {
					if (i > 0) {
						clockStr.append(",");
					}
					AlarmClockEntity clock = clocks.get(i);
					// Every row is written, synced or not, so the server gets the full list in the
					// same format that synch parses.
					clockStr.append(clock.getGroup()).append(":").append(clock.getWeek()).append(clock.getSw() ? 1 : 0).append(":").append(clock.getTime().replace(":", ""));
					if (hasUnSync == false) {
						if (clock.getSynced2()) {
							hasUnSync = false;
						} else {
							hasUnSync = true;
						}
					}
				}

				if (hasUnSync) {
					CommitAlarmClockRequestEntity request = new CommitAlarmClockRequestEntity();
					request.setUsername(user.getAccount());
					request.setAlarm(clockStr.toString());
					((MyApplication) ctx.getApplicationContext()).getApi().commitAlarmClock(request, new MyNetworkHandler() {
						@Override
						public void backgroundSuccess(Object responseData) {
							// A refused upload leaves them for the next one.
							if (!((NcResponseEntity) responseData).isSuccess()) {
								return;
							}
							// Marks every row in the sent list, which is the list built before the
							// request, so rows added meanwhile stay unsynced.
							for (AlarmClockEntity clock : clocks) {
								clock.setSynced2(true);
								try {
									clockDao.update(clock);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
							super.success(responseData);
						}
					});
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Asks the server for the user's alarm string and passes it to synch with synced2 true, so
	 * newly created rows do not count as pending uploads.
	 */
	public static void loadAlarmClockFromServer(Context ctx) {
		final UserEntity user = LocalLoginServer.getUserEntity(ctx);
		final Context context=ctx;
		if (user != null) {
			LoadAlarmClockRequestEntity request = new LoadAlarmClockRequestEntity();
			request.setUsername(user.getAccount());
			((MyApplication) ctx.getApplicationContext()).getApi().loadAlarmClock(request, new MyNetworkHandler() {
				@Override
				public void backgroundSuccess(Object responseData) {
					NcResponseEntity ncResponseEntity = (NcResponseEntity) responseData;
					if (ncResponseEntity.isSuccess()) {
						Gson gson = GsonUtil.getGsonInstant();
						LoadAlarmClockResponseEntity alarmClock = gson.fromJson(ncResponseEntity.getDataBody(), LoadAlarmClockResponseEntity.class);
						try {
							// Parse and database errors are only logged here, and success is still
							// reported below.
							AlarmClockServer.synch(context, alarmClock.getAlarm(), true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					super.success(responseData);
				}
			});
		}
	}
}
