/*
 * Runs as a started, never-bound service whose lifetime is the lifetime of its five helpers.
 * onCreate builds and starts them one after another, and onDestroy stops them in the reverse
 * order. It then clears the static BtHandler, so getBtHandler reports the service as gone. Callers
 * go through start and stop, which wrap startService and stopService, because onBind returns null.
 */
package com.ixdevia.iwan2.common.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.api.bt.server.SynchBluetoothHandler;
import com.ixdevia.iwan2.common.api.net.server.SynchNetworkHandler;
import com.ixdevia.iwan2.common.os.BluetoothStateReceiver;
import com.ixdevia.iwan2.common.os.NetworkStateReceiver;

/**
 * Background service that owns the long-lived handlers and receivers: the classic Bluetooth
 * command queue, the band sync, the server sync and the Bluetooth and network state receivers.
 * They are registered once in onCreate, so starting the service again registers nothing twice.
 */
public class MyService extends Service {
	/**
	 * Static so that BluetoothLeService can reach the handler without binding. Android keeps at
	 * most one instance of the service per process, so only that instance sets it.
	 */
	private static BtHandler btHandler;
	private SynchBluetoothHandler synchBluetoothHandler;
	private SynchNetworkHandler synchNetworkHandler;
	private BluetoothStateReceiver bluetoothStateReceiver;
	private NetworkStateReceiver networkStateReceiver;

	/**
	 * The running service's classic command handler, null while the service is not running.
	 * BluetoothLeService hands it the replies that BtHandler handles for the BLE case too.
	 */
	public static BtHandler getBtHandler() {
		return btHandler;
	}

	public static void start(Context context) {
		context.startService(new Intent(context, MyService.class));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, MyService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published in the static field as soon as it is created, before the other helpers start.
		btHandler = new BtHandler(this);
		btHandler.start();
		synchBluetoothHandler = new SynchBluetoothHandler(this);
		synchBluetoothHandler.start();
		synchNetworkHandler = new SynchNetworkHandler(this);
		synchNetworkHandler.start();
		bluetoothStateReceiver = new BluetoothStateReceiver();
		bluetoothStateReceiver.start(this);
		networkStateReceiver = new NetworkStateReceiver();
		networkStateReceiver.start(this);
	}

	@Override
	public void onDestroy() {
		// Teardown runs in the reverse of the start order.
		networkStateReceiver.stop(this);
		bluetoothStateReceiver.stop(this);
		synchNetworkHandler.stop();
		synchBluetoothHandler.stop();
		btHandler.stop();
		// Cleared after the handler stops, so BluetoothLeService drops later MODEL and ALARM
		// replies instead of passing them to a stopped handler.
		btHandler = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
