/*
 * Receiver base whose onReceive installs a MyUncaughtHandler as the default handler for all
 * threads, so subclasses call super first.
 */
package com.ixdevia.iwan2.common.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtHandler());
	}
}
