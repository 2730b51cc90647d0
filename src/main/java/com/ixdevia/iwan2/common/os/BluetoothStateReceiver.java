/*
 * Listens for Bluetooth adapter state changes and tells SynchBluetoothHandler whether the adapter
 * is now on.
 */
package com.ixdevia.iwan2.common.os;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixdevia.iwan2.common.api.bt.server.SynchBluetoothHandler;

/**
 * Bluetooth State broadcast
 */
public class BluetoothStateReceiver extends BaseBroadcastReceiver {
	public static final String ACTION = BluetoothAdapter.ACTION_STATE_CHANGED;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// A missing extra reads as STATE_OFF, and the turning-on and turning-off states also pass
		// false.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

		SynchBluetoothHandler.synch(context, state == BluetoothAdapter.STATE_ON);
	}

	public void start(Context context) {
		IntentFilter filter = new IntentFilter(ACTION);
		context.registerReceiver(this, filter);
	}

	/**
	 * Must follow start on the same context, since unregistering a receiver that is not registered
	 * throws.
	 */
	public void stop(Context context) {
		context.unregisterReceiver(this);
	}
}
