/*
 * Loads one night's sleep record for the logged-in user, either by asking the server API or by
 * reading the local ORMLite database, and exposes display-ready values through getters.
 * saveData2Local writes a server response into the database in one transaction, replacing the
 * child rows of a record already stored for that date. It also sets the shared date field to the
 * response date. loadDataFromLocal reads the record for date, or the newest one when date is null,
 * and fills the three lists and the formatted summary fields. It then sets date to that record's
 * date, so the getters always reflect the last local load.
 */
package com.ixdevia.iwan2.module.record.server;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixdevia.iwan2.common.api.net.NetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadRecordResponseEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.constant.SleepQuality;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.HeartRateEntity;
import com.ixdevia.iwan2.common.db.entity.SleepEntity;
import com.ixdevia.iwan2.common.db.entity.SleepStateEntity;
import com.ixdevia.iwan2.common.db.entity.TemperatureEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.record.constant.SleepState;
import com.ixdevia.iwan2.module.record.entity.DayHeartRateEntity;
import com.ixdevia.iwan2.module.record.entity.DaySleepStateEntity;
import com.ixdevia.iwan2.module.record.entity.DayTemperatureEntity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.StringUtil;
import com.ixdevia.iwan2.util.TimeUtil;
import com.ixdevia.iwan2.util.biz.HeartrateSleepstateUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressLint("SimpleDateFormat")
public class RecordDataServer {
	/**
	 * loadDataFromLocal clears and refills these same list instances, so a list obtained earlier
	 * from a getter shows the new contents.
	 */
	private List<DaySleepStateEntity> sleepStates;
	private List<DayTemperatureEntity> temperatures;
	private List<DayHeartRateEntity> heartRates;
	//睡眠总时长
	private String totalSleepDuration="0";
	//睡眠时长等级
	private int totalDurationPercent=0;
	//睡眠得分
	private double score=0;
	/**
	 * Null until the first local load, then "--" unless a duration for that state is found.
	 */
	private String deepSleepDuration;
	private String shallowSleepDuration;
	private String dreamDuration;
	private String wakeupCount;
  //健康睡眠时长
	private static final double HEALTH_SLEEP_DURATION = 8;
	/**
	 * Starts as SOSO, but loadDataFromLocal sets it to null when no record matches.
	 */
	private SleepQuality sleepQuality=SleepQuality.SOSO;
	private Context context;
	/**
	 * Selects which record loadDataFromLocal reads, with null meaning the newest; saveData2Local
	 * and a successful load both overwrite it.
	 */
	private Date date;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private DatabaseHelper dbHelper;
	
	public RecordDataServer(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getDataBaseHelper(context);
		sleepStates = new ArrayList<DaySleepStateEntity>();
		temperatures = new ArrayList<DayTemperatureEntity>();
		heartRates = new ArrayList<DayHeartRateEntity>();
	}

	/**
	 * Only builds and sends the request; the response goes to networkHandler, and no field or
	 * table is touched here. The date is sent as yyyyMMdd or as null, and the context's
	 * application context must be MyApplication or the cast throws.
	 */
	public void loadDataFromServer(Context context, String account, Date date, NetworkHandler networkHandler) {
		LoadRecordRequestEntity requestEntity = new LoadRecordRequestEntity(account, date == null ? null : dateFormat.format(date));
    MyApplication application = (MyApplication) context.getApplicationContext();
    application.getApi().loadRecord(requestEntity, networkHandler);
	}

