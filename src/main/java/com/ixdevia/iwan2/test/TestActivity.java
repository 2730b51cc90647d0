/*
 * Test screen that pushes fixed, hard-coded device responses into the BtHandler that
 * MyService.getBtHandler returns, or edits stored sleep records directly. Each sender builds its
 * lines and passes them to btResponse one by one in list order inside a VoidAsyncTask. The
 * progress dialog is shown before that work and dismissed after it. No BtHandler is created here;
 * the senders rely on the one MyService.getBtHandler returns.
 */
package com.ixdevia.iwan2.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.app.service.MyService;
import com.ixdevia.iwan2.common.db.entity.SleepEntity;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.common.widget.CircleProgressDialog;
import com.ixdevia.iwan2.util.biz.ActionSleepstateUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity implements View.OnClickListener {

	CircleProgressDialog	progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		progressDialog = new CircleProgressDialog(TestActivity.this);
	}
	
	@Override
	public void onClick(View v) {
		// Every view that calls this listener triggers the same history send, whatever its id.
		sendActivityHistory();
	}
	
	private void handleSleepState() {
		new VoidAsyncTask(){

			@Override
			protected void onPreExecute() {
				progressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs with this activity as the Context; the dialog stays up until it returns.
				ActionSleepstateUtil.handleAction2Sleepstate(TestActivity.this);
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	private void sendActivityHistory() {
		new VoidAsyncTask(){
	
			@Override
			protected void onPreExecute() {
				progressDialog.show();
				super.onPreExecute();
			}
	
			@Override
			protected Void doInBackground(Void... params) {
				List<String> l = new ArrayList<String>();
				// Three +ACT_HIS lines, each with a quoted payload, replayed in this order.
				l.add("+ACT_HIS:\"2013122413311318820131224133004199201312241328050442013122413211038820131224132104844,013\"");
				l.add("+ACT_HIS:\"2013122413201260020131224132012399201312241312146992013122413110608820131224131112700,008\"");
				l.add("+ACT_HIS:\"2013122413100332220131224131002888201312241310039662013122413090426620131224130902711,003\"");
				for(String str : l) {
					// The running service's BtHandler takes each line, as if the band sent it.
					MyService.getBtHandler().btResponse(str);
				}
				return super.doInBackground(params);
			}
	
			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	private void resetSleepDuration() {
		try {
			// Runs on the calling thread, not in a VoidAsyncTask. It loads every SleepEntity, sets
			// its sleep duration to 440 and writes each back with its own update call. An
			// SQLException is printed and ends the loop, so rows before it stay changed and rows
			// after it stay untouched.
			Dao<SleepEntity, Integer> sleepDao = ((MyApplication) getApplication()).getDbHelper().getSleepDao();
			List<SleepEntity> lSleepEntity = sleepDao.queryForAll();
			for (SleepEntity sleepEntity : lSleepEntity) {
				sleepEntity.setSleepDuration(440);
				sleepDao.update(sleepEntity);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void sendHeartRateHistory() {
		new VoidAsyncTask(){
	
			@Override
			protected void onPreExecute() {
				progressDialog.show();
				super.onPreExecute();
			}
	
			@Override
			protected Void doInBackground(Void... params) {
				List<String> l = new ArrayList<String>();
				// Seven +HR_HIS lines sent in list order; the last repeats the first line's
				// header, so that header reaches btResponse twice.
				l.add("+HR_HIS:\"002:201312172103,000/058,010:117+14.4,107+14.2,117+14.1,113+14.0,098+14.0,070+14.0,103+14.0,120+14.0,139+13.9,127+13.9\"");
				l.add("+HR_HIS:\"002:201312172103,010/058,010:100+13.9,122+14.0,127+13.8,088+13.9,109+13.9,096+13.9,093+13.9,117+13.9,153+13.9,100+13.9\"");
				l.add("+HR_HIS:\"002:201312172103,020/058,010:105+13.9,082+13.9,111+13.8,090+13.8,107+13.8,111+13.8,113+13.7,078+13.7,093+13.7,139+13.6\"");
				l.add("+HR_HIS:\"002:201312172103,030/058,010:125+13.6,090+13.6,109+13.5,098+13.5,111+13.5,109+13.4,101+13.4,146+13.4,125+13.3,127+13.3\"");
				l.add("+HR_HIS:\"002:201312172103,040/058,010:107+13.3,130+13.3,111+13.3,130+13.3,136+13.1,088+13.2,125+13.2,092+13.1,101+13.2,127+13.1\"");
				l.add("+HR_HIS:\"002:201312172103,050/058,010:122+13.1,120+13.1,115+13.1,125+13.1,109+13.1,098+13.0,115+13.0,113+13.0\"");
				l.add("+HR_HIS:\"002:201312172103,000/058,010:117+14.4,107+14.2,117+14.1,113+14.0,098+0,070+14.0,103+14.0,120+14.0,139+13.9,127+13.9\"");
				for(String str : l) {
					MyService.getBtHandler().btResponse(str);
				}
				return super.doInBackground(params);
			}
	
			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				super.onPostExecute(result);
			}
			
		}.execute();		
	}
}
