/*
 * Shows the detail screen for one day's sleep record. The date string comes from the launching
 * intent, or from the saved bundle after recreation, and onCreate passes it to a new
 * RecordFragment placed in the content container. gotoActivity starts the screen with the date
 * stored under KEY_DATE, and onSaveInstanceState writes it back under the same key so a recreated
 * activity can read it again.
 */
package com.ixdevia.iwan2.module.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.record.fragment.RecordFragment;

public class RecordActivity extends TemplateActivity{
	private final String title = "详情";
	public  final static String KEY_DATE = "date"; 
	private String date;
	private Fragment fragment ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved bundle takes precedence over the intent. If the activity is started without
		// extras, b is null and getString throws.
		Bundle b =  savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		date = b.getString(KEY_DATE);
		
		setCustomTitle(title);
		
		// A new fragment replaces whatever is in layout_content on every onCreate, including after
		// recreation.
		fragment = new RecordFragment(date);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.layout_content, fragment).commit();
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_DATE, date);
		super.onSaveInstanceState(outState);
	
	}
	public static void gotoActivity(Context context,String date){
		Intent intent = new Intent(context, RecordActivity.class);
		intent.putExtra(KEY_DATE, date);
		context.startActivity(intent);
	}
	
}
