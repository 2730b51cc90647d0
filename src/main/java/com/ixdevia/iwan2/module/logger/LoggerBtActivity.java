/*
 * Hosts LoggerBtFragment in R.id.layout_content and keeps the screen on while it is visible.
 * gotoActivity starts it from any Context.
 */
package com.ixdevia.iwan2.module.logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.logger.fragment.LoggerBtFragment;

public class LoggerBtActivity extends TemplateActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//防止屏幕自动关闭
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// This runs on every creation, including recreation, so it replaces any restored fragment
		// with a fresh one.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new LoggerBtFragment()).commit();
	}
	
	public static void gotoActivity(Context context){
		Intent intent = new Intent(context,LoggerBtActivity.class);
		context.startActivity(intent);
	}



}
