/*
 * Runs three environment tools chosen by a radio group: temperature from the paired device, light
 * from the phone's light sensor, and sound level from a monitor in EnvironmentDeshboardServer.
 * onCreateView sets act, sensorManager, lightSensor and deshboardServer, which the lifecycle and
 * callback methods use, so it has to run first. onCheckedChanged sets toolType, shows the matching
 * dashboard, starts that tool's source and stops the others; onPause and onResume stop and restart
 * the source for the current toolType. Temperature arrives as a TEMP_VALUE broadcast handled by
 * TemperatureBroadcast or, when MainActivity.supportBLE is false, through btReceiver. Sound levels
 * come back as Handler messages and light readings as sensor events.
 */
package com.ixdevia.iwan2.module.toolbox.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.api.bt.server.BtReceiver;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.toolbox.fragment.index.EnvironmentViewIndex;
import com.ixdevia.iwan2.module.toolbox.server.EnvironmentDeshboardServer;
import com.ixdevia.iwan2.util.StringUtil;
import com.ixdevia.iwan2.util.ToastUtil;

import java.text.DecimalFormat;

/**
 * 环境检测分支Fragment
 * 
 * 
 */
public class EnvironmentFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, Handler.Callback, SensorEventListener {
	/**
	 * Broadcast action whose "temp" string extra carries a temperature reading;
	 * TemperatureBroadcast listens for it.
	 */
	public static final String TEMP_VALUE = "ixdevia.temp.value";
	/**
	 * 蓝牙rid
	 */
	public static final String BT_RID = EnvironmentFragment.class.getName() + "BT";

	/**
	 * 工具类型
	 * 
	 * 
	 */
	public enum ToolType {
		TEMPERATURE, LIGHT, SOUND
	}

	private final String title = "环境测试";
	private Activity act;
	/**
	 * 测试工具类型
	 */
	private ToolType toolType = ToolType.TEMPERATURE;
	/**
	 * 环境测试视图
	 */
	private EnvironmentViewIndex viewIndex;
	/**
	 * 处理器
	 */
	private Handler handler;
	/**
	 * 取一位小数
	 */
	private DecimalFormat decimalFormat;
	private Sensor lightSensor;
	private EnvironmentDeshboardServer deshboardServer;
	private SensorManager sensorManager;
	private BtReceiver btReceiver;
	/**
	 * Non-null only while registered: onResume registers it for the temperature tool, and
	 * onDestroyView unregisters and clears it.
	 */
	private TemperatureBroadcast receiver;

	public EnvironmentFragment() {
		// The Handler routes every message to handleMessage; "##.#" prints at most one decimal,
		// e.g. 12.34 as 12.3 and 40.0 as 40.
		handler = new Handler(this);
		decimalFormat = new DecimalFormat("##.#");
	}

	@Override
	public void onPause() {
		// This stops what onResume started for the current tool, and btReceiver, which onResume
		// starts for every tool.
		switch (toolType) {
		case LIGHT:
			sensorManager.unregisterListener(this, lightSensor);
			break;
		case SOUND:
			deshboardServer.stopSoundMonitor(viewIndex.imageView_soundPointer);
			break;
		default:
			break;
		}
		btReceiver.stop(act);

		super.onPause();
	}

