/*
 * Runs a device sync in the background whenever a sync broadcast arrives. synch sends the
 * broadcast, and onReceive turns it into messages for a Handler on the thread that built this
 * object. That Handler cancels any pending SynchTask and, when IS_SYNCH is true, schedules a new
 * one on the Timer to run at once. For a logged-in user, the task requests heart-rate history,
 * sets the device clock and pushes sleep times and alarm clocks. start and stop register and
 * unregister the receiver.
 */
package com.ixdevia.iwan2.common.api.bt.server;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.module.clock.server.AlarmClockServer;
import com.ixdevia.iwan2.module.clock.server.SleepTimeServer;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.LogUtil;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 同步蓝牙处理器
 */
public class SynchBluetoothHandler extends BaseBroadcastReceiver {
	public static final String ACTION = SynchBluetoothHandler.class.getName();
	public static final String IS_SYNCH = "IS_SYNCH";
	private Context context;
	private SynchTask task;
	private Timer timer;
	private class SynchTask extends TimerTask {
		@Override
		public void run() {
			if (LocalLoginServer.getLogin(context) != null) { //用户是否登录判断
				BtApi.getHeartrateHistory(context);
				BtApi.setTime(context, System.currentTimeMillis());
				// A SQLException from the sleep-time sync skips the alarm sync for this run.
				try {
					SleepTimeServer.synch(context);				
					AlarmClockServer.synch2Bt(context);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				LogUtil.i("同步蓝牙数据");
			}
		}
	}
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread constructing this
	 * object; messages are handled there in send order, so the cancel from a broadcast always
	 * precedes its reschedule. Cancelling does not stop a task that is already running.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (task != null) {
					task.cancel();
					timer.purge();
					task = null;
				}
				break;
			case 1:
				if (task == null) {
					task = new SynchTask();
					timer.schedule(task, 0L);
					}
				break;
			}
			return false;
		}
	});
	
	public SynchBluetoothHandler(Context context) {
		this.context = context;
		timer = new Timer();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// A missing extra counts as true, so any broadcast on ACTION without it starts a sync.
		boolean isSynch = intent.getBooleanExtra(IS_SYNCH, true);
		handler.sendEmptyMessage(0);
		if (isSynch) {
			handler.sendEmptyMessage(1);
		}
		LogUtil.i("收到蓝牙同步广播");
	}
	
	public void start() {
		IntentFilter filter = new IntentFilter(ACTION);
		context.registerReceiver(this, filter);
	}
	
	public void stop() {
		context.unregisterReceiver(this);
		// A cancelled Timer can never schedule again, so an instance cannot be restarted after
		// stop.
		timer.cancel();
	}
	
	public static void synch(Context context, boolean isSynch) {
		// Passing false cancels a pending sync without scheduling a new one.
		Intent intent = new Intent(ACTION);
		intent.putExtra(IS_SYNCH, isSynch);
		context.sendBroadcast(intent);
	}
}
