/*
 * On each connectivity change, reports to SynchNetworkHandler whether the device is connected now,
 * as NetworkUtil sees it.
 */
package com.ixdevia.iwan2.common.os;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixdevia.iwan2.common.api.net.server.SynchNetworkHandler;
import com.ixdevia.iwan2.util.NetworkUtil;

/**
 * Network state broadcast
 */
public class NetworkStateReceiver extends BaseBroadcastReceiver {
	public static final String ACTION = ConnectivityManager.CONNECTIVITY_ACTION;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		SynchNetworkHandler.upload(context, NetworkUtil.isConnected(context));
	}

	/**
	 * Registers at runtime for the connectivity action, and stop must be called on the same
	 * context to unregister.
	 */
	public void start(Context context) {
		IntentFilter filter = new IntentFilter(ACTION);
		context.registerReceiver(this, filter);
	}

	public void stop(Context context) {
		context.unregisterReceiver(this);
	}
}
