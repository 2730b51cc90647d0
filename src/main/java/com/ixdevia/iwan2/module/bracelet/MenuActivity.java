/*
 * Shows the bracelet management menu by placing a BraceletMenuFragment in the template's content
 * layout. Unlike the other screens, it has no gotoActivity helper.
 */
package com.ixdevia.iwan2.module.bracelet;

import android.os.Bundle;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.BraceletMenuFragment;

/**
 * 手环管理菜单页面
 */
@Deprecated
public class MenuActivity extends TemplateActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new BraceletMenuFragment()).commit();
	}
}