	@SuppressWarnings("deprecation")
	public SleepEntity loadDataFromLocal() throws SQLException, ParseException {
		// Restricts sleep records to the logged-in account; with no login the condition compares
		// the account to null.
		QueryBuilder<UserEntity, String> userQueryBuilder = dbHelper.getUserDao().queryBuilder();
		LocalLoginServer.LoginEntity loginEntity = LocalLoginServer.getLogin(context);
		userQueryBuilder.where().eq("account", loginEntity == null ? null : loginEntity.getAccount());
		
		Dao<SleepStateEntity, Integer> sleepStateDao = dbHelper.getSleepStateDao();
		// Ascending order keeps the state, temperature and heart-rate lists chronological.
		QueryBuilder<SleepStateEntity, Integer> sleepStateQb = sleepStateDao.queryBuilder().orderBy("startTime", true);

		QueryBuilder<TemperatureEntity, Integer> temperatureQb = dbHelper.getTemperatureDao().queryBuilder().orderBy("time", true);
		QueryBuilder<HeartRateEntity, Integer> heartRateQb = dbHelper.getHeartRateDao().queryBuilder().orderBy("time", true);

		Dao<SleepEntity, Integer> sleepDao = dbHelper.getSleepDao();
		QueryBuilder<SleepEntity, Integer> sleepQb = sleepDao.queryBuilder();
		// Newest date first, so queryForFirst returns the latest record when no date is set.
		sleepQb.orderBy("date", false).join(userQueryBuilder);

		if (date != null)
			sleepQb.where().eq("date", date);

		SleepEntity entity = sleepDao.queryForFirst(sleepQb.prepare());
		
		
		// The reset runs before the null check, so a missing record leaves empty lists and
		// placeholders instead of the previous record's values.
		sleepStates.clear();
		temperatures.clear();
		heartRates.clear();
		totalSleepDuration="0";
		totalDurationPercent=0;
		score=0;
		deepSleepDuration="--";
		shallowSleepDuration="--";
		dreamDuration="--";
		wakeupCount="--";
		sleepQuality=null;
		
		if (entity != null) {
			
			// Storing the found date makes a later call on this instance re-read the same record
			// even if date was null before.
			date = entity.getDate();
			List<SleepStateEntity> stateEntities = sleepStateQb.where().eq("sleep_id", entity.getId()).query();
			for (SleepStateEntity sleepStateEntity : stateEntities) {
				DaySleepStateEntity daySleepStateEntity = new DaySleepStateEntity();
				daySleepStateEntity.setStartTime(sleepStateEntity.getStartTime());
				daySleepStateEntity.setEndTime(sleepStateEntity.getEndTime());
				daySleepStateEntity.setSleepState(sleepStateEntity.getState());
				sleepStates.add(daySleepStateEntity);
			}

			List<TemperatureEntity> temperatureEntities = temperatureQb.where().eq("sleep_id", entity.getId()).query();
			for (TemperatureEntity temperatureEntity : temperatureEntities) {
				DayTemperatureEntity dayTemperatureEntity = new DayTemperatureEntity();
				dayTemperatureEntity.setValue(temperatureEntity.getValue());
				dayTemperatureEntity.setTime(temperatureEntity.getTime());
				temperatures.add(dayTemperatureEntity);
			}
			
			List<HeartRateEntity> heartRateEntities = heartRateQb.where().eq("sleep_id", entity.getId()).query();
			for (HeartRateEntity heartRateEntity : heartRateEntities) {
				DayHeartRateEntity dayHeartRateEntity = new DayHeartRateEntity();
				dayHeartRateEntity.setValue(heartRateEntity.getValue());
				dayHeartRateEntity.setTime(heartRateEntity.getTime());
				heartRates.add(dayHeartRateEntity);
			}
			
			DecimalFormat decimalFormat=new DecimalFormat("#.##");
			double tsDuration = 0;
			
			// The stored duration is in minutes, e.g. 450 becomes 7.5 hours, shown as "7.5" and
			// giving a percent of 93 (7.5 / 8 * 100 = 93.75, truncated).
			if(entity.getSleepDuration()==null){
				totalSleepDuration = "0";	
			}else{
				tsDuration = entity.getSleepDuration() /60.0;
				totalSleepDuration = decimalFormat.format(tsDuration);	
			}
			totalDurationPercent = totalDuration2percent(tsDuration);
			// A missing score counts as 0.
			score=entity.getQualityScore() == null ? 0 : entity.getQualityScore();
			// Rounds to at most two decimals, e.g. 7.456 becomes 7.46, and keeps it at float
			// precision. The text is read back with the same format, whatever the locale's decimal
			// separator.
			score=decimalFormat.parse(decimalFormat.format(score)).floatValue();
			// A null count gives "0次"; otherwise the "#" pattern drops decimals, e.g. 3.0 gives
			// "3次".
			wakeupCount=(entity.getWakeupCount()==null ? 0 :new DecimalFormat("#").format(entity.getWakeupCount()))+"次";		
	
			// Each result row maps states to duration strings. Blank values are skipped so the
			// "--" placeholder stays, states other than DEEP, SHALLOW and DREAM are ignored, and a
			// later row overwrites an earlier value for the same state.
			GenericRawResults<Map<SleepState, String>> results = HeartrateSleepstateUtil.getStateDuration(context, entity.getId());
			String duration = null;
			for (Map<SleepState, String> map : results) {
				for (SleepState key : map.keySet()) {
					duration = map.get(key);
					if (!StringUtil.isBlank(duration)) {
						switch (key) {
						case DEEP:// 深度睡眠
							deepSleepDuration = TimeUtil.formatTimeString(duration);
							break;
						case SHALLOW:// 浅度睡眠
							shallowSleepDuration = TimeUtil.formatTimeString(duration);
							break;
						case DREAM:// 做梦
							dreamDuration = TimeUtil.formatTimeString(duration);
							break;
						}
					}
				}
			}	
			
			// Derived from the rounded score, so it matches what getScore returns.
			sleepQuality=SleepQuality.convert(score);
			
			return entity;
		} else {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public void saveData2Local(final LoadRecordResponseEntity responseEntity) throws SQLException, ParseException {
		// A null or zero date means there is no record, so nothing is written and the date field
		// is left unchanged.
		if (responseEntity.getDate() == null || responseEntity.getDate() == 0)
			return;

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// The integer date, in yyyyMMdd form, is parsed through its decimal text.
		final Date tmpDate = format.parse(responseEntity.getDate().toString());
		// Set before the transaction, so the field holds the response date even if the writes
		// below fail.
		date = tmpDate;
		
		final Dao<SleepEntity, Integer> sleepDao = dbHelper.getSleepDao();
		final Dao<HeartRateEntity, Integer> heartRateDao = dbHelper.getHeartRateDao();
		final Dao<SleepStateEntity, Integer> stateDao = dbHelper.getSleepStateDao();
		final Dao<TemperatureEntity, Integer> temperatureDao = dbHelper.getTemperatureDao();

		final QueryBuilder<UserEntity, String> userQb = LocalLoginServer.getCurrentUserQueryCondition(context);

		// Nothing is stored unless a current user query exists and it finds a user row.
		if (userQb != null) {
			final UserEntity user = userQb.queryForFirst();
			if (user != null) {
				// All deletes and inserts below commit together; any exception rolls the whole set
				// back and propagates to the caller.
				TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						QueryBuilder<SleepEntity, Integer> sleepQb = sleepDao.queryBuilder();
						sleepQb.join(userQb);
						SleepEntity sleepEntity = sleepDao.queryForFirst(sleepQb.where().eq("date", tmpDate).prepare());
						if (sleepEntity == null) {
							sleepEntity = new SleepEntity();
							sleepEntity.setUser(user);
							sleepEntity.setDate(tmpDate);
						} else {
							// For a date already stored, the old child rows are removed so the
							// response's lists replace them rather than adding to them.
							stateDao.delete(sleepEntity.getSleepStates());
							heartRateDao.delete(sleepEntity.getHeartRates());
							temperatureDao.delete(sleepEntity.getTemperatures());
						}
						sleepEntity.setSleepDuration(responseEntity.getTime());
						// A missing wake-up count is stored as 0.
						sleepEntity.setWakeupCount(Double.valueOf(responseEntity.getWakeup() == null ? 0 : responseEntity.getWakeup()));
						sleepEntity.setQualityScore(responseEntity.getQuantity());
						sleepEntity.setStartTime(responseEntity.getSleepTime());
						sleepEntity.setEndTime(responseEntity.getWakeupTime());
						sleepEntity.setSynced(true);

						// Inserts a new record or updates the existing one; this must happen
						// before the children are created so they reference a saved parent.
						sleepDao.createOrUpdate(sleepEntity);

						Date tmpDate;
						List<LoadRecordResponseEntity.DaySleepStateResponseEntity> sleepStateResponseEntities = responseEntity.getSleepState();
						// Child timestamps use minute precision, and a string that fails to parse
						// throws ParseException and rolls back the whole save.
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
						for (LoadRecordResponseEntity.DaySleepStateResponseEntity sleepStateResponseEntity : sleepStateResponseEntities) {
							SleepStateEntity stateEntity = new SleepStateEntity();
							stateEntity.setSleep(sleepEntity);
							tmpDate = format.parse(sleepStateResponseEntity.getStartTime());
							stateEntity.setStartTime(tmpDate);
							tmpDate = format.parse(sleepStateResponseEntity.getEndTime());
							stateEntity.setEndTime(tmpDate);
							stateEntity.setState(SleepState.convert(sleepStateResponseEntity.getStateCode()));
							stateDao.create(stateEntity);
						}

						List<LoadRecordResponseEntity.DayTemperatureResponseEntity> temperatures = responseEntity.getTemperature();
						for (LoadRecordResponseEntity.DayTemperatureResponseEntity dayTemperatureEntity : temperatures) {
							TemperatureEntity temperatureEntity = new TemperatureEntity();
							temperatureEntity.setSleep(sleepEntity);
							temperatureEntity.setTime(format.parse(dayTemperatureEntity.getTime()));
							temperatureEntity.setValue(dayTemperatureEntity.getValue());
							temperatureDao.create(temperatureEntity);
						}

						List<LoadRecordResponseEntity.DayHeartRateResponseEntity> heartRateResponseEntities = responseEntity.getHeartRate();
						for (LoadRecordResponseEntity.DayHeartRateResponseEntity dayHeartRateEntity : heartRateResponseEntities) {
							HeartRateEntity heartRateEntity = new HeartRateEntity();
							heartRateEntity.setSleep(sleepEntity);
							heartRateEntity.setTime(format.parse(dayHeartRateEntity.getTime()));
							// The cast drops any fractional part of the value.
							heartRateEntity.setValue((int) dayHeartRateEntity.getValue());
							heartRateDao.create(heartRateEntity);
						}
						return null;
					}

				});
			}
		}
	}

	/**
	 * Replaces heartRates and temperatures with new empty lists, so references obtained earlier
	 * from the getters keep their old contents.
	 */
	public void loadData() {
		loadHeartRate();
		loadTemperature();
		loadSleepState();
	}
	private void loadSleepState() {

	}

	private void loadHeartRate() {
		heartRates = new ArrayList<DayHeartRateEntity>();
	}

	private void loadTemperature() {
		temperatures = new ArrayList<DayTemperatureEntity>();
	}
	/**
	 * Truncates toward zero, e.g. 6 hours gives 6 / 8 * 100 = 75.
	 */
	private int totalDuration2percent(double hours) {
		return (int) (hours / HEALTH_SLEEP_DURATION * 100);
	}

	public void convert(String str) {

	}

	public List<DaySleepStateEntity> getSleepStates() {
		return sleepStates;
	}

	public List<DayTemperatureEntity> getTemperatures() {
		return temperatures;
	}

	public String getTotalSleepDuration() {
		return totalSleepDuration;
	}

	public int getTotalDurationPercent() {
		return totalDurationPercent;
	}

	public static double getHealthSleepDuration() {
		return HEALTH_SLEEP_DURATION;
	}

	public double getScore() {
		return score;
	}

	public String getDeepSleepDuration() {
		return deepSleepDuration;
	}

	public String getShallowSleepDuration() {
		return shallowSleepDuration;
	}

	public String getDreamDuration() {
		return dreamDuration;
	}

	public String getWakeupCount() {
		return wakeupCount;
	}

	/**
	 * Maps a score on a 0..10 scale to 0..100, e.g. 7.46 gives 74; anything above 10 gives 100 and
	 * anything negative gives 0.
	 */
	public int getScoreProgress() {
		int scoreProgress=0;
		if(score>10){
			scoreProgress=100;
		}else if(score<0){
			scoreProgress=0;
		}else {
			scoreProgress=(int) (score*10);
		}
		return scoreProgress;
	}

	/**
	 * Clamps the unbounded percent for a progress bar, e.g. 112 becomes 100.
	 */
	public int getTotalDurationPercentProgress() {
		int result=0;
		if(totalDurationPercent>100){
			result=100;
		}else if(totalDurationPercent<0){
			result=0;
		}else {
			result=totalDurationPercent;
		}
		return result;
	}

	public SleepQuality getSleepQuality() {
		return sleepQuality;
	}

	public List<DayHeartRateEntity> getHeartRates() {
		return heartRates;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Choose the record the next loadDataFromLocal reads; null selects the newest.
	 */
	public void setDate(Date date) {
		this.date = date;
	}
	
	

}
