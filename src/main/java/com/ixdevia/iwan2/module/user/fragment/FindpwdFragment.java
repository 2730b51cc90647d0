/*
 * Collects an account and an email address, checks them on the device, and sends a
 * password-recovery request through the application's API object. The button click leads to
 * sendemail, which validates the input, builds the request and passes a handler whose prepare and
 * end callbacks show and hide the shared progress dialog. The server's reply, or a network
 * failure, is shown to the user as a long toast.
 */
package com.ixdevia.iwan2.module.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.FindpwdRequestEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.module.user.FindpwdActivity;
import com.ixdevia.iwan2.module.user.fragment.index.FindpwdViewIndex;
import com.ixdevia.iwan2.util.StringUtil;
import com.ixdevia.iwan2.util.ToastUtil;

public class FindpwdFragment extends Fragment implements View.OnClickListener {

	public static boolean isNew = false;

	/**
	 * Fixed string set as the activity's custom title each time the view is created.
	 */
	private final String title = "享睡";

	/** 界面控件索引 */
	private FindpwdViewIndex viewIndex;
	private FindpwdActivity act;

	/**
	 * 必须添加无参数构造方法，否则内存不足后fragment将无法自动恢复。（fragment原理）
	 */
	public FindpwdFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast assumes this fragment is only hosted by FindpwdActivity; the saved reference
		// serves as context for toasts and the API lookup.
		act = (FindpwdActivity) getActivity();
		act.setCustomTitle(title);
		View v = initView(inflater);
		return v;
	}

	private View initView(LayoutInflater inflater) {
		// Inflated with no parent; the returned view is then attached to the container by the
		// fragment framework.
		View v = inflater.inflate(R.layout.findpwd_fragment, null);
		// The view index gives access to the account and email fields and the progress dialog used
		// by sendemail.
		viewIndex = new FindpwdViewIndex(act, v);
		v.findViewById(R.id.btn_sure).setOnClickListener(this);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_sure:
			sendemail();
			break;

		default:
			break;
		}
	}

	private void sendemail() {
		String account = viewIndex.editText_account.getText().toString();
		String email = viewIndex.editText_email.getText().toString();

		// Account is checked first, so a blank account is reported even if the email is also
		// wrong.
		if (StringUtil.isBlank(account)) {
			ToastUtil.longShow(act, "账号不允许为空");
		} else {
			if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				FindpwdRequestEntity e = new FindpwdRequestEntity(account, email);
				((MyApplication) act.getApplication()).getApi().findpwd(e, new MyNetworkHandler() {

					@Override
					public void success(Object responseData) {
						NcResponseEntity ncResponseEntity = (NcResponseEntity) responseData;
						// On success the body is shown only when it is non-blank and the state
						// code equals "001"; any other successful reply is silent. A failed reply
						// always shows its body.
						if (ncResponseEntity.isSuccess()) {
							if (!StringUtil.isBlank(ncResponseEntity.getDataBody())
									&& ncResponseEntity.getStateCode().equals("001")) {
								ToastUtil.longShow(act, ncResponseEntity.getDataBody());
							}
						} else {
							ToastUtil.longShow(act, ncResponseEntity.getDataBody());
						}
					}

					@Override
					public void prepare() {
						viewIndex.progressDialog.show();
					}

					@Override
					public void end() {
						// Guarded so that end does not dismiss a dialog that is no longer showing.
						if (viewIndex.progressDialog.isShowing()) {
							viewIndex.progressDialog.dismiss();
						}
					}

					@Override
					public void failure(Throwable e) {
						ToastUtil.longShow(act, act.getResources().getString(R.string.network_exception));
					}
				});
			} else {
				ToastUtil.longShow(act, "邮箱格式不正确");
			}

		}

	}

}
