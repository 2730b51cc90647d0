/*
 * Broadcast receiver that a screen registers to get replies from the Bluetooth service, filtered
 * by a receiver id. start registers it once for the "BluetoothService.response" action plus any
 * extra actions, and stop unregisters it. onReceive routes each matching reply to the Handler as
 * success or error, then calls handle.
 */
package com.ixdevia.iwan2.common.api.bt.server;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;

/**
 * 蓝牙广播接收器
 */
public class BtReceiver extends BaseBroadcastReceiver
{
	
	/**
	 * Tracks registration so that repeated start and stop calls are harmless; Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered.
	 */
	private boolean isRegisted;
	private Handler handler;
	private String btRid;

	public BtReceiver(String btRid)
	{
		this.isRegisted = false;
		this.btRid = btRid;
	}

	public static interface Handler
	{
		void success(Context context, String data);
		void handle(Context context, Intent intent);
		void error(Context context, Intent intent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);

		// Extra actions added in start only reach super.onReceive; the Handler sees just the
		// response action.
		if ("BluetoothService.response".equals(intent.getAction())) {
			String btRid = intent.getStringExtra(BtHandler.RECEIVER_ID);
			// Responses tagged with this receiver's id reach the handler, and so do untagged ones:
			// a failed connection concerns every waiting screen. A missing STATE extra counts as
			// success.
			if (handler != null && (btRid == null || this.btRid.equals(btRid))) {
				if (intent.getBooleanExtra(BtHandler.STATE, true)) {
					handler.success(context, intent.getStringExtra(BtHandler.DATA));
				} else {
					handler.error(context, intent);
				}
				// handle runs after success or error for every accepted reply.
				handler.handle(context, intent);
			}
		}
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	/**
	 * No-op implementation, so callers override only the callbacks they need.
	 */
	public static class DefaultHandler implements Handler

	{
		public void success(Context context, String data) {};
		public void handle(Context context, Intent intent) {};
		public void error(Context context, Intent intent) {};
	}

	public synchronized void start(Context context, String ...actions)
	{
		// A second call while registered is ignored, along with its actions.
		if (!this.isRegisted) {
			this.isRegisted = true;

			IntentFilter filter = new IntentFilter("BluetoothService.response");
			if (actions != null) {
				for (String action : actions) {
					filter.addAction(action);
				}
			}
			context.registerReceiver(this, filter);
		}
	}

	public synchronized void stop(Context context)
	{
		if (this.isRegisted) {
			this.isRegisted = false;
			context.unregisterReceiver(this);
		}
	}

}
