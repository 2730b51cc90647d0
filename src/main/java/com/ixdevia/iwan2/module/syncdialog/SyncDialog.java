/*
 * Lets the user pick a year and month and, on confirm, asks SynchNetworkHandler to download that
 * month's data under a year-month key. The constructor starts at the current month. Each arrow
 * press changes month, then updateStatisticsMonth rolls year and month through the shared Calendar
 * and refreshes the year, month and title views. The yes and no buttons both dismiss the dialog.
 */
package com.ixdevia.iwan2.module.syncdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.net.server.SynchNetworkHandler;
import com.ixdevia.iwan2.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 手机账户和云账户同步对话框
 * 
 *
 */
public class SyncDialog extends AlertDialog implements View.OnClickListener {
	private TextView tv_title;
	private View rootView;
	private EditText et_year, et_month;
	private Button button1, button2;
	private Button btn_yes, btn_no;
	/**
	 * year and month hold Calendar values; month is zero-based (0 is January) and is shown as
	 * month + 1.
	 */
	private int year ;
	private int month ;
	private Calendar cal;

	public SyncDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		rootView = LayoutInflater.from(context).inflate(R.layout.sync_dialog, null);
		setView(rootView);
		button1= (Button) rootView.findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2= (Button) rootView.findViewById(R.id.button2);
		button2.setOnClickListener(this);
		btn_yes= (Button) rootView.findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(this);
		btn_no= (Button) rootView.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(this);
		et_year= (EditText) rootView.findViewById(R.id.et_year);
		et_month= (EditText) rootView.findViewById(R.id.et_month);
		tv_title= (TextView) rootView.findViewById(R.id.tv_title);
		
		cal=Calendar.getInstance();
		year=cal.get(Calendar.YEAR);
		month=cal.get(Calendar.MONTH);
		updateStatisticsMonth();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			DecimalFormat f=new DecimalFormat("00");
			// Builds the key from the year followed by the one-based month padded to two digits,
			// e.g. month 8 gives the year followed by "09".
			SynchNetworkHandler.download(getContext(),year+f.format(month+1));
			ToastUtil.shortShow(getContext(), "正在同步云端数据");
			dismiss();
			break;
		case R.id.btn_no:
			dismiss();
			break;
		case R.id.button1:
			// month may go to -1 or 12 here; updateStatisticsMonth then moves it into the previous
			// or next year.
			month--;
			updateStatisticsMonth();
			break;
		case R.id.button2:
			month++;
			updateStatisticsMonth();
			break;

		default:
			break;
		}
	}
	
	private void updateStatisticsMonth() {
		cal.clear();
		// The Calendar is lenient by default, so month -1 becomes month 11 of year - 1 and month
		// 12 becomes month 0 of year + 1.
		cal.set(year, month, 1);
			// 修正时间（比如在月份上做月份时间超过12等）
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
	
		et_year.setText(year+"");
		et_month.setText((month+1)+"");
		tv_title.setText("同步账户"+(month+1)+"月数据");
	}

}
