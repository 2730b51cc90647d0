/*
 * Holds the bracelet management screen. The constructor inflates the layout once and exposes its
 * widgets as public fields for the owning code to fill in and wire up. showSynchTime renders the
 * last sync time into its label.
 */
package com.ixdevia.iwan2.module.bracelet.fragment.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdevia.iwan2.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BraceletManageViewIndex {

	/**
	 * Each instance has its own formatter. The pattern gives year/month/day followed by a 24-hour
	 * clock, so a time of 9:05 PM shows as 21:05.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public AlertDialog alertDialog;
	public View rootView;
	public TextView textView_synchTime;
	public TextView textView_energy;
	public TextView textView_state;
	public ImageView imageView_battery;
	public View imageView_synch;
	public View layout_sleepTimeOption;
	public View layout_ClockOption;
	public View layout_btLogger;
	public View layout_btSetting;
	public View btn_connect;
	public boolean monitorMode = false;
	public ProgressBar progressBar;

	public BraceletManageViewIndex(Context context,LayoutInflater inflater) {

		// Inflated without a parent, so the caller attaches rootView to its container.
		rootView = inflater.inflate(R.layout.bracelet_manage_fragment, null);
		textView_synchTime = (TextView) rootView.findViewById(R.id.textView_synchTime);// 同步时间
		textView_energy = (TextView) rootView.findViewById(R.id.textView_energy);// 电量显示
		textView_state = (TextView) rootView.findViewById(R.id.textView_state);
		imageView_battery = (ImageView) rootView.findViewById(R.id.imageView_battery);// 电池图片
		imageView_synch = rootView.findViewById(R.id.imageView_synch);// 同步按钮
		layout_sleepTimeOption = rootView.findViewById(R.id.layout_sleepTimeOption);// 睡眠目标
		layout_ClockOption = rootView.findViewById(R.id.layout_ClockOption);// 闹钟选项
		layout_btLogger = rootView.findViewById(R.id.layout_btLogger);
		layout_btSetting = rootView.findViewById(R.id.layout_btSetting);// 设置
		btn_connect = rootView.findViewById(R.id.btn_connect);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	public void showSynchTime(Date time) {
		// A null time means no sync has happened yet, so a no-data message is shown instead of
		// calling the formatter, which would throw on null.
		if (time == null) {
			textView_synchTime.setText("暂无数据");
		} else {
			textView_synchTime.setText("上次同步为" + dateFormat.format(time));
		}
	}
}
