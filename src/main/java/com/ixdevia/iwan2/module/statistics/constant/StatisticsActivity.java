/*
 * Also hosts the statistics fragment: it hides the title bar divider and puts a new
 * StatisticsFragment in the content container. It has no launch helper.
 */
package com.ixdevia.iwan2.module.statistics.constant;

import android.os.Bundle;
import android.view.View;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.statistics.fragment.StatisticsFragment;

/** 统计页面，睡眠数据总览 */
public class StatisticsActivity extends TemplateActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleBarDivideVisibility(View.INVISIBLE);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.layout_content, new StatisticsFragment())
        .commit();
  }
}
