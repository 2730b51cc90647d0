/*
 * Spinner-style progress dialog that shows a default loading message unless the caller passes its
 * own text.
 */
package com.ixdevia.iwan2.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixdevia.iwan2.util.StringUtil;

public class CircleProgressDialog extends ProgressDialog {

	public CircleProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setMessage("加载中");
		setCanceledOnTouchOutside(false);
	}
	
	public CircleProgressDialog(Context context,String string) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Blank text falls back to the default message; unlike the one-argument constructor,
		// touch-outside cancelling stays at the dialog default.
		if (StringUtil.isBlank(string)) {
			setMessage("加载中");
		}else {
			setMessage(string);
		}
	}
}
