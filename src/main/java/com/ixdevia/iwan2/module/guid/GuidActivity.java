/*
 * Shows a one-screen first-use guide whose layout and button come from GuidViewIndex. It marks
 * first use as done as soon as the screen is created. Pressing the button hands over to
 * StartActivity.next and closes this screen.
 */
package com.ixdevia.iwan2.module.guid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdevia.iwan2.common.app.activity.BaseActivity;
import com.ixdevia.iwan2.module.guid.index.GuidViewIndex;
import com.ixdevia.iwan2.module.guid.server.CheckFirstUse;
import com.ixdevia.iwan2.module.start.StartActivity;

/**
 * 首次引导页
 */
public class GuidActivity extends BaseActivity implements
		View.OnClickListener {

	private GuidViewIndex viewIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		viewIndex = new GuidViewIndex(GuidActivity.this,LayoutInflater.from(GuidActivity.this));
		// 设置控件
		viewIndex.button.setOnClickListener(this);

		setContentView(viewIndex.rootView);

		// This runs on creation rather than on the button press, so leaving with Back still counts
		// the guide as seen.
		CheckFirstUse.setUse(this);
	}
	
	public static void gotoActivity(Context context){
		Intent intent = new Intent(context,GuidActivity.class);
		context.startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		StartActivity.next(this);
		finish();
	}
}
