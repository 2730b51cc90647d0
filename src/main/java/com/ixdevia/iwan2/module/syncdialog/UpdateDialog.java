/*
 * Asks whether to update to the package described by an ApkInfo. On yes, it installs the file if
 * one with the expected name is already in the app's APK directory, and otherwise starts a
 * download through AppUtil. Either button dismisses the dialog.
 */
package com.ixdevia.iwan2.module.syncdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.constant.Path;
import com.ixdevia.iwan2.common.update.ApkInfo;
import com.ixdevia.iwan2.util.AppUtil;

import java.io.File;

/**
 * 软件更新对话框
 * 
 *
 */
public class UpdateDialog extends AlertDialog implements View.OnClickListener {

	private View rootView;
	private Button btn_yes, btn_no;
	private ApkInfo apkInfo;

	public UpdateDialog(Context context, ApkInfo apkInfo) {
		super(context);
		this.apkInfo = apkInfo;
		// Touches outside the dialog do not dismiss it, so the user answers with a button.
		setCanceledOnTouchOutside(false);
		rootView = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
		setView(rootView);
		btn_yes = (Button) rootView.findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(this);
		btn_no = (Button) rootView.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// The expected file name is built from apkInfo's name and version, so a package saved
			// for another version does not match and a download is started instead.
			File currFile = new File(Path.getApkDir(getContext()), AppUtil.getApkName(apkInfo.getName(), apkInfo.getVersion()));
			// 如果安装包已经下载，直接安装
			if (currFile.exists()) {
				AppUtil.installApk(getContext(), currFile);
			} else {
				AppUtil.downloadApk(getContext(), apkInfo.getUrl(), apkInfo.getName(), apkInfo.getVersion());
			}
			dismiss();
			break;
		case R.id.btn_no:
			dismiss();
			break;

		default:
			break;
		}
	}

}
