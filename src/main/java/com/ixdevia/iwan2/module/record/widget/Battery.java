/*
 * Shows a battery level in an optional ImageView and TextView, fed by a broadcast whose action is
 * this class's name and whose int extra DATA holds the level. start registers the receiver and
 * schedules a task that calls BtApi.getPower every minute on the Timer's thread. updatePower is
 * the static sender that packs a level into that broadcast; the receiver stores it in percent and
 * redraws the views. stop undoes both, so start and stop go in pairs, and the views may be set
 * before or after start because each update checks them for null.
 */
package com.ixdevia.iwan2.module.record.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 说明：电量显示
 */
public class Battery {

	/**
	 * Used both as the receiver's filter in start and as the intent action in updatePower, so
	 * sender and receiver always match.
	 */
	public static final String ACTION = Battery.class.getName();
	
	public static final String DATA = "data";
	
	private TextView textView_energy;

	private ImageView imageView_battery;
	
	/**
	 * Last level received; it reads 0 through getPercent until the first broadcast arrives.
	 */
	private int percent;
	
	/**
	 * True only between registerReceiver in start and stop, so stop unregisters once; Android
	 * throws IllegalArgumentException when unregistering a receiver that is not registered.
	 */
	private boolean isRegister;
	
	private BroadcastReceiver receiver;
	
	private Context context;
	
	private Timer timer;
		
	private TimerTask task;
	
	public Battery(Context context){
		isRegister = false;
		this.context = context;
	}
	
	public void setTextView(TextView textView_energy){
		this.textView_energy = textView_energy;
	}
	
	public void setImageView(ImageView imageView_battery){
		this.imageView_battery = imageView_battery;
	}

	public int getPercent() {
		return percent;
	}
	
	@SuppressWarnings("static-access")
	public void start(){
		if (receiver == null) {
			receiver = new BaseBroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					super.onReceive(context, intent);
					
					// A broadcast without the extra reads as 0 and shows the empty icon.
					// Thresholds: 24 gives ic_batter_0, 50 gives ic_batter_25, 75 gives
					// ic_batter_50, 99 gives ic_batter_75, and 100 or more gives ic_batter_100.
					percent = intent.getIntExtra(DATA, 0);
					
					if(imageView_battery != null){
						if(percent < 25){
							imageView_battery.setImageResource(R.drawable.ic_batter_0);
						}else if(percent <= 50){
							imageView_battery.setImageResource(R.drawable.ic_batter_25);
						}else if(percent <= 75){
							imageView_battery.setImageResource(R.drawable.ic_batter_50);
						}else if(percent < 100){
							imageView_battery.setImageResource(R.drawable.ic_batter_75);
						}else{
							imageView_battery.setImageResource(R.drawable.ic_batter_100);
						}
					}
					
					if(textView_energy != null){
						textView_energy.setText(String.valueOf(percent));
					}
				}
			};
		}
		//注册电量广播，每次收到电量，更新UI
		IntentFilter filter = new IntentFilter(ACTION);
		// The receiver object is created only once, when still null, so later starts register that
		// same instance.
		context.registerReceiver(receiver, filter);
		isRegister = true;
		/*
		 *  启动定时器，每分钟通过BtApi.getPower请求一次电量信息，
			结果经updatePower广播出去，由上面注册的receiver收到并更新UI
		*/
		if(timer == null){
			timer = new Timer();
		}
		
		// A new task is made on each start because a cancelled TimerTask cannot be scheduled
		// again.
		task = new TimerTask() {
			@Override
			public void run() {
				BtApi.getPower(context);
			}
		};
		
		// A delay of 0 sends the first request at once, then again every 60000 ms.
		timer.schedule(task, 0, 60000L);
	}

	/**
	 * Holds no reference to a Battery, so every Battery whose receiver is registered in that
	 * context gets the level.
	 */
	public static void updatePower(Context context, int power){
		Intent intent = new Intent(ACTION);
		intent.putExtra(DATA, power);
		context.sendBroadcast(intent);
	}
	
	public void stop(){
		if(isRegister){
			isRegister = false;
			context.unregisterReceiver(receiver);
		}
		
		if(task != null){
			task.cancel();
			// The Timer's thread ends with it; the next start makes a new one.
			timer.cancel();
			timer = null;
		}
	}
}
