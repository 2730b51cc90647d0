/*
 * Hosts the heart-rate test. It keeps the screen on, first shows HeartRateReadyFragment in
 * layout_content, and gotoStartTestFragment swaps in a HeartRateFragment that is pushed onto the
 * back stack.
 */
package com.ixdevia.iwan2.module.toolbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.toolbox.fragment.HeartRateFragment;
import com.ixdevia.iwan2.module.toolbox.fragment.HeartRateReadyFragment;

public class HeartRateActivity extends TemplateActivity {
	/**
	 * Created on the first call to gotoStartTestFragment and reused by later calls.
	 */
	private HeartRateFragment heartRateFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new HeartRateReadyFragment()).commit();
	}
	
	public void gotoStartTestFragment(){
		if(heartRateFragment==null){
			heartRateFragment=new HeartRateFragment();
		}
		// addToBackStack(null) makes the back key pop the test fragment and bring the ready
		// fragment back, rather than close the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, heartRateFragment).addToBackStack(null).commit();
	}

	public static void gotoActivity(Context con){
		Intent intent = new Intent(con, HeartRateActivity.class);
		con.startActivity(intent);
	}
}
