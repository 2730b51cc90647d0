/*
 * Older form of the add-bracelet step, marked deprecated, with the same pairing flow as
 * BraceletGuid0Fragment but using a plain BroadcastReceiver. The receiver is registered for
 * device-found and adapter-state actions in onStart and unregistered in onStop; state changes
 * restart the add flow, and found devices are handed to BluetoothServer.handleDevice for pairing.
 * On failure a retry alert appears, and its retry button unbonds the bonded devices and, after
 * 2000 ms, restarts discovery or enables the adapter. There is no progress dialog and waitConfirm
 * does nothing, so success leaves this screen unchanged.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.server.BluetoothServer;
import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.index.BraceletGuidViewIndex;
import com.ixdevia.iwan2.module.bracelet.server.BtDevServer;

import java.sql.SQLException;
import java.util.Set;

@Deprecated
public class BraceletGuidFragment extends Fragment implements
		View.OnClickListener {

	private final String	title	= "添加新手环";
	private Activity		act;
	private BraceletGuidViewIndex viewIndex;
	private BroadcastReceiver receiver;
	private BluetoothAdapter	bluetoothAdapter	= BluetoothAdapter
															.getDefaultAdapter();
	public AlertDialog alertDialog;
	@Override
	public void onStart() {
		// The receiver is created once and reused on each start; onStop unregisters the same
		// instance, so the two calls stay paired.
		if(receiver==null){
			receiver = new BaseBroadcastReceiver() {
				@Override
				public void onReceive(final Context context,final Intent intent) {
					super.onReceive(context, intent);
					
					// Each broadcast is handled in a background task, so startAddDevice and
					// pairing run off the thread that delivered it.
					new VoidAsyncTask(){
						@Override
						protected Void doInBackground(Void... params) {
							if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())){
								// 蓝牙设备状态改变
								startAddDevice();
							}else if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
								// 发现设备
								BtHandler.destroyBtConnection(act);
								BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
								BluetoothServer.handleDevice(device, new BluetoothServer.ValidDeviceHandler() {
									@Override
									public void validation(BluetoothDevice device) {
										// Discovery is cancelled before pairing so the scan does
										// not slow the connection attempt.
										bluetoothAdapter.cancelDiscovery();
										try {
											BtDevServer.pairDev(context,device,addDevCallback );
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								});
							}
							return null;
						}
					}.execute();
				}

			};
		}
		// Only two actions are registered; discovery-finished is not handled here.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		act.registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	public void onStop() {
		act.unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();
		// The host must be a MainActivity or a TemplateActivity; any other activity fails the cast
		// in the else branch.
		if (act instanceof MainActivity) {
			((MainActivity) act).setCustomTitle(title);
		}else {
			((TemplateActivity) act).setCustomTitle(title);
		}
		viewIndex = new BraceletGuidViewIndex(act, inflater);
		viewIndex.button.setOnClickListener(this);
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
				// Each non-null bonded device is unbonded in turn; an exception for one device is
				// printed and the loop moves on.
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
				// After 2000 ms discovery starts if the adapter is on, or enabling it leads the
				// receiver's state-change branch to start the add flow.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (bluetoothAdapter.isEnabled()) {
							bluetoothAdapter.startDiscovery();
						} else {
							bluetoothAdapter.enable();
						}
					}
				}, 2000);
				// The alert closes at once, without waiting for the delayed step.
				alertDialog.dismiss();
			}
		}).create();
		return viewIndex.rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_connect:
				// With the adapter on, the flow starts now; otherwise the state-change broadcast
				// from enabling starts it.
				if (bluetoothAdapter.isEnabled()) {
					startAddDevice();
				} else {
					bluetoothAdapter.enable();
				}
				break;
		}
	}

	private void startAddDevice() {
		/** 断开已连接的蓝牙 */
		BtHandler.destroyBtConnection(act);
		// Waits 2000 ms after dropping the connection, then adds the device in a background task.
		// The receiver calls this from a background task, so the wait runs on the main looper.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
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
	 * fails shows the retry alert from the task's post-execute step rather than inside the
	 * callback itself.
	 */
	private BtDevServer.AddDevCallback	addDevCallback	= new BtDevServer.AddDevCallback() {
		@Override
		public void waitConfirm() {
		}
		@Override
		public void fails() {
			new VoidAsyncTask(){
				@Override
				protected void onPostExecute(Void result) {
					alertDialog.show();
					super.onPostExecute(result);
				}
			}.execute();
		}
	};

	@Override
	public void onDestroy() {
		// Sets the shared static flag on BtDevServer to false when this fragment is destroyed.
		BtDevServer.isAddDev=false;
		super.onDestroy();
	}

}
