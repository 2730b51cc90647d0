/*
 * Looks up the account and email input fields in an already inflated view and creates a progress
 * dialog for the given context, exposing them as public fields for whatever code drives the
 * screen.
 */
package com.ixdevia.iwan2.module.user.fragment.index;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.widget.CircleProgressDialog;

public class FindpwdViewIndex {

	public EditText editText_account;
	public EditText editText_email;
	public EditText editText_pwd1;
	public EditText editText_pwd2;

	public CircleProgressDialog progressDialog;

	public FindpwdViewIndex(Context context, View view) {
		editText_account = (EditText) view.findViewById(R.id.editText_account);
		editText_email = (EditText) view.findViewById(R.id.editText_email);

		progressDialog = new CircleProgressDialog(context);
	}

}
