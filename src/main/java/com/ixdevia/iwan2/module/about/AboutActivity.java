/*
 * Shows the about screen: after the template's setup, an AboutFragment fills the content layout,
 * and gotoActivity starts this screen from any Context.
 */
package com.ixdevia.iwan2.module.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.about.fragment.AboutFragment;

/**
 * 关于页面
 */
public class AboutActivity extends TemplateActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs on every creation, including recreation, so a new fragment always replaces
		// whatever was restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new AboutFragment()).commit();
	}

	public static void gotoActivity(Context packageContext) {
		Intent intent = new Intent(packageContext, AboutActivity.class);
		packageContext.startActivity(intent);
	}
}
