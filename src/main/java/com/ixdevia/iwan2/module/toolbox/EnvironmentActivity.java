/*
 * Hosts the environment test screen. onCreate hides the title bar divider and places an
 * EnvironmentFragment in layout_content, and gotoActivity starts this activity from any Context.
 */
package com.ixdevia.iwan2.module.toolbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.toolbox.fragment.EnvironmentFragment;

/**
 * 环境测试
 *
 */
public class EnvironmentActivity extends TemplateActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarDivideVisibility(View.INVISIBLE);
		// replace removes whatever fragment layout_content holds before adding the new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new EnvironmentFragment()).commit();
	}
	
	public static void gotoActivity(Context con){
		Intent intent = new Intent(con, EnvironmentActivity.class);
		con.startActivity(intent);
	}
	
	
}
