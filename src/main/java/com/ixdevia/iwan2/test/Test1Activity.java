/*
 * Test screen that replays lines from a text file as if they came over Bluetooth, or shows that
 * file's contents. It owns its own BtHandler, started in onCreate and stopped in onDestroy, so the
 * handler lives only as long as the activity. Both buttons read the file named in editText_file
 * through readDataFile inside a VoidAsyncTask. The progress dialog is shown before the read and
 * dismissed after it. The test button feeds each line to btHandler.btResponse, and the browse
 * button prints the lines into textView.
 */
package com.ixdevia.iwan2.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.constant.Path;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.common.widget.CircleProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Test1Activity extends Activity implements View.OnClickListener {

	EditText editText_file;
	
	TextView textView;
	
	CircleProgressDialog progressDialog;
	
	BtHandler btHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test1);

		editText_file = (EditText) findViewById(R.id.editText_file);
		textView = (TextView) findViewById(R.id.textView_1);
		progressDialog = new CircleProgressDialog(Test1Activity.this);
		
		// Created here rather than taken from a service, so replayed lines go to this activity's
		// own handler.
		btHandler = new BtHandler(Test1Activity.this);
		btHandler.start();
	}


	@Override
	protected void onDestroy() {
		btHandler.stop();
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_test:
			
			uploadDataFile();
			
			break;
			
		case R.id.btn_browse:
			// Filled in doInBackground and read only in onPostExecute, which comes after it; each
			// file line is followed by a newline, so lines a and b show as a, newline, b, newline.
			final StringBuffer sb = new StringBuffer();
			new VoidAsyncTask(){

				@Override
				protected void onPreExecute() {
					progressDialog.show();
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					List<String> l = readDataFile(editText_file.getText().toString());
					for(String str : l)
						sb.append(str).append("\n");
					return super.doInBackground(params);
				}

				@Override
				protected void onPostExecute(Void result) {
					textView.setText(sb.toString());
					progressDialog.dismiss();
					super.onPostExecute(result);
				}
				
			}.execute();
			
			break;
			
		default:
			break;
		}
	}

	public static void gotoActivity(Context context) {
		Intent intent = new Intent(context, Test1Activity.class);
		context.startActivity(intent);
	}
	
	private List<String> readDataFile(String fileName) {
		List<String> l = new ArrayList<String>();
		
		// The name is relative to Path.getDir(this). If the file can't be opened or read, the
		// error is printed and the lines gathered so far are returned, none if it never opened.
		File f = new File(Path.getDir(this), fileName);
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(f));
			String tempbf;
			while ((tempbf = in.readLine()) != null) {
				l.add(tempbf);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		
		return l;
	}
	
	private void uploadDataFile() {
		new VoidAsyncTask(){
	
			@Override
			protected void onPreExecute() {
				progressDialog.show();
				super.onPreExecute();
			}
	
			@Override
			protected Void doInBackground(Void... params) {
				List<String> l = readDataFile(editText_file.getText().toString());
				for(String str : l) {
					// Lines go one by one in file order, each as a separate response.
					btHandler.btResponse(str);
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
