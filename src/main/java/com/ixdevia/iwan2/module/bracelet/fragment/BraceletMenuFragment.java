/*
 * A bracelet menu marked deprecated, with buttons for introduction, charging, FAQ and a reset
 * request. A receiver is registered from onStart to onStop; its handler toasts the returned data
 * on success and hides the host's progress bar when a result is handled. Reset sends the stored
 * login to the Bluetooth API and shows the progress bar until that result comes back. Without a
 * stored login it asks the user to restart and closes the host. The host must be a
 * TemplateActivity for the progress bar casts, and either the main or the menu activity for the
 * title.
 */
package com.ixdevia.iwan2.module.bracelet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.api.bt.server.BtReceiver;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.ChargeActivity;
import com.ixdevia.iwan2.module.bracelet.FaqActivity;
import com.ixdevia.iwan2.module.bracelet.IntroductionActivity;
import com.ixdevia.iwan2.module.bracelet.MenuActivity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer.LoginEntity;
import com.ixdevia.iwan2.util.ToastUtil;

/**
 * 手环相关列表
 * 
 */
@Deprecated
public class BraceletMenuFragment extends Fragment implements OnClickListener {

	/**
	 * 广播标识
	 */
	public final static String BT_RID = BraceletMenuFragment.class.getName() + "_bt";

	/**
	 * activity
	 */
	private Activity act;

	/**
	 * 标题
	 */
	private final String title = "手环管理";

	/**
	 * 广播接收器
	 */
	private BtReceiver btReceiver;

	// ****************************************************************************************

	@Override
	public void onStart() {

		if (btReceiver == null) {
			// Created once and reused; unlike the manage fragment, start is called without an
			// extra action.
			btReceiver = new BtReceiver(BT_RID);
			btReceiver.setHandler(new BtReceiver.DefaultHandler() {

				@Override
				public void success(Context context, String data) {
					// Shows the data string delivered with a successful result as a short toast.
					ToastUtil.shortShow(act, data);
				}

				@Override
				public void handle(Context context, Intent intent) {
					((TemplateActivity) act).showProgressBar(false);
				}

			});
		}
		btReceiver.start(act);

		super.onStart();
	}

	@Override
	public void onStop() {
		btReceiver.stop(act);

		super.onStop();
	}

	// ****************************************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		act = getActivity();
		if (act instanceof MainActivity)
			((MainActivity) act).setCustomTitle(title);
		else
			((MenuActivity) act).setCustomTitle(title);

		View view = inflater.inflate(R.layout.bracelet_menu_fragment, null);
		view.findViewById(R.id.btn_introduction).setOnClickListener(this);
		// Every button shares this fragment as listener, so onClick tells them apart by view id.
		view.findViewById(R.id.btn_monitor).setOnClickListener(this);
		view.findViewById(R.id.btn_charge).setOnClickListener(this);
		view.findViewById(R.id.btn_faq).setOnClickListener(this);
		view.findViewById(R.id.btn_reset).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_introduction: {
				IntroductionActivity.gotoActivity(act);
				break;
			}
			
			case R.id.btn_charge: {
				ChargeActivity.gotoActivity(act);
				break;
			}
			
			case R.id.btn_faq: {
				FaqActivity.gotoActivity(act);
				break;
			}

			case R.id.btn_reset: {
				// The stored login supplies the account and password sent with the reset request.
				LoginEntity loginEntity = LocalLoginServer.getLogin(act);
				if (loginEntity != null) {
					((TemplateActivity) act).showProgressBar(true);
					BtApi.reset(act, loginEntity.getAccount(), loginEntity.getPwd());
				} else {
					ToastUtil.longShow(act, "应用出现故障，请重新启动应用");
					// Closes the host activity after the long toast asking the user to restart the
					// app.
					act.finish();
				}
				break;
			}
		}
	}

}