	@Override
	public void onResume() {

		switch (toolType) {
		case TEMPERATURE:
			// Registered once; onDestroyView unregisters it.
			if (receiver == null) {
				receiver = new TemperatureBroadcast();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(TEMP_VALUE);
				act.registerReceiver(receiver, intentFilter);
			}
			break;
		case LIGHT:
			sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			break;
		case SOUND:
			// A stopped monitor thread cannot start again, so a new one is built.
			deshboardServer.initDeshboardSound(viewIndex.imageView_soundPointer, handler);
			deshboardServer.startSoundMonitor();
			break;
		default:
			break;
		}
		// btReceiver is built once and kept across later pauses and resumes.
		if (btReceiver == null) {
			btReceiver = new BtReceiver(BT_RID);
			// Turns each classic Bluetooth reply into the temperature text and thermometer fill,
			// and hides the progress bar that onCheckedChanged showed.
			btReceiver.setHandler(new BtReceiver.DefaultHandler() {
				@Override
				public void success(Context context, String data) {
					// Non-blank data that is not a number is no reading and is dropped.
					final double temperature;
					try {
						// A blank reply counts as 0 degrees.
						temperature = StringUtil.isBlank(data) ? 0 : Double.valueOf(data);
					} catch (NumberFormatException e) {
						return;
					}
					viewIndex.textView1.setText("当前温度：" + temperature + "℃");
					new VoidAsyncTask() {
						@Override
						protected Void doInBackground(Void... arg0) {
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							deshboardServer.setFill(viewIndex.imageView_thermometerFill, temperature,false);
							super.onPostExecute(result);
						}
					}.execute();
				}

				@Override
				public void handle(Context context, Intent intent) {
					((TemplateActivity)act).showProgressBar(false);
				}

				@Override
				public void error(Context context, Intent intent) {
					// Shows the text from the BtHandler.MSG extra, then runs the default error
					// handling.
					ToastUtil.shortShow(context, intent.getStringExtra(BtHandler.MSG));
					super.error(context, intent);
				}

			});
		}
		// 不支持BLE的设备通过经典蓝牙接收
		if(!MainActivity.supportBLE){
			
			btReceiver.start(act);
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// act is used from here on by onResume, onPause, onDestroyView and both receivers.
		act = getActivity();
		((TemplateActivity) act).setCustomTitle(title);
		// 获取传感器管理对象
		sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no light sensor.
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		deshboardServer = new EnvironmentDeshboardServer();
		View v = initView(inflater);
		return v;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onResume; clearing receiver lets the next onResume
		// register a new one.
		act.unregisterReceiver(receiver);
		receiver = null;
		super.onDestroyView();
	}

	/**
	 * 初始视图
	 * 
	 * @return
	 */
	private View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.toolbox_environment_fragment, null);
		viewIndex = new EnvironmentViewIndex(act, v);

