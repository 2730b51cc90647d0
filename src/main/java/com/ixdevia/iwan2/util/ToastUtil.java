/*
 * Shows the given text as a toast on the given Context, with Android's long or short display
 * duration.
 */
package com.ixdevia.iwan2.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * 提示信息util
 * 
 *
 */
public class ToastUtil {
	
	public static void longShow(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}
	
	public static void shortShow(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();	
	}
}
