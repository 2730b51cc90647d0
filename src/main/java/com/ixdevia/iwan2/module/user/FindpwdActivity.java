/*
 * Shows the password-recovery screen by placing a new FindpwdFragment into the template's content
 * container when created. Callers start it through gotoActivity with their own request code, so
 * the result returns to the calling activity's onActivityResult.
 */
package com.ixdevia.iwan2.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.user.fragment.FindpwdFragment;

public class FindpwdActivity extends TemplateActivity {

	public static final int RESULT_CODE_LOGIN = 1;
	public static final int REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses replace rather than add, so the container never holds more than this one fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new FindpwdFragment()).commit();
	}

	/**
	 * Passes the caller's request code straight to startActivityForResult; REQUEST_CODE above is
	 * one value a caller may choose to pass.
	 */
	public static void gotoActivity(Activity act, int requestCode) {
		Intent intent = new Intent(act, FindpwdActivity.class);
		act.startActivityForResult(intent, requestCode);
	}

}
