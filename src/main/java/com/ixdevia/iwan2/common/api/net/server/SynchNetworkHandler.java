/*
 * Runs a broadcast receiver that syncs the current user's data with the server in both directions.
 * Upload broadcasts are passed as messages to a private looper thread, which starts or cancels a
 * one-shot SynchTask on a shared Timer; the task pushes user, device, alarm, sleep-time and
 * temperature data through the server helper classes. Download broadcasts request records for the
 * logged-in user and store each returned record locally. The looper thread and the timer task
 * share the task field, which holds the single pending upload. start() must be called before any
 * broadcast arrives, and stop() ends the timer and the looper for good.
 */
package com.ixdevia.iwan2.common.api.net.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.NetworkApi;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepQualityRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepQualityRequestEntity.Datas;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepQualityRequestEntity.HeartRate;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepQualityRequestEntity.SleepState;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepQualityRequestEntity.Summary;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepQualityRequestEntity.Temperature;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordsRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadRecordResponseEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.BtDevEntity;
import com.ixdevia.iwan2.common.db.entity.HeartRateEntity;
import com.ixdevia.iwan2.common.db.entity.SleepEntity;
import com.ixdevia.iwan2.common.db.entity.SleepStateEntity;
import com.ixdevia.iwan2.common.db.entity.TemperatureEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.common.server.SleepDataServer;
import com.ixdevia.iwan2.module.bracelet.server.BtDevServer;
import com.ixdevia.iwan2.module.clock.server.AlarmClockServer;
import com.ixdevia.iwan2.module.clock.server.SleepTimeServer;
import com.ixdevia.iwan2.module.record.fragment.RecordFragment;
import com.ixdevia.iwan2.module.record.server.RecordDataServer;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;
import com.ixdevia.iwan2.util.GsonUtil;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.MyJsonParser;
import com.ixdevia.iwan2.util.StringUtil;
import com.ixdevia.iwan2.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 提交数据到服务器，与网络服务器交互的服务
 * 
 */
@SuppressLint("SimpleDateFormat")
public class SynchNetworkHandler extends BaseBroadcastReceiver {
	/**
	 * Both action strings start with this class's name, so they only match broadcasts built by
	 * upload() and download().
	 */
	public final static String ACTION_UPLOAD = SynchNetworkHandler.class
			.getName() + "_upload";
	public final static String ACTION_DOWNLOAD = SynchNetworkHandler.class
			.getName() + "_download";
	public final static String IS_SYNCH = "IS_SYNCH";
	public final static String DATA = "DATA";
	private Context context;
	private Timer timer;
	private LooperThread looperThread;
	private SynchTask task;
	private DatabaseHelper dbHelper;
	private NetworkApi api;
	/**
	 * These two formats turn stored Date values into the compact day and minute strings used in
	 * sleep upload requests.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmm");
	
	/**
	 * Takes the Timer, database helper and API once here; the receiver is not registered until
	 * start().
	 */
	public SynchNetworkHandler(Context context) {
		super();
		this.context = context;
		timer = new Timer();
		dbHelper = DatabaseHelper.getDataBaseHelper(context);
		api = ((MyApplication) context.getApplicationContext()).getApi();
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (ACTION_UPLOAD.equals(action)) {
			// A missing extra counts as true, so a bare upload broadcast starts a sync.
			boolean isSynch = intent.getBooleanExtra(IS_SYNCH, true);
			// Needs start() to have run and the looper thread to have created its handler, because
			// looperThread and its handler are only set there.
			looperThread.handler.sendEmptyMessage(isSynch ? LooperThread.MSG_SYNCH_YES
					: LooperThread.MSG_SYNCH_NO);
		} else if (ACTION_DOWNLOAD.equals(action)) {
			LogUtil.i("加载默认数据");
			UserEntity userEntity = LocalLoginServer
					.getUserEntity(context);
			// With no logged-in user the download request is skipped entirely.
			if (userEntity != null) {
				String data = intent.getStringExtra(DATA);
				if (StringUtil.isBlank(data)) {// 加载最近30条睡眠数据
					BtDevServer.loadDevInfoFromServer(context);
					ToastUtil.shortShow(context, "正在加载最近30条睡眠数据");
				}
				// The DATA value is sent as given, even when blank; the blank case differs only by
				// the extra device load and the toast above.
				LoadRecordsRequestEntity requestEntity = new LoadRecordsRequestEntity(
						userEntity.getAccount(), data);
				((MyApplication) context.getApplicationContext()).getApi()
						.loadRecords(requestEntity,
								new MyNetworkHandler() {
									@SuppressWarnings("unchecked")
									@Override
									public void backgroundSuccess(
											Object responseData) {
										NcResponseEntity ncResponseEntity = (NcResponseEntity) responseData;
										if (ncResponseEntity.isSuccess()) {
											// The response body is read as a JSON array of
											// records; a body that Gson reads as null leaves
											// entities null.
											List<LoadRecordResponseEntity> entities = GsonUtil
													.getGsonInstant()
													.fromJson(
															ncResponseEntity
																	.getDataBody(),
															new TypeToken<ArrayList<LoadRecordResponseEntity>>() {
															}.getType());
											try {
												RecordDataServer recordDataServer = new RecordDataServer(
														context);
												// A SQLException or ParseException on one record
												// ends the loop there; records saved before it stay
												// saved, and the list is not refreshed.
												for (LoadRecordResponseEntity entity : entities) {
													recordDataServer
															.saveData2Local(entity);
												}
												// The record screen is refreshed only when at least
												// one record came back.
												if(entities.size()>0){
													RecordFragment.refresh(context);
												}
											} catch (SQLException e) {
												e.printStackTrace();
											} catch (ParseException e) {
												e.printStackTrace();
											}
										}
									}
								});
			}
		}
	}