		// The listener is set before the check, so if check changes the selection,
		// onCheckedChanged runs and requests a first temperature reading.
		viewIndex.radioGroup_tab.setOnCheckedChangeListener(this);
		viewIndex.radioGroup_tab.check(R.id.radioBtn_temperature);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Resets the reading text on every tab change, before the chosen tool writes its own text.
		viewIndex.textView1.setText("--");
		switch (checkedId) {
		// Handles the temperature tab and any id other than light or sound. It stops the sound
		// monitor and the light listener, shows the thermometer, and requests a reading while the
		// progress bar shows.
		default:
			viewIndex.textView2.setText("");
			deshboardServer.stopSoundMonitor(viewIndex.imageView_soundPointer);
			sensorManager.unregisterListener(this, lightSensor);
			toolType = ToolType.TEMPERATURE;
			viewIndex.layout_deshboardSound.setVisibility(View.GONE);
			viewIndex.layout_deshboardLight.setVisibility(View.GONE);
			viewIndex.layout_deshboardThermometer.setVisibility(View.VISIBLE);
			viewIndex.layout_deshboardThermometer.invalidate();
			((TemplateActivity)act).showProgressBar(true);
			if(MainActivity.supportBLE){
	             // With BLE, the request is broadcast only when MainActivity.mState is 1;
	             // otherwise nothing is requested here and the progress bar is hidden again.
	             if(MainActivity.mState==1){
	    			 Intent intent = new Intent();
	    			 intent.setAction("ixdevia.test.temp");
	    			 act.sendBroadcast(intent);
	             }else{
	            	 ((TemplateActivity)act).showProgressBar(false);
	             }
			}else{
				// Over classic Bluetooth, the reply arrives through btReceiver, which onResume
				// started.
				BtApi.getTemperature(act);
			}
			break;
		case R.id.radioBtn_light:
			deshboardServer.stopSoundMonitor(viewIndex.imageView_soundPointer);
			toolType = ToolType.LIGHT;
			viewIndex.layout_deshboardSound.setVisibility(View.GONE);
			viewIndex.layout_deshboardLight.setVisibility(View.VISIBLE);
			viewIndex.layout_deshboardThermometer.setVisibility(View.GONE);
			viewIndex.layout_1.setVisibility(View.GONE);
			viewIndex.textView1.setText("光线提示");
			deshboardServer.initDeshboardLight(viewIndex.imageView_lightPointer);
			sensorManager.registerListener(EnvironmentFragment.this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			deshboardServer.resetThermometer(viewIndex.imageView_thermometerFill);
			break;
		case R.id.radioBtn_sound:
			sensorManager.unregisterListener(EnvironmentFragment.this, lightSensor);
			toolType = ToolType.SOUND;
			viewIndex.layout_deshboardSound.setVisibility(View.VISIBLE);
			viewIndex.layout_deshboardLight.setVisibility(View.GONE);
			viewIndex.layout_deshboardThermometer.setVisibility(View.GONE);
			viewIndex.layout_1.setVisibility(View.GONE);
			// Same two steps as the sound case in onResume, building a new monitor before starting
			// it.
			deshboardServer.initDeshboardSound(viewIndex.imageView_soundPointer, handler);
			deshboardServer.startSoundMonitor();
			deshboardServer.resetThermometer(viewIndex.imageView_thermometerFill);
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only the sound tool uses these messages; one that arrives after switching to another tab
		// is ignored.
		switch (toolType) {
		case SOUND:
			// arg1 is the mean square of the samples, so a mean amplitude of 3162 (10^7) shows 70,
			// and the loudest 16-bit sound about 90.
			double db = 10 * Math.log10(msg.arg1);
			deshboardServer.setDeshboardSound(viewIndex.imageView_soundPointer, db);
			String dbStr = decimalFormat.format(db);
			viewIndex.textView_soundValue.setText(dbStr);
			String str1 = "", str = "";

			// Bands are tested from low to high, each upper bound exclusive: 65.2 dB fails < 50
			// but passes < 70 and gets the third text.
			if (db < 30) {
				str1 = "当前环境很安静";
				str = "适用于疗养区、高级别墅区、高级宾馆区等特别需要安静的区域。";
			} else if (db < 50) {
				str1 = "当前环境安静";
				str = "适用于以居住、文教机关为主的区域。";
			} else if (db < 70) {
				str1 = "当前环境较静";
				str = "超过50分贝就会影响睡眠和休息。由于休息不足，疲劳不能消除，正常生理功能会受到一定的影响，会严重影响听力和导致其他疾病的发生。";
			} else if (db < 110) {
				str1 = "当前环境很吵";
				str = "人体耳朵舒适度的上限是75分贝。如果长时间在此环境下会造成心烦意乱，精神不集中，影响工作效率，甚至发生事故。对人的身心健康造成影响。";
			} else if (db < 130) {
				str1 = "当前的噪音会使人感到疼痛";
				str = "在这种环境下呆超过一分钟即会产生暂时耳聋。";
			} else {
				str1 = "当前噪音令人无法忍受";
				str = "可能会造成听力的完全损害，请马上离开！";
			}
			viewIndex.textView2.setText(dbStr + " " + str);
			viewIndex.textView1.setText(str1);
			break;
		default:
			break;
		}
		// Returning false lets the Handler also call its own handleMessage, which does nothing
		// because Handler is not subclassed here.
		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			String strmsg = "";
			// values[0] of a light sensor event is the illuminance in lux.
			double value = event.values[0];
			deshboardServer.setDeshboardLight(viewIndex.imageView_lightPointer, value);
			viewIndex.textView_lightValue.setText(decimalFormat.format(value));
			// Each lower bound is exclusive: exactly 500 lux shows the 400-500 text, and 200 or
			// less shows the last text.
			if (value > 500) {
				strmsg = "500lux  光线太强，建议躲避";
			} else if (value > 400) {
				strmsg = "400-500lux  光线太亮，不适合工作";
			} else if (value > 300) {
				strmsg = "300-400lux   光线微亮，不适合睡眠与休息";
			} else if (value > 200) {
				strmsg = "200-300lux   光线微弱，不适合阅读学习";
			} else {
				strmsg = "0-200lux   光线合适，适合睡眠静坐";
			}
			viewIndex.textView2.setText(strmsg);

		}
	}
	
	/**
	 * Handles TEMP_VALUE while onResume has it registered. A blank "temp" extra shows 0, and text
	 * that fails to parse returns before the progress bar is hidden.
	 */
	public class TemperatureBroadcast extends BaseBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if (intent.getAction().equals(TEMP_VALUE)) {
				final String data = intent.getStringExtra("temp");
				System.out.println("receive temp:"+data);
				// Non-blank text that is not a number is no reading and is dropped.
				final double temperature;
				try {
					temperature = StringUtil.isBlank(data) ? 0 : Double.valueOf(data);
				} catch (NumberFormatException e) {
					return;
				}
				new VoidAsyncTask() {
					@Override
					protected Void doInBackground(Void... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						deshboardServer.setFill(viewIndex.imageView_thermometerFill, temperature,false);
						viewIndex.textView1.setText("当前温度：" + temperature + "℃");
						super.onPostExecute(result);
					}
				}.execute();
				((TemplateActivity)act).showProgressBar(false);
			}
		}
	}

}
