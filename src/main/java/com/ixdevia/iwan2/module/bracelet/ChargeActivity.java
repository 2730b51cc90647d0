/*
 * Shows the bracelet charging screen: a ChargeFragment fills the template's content layout, and
 * gotoActivity launches the screen from any Context.
 */
package com.ixdevia.iwan2.module.bracelet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.ChargeFragment;

/**
 * 手环充电页面
 */
public class ChargeActivity extends TemplateActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is called on each creation, so after recreation a fresh ChargeFragment takes the
		// place of the restored one.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new ChargeFragment()).commit();
	}

	public static void gotoActivity(Context packageContext) {
		Intent intent = new Intent(packageContext, ChargeActivity.class);
		packageContext.startActivity(intent);
	}
}
