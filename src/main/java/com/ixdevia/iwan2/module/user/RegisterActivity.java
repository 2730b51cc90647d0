/*
 * Shows the registration screen by placing a RegisterFragment into the template's content
 * container and hiding the title bar's bottom divider. Callers open it with gotoActivity and their
 * request code; LoginActivity matches its result against REQUEST_CODE and RESULT_CODE_LOGIN
 * defined here.
 */
package com.ixdevia.iwan2.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.user.fragment.RegisterFragment;

public class RegisterActivity extends TemplateActivity {

	/**
	 * LoginActivity treats this result code as a finished registration whose data carries account
	 * and password extras.
	 */
	public static final int RESULT_CODE_LOGIN = 1;
	public static final int REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarDivideVisibility(View.INVISIBLE);		//设置TitleBar底部分割线无显示
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new RegisterFragment()).commit();
	}

	public static void gotoActivity(Activity act, int requestCode) {
		Intent intent = new Intent(act, RegisterActivity.class);
		act.startActivityForResult(intent, requestCode);
	}

}
