/*
 * Handles the version check and the update download. checkNewVersionAndUpdate asks the server for
 * the latest package info as XML and compares its version with getVerCode, then either opens
 * UpdateDialog or shows a toast. downloadApk saves the package under Path.getApkDir, using the
 * name from getApkName, and hands it to the system installer. Both network calls are asynchronous,
 * so their results arrive only in the response handlers.
 */
package com.ixdevia.iwan2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixdevia.iwan2.common.api.http.HttpApi;
import com.ixdevia.iwan2.common.constant.Path;
import com.ixdevia.iwan2.common.update.ApkInfo;
import com.ixdevia.iwan2.module.syncdialog.UpdateDialog;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/**
 * 应用版本与更新
 */
public class AppUtil {

	/**
	 * 当前应用的 versionCode
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 is lower than any real version code, so an unknown package makes every server
			// version look newer.
			return 0;
		}
	}

	/**
	 * 检查服务器上的新版本：有则打开更新对话框，没有则提示已是最新版本
	 */
	public static void checkNewVersionAndUpdate(final Activity act) {
		HttpApi.getApkInfo(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				XStream xStream = new XStream();
				// XStream first denies all types, then allows null, primitives, ApkInfo and
				// String, so only those are built from the response.
				xStream.addPermission(NoTypePermission.NONE);
				xStream.addPermission(NullPermission.NULL);
				xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
				xStream.allowTypes(new Class[] { ApkInfo.class, String.class });
				xStream.processAnnotations(ApkInfo.class);
				// A malformed response or a failed cast lands in the catch and shows the same text
				// as a network failure.
				try {
					ApkInfo apkInfo = (ApkInfo) xStream.fromXML(responseBody);
					if (getVerCode(act) < apkInfo.getVersion()) {
						new UpdateDialog(act, apkInfo).show();
					} else {
						ToastUtil.shortShow(act, "当前已是最新版本");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.shortShow(act, "检查更新失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				ToastUtil.shortShow(act, "检查更新失败");
			}
		});
	}

	/**
	 * 安装包的文件名，下载和查找已下载的安装包都用它
	 */
	public static String getApkName(String name, int version) {
		// For example, name "app" and version 12 give "app_12.apk".
		return name + "_" + version + ".apk";
	}

	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 下载安装包到 Path.getApkDir，完成后安装
	 */
	public static void downloadApk(final Context context, String url, String name, int version) {
		final File apk = new File(Path.getApkDir(context), getApkName(name, version));
		ToastUtil.shortShow(context, "正在下载新版本");
		// The ".*" pattern accepts any content type, so the handler does not reject the package
		// because of its header.
		HttpApi.executeCommon(url, new BinaryHttpResponseHandler(new String[] { ".*" }) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				try {
					// The directory is created before writing; an IOException shows the failure
					// toast and skips installing.
					apk.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(apk);
					out.write(binaryData);
					out.close();
					installApk(context, apk);
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtil.shortShow(context, "下载失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				ToastUtil.shortShow(context, "下载失败");
			}
		});
	}
}
