/*
 * On the boot broadcast, installs the crash handler through the base class, logs a line and starts
 * MyService.
 */
package com.ixdevia.iwan2.common.os;

import android.content.Context;
import android.content.Intent;

import com.ixdevia.iwan2.common.app.service.MyService;
import com.ixdevia.iwan2.util.LogUtil;

/**
 * Android boot broadcast
 */
public class BootBroadcastReceiver extends BaseBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		LogUtil.i("启动服务咯~");

		MyService.start(context);
	}
}
