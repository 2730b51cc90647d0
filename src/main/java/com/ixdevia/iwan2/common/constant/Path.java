/*
 * Builds storage paths under a folder on external storage named by the app's name string, with the
 * apk directory one level below that folder.
 */
package com.ixdevia.iwan2.common.constant;

import android.content.Context;
import android.os.Environment;

import com.ixdevia.iwan2.R;

public class Path {
	public static final String APK = "apk";
	public static final String IMG = "img";
	
	private Path() {}

	public static String getApkDir(Context context) {
		return getDir(context) + "/" + APK;
	}

	public static String getDir(Context context) {
		String dir;
		dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ context.getResources().getString(R.string.app_name);
		return dir;
	}
}
