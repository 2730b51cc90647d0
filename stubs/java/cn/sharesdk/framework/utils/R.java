package cn.sharesdk.framework.utils;

import android.content.Context;

/**
 * Stand-in for ShareSDK's resource helper (not served by any registry).
 */
public class R {

	/**
	 * The id of the app's string resource of that name, 0 if there is none.
	 */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * The app's cache folder for a category (the folder itself when category is null), created if
	 * missing.
	 */
	public static String getCachePath(Context context, String category) {
		java.io.File dir = category == null ? context.getCacheDir() : new java.io.File(context.getCacheDir(), category);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
