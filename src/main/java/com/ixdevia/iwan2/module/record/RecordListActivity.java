/*
 * Shows the record list screen: a RecordListFragment fills the template's content layout, and
 * gotoActivity launches the screen from any Context.
 */
package com.ixdevia.iwan2.module.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.record.fragment.RecordListFragment;

/**
 * 记录列表页面
 */
public class RecordListActivity extends TemplateActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is called on each creation, so after recreation a fresh fragment takes the place of
		// the one the manager restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new RecordListFragment()).commit();
	}

	public static void gotoActivity(Context packageContext) {
		Intent intent = new Intent(packageContext, RecordListActivity.class);
		packageContext.startActivity(intent);
	}
}
