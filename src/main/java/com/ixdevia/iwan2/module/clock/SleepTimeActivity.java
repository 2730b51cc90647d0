/*
 * Shows the sleep monitoring settings screen: a SleepTimeFragment fills the template's content
 * layout, and gotoActivity launches the screen from any Context.
 */
package com.ixdevia.iwan2.module.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.clock.fragment.SleepTimeFragment;

/**
 * 睡眠监测设置页面
 */
public class SleepTimeActivity extends TemplateActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is called on each creation, so after recreation a fresh fragment takes the place of
		// the one the manager restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new SleepTimeFragment()).commit();
	}

	public static void gotoActivity(Context packageContext) {
		Intent intent = new Intent(packageContext, SleepTimeActivity.class);
		packageContext.startActivity(intent);
	}
}
