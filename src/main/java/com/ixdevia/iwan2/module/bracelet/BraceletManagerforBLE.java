/*
 * Drives the Bluetooth LE wristband screen. It shows connection state, battery level and the last
 * sync time, and runs a sync of heart-rate data and then action data by trading broadcasts with
 * another component. Data chunks arrive as LOAD_HEART and LOAD_ACT broadcasts. ConnectStateBroad
 * passes these to storeHeart or downAct, which save each chunk in the local database and send a
 * broadcast such as readheart or writeaction to move the exchange on. State is shared through
 * statics: MainActivity.mState (1 is treated as connected, 2 triggers a connect request) and
 * SleepBtEntity.sleepBtEntities, which buffers heart packets until a set is complete.
 */
package com.ixdevia.iwan2.module.bracelet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.entity.ActionSleepBtEntity;
import com.ixdevia.iwan2.common.api.bt.entity.SleepBtEntity;
import com.ixdevia.iwan2.common.api.bt.exception.BluetoothDataNotIntegrityException;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.BtDevEntity;
import com.ixdevia.iwan2.common.db.entity.SleepTempDataEntity;
import com.ixdevia.iwan2.common.db.entity.SynchTimeEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.common.server.SleepDataServer;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.BraceletConnectForBLE;
import com.ixdevia.iwan2.module.clock.ClockActivity;
import com.ixdevia.iwan2.module.clock.SleepTimeActivity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.NetworkUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 蓝牙4.0手环管理界面.
 * 
 */
