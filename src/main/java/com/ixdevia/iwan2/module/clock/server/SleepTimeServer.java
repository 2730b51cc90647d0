/*
 * Stores the current user's sleep window as "HH:MM" start and end times, sends it to the device,
 * and exchanges it with the server. setTime4EveryDay replaces the user's EVERYDAY row with a
 * single new one, defaulting blank times to 22:00 and 06:00, and puts that row in the
 * sleepTimeList cache. synch reads every row newest first and turns each one into whole start and
 * end hours for the device. loadSleepTimeFromServer converts the server's numeric "HHMM" values
 * back to "HH:MM" and saves them through setTime4EveryDay marked as synced, while
 * saveSleepTime2Server uploads the newest row.
 */
package com.ixdevia.iwan2.module.clock.server;

import android.content.Context;
import android.content.Intent;

import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadSleepTimeResponseEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.SleepTimeEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.GsonUtil;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.StringUtil;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SleepTimeServer {

	public static final String KEY_IS_FIRST = "isFirstSetClock";

	public static final String DEFAULT_START_TIME = "22:00";

	public static final String DEFAULT_END_TIME = "06:00";

	/**
	 * Cache of the user's sleep rows, replaced by setTime4EveryDay and by synch.
	 */
	public static List<SleepTimeEntity> sleepTimeList;

	public static boolean canShowToast=true;

	/**
	 * 根据起始时间和截至时间设置睡眠看护设置
	 */
	public static boolean setTime4EveryDay(Context ctx, String startTime, String endTime, boolean isSynch) throws SQLException {

		// Stays false, and nothing is written, when there is no logged-in user.
		boolean isSuccess = false;
		DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(ctx);
		Dao<SleepTimeEntity, Integer> sleepTimeDao = helper.getSleepTimeDao();

		QueryBuilder<UserEntity, String> userQb = LocalLoginServer.getCurrentUserQueryCondition(ctx);
		if (userQb != null) {

			UserEntity user = userQb.queryForFirst();
			if (user != null) {
				DeleteBuilder<SleepTimeEntity, Integer> sleepTimeDel = sleepTimeDao.deleteBuilder();
				sleepTimeDel.where().eq("user_id", user.getAccount()).and().eq("dayType", SleepTimeEntity.DayType.EVERYDAY);
				// Deleting before the insert leaves the new row as the user's only EVERYDAY row.
				sleepTimeDel.delete();

				startTime = StringUtil.isBlank(startTime) ? DEFAULT_START_TIME : startTime;
				endTime = StringUtil.isBlank(endTime) ? DEFAULT_END_TIME : endTime;

				SleepTimeEntity sleepTimeEntity = new SleepTimeEntity();
				sleepTimeEntity.setUser(user);
				sleepTimeEntity.setDayType(SleepTimeEntity.DayType.EVERYDAY);
				sleepTimeEntity.setStartTime(startTime);
				sleepTimeEntity.setEndTime(endTime);
				// isSynch true means the value already matches the server, as when it comes from
				// loadSleepTimeFromServer.
				sleepTimeEntity.setSynced(isSynch);
				sleepTimeDao.create(sleepTimeEntity);
				
				// The cache ends up holding just this row, even if the user has rows of other day
				// types.
				if (sleepTimeList == null) {
					sleepTimeList = new ArrayList<SleepTimeEntity>();
				} else {
					sleepTimeList.clear();
				}
				sleepTimeList.add(sleepTimeEntity);

				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * 获取本地数据中的所有睡眠时间
	 */
	public static List<SleepTimeEntity> getAllSleepTime(Context ctx) throws SQLException {

		List<SleepTimeEntity> sleepTimes = null;
		DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(ctx);
		Dao<SleepTimeEntity, Integer> sleepTimeDao = helper.getSleepTimeDao();

		QueryBuilder<UserEntity, String> userQb = LocalLoginServer.getCurrentUserQueryCondition(ctx);
		if (userQb != null) {
			// Ordered by id descending, so the most recently created row comes first.
			sleepTimes = sleepTimeDao.query(sleepTimeDao.queryBuilder().join(userQb).orderBy("id", false).prepare());
		}
		return sleepTimes;
	}

	/**
	 * 将本地数据库的时间同步到硬件上面去
	 */
	public static void synch(Context ctx) throws SQLException {
		canShowToast = true;
		// Reassigns the shared cache, so it becomes null when there is no current-user query.
		sleepTimeList = getAllSleepTime(ctx);
		if (sleepTimeList == null) {
			return;
		}
		for (SleepTimeEntity sleepTimeEntity : sleepTimeList) {
			LogUtil.i("设置睡眠时间");
			// Only the hour digits are used, so a start of "22:30" is sent as 22.
			int startTmp = Integer.valueOf(sleepTimeEntity.getStartTime().substring(0, 2));
			// 结束时间有分钟时向上取整到下一个小时
			int endTmp = Integer.valueOf(sleepTimeEntity.getEndTime().substring(0, 2)) + (Integer.valueOf(sleepTimeEntity.getEndTime().substring(3)) == 0 ? 0 : 1);
			
			if(MainActivity.supportBLE){
				// On the BLE path nothing is sent unless MainActivity.mState equals 1.
				if(MainActivity.mState==1){
					Intent sleeptime = new Intent("ixdevia.test.setsleep");    
			        sleeptime.putExtra("start", startTmp);    
			        if(endTmp == 24){
						endTmp = 0;
					}
			        sleeptime.putExtra("end", endTmp);
			        ctx.sendBroadcast(sleeptime);
				}
			}else{
				if (endTmp == 24) {
					endTmp = 0;
				}
				
				BtApi.setSleepTime(ctx, startTmp, endTmp);
			}
		}
	}

	/**
	 * 当前用户在本地没有睡眠时间记录时返回true
	 */
	public static boolean isFirst(Context ctx) {
		// Also returns true when there is no logged-in user or the query throws.
		DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(ctx);

		List<SleepTimeEntity> sleepTimeEntities = null;
		try {
			UserEntity userEntity = LocalLoginServer.getUserEntity(ctx);
			if (userEntity != null) {
				Dao<SleepTimeEntity, Integer> cfgdao = helper.getSleepTimeDao();
				sleepTimeEntities = cfgdao.queryBuilder().where().eq("user_id", userEntity.getAccount()).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sleepTimeEntities == null || sleepTimeEntities.size() == 0;
	}

	/**
	 * 将本地最新的睡眠时间上传到服务器
	 */
	public static boolean saveSleepTime2Server(final Context ctx) {
		try {
			// Rows come newest first, and the loop returns after sending the first one, so only
			// the newest row is uploaded.
			List<SleepTimeEntity> sleepTimeEntities = getAllSleepTime(ctx);
			if (sleepTimeEntities != null && sleepTimeEntities.size() > 0) {
				for (final SleepTimeEntity sleepTimeEntity : sleepTimeEntities) {
					CommitSleepTimeRequestEntity request = new CommitSleepTimeRequestEntity();
					// Times are sent without the colon, e.g. "22:00" becomes "2200".
					request.setSleep(sleepTimeEntity.getStartTime().replace(":", ""));
					request.setWakeup(sleepTimeEntity.getEndTime().replace(":", ""));
					request.setUsername(sleepTimeEntity.getUser().getAccount());
					((MyApplication) ctx.getApplicationContext()).getApi().commitSleepTime(request, new MyNetworkHandler() {
						@Override
						public void backgroundSuccess(Object responseData) {
							// A refused upload leaves it for the next one.
							if (!((NcResponseEntity) responseData).isSuccess()) {
								return;
							}
							// Only the row that was uploaded is marked as synced, and only when
							// the server accepts it.
							DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(ctx);
							try {
								Dao<SleepTimeEntity, Integer> sleepTimeDao = helper.getSleepTimeDao();
								sleepTimeEntity.setSynced(true);
								sleepTimeDao.update(sleepTimeEntity);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					});
					// True means a request was sent; the server's answer is not known yet.
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void loadSleepTimeFromServer(Context ctx) {
		final UserEntity user = LocalLoginServer.getUserEntity(ctx);
		final Context context=ctx;
		if (user != null) {
			LoadSleepTimeRequestEntity request = new LoadSleepTimeRequestEntity();
			request.setUsername(user.getAccount());
			((MyApplication) ctx.getApplicationContext()).getApi().loadSleepTime(request, new MyNetworkHandler() {
				@Override
				public void backgroundSuccess(Object responseData) {
					NcResponseEntity ncResponseEntity = (NcResponseEntity) responseData;
					if (ncResponseEntity.isSuccess()) {
						Gson gson = GsonUtil.getGsonInstant();
						LoadSleepTimeResponseEntity loadSleepTimeResponseEntity = gson.fromJson(ncResponseEntity.getDataBody(), LoadSleepTimeResponseEntity.class);
						try {
							if (StringUtil.isBlank(loadSleepTimeResponseEntity.getSleep()) || StringUtil.isBlank(loadSleepTimeResponseEntity.getWakeup())) {
								return;
							}
							DecimalFormat decimalFormat = new DecimalFormat("0000");
							// Example: a sleep value of "600" becomes 600, is padded by the "0000"
							// pattern to "0600", and the inserted colon gives "06:00".
							StringBuffer startTimeBuffer = new StringBuffer(decimalFormat.format(Integer.valueOf(loadSleepTimeResponseEntity.getSleep())));
							startTimeBuffer.insert(2, ":");
							String startTime = startTimeBuffer.toString();
							
							StringBuffer endTimeBuffer = new StringBuffer(decimalFormat.format(Integer.valueOf(loadSleepTimeResponseEntity.getWakeup())));
							endTimeBuffer.insert(2, ":");
							String endTime = endTimeBuffer.toString();
							// Non-numeric values throw before this call and are only logged, so
							// the local row stays unchanged.
							setTime4EveryDay(context, startTime, endTime, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
}
