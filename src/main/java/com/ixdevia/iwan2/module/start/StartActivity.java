/*
 * Launch screen that starts the background service and then sends the user to one next screen
 * before closing itself. Each onStart calls next, which checks first use, then the saved login and
 * auto-login flag, then whether the profile is complete.
 */
package com.ixdevia.iwan2.module.start;

import android.app.Activity;
import android.os.Bundle;

import com.ixdevia.iwan2.common.app.activity.BaseActivity;
import com.ixdevia.iwan2.common.app.service.MyService;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.guid.GuidActivity;
import com.ixdevia.iwan2.module.guid.server.CheckFirstUse;
import com.ixdevia.iwan2.module.user.LoginActivity;
import com.ixdevia.iwan2.module.user.UserInfoManageActivity;
import com.ixdevia.iwan2.module.user.entity.UserInfoEntity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;

public class StartActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		MyService.start(this);
		// next finishes this activity, so the routing runs on the first start and the launcher is
		// not kept on the back stack.
		next(this);
		super.onStart();
	}

	/**
	 * 根据是否完成引导和用户信息完善的情况来跳转到对应的页面
	 * 
	 * @param act
	 */
	public static void next(Activity act) {
		// 获取本地账号
		LocalLoginServer.LoginEntity login = LocalLoginServer.getLogin(act);
		// 检查是否是第一次启动应用
		if (CheckFirstUse.isFirst(act)) {
			// The first-use check comes before any login check, so the guide wins even when a
			// saved login exists.
			GuidActivity.gotoActivity(act);
		} else if (LocalLoginServer.isAutoLogin(act) && login != null) {
			// 查询是否已建立用户资料
			UserInfoEntity userInfo = UserInfoDataServer.getUserInfoEntity(act);
			// 判断是已经完善过用户资料，是就跳转到主页，否则进入用户资料完善页面
			if (userInfo != null && userInfo.getIsSetInfo() != null
					&& userInfo.getIsSetInfo()) {
				// Reached only when getIsSetInfo is non-null and true; the null checks stop
				// Boolean unboxing from throwing when no profile or flag is stored.
				MainActivity.gotoActivity(act);
			} else {
				UserInfoManageActivity.gotoActivity(act);
			}
		} else {
			// Covers auto-login turned off as well as no stored login.
			LoginActivity.gotoActivity(act, null, null);
		}
		// Runs after every branch, so the caller is closed whichever screen was opened.
		act.finish();
	}

}
