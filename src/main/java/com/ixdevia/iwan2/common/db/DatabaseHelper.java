/*
 * Manages the app's SQLite database through OrmLite. onCreate builds thirteen entity tables, and
 * onUpgrade drops the same thirteen and rebuilds them. Typed getters create each DAO on first use
 * and keep it in a field for later calls. getDataBaseHelper returns the instance held by the
 * application object rather than constructing one. close shuts the helper down and nulls the DAO
 * fields it lists, so those getters look their DAOs up again on the next call.
 */
package com.ixdevia.iwan2.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.db.entity.ActionEntity;
import com.ixdevia.iwan2.common.db.entity.AlarmClockEntity;
import com.ixdevia.iwan2.common.db.entity.BtDevEntity;
import com.ixdevia.iwan2.common.db.entity.HeartRateEntity;
import com.ixdevia.iwan2.common.db.entity.SimpleDayRecord;
import com.ixdevia.iwan2.common.db.entity.SimpleMonthRecordEntity;
import com.ixdevia.iwan2.common.db.entity.SleepEntity;
import com.ixdevia.iwan2.common.db.entity.SleepStateEntity;
import com.ixdevia.iwan2.common.db.entity.SleepTempDataEntity;
import com.ixdevia.iwan2.common.db.entity.SleepTimeEntity;
import com.ixdevia.iwan2.common.db.entity.SynchTimeEntity;
import com.ixdevia.iwan2.common.db.entity.TemperatureEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
	/**
	 * Database file name; changing it opens a separate, empty database rather than renaming the
	 * existing file.
	 */
	private final static String DATABASE_NAME = "sleep_and_health.db";
	/**
	 * Raising this number makes the framework call onUpgrade on the next open, which drops all
	 * thirteen tables and their rows.
	 */
	private final static int DATABASE_VERSION = 1;

	/**
	 * DAO cache fields stay null until the matching getter first runs and are then reused.
	 * UserEntity is keyed by String and every other entity by Integer.
	 */
	private Dao<UserEntity, String> userDao = null;
	private Dao<SynchTimeEntity, Integer> synchTimeDao = null;
	private Dao<BtDevEntity, Integer> btDevDao = null;
	private Dao<AlarmClockEntity, Integer> alarmClockDao = null;
	private Dao<SleepTimeEntity, Integer> sleepTimeDao = null;
	private Dao<SleepEntity, Integer> sleepDao = null;
	private Dao<SleepStateEntity, Integer> SleepStateDao = null;
	private Dao<HeartRateEntity, Integer> heartRateDao = null;
	private Dao<ActionEntity, Integer> actionDao = null;
	private Dao<TemperatureEntity, Integer> temperatureDao = null;
	private Dao<SleepTempDataEntity, Integer> sleepTempDataDao = null;
	private Dao<SimpleMonthRecordEntity, Integer> SimpleMonthRecordDao = null;
	private Dao<SimpleDayRecord, Integer> simpleDayRecordDao = null;

	/**
	 * Passing null selects the default cursor factory; the database file is opened or created when
	 * it is first accessed, not here.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Casts the application context to MyApplication, so it throws ClassCastException under any
	 * other Application class. It returns the helper held there and never constructs one.
	 */
	public static DatabaseHelper getDataBaseHelper(Context context) {
		DatabaseHelper dbHelp = ((MyApplication)context.getApplicationContext()).getDbHelper();
		return dbHelp;
	}
    
	/**
	 * The framework calls this only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			// Plain createTable fails if a table already exists, which cannot happen here because
			// onCreate runs only for a new database.
			TableUtils.createTable(connectionSource, SleepEntity.class);//睡眠总汇表
			TableUtils.createTable(connectionSource, BtDevEntity.class);//绑定设备信息表
			TableUtils.createTable(connectionSource, SynchTimeEntity.class);//同步时间表
			TableUtils.createTable(connectionSource, SleepTimeEntity.class);//睡眠时间表
			TableUtils.createTable(connectionSource, AlarmClockEntity.class);//闹钟时间表
			TableUtils.createTable(connectionSource, UserEntity.class);//用户
			TableUtils.createTable(connectionSource, SleepStateEntity.class);   //睡眠状态快照表
			TableUtils.createTable(connectionSource, HeartRateEntity.class);   //心率表
			TableUtils.createTable(connectionSource, ActionEntity.class);   //动作表
			TableUtils.createTable(connectionSource, TemperatureEntity.class);   //体温表
			TableUtils.createTable(connectionSource, SleepTempDataEntity.class);   //睡眠体温数据表
			TableUtils.createTable(connectionSource, SimpleMonthRecordEntity.class);   //简化一月表
			TableUtils.createTable(connectionSource, SimpleDayRecord.class);   //简化一日表
		} catch (SQLException e) {
			// Logs under the class name, then wraps the checked SQLException, because this
			// override cannot declare it; opening the database then fails instead of continuing.
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 没有版本升级不会执行
	 * @param db
	 * @param connectionSource
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// The true flag ignores errors, so a table that is already missing does not stop the
			// remaining tables from being dropped.
			TableUtils.dropTable(connectionSource, SleepEntity.class, true);
			TableUtils.dropTable(connectionSource, TemperatureEntity.class, true);
			TableUtils.dropTable(connectionSource, HeartRateEntity.class, true);
			TableUtils.dropTable(connectionSource, ActionEntity.class, true);
			TableUtils.dropTable(connectionSource, SleepStateEntity.class, true);
			TableUtils.dropTable(connectionSource, UserEntity.class, true);
			TableUtils.dropTable(connectionSource, AlarmClockEntity.class, true);
			TableUtils.dropTable(connectionSource, SleepTimeEntity.class, true);
			TableUtils.dropTable(connectionSource, SynchTimeEntity.class, true);
			TableUtils.dropTable(connectionSource, BtDevEntity.class, true);
			TableUtils.dropTable(connectionSource, SleepTempDataEntity.class, true);
			TableUtils.dropTable(connectionSource, SimpleMonthRecordEntity.class, true);
			TableUtils.dropTable(connectionSource, SimpleDayRecord.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 绑定设备表的Dao
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<BtDevEntity, Integer> getBtDevDao() throws java.sql.SQLException {
		// On the first call this asks OrmLite for the DAO and stores it; later calls return the
		// same object until close nulls the field. The other getters follow the same pattern.
		if (btDevDao == null) {
			btDevDao = getDao(BtDevEntity.class);
		}
		return btDevDao;
	}

	/**
	 * 用户表的Dao
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<UserEntity, String> getUserDao() throws java.sql.SQLException {
		// This table is keyed by String, unlike the Integer-keyed tables, so ID lookups take the
		// user's String key.
		if (userDao == null) {
			userDao = getDao(UserEntity.class);
		}
		return userDao;
	}

	public Dao<SynchTimeEntity, Integer> getSynchTimeDao() throws java.sql.SQLException {
		if (synchTimeDao == null) {
			synchTimeDao = getDao(SynchTimeEntity.class);
		}
		return synchTimeDao;
	}

	public Dao<AlarmClockEntity, Integer> getAlarmClockDao() throws java.sql.SQLException {
		if (alarmClockDao == null) {
			alarmClockDao = getDao(AlarmClockEntity.class);
		}
		return alarmClockDao;
	}
	
	public Dao<SleepTimeEntity, Integer> getSleepTimeDao() throws java.sql.SQLException {
		if (sleepTimeDao == null) {
			sleepTimeDao = getDao(SleepTimeEntity.class);
		}
		return sleepTimeDao;
	}
	
	/**
	 * 睡眠总汇表的Dao
	 * @return
	 * @throws java.sql.SQLException
	 */
	public Dao<SleepEntity, Integer> getSleepDao() throws java.sql.SQLException {
		if(sleepDao == null) {
			sleepDao = getDao(SleepEntity.class);
		}
		return sleepDao;
	}
    /**
     * 睡眠状态快照表的Dao
     *
     * @return
     * @throws java.sql.SQLException
     */
    public Dao<SleepStateEntity, Integer> getSleepStateDao() throws java.sql.SQLException {
        if(SleepStateDao == null) {
            SleepStateDao = getDao(SleepStateEntity.class);
        }
        return SleepStateDao;
    }
    /**
     * 心率表的Dao
     *
     * @return
     * @throws java.sql.SQLException
     */
    public Dao<HeartRateEntity, Integer> getHeartRateDao() throws java.sql.SQLException {
        if(heartRateDao == null) {
            heartRateDao = getDao(HeartRateEntity.class);
        }
        return heartRateDao;
    }
    /**
     * 动作表的Dao
     *
     * @return
     * @throws java.sql.SQLException
     */
    public Dao<ActionEntity, Integer> getActionDao() throws java.sql.SQLException {
        if(actionDao == null) {
        	actionDao = getDao(ActionEntity.class);
        }
        return actionDao;
    }
    /**
     * 体温表的Dao
     *
     * @return
     * @throws java.sql.SQLException
     */
    public Dao<TemperatureEntity, Integer> getTemperatureDao() throws java.sql.SQLException {
        if(temperatureDao == null) {
        	temperatureDao = getDao(TemperatureEntity.class);
        }
        return temperatureDao;
    }
	
    /**
     * 睡眠体温数据表的Dao
     *
     * @return
     * @throws java.sql.SQLException
     */
    public Dao<SleepTempDataEntity, Integer> getSleepTempDataDao() throws java.sql.SQLException {
        if(sleepTempDataDao == null) {
        	sleepTempDataDao = getDao(SleepTempDataEntity.class);
        }
        return sleepTempDataDao;
    }

    /**
     * 简化一月表的Dao
     *
     * @return
     * @throws java.sql.SQLException
     */
    public Dao<SimpleMonthRecordEntity, Integer> getSimpleMonthRecordDao() throws java.sql.SQLException {
        if(SimpleMonthRecordDao == null) {
            SimpleMonthRecordDao = getDao(SimpleMonthRecordEntity.class);
        }
        return SimpleMonthRecordDao;
    }
	
    /**
     * 简化一日表的Dao
     *
     * @return
     * @throws java.sql.SQLException
     */
    public Dao<SimpleDayRecord, Integer> getSimpleDayRecordDao() throws java.sql.SQLException {
        if(simpleDayRecordDao == null) {
        	simpleDayRecordDao = getDao(SimpleDayRecord.class);
        }
        return simpleDayRecordDao;
    }	
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // Lets OrmLite close the helper and its connection first, then nulls the DAO references
        // listed below, so their getters fetch a DAO again instead of reusing the old one.
        super.close();
        userDao = null;
        sleepDao = null;
        SleepStateDao = null;
        heartRateDao = null;
        actionDao = null;
        temperatureDao = null;
        sleepTimeDao = null;
        alarmClockDao = null;
        synchTimeDao = null;
        btDevDao = null;
        sleepTempDataDao = null;
    }
}
