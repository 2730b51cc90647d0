/*
 * Uploads the signed-in user's buffered sleep samples to the server and stores the records the
 * server computes from them. commitTempData2Server reads two lists of SleepTempDataEntity rows
 * from the local database and packs their data strings into one request sent through the
 * application's API. The callback parses the response body into LoadRecordResponseEntity objects,
 * saves each through RecordDataServer, refreshes RecordFragment when any arrived, and then deletes
 * the rows it sent. A network failure only shows a log message.
 */
package com.ixdevia.iwan2.common.server;

import android.content.Context;

import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepOriginalDataRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadRecordResponseEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.SleepTempDataEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.logger.fragment.LoggerBtFragment;
import com.ixdevia.iwan2.module.record.fragment.RecordFragment;
import com.ixdevia.iwan2.module.record.server.RecordDataServer;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SleepDataServer {

	/**
	 * Returns without querying when no user is logged in, and without a network call when both
	 * lists are empty; an SQLException from the two queries propagates to the caller, while errors
	 * inside the callback are only printed.
	 */
	public static void commitTempData2Server(Context context) throws SQLException {
		UserEntity userEntity = LocalLoginServer.getUserEntity(context);
		if (null == userEntity) {
			return;
		}
		DatabaseHelper databaseHelper = DatabaseHelper.getDataBaseHelper(context);
		Dao<SleepTempDataEntity, Integer> sleepTempDataDao = databaseHelper.getSleepTempDataDao();
		// Rows with typeCode 0 become the heart-rate list, filtered by the user's account and
		// ordered by generateTime ascending so samples are sent in time order.
		List<SleepTempDataEntity> heartList = sleepTempDataDao.query(sleepTempDataDao.queryBuilder().orderBy("generateTime", true).where()
				.eq("user_id", userEntity.getAccount()).and().eq("typeCode", "0").prepare());
		CommitSleepOriginalDataRequestEntity reqEntity = new CommitSleepOriginalDataRequestEntity();
		reqEntity.setUserid(userEntity.getAccount());
		reqEntity.setHeartRates(new ArrayList<String>());
		for (SleepTempDataEntity heartEntity : heartList) {
			reqEntity.getHeartRates().add(heartEntity.getData());
		}

		// Rows with typeCode 1 fill the acts list in the same order; rows with any other typeCode
		// are neither sent nor deleted here.
		List<SleepTempDataEntity> actList = sleepTempDataDao.query(sleepTempDataDao.queryBuilder().orderBy("generateTime", true).where()
				.eq("user_id", userEntity.getAccount()).and().eq("typeCode", "1").prepare());
		reqEntity.setActs(new ArrayList<String>());
		for (SleepTempDataEntity actEntity : actList) {
			reqEntity.getActs().add(actEntity.getData());
		}

		if (reqEntity.getHeartRates().size() == 0 && reqEntity.getActs().size() == 0) {
			return;
		}
		((MyApplication) context.getApplicationContext()).getApi().commitSleepOriginal(reqEntity, new MyNetworkHandler() {
			@Override
			public void backgroundSuccess(Object obj) {
				NcResponseEntity res = (NcResponseEntity) obj;
				if (res.isSuccess()) {
					List<LoadRecordResponseEntity> entityList = GsonUtil.getGsonInstant().fromJson(res.getDataBody(),
							new TypeToken<ArrayList<LoadRecordResponseEntity>>() {
							}.getType());
					try {
						RecordDataServer recordDataServer = new RecordDataServer(context);
						for (LoadRecordResponseEntity entity : entityList) {
							recordDataServer.saveData2Local(entity);
						}
						// An empty array from the server skips the refresh but still clears the
						// sent rows.
						if (entityList.size() > 0) {
							RecordFragment.refresh(context);
						}
						// The uploaded rows are deleted only after a successful response and after
						// every record was saved. A failed request, an unsuccessful response or an
						// exception while saving leaves them for the next commit, and rows buffered
						// meanwhile wait for it too.
						sleepTempDataDao.delete(heartList);
						sleepTempDataDao.delete(actList);
						LoggerBtFragment.showLog(context, "计算完毕，快去查看睡眠情况吧");
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void backgroundFailure(Throwable error) {
				// Leaves every buffered row in place for the next call.
				LoggerBtFragment.showLog(context, "提交失败，请检查网络状态");
				super.backgroundFailure(error);
			}
		});
	}
}