public class BraceletManagerforBLE extends Activity implements
		View.OnClickListener {
	/* 蓝牙状态、电量及数据下载等广播 */
	public static final String CANCEL_SCAN = "ixdevia.sport.cancelscan";
	public static final String BATTERY_VALUE = "ixdevia.sport.batteryvalue";
	public static final String LOAD_HEART = "ixdevia.sport.downheart";
	public static final String LOAD_ACT = "ixdevia.sport.downact";
	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
	 * whole life of the activity, even while it is stopped.
	 */
	private BroadcastReceiver receiver = null;
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Set by the connection-change broadcast and cleared by the next battery reading, so each new
	 * connection starts the heart-rate sync exactly once.
	 */
	private boolean isFirst;
	/* 电量 */
	TextView battery;
	/* 电量图标 */
	ImageView loop_img_power;
	/* 连接状态 */
	TextView state;
	/* 绑定手环 */
	Button btn_connect;
	/* 同步数据 */
	ImageView imageView_synch;
	/* 睡眠时间 */
	RelativeLayout layout_sleepTimeOption;
	/* 闹钟 */
	RelativeLayout layout_clockTimeOption;

	/* 上次同步时间 */
	TextView synTime;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bracelet_manage_forble);
		state = (TextView) findViewById(R.id.textView_state);
		battery = (TextView) findViewById(R.id.textView_energy);
		loop_img_power = (ImageView) findViewById(R.id.imageView_battery);
		btn_connect = (Button) findViewById(R.id.btn_connect);
		imageView_synch = (ImageView) findViewById(R.id.imageView_synch);
		layout_sleepTimeOption = (RelativeLayout) findViewById(R.id.layout_sleepTimeOption);
		layout_clockTimeOption = (RelativeLayout) findViewById(R.id.layout_ClockOption);
		synTime = (TextView) findViewById(R.id.textView_synchTime);

		layout_clockTimeOption.setOnClickListener(this);
		btn_connect.setOnClickListener(this);
		imageView_synch.setOnClickListener(this);
		layout_sleepTimeOption.setOnClickListener(this);

		/* 返回 */
		ImageView iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ixdevia.sport.disconnected");
		intentFilter.addAction(LOAD_HEART);
		intentFilter.addAction(LOAD_ACT);
		intentFilter.addAction(BATTERY_VALUE);
		intentFilter.addAction(CANCEL_SCAN);
		intentFilter.addAction("com.ixdevia.change");
		receiver = new ConnectStateBroad();
		registerReceiver(receiver, intentFilter);

		// One spinner dialog is shared by connecting and both sync phases; only its message
		// changes, and touches outside it do not close it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在连接...");

		// With no logged-in user or no stored record, the label keeps its layout text; a record
		// without a time shows the no-data text.
		SynchTimeEntity synchTimeEntity = getSynchTime();
		if (synchTimeEntity != null) {
			Date date = synchTimeEntity.getTime();
			if (date == null)
				synTime.setText("暂无数据");
			else
				synTime.setText("上次同步为"
						+ dateFormat.format(synchTimeEntity.getTime()));
		}
	}

	/**
	 * 获取上次同步时间
	 */
	private SynchTimeEntity getSynchTime() {
		SynchTimeEntity synchTimeEntity = null;
		DatabaseHelper dbHelper = ((MyApplication) getApplication()).getDbHelper();
		final QueryBuilder<UserEntity, String> userQb = LocalLoginServer
				.getCurrentUserQueryCondition(this);
		if (userQb != null) {
			try {
				final Dao<SynchTimeEntity, Integer> synchDao = dbHelper
						.getSynchTimeDao();
				// Takes the first sync-time row joined to the current user's query; the result
				// stays null when there is no user query or the query throws.
				synchTimeEntity = synchDao.queryForFirst(synchDao.queryBuilder()
						.join(userQb).prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return synchTimeEntity;
	}

	@Override
	public void onStart() {
		System.out.println("mstate:" + MainActivity.mState);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BtDevEntity btEntity = getBtMac();
		// State 1 shows the band as connected; otherwise the spinner opens only when a bound band
		// is stored, since only then is a connection attempt expected.
		if (MainActivity.mState == 1)
			state.setText("已连接");
		if (MainActivity.mState != 1 && btEntity != null)
			progressDialog.show();

		// The background thread polls once a second, with no time limit, until Bluetooth is
		// enabled. It reads mState only after that wait, then asks for a connect (state 2) or a
		// battery reading (state 1). Any other state sends nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 等待蓝牙开启
				while (!mBluetoothAdapter.isEnabled()) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (MainActivity.mState == 2) {
					System.out.println("start connect..");
					Intent intent = new Intent();
					intent.setAction("ixdevia.sport.connect");
					sendBroadcast(intent);
				} else if (MainActivity.mState == 1) {
					Intent intent = new Intent();
					intent.setAction("ixdevia.sport.readbatt");
					sendBroadcast(intent);
				}
			}
		}).start();

		super.onStart();
	}

	/**
	 * 获取绑定的手环设备
	 */
	private BtDevEntity getBtMac() {
		BtDevEntity btEntity = null;
		DatabaseHelper dbHelper = ((MyApplication) getApplication()).getDbHelper();
		final QueryBuilder<UserEntity, String> userQb = LocalLoginServer
				.getCurrentUserQueryCondition(this);
		if (userQb != null) {
			try {
				final Dao<BtDevEntity, Integer> btDao = dbHelper.getBtDevDao();
				// Returns the first bound device joined to the current user, or null when nobody
				// is logged in or the query fails.
				btEntity = btDao.queryForFirst(btDao.queryBuilder().join(userQb)
						.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return btEntity;
	}

	@Override
	public void onDestroy() {
		// Closing the spinner before the window goes away keeps the dialog from outliving its
		// activity.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 存储心率数据
	 * 
	 * @param str
	 */
	private void storeHeart(String str) {

		// A null result from convert is treated as the end of heart data, and the else branch
		// moves the exchange on to action data with readaction. Any exception asks for the heart
		// packet again.
		try {
			progressDialog.setMessage("正在同步心率数据...");
			SleepBtEntity sleepAt = SleepBtEntity.convert(str);
			if (null != sleepAt) {
				boolean first = true;
				// Looks for a buffered packet with the same start index. A new index is buffered,
				// while a repeated one triggers the completeness check instead.
				for (int i = 0; i < SleepBtEntity.sleepBtEntities.size(); i++) {
					SleepBtEntity sleepBtEntity = SleepBtEntity.sleepBtEntities
							.get(i);
					if (sleepBtEntity.getStartIndex() == sleepAt.getStartIndex()) {
						first = false;
						int count = 0;
						for (SleepBtEntity sleepBt : SleepBtEntity.sleepBtEntities) {
							count += sleepBt.getValues().length;
						}

						// The set is complete when all buffered values add up to the total count
						// the matching packet reports. For example, three buffered packets of 20
						// values against a total of 60 pass, but two packets give 40 and the code
						// asks for another packet.
						if (count == sleepBtEntity.getTotalCount()) {
							UserEntity userEntity = LocalLoginServer
									.getUserEntity(this);
							// With no logged-in user the method returns at once, keeping the
							// buffer and sending nothing further.
							if (null != userEntity) {
								/*
								 * 存储数据
								 */
								Dao<SleepTempDataEntity, Integer> stdDao = DatabaseHelper
										.getDataBaseHelper(this)
										.getSleepTempDataDao();

								for (SleepBtEntity sleepBt : SleepBtEntity.sleepBtEntities) {
									// Skips a packet when the user already has a type "0" row with
									// the same raw string, so a repeated sync does not store the
									// same data twice.
									List<SleepTempDataEntity> c = stdDao
											.query(stdDao
													.queryBuilder()
													.where()
													.eq("user_id",
															userEntity
																	.getAccount())
													.and()
													.eq("typeCode",
															"0")
													.and()
													.eq("data",
															sleepBt.getOriginal())
													.prepare());

									if (c.size() == 0) {
										SleepTempDataEntity tempDataEntity = new SleepTempDataEntity();
										tempDataEntity.setUser(userEntity);
										tempDataEntity.setData(sleepBt
												.getOriginal());
										tempDataEntity.setTypeCode("0");
										tempDataEntity.setGenerateTime(new Date());
										stdDao.create(tempDataEntity);
									}
								}
								// The shared buffer is emptied only after every packet is saved,
								// so the next sync starts clean; writeheart then tells the other
								// side the heart data is stored.
								SleepBtEntity.sleepBtEntities.clear();
								sendBroadcast(new Intent("ixdevia.sport.writeheart"));
								return;
							}
							return;
						}
						break;
					}
				}

				if (first) {
					SleepBtEntity.sleepBtEntities.add(sleepAt);
				}
				// Reached for a new start index and for an incomplete set, so in both cases the
				// next heart packet is requested.
				sendBroadcast(new Intent("ixdevia.sport.readheart"));
			} else {
				sendBroadcast(new Intent("ixdevia.sport.readaction"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendBroadcast(new Intent("ixdevia.sport.readheart"));
		}
	}

	/**
	 * 下载睡眠数据
	 * 
	 * @param action
	 */
	private void downAct(String action) {
		// Any exception not caught inside, including one from a null action, is swallowed by the
		// outer catch, and no further broadcast is sent.
		try {
			progressDialog.setMessage("正在同步动作数据...");
			System.out.println("downact:" + action);
			// A message with exactly one comma splits into the action data and a code. A
			// three-character message that does not split into two parts ends the sync in the
			// later branch.
			String[] arr = action.split(",");
			if (arr.length == 2) {
				try {
					List<ActionSleepBtEntity> actionSleepBtEntities = ActionSleepBtEntity
							.convert(arr[0]);
					// A chunk is accepted when its code is "000" or its data converts to exactly
					// 10 entries. Otherwise the integrity exception below still sends writeaction,
					// so the exchange moves on without storing the chunk.
					if (arr[1].equals("000")
							|| actionSleepBtEntities.size() == 10) {
						UserEntity userEntity = LocalLoginServer
								.getUserEntity(this);
						if (null != userEntity) {
							Dao<SleepTempDataEntity, Integer> stdDao = DatabaseHelper
									.getDataBaseHelper(this)
									.getSleepTempDataDao();
							// With exactly one comma this is the same text as arr[0], and it is
							// stored and matched as type "1" data.
							String s = action.substring(0, action.indexOf(","));
							List<SleepTempDataEntity> c = stdDao.query(stdDao
									.queryBuilder().where()
									.eq("user_id", userEntity.getAccount())
									.and().eq("typeCode", "1")
									.and()
									.eq("data", s)
									.prepare());
	
							if (c.size() == 0) {
								// 该记录不存在，新增
								SleepTempDataEntity tempDataEntity = new SleepTempDataEntity();
								tempDataEntity.setUser(userEntity);
								tempDataEntity.setData(s);
								tempDataEntity.setTypeCode("1");
								tempDataEntity.setGenerateTime(new Date());
								stdDao.create(tempDataEntity);
							}
							// Sent only when a user is logged in; with no user nothing is stored
							// and the exchange stops here.
							sendBroadcast(new Intent("ixdevia.sport.writeaction"));
						}
					} else {
						throw new BluetoothDataNotIntegrityException();
					}
				} catch (BluetoothDataNotIntegrityException e1) {
					e1.printStackTrace();
					sendBroadcast(new Intent("ixdevia.sport.writeaction"));
				}
			} else if (action.length() == 3) {
				// The band's data is stored on the phone; it goes on to the server when online.
				if (NetworkUtil.isConnected(this)) {
					SleepDataServer.commitTempData2Server(this);
				}
				// Ending the sync: the stored chunks may have been uploaded just above, the
				// spinner closes, and the user's sync time is set to now.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				Dao<SynchTimeEntity, Integer> synchDao = DatabaseHelper
						.getDataBaseHelper(this).getSynchTimeDao();
				QueryBuilder<UserEntity, String> userQb = LocalLoginServer
						.getCurrentUserQueryCondition(this);
				if (userQb != null) {
					UserEntity userEntity = userQb.queryForFirst();
					if (userEntity != null) {
						SynchTimeEntity synchTimeEntity = synchDao
								.queryForFirst(synchDao.queryBuilder()
										.join(userQb).prepare());
						// The first sync for a user creates the row, and createOrUpdate below
						// saves both the new and the existing case.
						if (synchTimeEntity == null) {
							synchTimeEntity = new SynchTimeEntity();
							synchTimeEntity.setUser(userEntity);
						}
						synchTimeEntity.setTime(new Date(
								System.currentTimeMillis()));
						/* 设置上次同步时间 */
						synTime.setText("上次同步为"
								+ dateFormat.format(new Date()));
						synchDao.createOrUpdate(synchTimeEntity);
					}
				}

				Toast.makeText(this, "同步睡眠数据成功！", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect:
			// Opens the connect screen and finishes this one, so leaving that screen does not
			// return to a stale view here.
			startActivity(new Intent(this, BraceletConnectForBLE.class));
			finish();
			break;
		// 同步睡眠数据
		case R.id.imageView_synch:
			// Manual sync runs only while connected; a tap in any other state does nothing. The
			// flow starts with a heart-rate read.
			if (MainActivity.mState == 1) {
				Intent intent = new Intent();
				intent.setAction("ixdevia.sport.readheart");
				sendBroadcast(intent);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
			break;
		case R.id.layout_sleepTimeOption:
			startActivity(new Intent(this, SleepTimeActivity.class));
			break;
		case R.id.layout_ClockOption:
			startActivity(new Intent(this, ClockActivity.class));
			break;
		}
	}

	class ConnectStateBroad extends BaseBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast goes to the base receiver first, before it is routed by action.
			super.onReceive(context, intent);
			String action = intent.getAction();
			if (action.equals("com.ixdevia.change")) {
				System.out.println("change activity..");
				state.setText("已连接");
				// Marks the connection as new, so the next battery reading starts the heart-rate
				// sync; writeactivity is sent right away.
				isFirst = true;
				sendBroadcast(new Intent("ixdevia.sport.writeactivity"));
			} else if (action.equals("ixdevia.sport.disconnected")) {
				state.setText("手环未连接");
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
			} else if (action.equals(LOAD_HEART)) {

				String heart = intent.getStringExtra("heart");
				System.out.println("read heart:" + heart);
				storeHeart(heart);
			} else if (action.equals(LOAD_ACT)) {
				String act = intent.getStringExtra("action");
				System.out.println("read act:" + act);
				downAct(act);
			} else if (action.equals(BATTERY_VALUE)) {
				// A missing extra counts as 0 and so gets the lowest icon.
				int batt = intent.getIntExtra("batt", 0);
				System.out.println("batt:" + batt);
				battery.setText(batt + "");
				// Each band's upper bound is inclusive: 50 shows ic_batter_h_40, 99 shows
				// ic_batter_h_80, and only 100 or more shows ic_batter_h_100.
				if (batt <= 20)
					loop_img_power.setImageResource(R.drawable.ic_batter_h_0);
				else if (batt <= 40)
					loop_img_power.setImageResource(R.drawable.ic_batter_h_20);
				else if (batt <= 60)
					loop_img_power.setImageResource(R.drawable.ic_batter_h_40);
				else if (batt <= 80)
					loop_img_power.setImageResource(R.drawable.ic_batter_h_60);
				else if (batt < 100)
					loop_img_power.setImageResource(R.drawable.ic_batter_h_80);
				else
					loop_img_power.setImageResource(R.drawable.ic_batter_h_100);
				// The first battery reading after a new connection starts the heart-rate sync and
				// clears the flag, so later readings do not start it again.
				if (isFirst) {
					Intent intent1 = new Intent();
					intent1.setAction("ixdevia.sport.readheart");
					sendBroadcast(intent1);
					isFirst = false;
				}

			} else if (action.equals(CANCEL_SCAN)) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// A cancelled scan closes the connecting spinner and tells the user that no band
				// was found.
				Toast.makeText(context, "未扫描到设备", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
