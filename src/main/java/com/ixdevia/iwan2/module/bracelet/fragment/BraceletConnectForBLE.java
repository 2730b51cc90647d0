/*
 * Binds a new bracelet over BLE. Scanning is requested by broadcast, and replies come back as
 * broadcasts: a confirm action shows a prompt, JIHUO_SPORT carries the address and starts binding,
 * and CANCEL_SCAN reports that nothing was found. Binding saves the device locally as unsynced,
 * starts the upload and opens the bracelet manager at once; a successful upload later sets synced
 * to true.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.app.activity.BaseActivity;
import com.ixdevia.iwan2.common.app.service.BluetoothLeService;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.BtDevEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.common.widget.CircleProgressDialog;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.BraceletManagerforBLE;
import com.ixdevia.iwan2.module.bracelet.server.BtDevServer;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.ToastUtil;

import java.sql.SQLException;

/**
 * 连接新手环（BLE）：扫描名为 "Ixdevia iWan" 的手环并连接，用户按手环按钮确认后绑定，保存到本地和服务器，
 * 然后打开手环管理页面
 */
public class BraceletConnectForBLE extends BaseActivity implements View.OnClickListener {
	/**
	 * This is the action that makes this screen show the button-press prompt.
	 */
	private static final String CONFIRM = "ixdevia.sleep.confirm";
	private TextView textView_state;
	private CircleProgressDialog progressDialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only reacts while this screen
	 * exists.
	 */
	private BaseBroadcastReceiver receiver = new BaseBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			String action = intent.getAction();
			if (CONFIRM.equals(action)) {
				show("请按手环上的按钮确认绑定");
			} else if (MainActivity.JIHUO_SPORT.equals(action)) {
				progressDialog.dismiss();
				bind(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
			} else if (BraceletManagerforBLE.CANCEL_SCAN.equals(action)) {
				progressDialog.dismiss();
				textView_state.setText("未扫描到设备");
				ToastUtil.shortShow(context, "未扫描到设备");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bracelet_connect_forble);
		((TextView) findViewById(R.id.textView_title)).setText("连接新手环");
		textView_state = (TextView) findViewById(R.id.textView_state);
		findViewById(R.id.iv_return).setOnClickListener(this);
		findViewById(R.id.btn_connect).setOnClickListener(this);
		progressDialog = new CircleProgressDialog(this);
		IntentFilter filter = new IntentFilter(CONFIRM);
		filter.addAction(MainActivity.JIHUO_SPORT);
		filter.addAction(BraceletManagerforBLE.CANCEL_SCAN);
		// The receiver must be registered before scan() broadcasts, or a quick reply could arrive
		// with no receiver.
		registerReceiver(receiver, filter);
		scan();
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.btn_connect:
			scan();
			break;
		}
	}

	private void scan() {
		show("正在扫描手环...");
		// This is only a request. The result comes back through the receiver as JIHUO_SPORT or
		// CANCEL_SCAN.
		sendBroadcast(new Intent(MainActivity.START_SCAN));
	}

	private void show(String message) {
		textView_state.setText(message);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * 保存手环（12 位大写 MAC，不带冒号）并上传，然后进入手环管理
	 */
	private void bind(String address) {
		UserEntity user = LocalLoginServer.getUserEntity(this);
		if (user == null || address == null) {
			return;
		}
		try {
			// Reuses the user's existing type-"1" device if there is one, so binding a new
			// bracelet overwrites the MAC in that row instead of adding a second row.
			BtDevEntity btDev = BtDevServer.getBondDev(this, "1");
			if (btDev == null) {
				btDev = new BtDevEntity();
				btDev.setUser(user);
				btDev.setTypeCode("1");
			}
			// Normalises, for example, "aa:bb:cc:dd:ee:ff" to "AABBCCDDEEFF", the 12-character
			// form the mac column holds.
			btDev.setMac(address.replace(":", "").toUpperCase());
			// Marked unsynced before saving, so the row reads as not yet on the server until the
			// callback runs.
			btDev.setSynced(false);
			DatabaseHelper.getDataBaseHelper(this).getBtDevDao().createOrUpdate(btDev);
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed local save stops here: nothing is uploaded and the screen stays open.
			return;
		}
		// The application context outlives this activity, which finishes right after the upload
		// starts, so the callback uses that context for the database.
		final Context context = getApplicationContext();
		BtDevServer.saveDevInfo2Server(this, new MyNetworkHandler() {
			@Override
			public void backgroundSuccess(Object responseData) {
				BtDevEntity btDev = BtDevServer.getBondDev(context, "1");
				if (btDev != null) {
					btDev.setSynced(true);
					try {
						DatabaseHelper.getDataBaseHelper(context).getBtDevDao().update(btDev);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
		ToastUtil.shortShow(this, "绑定成功");
		startActivity(new Intent(this, BraceletManagerforBLE.class));
		finish();
	}
}
