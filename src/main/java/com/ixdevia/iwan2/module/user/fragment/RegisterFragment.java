/*
 * Collects an account, an e-mail and two password entries, validates them, and submits a
 * registration through the application's API. On success it sets the static isNew flag and returns
 * the account and password to the calling activity with RESULT_CODE_LOGIN before finishing, so the
 * caller can log in with them. RegisterViewIndex, built in initView, supplies the input views and
 * the progress dialog.
 */
package com.ixdevia.iwan2.module.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.RegistRequestEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.module.user.RegisterActivity;
import com.ixdevia.iwan2.module.user.fragment.index.RegisterViewIndex;
import com.ixdevia.iwan2.util.MyJsonParser;
import com.ixdevia.iwan2.util.StringUtil;
import com.ixdevia.iwan2.util.ToastUtil;

/**
 * 注册fragment
 * 
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

	private final String title = "享睡";
	private RegisterActivity act;
	private RegisterViewIndex viewIndex;
	/**
	 * Set to true after a successful registration; LoginFragment reads it and skips the post-login
	 * sync download while it is true.
	 */
	public static boolean isNew = false;

	public RegisterFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast ties this fragment to RegisterActivity; any other host throws
		// ClassCastException here.
		act = (RegisterActivity) getActivity();
		act.setCustomTitle(title);
		View v = initView(inflater);
		return v;
	}

	private View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.register_fragment, null);
		viewIndex = new RegisterViewIndex(act, v);
		v.findViewById(R.id.btn_register).setOnClickListener(this);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: blank account, blank first password,
	 * mismatched passwords, then e-mail format. For example, a non-blank account with pwd1 "ab"
	 * and pwd2 "abc" reports the mismatch without checking the e-mail. An empty e-mail fails
	 * Patterns.EMAIL_ADDRESS.
	 */
	private void register() {
		String account = viewIndex.editText_account.getText().toString();
		String email = viewIndex.editText_email.getText().toString();
		String pwd1 = viewIndex.editText_pwd1.getText().toString();
		String pwd2 = viewIndex.editText_pwd2.getText().toString();

		if (StringUtil.isBlank(account)) {
			ToastUtil.longShow(act, "用户名不允许为空");
		} else if (StringUtil.isBlank(pwd1)) {
			ToastUtil.longShow(act, "密码不允许为空");
		} else if (!pwd1.equals(pwd2)) {
			ToastUtil.longShow(act, "两次输入密码不相同");
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			ToastUtil.longShow(act, "邮箱格式不正确");
		} else {
			RegistRequestEntity entity = new RegistRequestEntity(account, pwd1, email);
			((MyApplication) act.getApplication()).getApi().register(entity,
					new MyNetworkHandler() {
						@Override
						public void success(Object responseData) {
							NcResponseEntity ncResponseEntity = (NcResponseEntity) responseData;
							if (ncResponseEntity.isSuccess()) {
								// A successful response with a blank body shows nothing and leaves
								// the screen open.
								if (!StringUtil.isBlank(ncResponseEntity.getDataBody())) {
									MyJsonParser.JsonResult jsonResult = MyJsonParser.paser(ncResponseEntity
											.getDataBody());
									if (jsonResult == null) {
										ToastUtil.longShow(act, ncResponseEntity.getDataBody());
									} else if (jsonResult.isSuccess()) {
										// The account and password are read again from the fields
										// when the response arrives, rather than taken from the
										// values validated before sending.
										String account = viewIndex.editText_account.getText()
												.toString();
										String pwd = viewIndex.editText_pwd1.getText().toString();

										isNew = true;

										Intent data = new Intent();
										data.putExtra("account", account);
										data.putExtra("pwd", pwd);
										act.setResult(RegisterActivity.RESULT_CODE_LOGIN, data);
										act.finish();
									} else {
										ToastUtil.longShow(act, jsonResult.getMsg());
									}
								}
							} else {
								ToastUtil.longShow(act, ncResponseEntity.getDataBody());
							}
						}

						@Override
						public void prepare() {
							// prepare shows the dialog without checking isShowing, unlike end,
							// which dismisses it only when it is showing.
							viewIndex.progressDialog.show();
						}

						@Override
						public void end() {
							if (viewIndex.progressDialog.isShowing()) {
								viewIndex.progressDialog.dismiss();
							}
						}

						@Override
						public void failure(Throwable e) {
							ToastUtil.longShow(
									act,
									act.getResources().getString(
											R.string.network_exception));
						}
					});
		}
	}
}
