/*
 * Drives the bracelet management screen: it shows connection state, battery level and the last
 * sync time, and routes taps to binding, sync, alarm, sleep time, the Bluetooth logger and the
 * system Bluetooth settings. onCreateView builds the view and battery helper, so it must run
 * before onResume starts the battery updates. A broadcast receiver is registered from onStart to
 * onStop, and onPause stops the battery updates that onResume started. The sync time is read from
 * the database both when the view is created and when the receiver reports success. A sync tap
 * shows a progress bar that the receiver hides on this fragment's ACTION broadcast or a handled
 * result.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.api.bt.server.BtReceiver;
import com.ixdevia.iwan2.common.api.bt.server.SynchBluetoothHandler;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.BtDevEntity;
import com.ixdevia.iwan2.common.db.entity.SynchTimeEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.BraceletGuidActivity;
import com.ixdevia.iwan2.module.bracelet.BraceletManageActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.index.BraceletManageViewIndex;
import com.ixdevia.iwan2.module.bracelet.server.BtDevServer;
import com.ixdevia.iwan2.module.bracelet.widget.Battery;
import com.ixdevia.iwan2.module.clock.ClockActivity;
import com.ixdevia.iwan2.module.clock.SleepTimeActivity;
import com.ixdevia.iwan2.module.logger.LoggerBtActivity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.ToastUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class BraceletManageFragment extends Fragment implements OnClickListener {

	/**
	 * 广播标识
	 */
	public final static String BT_RID = BraceletManageFragment.class.getName() + "_bt";

	/**
	 * 广播ACTION
	 */
	public final static String ACTION = BraceletManageFragment.class.getName() + "_ACTION";

	/**
	 * activity
	 */
	private Activity act;

	/**
	 * 标题
	 */
	private final String title = "手环管理";

	/**
	 * 广播接收器
	 */
	private BtReceiver btReceiver;

	/**
	 * 视图控制器
	 */
	private BraceletManageViewIndex viewIndex;

	/**
	 * 电池辅助类
	 */
	private Battery battery;

	// ****************************************************************************************

	@Override
	public void onStart() {

		// The receiver is created once per fragment instance and reused across every start and
		// stop cycle.
		if (btReceiver == null) {
			btReceiver = new BtReceiver(BT_RID) {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Connection state broadcast; if the STATE extra is missing, the default of
					// true makes it count as connected.
					if ("BluetoothService.response".equals(action)) {
						boolean isConnected = intent.getBooleanExtra(BtHandler.STATE, true);
						if (isConnected)
							viewIndex.textView_state.setText("手环已连接");
						else
							viewIndex.textView_state.setText("手环未连接");
					} else if (ACTION.equals(action)) {
						viewIndex.progressBar.setVisibility(View.INVISIBLE);
					}
					// Called after the local handling, so the base receiver still processes every
					// intent, including the two handled above.
					super.onReceive(context, intent);
				}
			};
			btReceiver.setHandler(new BtReceiver.DefaultHandler() {

				@Override
				public void success(Context context, String data) {
					// Re-reads the database after a success, so the label shows the newest stored
					// sync time.
					SynchTimeEntity synchTimeEntity = getSynchTime();
					if (synchTimeEntity != null)
						viewIndex.showSynchTime(synchTimeEntity.getTime());
				}

				@Override
				public void error(Context context, Intent intent) {
					// Shows the MSG extra as a short toast before the base error handling runs.
					ToastUtil.shortShow(context, intent.getStringExtra(BtHandler.MSG));
					super.error(context, intent);
				}

				@Override
				public void handle(Context context, Intent intent) {
					viewIndex.progressBar.setVisibility(View.INVISIBLE);
				}

			});
		}
		// act is already set because onCreateView runs before onStart.
		btReceiver.start(act, ACTION);

		super.onStart();
	}

	@Override
	public void onStop() {
		// Unregisters the receiver that onStart registered, so broadcasts stop reaching a stopped
		// fragment.
		btReceiver.stop(act);

		super.onStop();
	}

	@Override
	public void onResume() {
		// battery is created in onCreateView, which the lifecycle runs before onResume.
		battery.start();

		super.onResume();
	}

	@Override
	public void onPause() {
		if (battery != null) {
			try {
				// A RuntimeException from stopping is printed and swallowed, so the pause still
				// completes and super.onPause is called.
				battery.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		super.onPause();
	}

	// ****************************************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		act = getActivity();
		if (act instanceof MainActivity)
			((MainActivity) act).setCustomTitle(title);
		else
			((BraceletManageActivity) act).setCustomTitle(title);

		// The view index inflates the layout and exposes its widgets as fields, which the
		// listeners, battery helper and receiver all use.
		viewIndex = new BraceletManageViewIndex(act, inflater);
		viewIndex.btn_connect.setOnClickListener(this);
		viewIndex.layout_ClockOption.setOnClickListener(this);
		viewIndex.layout_btLogger.setOnClickListener(this);
		viewIndex.layout_btSetting.setOnClickListener(this);
		viewIndex.layout_sleepTimeOption.setOnClickListener(this);
		viewIndex.imageView_synch.setOnClickListener(this);

		// The battery helper shares the state text with the receiver, so both battery updates and
		// connection broadcasts can overwrite that label.
		battery = new Battery(act);
		battery.setImageView(viewIndex.imageView_battery);
		battery.setTextView_energy(viewIndex.textView_energy);
		battery.setTextView_state(viewIndex.textView_state);

		// Shows the stored sync time at once; if none is stored, the label keeps its inflated
		// content.
		SynchTimeEntity synchTimeEntity = getSynchTime();
		if (synchTimeEntity != null)
			viewIndex.showSynchTime(synchTimeEntity.getTime());

		// Built once and shown only when connect is tapped while a device is already bound; it
		// says an account can bind one device at a time, and its replace button opens the binding
		// guide.
		viewIndex.alertDialog = new AlertDialog.Builder(act).setTitle("信息提示").setMessage("您的账户一次只能绑定一个设备").setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("替代", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				BraceletGuidActivity.gotoActivity(act);
			}
		}).create();

		return viewIndex.rootView;
	}

	/**
	 * Returns the first sync-time row joined to the current user, or null when there is no user
	 * condition, no row matches, or the query throws SQLException.
	 */
	private SynchTimeEntity getSynchTime() {
		SynchTimeEntity synchTimeEntity = null;

		DatabaseHelper dbHelper = ((MyApplication) act.getApplication()).getDbHelper();
		// Null when no current user condition is available; the database query is then skipped and
		// null is returned.
		QueryBuilder<UserEntity, String> userQb = LocalLoginServer.getCurrentUserQueryCondition(act);
		if (userQb != null) {
			try {
				Dao<SynchTimeEntity, Integer> synchDao = dbHelper.getSynchTimeDao();

				synchTimeEntity = synchDao.queryForFirst(synchDao.queryBuilder().join(userQb).prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return synchTimeEntity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_connect: {
				// With no bound device the guide opens directly; with one bound, the dialog asks
				// before replacing it.
				BtDevEntity btDevEntity = BtDevServer.getBondDev(act, "1");
				if (null == btDevEntity) {
					BraceletGuidActivity.gotoActivity(act);
				} else {
					viewIndex.alertDialog.show();
				}
				break;
			}

			case R.id.imageView_synch: {
				// onPreExecute runs on the UI thread first, and doInBackground then runs the sync
				// off the UI thread.
				new VoidAsyncTask() {

					@Override
					protected void onPreExecute() {
						viewIndex.progressBar.setVisibility(View.VISIBLE);
						ToastUtil.shortShow(act, "正在同步手环数据");
						// The logger activity is opened as soon as the sync starts.
						LoggerBtActivity.gotoActivity(act);
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// Nothing here hides the progress bar; it stays visible until the receiver
						// gets ACTION or a handled result.
						SynchBluetoothHandler.synch(act, true);
						return super.doInBackground(params);
					}
				}.execute();
				break;
			}

			case R.id.layout_sleepTimeOption: {
				SleepTimeActivity.gotoActivity(act);
				break;
			}

			case R.id.layout_ClockOption: {
				ClockActivity.gotoActivity(act);
				break;
			}

			case R.id.layout_btSetting: {
				// Opens the system Bluetooth settings screen through the platform settings action.
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intent);
				break;
			}

			case R.id.layout_btLogger: {
				LoggerBtActivity.gotoActivity(act);
				break;
			}
		}
	}

}
