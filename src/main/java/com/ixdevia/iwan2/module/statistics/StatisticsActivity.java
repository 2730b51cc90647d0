/*
 * Hosts the sleep statistics fragment in the template layout, with the title bar divider hidden. A
 * static helper opens the screen without extras; the fragment casts its host to this class to set
 * the title.
 */
package com.ixdevia.iwan2.module.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.statistics.fragment.StatisticsFragment;

/**
 * 统计页面，睡眠数据总览
 */
public class StatisticsActivity extends TemplateActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarDivideVisibility(View.INVISIBLE);
		// replace swaps in a fresh fragment each time onCreate runs, so no earlier fragment stays
		// stacked in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new StatisticsFragment()).commit();
	}


	/**
	 * 跳转到统计页面，不需要传参数
	 * 
	 * @param packageContext
	 */
	public static void gotoActivity(Context packageContext) {
		Intent intent = new Intent(packageContext, StatisticsActivity.class);
		packageContext.startActivity(intent);
	}
}