	/**
	 * Creates the looper thread on the first call only; its handler exists only after that thread
	 * has run Looper.prepare().
	 */
	public void start() {
		IntentFilter filter = new IntentFilter(ACTION_UPLOAD);
		filter.addAction(ACTION_DOWNLOAD);
		context.registerReceiver(this, filter);
		
		if (looperThread == null) {
			looperThread = new LooperThread();
			looperThread.start();
		}
	}

	public void stop() {
		context.unregisterReceiver(this);
		// A cancelled Timer cannot schedule again, so this instance cannot resume uploads after
		// stop().
		timer.cancel();
		if (looperThread.handler != null) {
			looperThread.handler.getLooper().quit();
		}
	}

	/**
	 * One-shot upload job scheduled by LooperThread; while its reference is held in task, further
	 * upload requests do not schedule a second one.
	 */
	private class SynchTask extends TimerTask {
		@Override
		public void run() {
			LogUtil.i("提交数据");
			try {
				UserInfoDataServer.saveLocalUserInfo2Server(context);
				// The callback marks the bonded device "1" as synced only after the server reports
				// the save as successful.
				BtDevServer.saveDevInfo2Server(context,new MyNetworkHandler() {
					@Override
					public void backgroundSuccess(Object responseData) {
						BtDevEntity btDevEntity = BtDevServer
								.getBondDev(context, "1");
						if (btDevEntity != null) {
							btDevEntity.setSynced(true);
							DatabaseHelper dbHelper = DatabaseHelper
									.getDataBaseHelper(context);
							try {
								Dao<BtDevEntity, Integer> btDevDao = dbHelper
										.getBtDevDao();
								btDevDao.update(btDevEntity);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// When the local alarm clock is not saved to the server, the server's copy is
				// loaded instead; sleep times follow the same rule below.
				if(!AlarmClockServer.saveAlarmClock2Server(context)){
					AlarmClockServer.loadAlarmClockFromServer(context);
				}
				if(!SleepTimeServer.saveSleepTime2Server(context)){
					SleepTimeServer.loadSleepTimeFromServer(context);
				}
				SleepDataServer.commitTempData2Server(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Clearing task lets the next upload message schedule a new run. This runs on the
			// timer thread, while the looper thread reads and sets the same field.
			task = null;
		}

		/**
		 * Builds one commit request per sleep record of the current user that is not marked
		 * synced, and sends each one on its own.
		 */
		private void synchSleep() throws SQLException {
			QueryBuilder<UserEntity, String> userQb = LocalLoginServer
					.getCurrentUserQueryCondition(context);
			// Returns with nothing sent when there is no current user query.
			if (userQb == null) {
				return;
			}
			List<SleepEntity> sleepEntities = dbHelper.getSleepDao()
					.queryBuilder().join(userQb).where().not()
					.eq("synced", true).query();
			for (final SleepEntity entity : sleepEntities) {
				final CommitSleepQualityRequestEntity requestEntity = new CommitSleepQualityRequestEntity();
				requestEntity.setUserid(entity.getUser().getAccount());
				String dateStr = dateFormat.format(entity.getDate());
				// The yyyyMMdd string is parsed into an integer, so the date goes out as an
				// eight-digit number.
				requestEntity.setDate(Integer.valueOf(dateStr));
				Datas datas = new Datas();
				requestEntity.setDatas(datas);
				ForeignCollection<HeartRateEntity> heartrateEntities = entity
						.getHeartRates();
				ArrayList<HeartRate> heartrates = new ArrayList<HeartRate>();
				for (HeartRateEntity heartRateEntity : heartrateEntities) {
					HeartRate heartRate = new HeartRate();
					heartRate.setTime(timeFormat.format(heartRateEntity
							.getTime()));
					heartRate.setValue(heartRateEntity.getValue());
					heartrates.add(heartRate);
				}
				datas.setHeartRate(heartrates);
				ForeignCollection<TemperatureEntity> temperatureEntities = entity
						.getTemperatures();
				ArrayList<Temperature> temperatures = new ArrayList<Temperature>();
				for (TemperatureEntity temperatureEntity : temperatureEntities) {
					Temperature temperature = new Temperature();
					temperature.setTime(timeFormat.format(temperatureEntity
							.getTime()));
					temperature.setValue(temperatureEntity.getValue());
					temperatures.add(temperature);
				}
				datas.setTemperature(temperatures);
				ForeignCollection<SleepStateEntity> stateEntities = entity
						.getSleepStates();
				ArrayList<SleepState> states = new ArrayList<SleepState>();
				for (SleepStateEntity stateEntity : stateEntities) {
					SleepState state = new SleepState();
					state.setStartTime(timeFormat.format(stateEntity
							.getStartTime()));
					state.setEndTime(timeFormat.format(stateEntity
							.getEndTime()));
					state.setStateCode(stateEntity.getState().getCode());
					states.add(state);
				}
				datas.setSleepState(states);
				Summary summary = new Summary();
				requestEntity.setSummary(summary);
				summary.setQuantity(entity.getQualityScore());
				summary.setSleeptime(entity.getStartTime());
				summary.setWakeuptime(entity.getEndTime());
				// A null duration is sent as the string "0" and a null wakeup count as 0.
				summary.setTime(entity.getSleepDuration() == null ? "0" : entity
						.getSleepDuration().toString());
				summary.setWakeup(entity.getWakeupCount() == null ? 0 : entity
						.getWakeupCount());
				api.commitSleepQuality(requestEntity, new MyNetworkHandler() {
					// Keeps the id of this loop's sleep record so the asynchronous callback
					// updates that record and not a later one.
					Integer sleepId;

					@Override
					public void backgroundSuccess(Object responseData) {
						NcResponseEntity ncResponseEntity = (NcResponseEntity) responseData;
						// The record is marked synced only when both the outer response and the
						// parsed JSON result report success. It is reloaded by id rather than
						// taken from the loop.
						if (ncResponseEntity.isSuccess()) {
							MyJsonParser.JsonResult result = MyJsonParser
									.paser(ncResponseEntity.getDataBody());
							if (result != null && result.isSuccess()) {
								LogUtil.i("提交数据成功");
								try {
									SleepEntity sleepEntity = dbHelper
											.getSleepDao().queryForId(sleepId);
									if (sleepEntity != null) {
										sleepEntity.setSynced(true);
										dbHelper.getSleepDao()
												.update(sleepEntity);
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}

					public MyNetworkHandler init() {
						this.sleepId = entity.getId();
						return this;
					}
				}.init());
			}
		}
	}

	/**
	 * Handles upload messages one at a time on its own thread, so its checks of task never run at
	 * the same time as each other.
	 */
	private class LooperThread extends Thread {
		public final static int MSG_SYNCH_YES = 2;
		public final static int MSG_SYNCH_NO = 1;
		public Handler handler;

		public void run() {
			Looper.prepare();
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					// Schedules the task with no delay only if none is pending; repeated requests
					// while one is pending are ignored.
					case MSG_SYNCH_YES:
						if (task == null) {
							task = new SynchTask();
							timer.schedule(task, 0L);
						}
						break;
					case MSG_SYNCH_NO:
						// Cancels a pending task and purges it from the timer queue; a task that
						// has already started keeps running.
						if (task != null) {
							task.cancel();
							timer.purge();
							task = null;
						}
						break;
					}
					// Returning false lets the Handler's own handleMessage run after this
					// callback.
					return false;
				}
			});
			Looper.loop();
		}
	}

	/**
	 * Sends the broadcast that onReceive turns into a start (true) or cancel (false) message.
	 */
	public static void upload(Context context, boolean isSynch) {
		Intent intent = new Intent(ACTION_UPLOAD);
		intent.putExtra(IS_SYNCH, isSynch);
		context.sendBroadcast(intent);
	}
	
	/**
	 * A blank date means the receiver loads the recent records instead of one date.
	 */
	public static void download(Context context, String date) {
		Intent intent = new Intent(ACTION_DOWNLOAD);
		intent.putExtra(DATA, date);
		context.sendBroadcast(intent);
	}
}
