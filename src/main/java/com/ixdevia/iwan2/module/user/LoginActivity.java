/*
 * Hosts the login screen: gotoActivity packs an account and password into the intent, onCreate
 * reads them back and hands them to a LoginFragment, and that fragment is kept so later results
 * can drive it. When registration reports success, the returned credentials are fed to the
 * fragment's login call. The static next method decides where to go after login from the cached
 * user info, then closes the given activity.
 */
package com.ixdevia.iwan2.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.user.entity.UserInfoEntity;
import com.ixdevia.iwan2.module.user.fragment.LoginFragment;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;

public class LoginActivity extends TemplateActivity {

	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_PWD = "pwd";

	/**
	 * Kept as a field because onActivityResult needs this same fragment instance to call login on.
	 */
	private LoginFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are expected to come from gotoActivity; the two keys may still hold null if the
		// caller passed null.
		Bundle b = getIntent().getExtras();
		String account = b.getString(KEY_ACCOUNT);
		String pwd = b.getString(KEY_PWD);
		fragment = new LoginFragment(account, pwd);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a register request that comes back with RESULT_CODE_LOGIN triggers a login; every
		// other request or result code just goes to the superclass, and each path calls super
		// exactly once.
		switch (requestCode) {
		case RegisterActivity.REQUEST_CODE:
			switch (resultCode) {
			case RegisterActivity.RESULT_CODE_LOGIN:
				// The returned intent must carry the same account and password keys that
				// gotoActivity uses.
				Bundle b = data.getExtras();
				String account = b.getString(LoginActivity.KEY_ACCOUNT);
				String pwd = b.getString(LoginActivity.KEY_PWD);
				fragment.login(account, pwd);
				super.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void gotoActivity(Context packageContext, String account, String pwd) {
		Intent intent = new Intent(packageContext, LoginActivity.class);
		intent.putExtra(KEY_ACCOUNT, account);
		intent.putExtra(KEY_PWD, pwd);
		packageContext.startActivity(intent);
	}

	/**
	 * 判断是否已编辑过用户信息：
	 * 	如果编辑过直接跳过建档，将用户信息保存到内存中并更新缓存。
	 * 	如果没有编辑过需进入建档Activity
	 * 
	 * @param act
	 */
	public static void next(Activity act) {
		UserInfoEntity userInfoEntity = UserInfoDataServer.getUserInfoEntity(act);
		// The flag is a nullable Boolean, so it is checked for null before being unboxed by the
		// comparison; a missing entity or a null or false flag all lead to the profile-setup
		// screen.
		if (userInfoEntity != null && userInfoEntity.getIsSetInfo() != null && userInfoEntity.getIsSetInfo() == true) {
			System.out.println("rrrrrr  UserInfoManageActivity.next(act);");
			UserInfoManageActivity.next(act);
		} else {
			System.out.println("rrrrrr  UserInfoManageActivity.gotoActivity(act);");
			UserInfoManageActivity.gotoActivity(act);
		}
		// Runs in both branches, so the calling activity is always closed after the next screen is
		// started.
		act.finish();

	}

}
