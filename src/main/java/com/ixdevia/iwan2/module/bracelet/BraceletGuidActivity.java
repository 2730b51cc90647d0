/*
 * Runs the bracelet pairing guide. It keeps the screen on and starts on step 0. Inside the
 * template's content area it stacks a container for the guide step fragments under a Bluetooth log
 * view. A BtReceiver filtered on LoggerBtFragment.ACTION prepends each log message to that view.
 * Through its handler it swaps in step 1 when the success callback fires. The receiver is started
 * at the end of onCreate and unregistered in onDestroy, so the two must stay paired.
 */
package com.ixdevia.iwan2.module.bracelet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.server.BtReceiver;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.BraceletGuid0Fragment;
import com.ixdevia.iwan2.module.bracelet.fragment.BraceletGuid1Fragment;
import com.ixdevia.iwan2.module.logger.fragment.LoggerBtFragment;

@SuppressLint("SimpleDateFormat")
public class BraceletGuidActivity extends TemplateActivity {
	/** 广播接收器固定ID 建议使用规则，即当前Activity的类名，加_bt */
	public static final String BT_RID = BraceletGuidActivity.class.getName()
			+ "_bt";
	/** 广播接收器 */
	private BtReceiver receiver;

	@Override
	protected void onDestroy() {
		// Releases the receiver registered by receiver.start in onCreate before the base class
		// tears the activity down.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 在内容区域上叠加一个日志视图，显示蓝牙相关日志
		FrameLayout layout_content1 = new FrameLayout(this);
		// A fixed id is needed because the container is built in code and the fragment
		// transactions find it by id, so it must not clash with another id in the content
		// hierarchy.
		layout_content1.setId(436436001);
		FrameLayout layout_content = (FrameLayout) findViewById(R.id.layout_content);
		layout_content.addView(layout_content1, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		View v_log = LayoutInflater.from(this).inflate(
				R.layout.logger_add_bt_view, null);
		// The log view is added after the fragment container, so it is drawn on top of the guide
		// steps and covers the same full area.
		layout_content.addView(v_log, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final TextView textView_log = (TextView) v_log
				.findViewById(R.id.textView_log);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(layout_content1.getId(), new BraceletGuid0Fragment())
				.commit();
		if (null == receiver) {
			receiver = new BtReceiver(BT_RID) {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (LoggerBtFragment.ACTION.equals(action)) {
						String msg = intent.getStringExtra("MSG");
						// The newest message goes first, above the earlier text; a missing "MSG"
						// extra is shown as the text "null" because of String.valueOf.
						textView_log.setText(new StringBuilder(String.valueOf(msg)).append("\n")
								.append(textView_log.getText().toString())
								.toString());
					}
					// The base onReceive still runs for every intent, after the log text has been
					// updated.
					super.onReceive(context, intent);
				};
			};
			receiver.setHandler(new BtReceiver.DefaultHandler() {

				@Override
				public void success(Context context, String data) {
					// Replaces step 0 with step 1 in the same container, so the guide moves
					// forward only when the handler reports success.
					getSupportFragmentManager()
							.beginTransaction()
							.replace(layout_content1.getId(),
									new BraceletGuid1Fragment()).commit();
				}
			});
		}
		// Listens on the logger action, which is the action the onReceive override above checks
		// for log messages.
		receiver.start(this, LoggerBtFragment.ACTION);
	}

	/**
	 * 跳转到此Activity
	 */
	public static void gotoActivity(Context packageContext) {
		Intent intent = new Intent(packageContext, BraceletGuidActivity.class);
		packageContext.startActivity(intent);
	}

}
