/*
 * Shows the bracelet management fragment in the template's content area and keeps the screen on
 * while the window is visible; gotoActivity starts it from any Context.
 */
package com.ixdevia.iwan2.module.bracelet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.BraceletManageFragment;

public class BraceletManageActivity extends TemplateActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// replace drops whatever fragment the content container held, so a recreated activity also
		// ends up with a fresh BraceletManageFragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_content, new BraceletManageFragment())
				.commit();
	}

	public static void gotoActivity(Context packageContext) {
		Intent intent = new Intent(packageContext, BraceletManageActivity.class);
		packageContext.startActivity(intent);
	}

}
