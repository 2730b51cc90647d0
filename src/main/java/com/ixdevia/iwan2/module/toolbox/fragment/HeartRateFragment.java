/*
 * Drives one heart-rate measurement screen: onStart shows the activity's progress bar and asks for
 * a reading over one of two paths chosen by MainActivity.supportBLE. Without BLE it starts
 * btReceiver, calls BtApi.getHeartrate, then polls BtApi.check every 3 s until the handler's
 * handle callback or onStop cancels the task. With BLE it sends a broadcast only when
 * MainActivity.mState is 1 and waits for the TEST_RATE broadcast caught by HeartRateBroadCast.
 * Both result paths share the same display rules on viewIndex and the same failure handling,
 * relying on act being set in onCreateView before onStart runs.
 */
package com.ixdevia.iwan2.module.toolbox.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.api.bt.server.BtReceiver;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.toolbox.fragment.index.HeartRateViewIndex;
import com.ixdevia.iwan2.util.StringUtil;
import com.ixdevia.iwan2.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 测试心跳Fragment
 *
 */
public class HeartRateFragment extends Fragment {

	private final String title = "心率测试";

	private Activity act;
	private HeartRateBroadCast receiver;
	private HeartRateViewIndex viewIndex;

	private TimerTask task;
	private Timer timer;
	
	/**
	 * Action the inner receiver listens for; its int extra "rate" carries the reading.
	 */
	public static final String TEST_RATE="ixdevia.test.rate";
	
	/**
	 * Id passed to BtReceiver, built from the fully qualified class name with "BT" appended.
	 */
	public static final String BT_RID = HeartRateFragment.class.getName() + "BT";
	private BtReceiver btReceiver;
	
	@Override
	public void onStart() {
		// The receiver and its handler are built once and kept across stop/start cycles; only
		// starting and stopping repeat.
		if (btReceiver == null) {
			btReceiver = new BtReceiver(BT_RID);
			btReceiver.setHandler(new BtReceiver.DefaultHandler() {
				@Override
				public void success(Context context, String result) {
					// A blank result is read as 0, so the display still updates and shows 0.
					int heartRate = StringUtil.isBlank(result) ? 0 : Integer
							.valueOf(result);
					// A reading of 254 is not displayed; it is handled as a failed measurement and
					// the screen is left by simulating a back press.
					if(heartRate==254){
						// 心率监测失败
						ToastUtil.shortShow(context, "检测失败，请重试");
						// Both the down and the up event are dispatched so the activity sees a
						// complete back key press.
						KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_BACK);
						act.dispatchKeyEvent(back);
						back = new KeyEvent(KeyEvent.ACTION_UP,
								KeyEvent.KEYCODE_BACK);
						act.dispatchKeyEvent(back);
						
					}else{
					viewIndex.bar_heartRate.setProgress(heartRate);
					viewIndex.setHeartRate1(heartRate);
					viewIndex.textView_heartRate2.setText("当前心率：" + heartRate
							+ "次/分钟");
					String stateStr = "正常";
					// Bands: above 80 is high, below 50 is low, 50 to 80 inclusive is normal; e.g.
					// 85 gives the high label, 50 the normal one.
					if (heartRate > 80) {
						stateStr = "偏高";
					} else if (heartRate < 50) {
						stateStr = "偏低";
					}
					viewIndex.textView_heartRateState.setText("您的情况为：" + stateStr);
					viewIndex.textView_suggest.setText("建议：保持良好的睡眠与休息，少生气浮躁");
					}
				}

				@Override
				public void error(Context context, Intent intent) {
					String msg = intent.getStringExtra(BtHandler.MSG);
					if (!StringUtil.isBlank(msg)) {
						ToastUtil.shortShow(context, msg);
					}
					// The message is toasted first, then the rest is left to the default handler.
					super.error(context, intent);
				}

				@Override
				public void handle(Context context, Intent intent) {
					((TemplateActivity) act).showProgressBar(false);
					// Purge removes the cancelled task from the timer queue, and nulling task lets
					// the next onStart build a fresh one, since a cancelled TimerTask cannot be
					// scheduled again.
					if (task != null) {
						task.cancel();
						timer.purge();
						task = null;
					}
				}
			});
		}
		// The Bluetooth receiver is used only on the non-BLE path; onStop checks the same flag
		// before stopping it.
		if(!MainActivity.supportBLE){
			btReceiver.start(act);
		}
		((TemplateActivity) act).showProgressBar(true);
		if(MainActivity.supportBLE){
			// 1: connected
			if(MainActivity.mState ==1){
      	      Intent heartRateIntent=new Intent();
      	      heartRateIntent.setAction("ixdevia.test.heart");
      	      act.sendBroadcast(heartRateIntent);     					
			
			}		
			
			}else{
			// The reading is requested once here; the timer below repeats BtApi.check, not this
			// request.
			BtApi.getHeartrate(act);
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						BtApi.check(act);
					}
				};
			}
			if (timer == null) {
				timer = new Timer();
			}
			// First run after 3 s, then every 3 s, on the Timer's own background thread.
			timer.schedule(task, 3000, 3000);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if(!MainActivity.supportBLE){
			btReceiver.stop(act);
		}
		
		if (task != null) {
			task.cancel(); 
		}
		if (timer != null) {
			timer.cancel(); 
		}
		// The Timer's thread ends with it, and both are rebuilt on the next onStart.
		timer = null;
		task = null;

		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached because onStart, the handler and the receiver all use act and cast it to
		// TemplateActivity.
		act = getActivity();
		((TemplateActivity) act).setCustomTitle(title);
		receiver = new HeartRateBroadCast();
		IntentFilter intentFilter = new  IntentFilter();
		intentFilter.addAction(TEST_RATE);
		// Registered for the whole view lifetime and paired with unregisterReceiver in
		// onDestroyView.
		act.registerReceiver(receiver, intentFilter);

		View v = initView(inflater);
		return v;
	}

	@Override
	public void onDestroyView() {
		act.unregisterReceiver(receiver); 
		super.onDestroyView();
	}
	
	private View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.toolbox_heartrate_fragment, null);
		viewIndex = new HeartRateViewIndex(act, v);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Handles BLE results with the same display and failure rules as the Bluetooth handler, and
	 * also hides the progress bar after any TEST_RATE intent.
	 */
	public class HeartRateBroadCast extends BaseBroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if(intent.getAction().equals(TEST_RATE)){
				// A missing extra yields 0; the int is turned into a string and parsed back, so
				// the steps below match the handler's success path.
				String result =intent.getIntExtra("rate", 0)+"";
				int heartRate = StringUtil.isBlank(result) ? 0 : Integer
						.valueOf(result);
				if(heartRate==254){
					// 心率监测失败
					ToastUtil.shortShow(context, "检测失败，请重试");
					KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_BACK);
					act.dispatchKeyEvent(back);
					back = new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_BACK);
					act.dispatchKeyEvent(back);
					
				}else{
				viewIndex.bar_heartRate.setProgress(heartRate);
				viewIndex.setHeartRate1(heartRate);
				viewIndex.textView_heartRate2.setText("当前心率：" + heartRate
						+ "次/分钟");
				String stateStr = "正常";
				if (heartRate > 80) {
					stateStr = "偏高";
				} else if (heartRate < 50) {
					stateStr = "偏低";
				}
				viewIndex.textView_heartRateState.setText("您的情况为：" + stateStr);
				viewIndex.textView_suggest.setText("建议：保持良好的睡眠与休息，少生气浮躁");
				}
				((TemplateActivity) act).showProgressBar(false);
			}
			
		}
	}
}
