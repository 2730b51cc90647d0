/*
 * Runs the first step of adding a bracelet: a connect button turns Bluetooth on or starts the add
 * flow, and a receiver reacts to adapter, discovery and failure broadcasts. Each add attempt drops
 * the current connection, waits 2000 ms, then hands off to BtDevServer.startAddDev with
 * addDevCallback, while each found device goes to BluetoothServer.handleDevice, whose validation
 * callback pairs it. The callback either moves the view to its second step or broadcasts ACTION,
 * which the receiver turns into the retry alert. The receiver is registered in onResume and
 * stopped in onPause, and the handler, view index and dialog come from onCreateView, which the
 * fragment lifecycle runs before onResume.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.server.BluetoothServer;
import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.api.bt.server.BtReceiver;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.index.BraceletGuid0ViewIndex;
import com.ixdevia.iwan2.module.bracelet.server.BtDevServer;
import com.ixdevia.iwan2.util.LogUtil;

import java.sql.SQLException;
import java.util.Set;

public class BraceletGuid0Fragment extends Fragment implements
		View.OnClickListener {
	private final String	title	= "添加新设备";
	private Activity		act;
	private BraceletGuid0ViewIndex viewIndex;
	private BtReceiver receiver;
	private BluetoothAdapter	bluetoothAdapter	= BluetoothAdapter
															.getDefaultAdapter();
	private Handler handler;
	public AlertDialog alertDialog;
	public static final String CASE = "case";
	/**
	 * ACTION and BT_RID are prefixed with the full class name so they don't clash with other
	 * broadcast actions or receiver ids.
	 */
	public final static String	ACTION	= BraceletGuid0Fragment.class.getName()
												+ "_action";
	public final static String	BT_RID	= BraceletGuid0Fragment.class.getName()
												+ "_bt";
	
	

	@Override
	public void onResume() {
		// The receiver is built once and reused across pause and resume; start here and stop in
		// onPause must stay paired.
		if(receiver==null){
			receiver = new BtReceiver(BT_RID) {
				@Override
				public void onReceive(final Context context,final Intent intent) {
					super.onReceive(context, intent);
					final String action = intent.getAction();
					// Every received action, ACTION included, starts this task, but only the three
					// Bluetooth actions do anything inside it.
					new VoidAsyncTask(){
						@Override
						protected Void doInBackground(Void... params) {
							LogUtil.v("事件："+action);
							// A state change is also how the flow continues after onClick or
							// reconnect had to enable the adapter.
							if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
								// 蓝牙设备状态改变
								startAddDevice();
							}else if(BluetoothDevice.ACTION_FOUND.equals(action)){
								// 发现设备
								BtHandler.destroyBtConnection(act);
								BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
								LogUtil.v("搜到蓝牙设备："+device.getName()+";MAC="+device.getAddress());
								BluetoothServer.handleDevice(device, new BluetoothServer.ValidDeviceHandler() {
									@Override
									public void validation(BluetoothDevice device) {
										// Discovery is cancelled before pairDev, since an ongoing
										// scan slows a connection attempt.
										bluetoothAdapter.cancelDiscovery();
										try {
											BtDevServer.pairDev(context,device,addDevCallback );
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								});
							}else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
								// 搜索完成
								viewIndex.progressDialog.dismiss();
							}
							return null;
						}
					}.execute();
					
					
					// ACTION is the broadcast sent by addDevCallback.fails; it swaps the progress
					// dialog for the retry alert.
					if(ACTION.equals(action)){
						intent.getIntExtra(CASE, 0);
						viewIndex.progressDialog.dismiss();
						alertDialog.show();
					}
				}

			};
			
			// A receiver error gives the same result as a failure broadcast: progress closed,
			// retry alert shown.
			receiver.setHandler(new BtReceiver.DefaultHandler(){
				@Override
				public void error(Context context, Intent intent) {
					viewIndex.progressDialog.dismiss();
					alertDialog.show();
				}
			});
		}
		receiver.start(act, 
				BluetoothDevice.ACTION_FOUND,
				BluetoothAdapter.ACTION_STATE_CHANGED,
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
				ACTION);
		super.onResume();
	}

	@Override
	public void onPause() {
		receiver.stop(act);
		super.onPause();
	}

	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();
		if (act instanceof MainActivity) {
			((MainActivity) act).setCustomTitle(title);
		}else {
			((TemplateActivity) act).setCustomTitle(title);
		}
		viewIndex = new BraceletGuid0ViewIndex(act, inflater);
		viewIndex.btn_connect.setOnClickListener(this);
		viewIndex.show1();
		// The retry button runs reconnect, and the cancel button only closes the dialog.
		alertDialog = new AlertDialog.Builder(act).setTitle("连接失败")
				.setMessage("请确保长按转接器开启后再重试")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				}).setPositiveButton("重试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reconnect();
					}
				}).create();
		// The handler is bound to the thread running onCreateView, so runnables posted from
		// startAddDevice run there even when it is called from a background task.
		handler = new Handler();
		return viewIndex.rootView;
	}

	/**
	 * Unbonds each non-null bonded device, then after 2000 ms starts discovery, or enables the
	 * adapter so the state-change branch starts the add flow.
	 */
	private void reconnect(){
		viewIndex.progressDialog.show();
		Set<BluetoothDevice>	devices	= BluetoothServer.getBondedDevs(bluetoothAdapter);
		for (BluetoothDevice dev : devices) {
			if (dev != null) {
				try {
					BluetoothServer.unpair(BluetoothDevice.class, dev);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.startDiscovery();
				} else {
					bluetoothAdapter.enable();
				}
			}
		}, 2000);
		alertDialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		// The progress dialog is shown for any click, before the id is checked.
		viewIndex.progressDialog.show();
		switch (v.getId()) {
			case R.id.btn_connect:
				if (bluetoothAdapter.isEnabled()) {
					startAddDevice();
				} else {
					bluetoothAdapter.enable();
				}
				break;
		}
	}

	/**
	 * Called from onClick and from the receiver's background task; the 2000 ms wait gives the
	 * dropped connection time to close.
	 */
	private void startAddDevice() {
		/** 断开已连接的蓝牙 */
		BtHandler.destroyBtConnection(act);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new VoidAsyncTask() {
					@Override
					protected Void doInBackground(Void... params) {
						BtDevServer.startAddDev(act, addDevCallback);
						return super.doInBackground(params);
					}
				}.execute();
			}
		},2000);
	}

	/**
	 * waitConfirm does its view change in the task's post-execute step, not in the callback
	 * itself.
	 */
	private BtDevServer.AddDevCallback	addDevCallback	= new BtDevServer.AddDevCallback() {
		@Override
		public void waitConfirm() {
			LogUtil.v("waitConfirm");
			new VoidAsyncTask(){
				@Override
				protected void onPostExecute(Void result) {
					viewIndex.show2();
					viewIndex.progressDialog.dismiss();
					super.onPostExecute(result);
				}
			}.execute();
		}
		@Override
		public void fails() {
			// Failure is reported by broadcast, so the receiver's ACTION branch updates the
			// dialogs.
			Intent intent = new Intent(ACTION);
			intent.putExtra(CASE, 0);
			act.sendBroadcast(intent);
		}
	};

	@Override
	public void onDestroy() {
		// Sets the shared static flag on BtDevServer to false when this fragment is destroyed.
		BtDevServer.isAddDev=false;
		super.onDestroy();
	}

}
