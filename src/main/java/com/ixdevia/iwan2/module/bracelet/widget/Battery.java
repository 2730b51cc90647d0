/*
 * Tracks the bracelet's battery percentage. start registers a receiver for an in-app broadcast
 * carrying a percentage, and schedules a task that calls BtApi.getPower once at once and then
 * every minute. updatePower sends that broadcast. Each broadcast received stores the value in
 * percent and updates whichever of the image, number and status views have been set through the
 * setters. stop undoes the registration and the timer.
 */
package com.ixdevia.iwan2.module.bracelet.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Battery {

	private Context context;
	/**
	 * 创建内部广播
	 */
	private BroadcastReceiver receiver;
	/**
	 * 内部广播filter
	 */
	public static final String ACTION = Battery.class.getName();
	/**
	 * 内部广播的key
	 */
	public static final String DATA = "data";
	/**
	 * 内部广播是否被注册过
	 */
	private boolean isRegister = false;
	/**
	 * 定时获取电量的任务
	 */
	private TimerTask task;

	/**
	 * 定时器
	 */
	private Timer timer;

	private int percent;

	private TextView textView_energy;

	public void setTextView_energy(TextView textView_energy) {
		this.textView_energy = textView_energy;
	}

	public void setTextView_state(TextView textView_state) {
		this.textView_state = textView_state;
	}

	private TextView textView_state;

	private ImageView imageView_battery;

	public void setImageView(ImageView imageView_battery) {
		this.imageView_battery = imageView_battery;
	}

	/**
	 * 构造方法
	 */
	public Battery(Context context) {
		this.context = context;
	}

	public int getPercent() {
		return percent;
	}

	/**
	 * 注册广播接收器,获取电量信息,并定时刷新
	 */
	public void start() {
		if (receiver == null) {
			/**
			 * 接收电量更新的广播
			 */
			receiver = new BaseBroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					super.onReceive(context, intent);
					// A broadcast without the extra reads as 0, which shows the lowest icon and
					// the low-charge toast.
					percent = intent.getIntExtra(DATA, 0);

					if (imageView_battery != null) {
						// The value falls into 20-point bands. For example, 35 fails the first
						// test and passes the second, so it shows ic_batter_h_20 and the toast. 99
						// shows ic_batter_h_80. Only 100 or more reaches ic_batter_h_100.
						if (percent < 20) {
							imageView_battery.setImageResource(R.drawable.ic_batter_h_0);
							ToastUtil.shortShow(context,"手环电量低，请充电");
						} else if (percent < 40) {
							imageView_battery.setImageResource(R.drawable.ic_batter_h_20);
							ToastUtil.shortShow(context,"手环电量低，请充电");
						} else if (percent < 60) {
							imageView_battery.setImageResource(R.drawable.ic_batter_h_40);
						} else if (percent < 80) {
							imageView_battery.setImageResource(R.drawable.ic_batter_h_60);
						} else if (percent < 100) {
							imageView_battery.setImageResource(R.drawable.ic_batter_h_80);
						} else {
							imageView_battery.setImageResource(R.drawable.ic_batter_h_100);
						}
					}

					if (textView_energy != null) {
						textView_energy.setText(String.valueOf(percent));
					}

					if (textView_state != null) {
						textView_state.setText("手环已连接");
					}
				}
			};
		}
		/**
		 * 创建内部广播过滤器
		 */
		IntentFilter filter = new IntentFilter(ACTION);
		// The filter matches only ACTION, so only intents built by updatePower (or others using
		// the same action) reach this receiver.
		context.registerReceiver(receiver, filter);
		isRegister = true;

		if (timer == null) {
			timer = new Timer();
		}

		// A fresh task is made on every start because a TimerTask that has already been scheduled
		// or cancelled cannot be scheduled again.
		task = new TimerTask() {

			@Override
			public void run() {
				BtApi.getPower(context);
			}
		};

		// A delay of 0 asks for the power level at once, and then every 60,000 ms. The task runs
		// on the Timer's own thread, not the UI thread.
		timer.schedule(task, 0, 60 * 1000);

	}

	/**
	 * 更新电量
	 *
	 * @param value 电量百分比
	 */
	public static void updatePower(Context context, int value) {
		// ACTION is this class's fully qualified name, which is exactly what the filter in start
		// listens for.
		Intent intent = new Intent(ACTION);// 定义一个Action为ACTION的Intent
		intent.putExtra(DATA, value);// 发送要更新的电量
		context.sendBroadcast(intent);// 发送广播
	}

	/**
	 * 反注册广播,关闭定时器,销毁页面时调用
	 */
	public void stop() {
		// The flag stops the receiver from being unregistered twice. Unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		if (isRegister) {
			isRegister = false;
			context.unregisterReceiver(receiver);
		}
		// The Timer's thread ends with it; the next start makes a new one.
		if (task != null) {
			task.cancel();
			timer.cancel();
			timer = null;
		}
	}

}
