/*
 * Stores a first-use flag under "isFirstUse" in the private preferences file named after the
 * package. isFirst defaults to true until setUse writes false with a synchronous commit.
 */
package com.ixdevia.iwan2.module.guid.server;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class CheckFirstUse {
	public static boolean isFirst(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Activity.MODE_PRIVATE);
		boolean isFirstUse = prefs.getBoolean("isFirstUse", true);
		return isFirstUse;
	}

	public static void setUse(Context context) {
		context.getSharedPreferences(context.getPackageName(),Activity.MODE_PRIVATE)
		.edit()
		.putBoolean("isFirstUse", false)
		.commit();
	}
}
