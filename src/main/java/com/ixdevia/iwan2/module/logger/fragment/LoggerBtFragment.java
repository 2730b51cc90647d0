/*
 * Shows a running, time-stamped log of Bluetooth messages with the newest line at the top. Any
 * component calls showLog, which broadcasts the text under ACTION. The receiver registered between
 * onCreateView and onDestroyView prepends that text to the TextView. Creating the view also sets
 * the host title and calls BtApi.check. It then posts a first line that depends on whether
 * BtHandler.connecttion holds a socket.
 */
package com.ixdevia.iwan2.module.logger.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LoggerBtFragment extends Fragment {

	public static final String ACTION = LoggerBtFragment.class.getName()+"_log";
	public static final String MSG = "MSG";

	private BroadcastReceiver receiver;

	private Activity act;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	private final String title = "蓝牙通信信息";
	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();

		// The host must be MainActivity or TemplateActivity; any other host fails this cast with
		// ClassCastException.
		if(act instanceof MainActivity){
			((MainActivity) act).setCustomTitle(title);
		}else{
			((TemplateActivity) act).setCustomTitle(title);
		}

		View view = inflater.inflate(R.layout.logger_bt_fragment, null);

		textView = (TextView) view.findViewById(R.id.textView);

		// The receiver is built once and reused when the view is recreated; it reads the textView
		// field, so it always writes into the current view.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (ACTION.equals(action)) {
						String msg = intent.getStringExtra(MSG);
						// For example, "ready" received at 12:03:45 becomes "12:03:45   ready".
						msg = dateFormat.format(new Date()) + "   " + msg;
						textView.setText(msg + "\n" + textView.getText().toString());
					}
				}
			};

		}

		IntentFilter filter = new IntentFilter(ACTION);
		// Registration must come before the startup messages below, since they reach the screen
		// only through this receiver.
		act.registerReceiver(receiver, filter);

		BtApi.check(act);
		
		if(BtHandler.connecttion != null && BtHandler.connecttion.socket != null) {
			LoggerBtFragment.showLog(act, "已连接转接器");
		} else {
			LoggerBtFragment.showLog(act, "准备连接转接器...");
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		act.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * This is static, so code without a reference to the fragment can log. A message sent while no
	 * view is registered is not delivered and is lost.
	 */
	public final static void showLog(Context context, String msg) {
		Intent log = new Intent(ACTION);
		log.putExtra(MSG, msg);
		context.sendBroadcast(log);
	}

}
