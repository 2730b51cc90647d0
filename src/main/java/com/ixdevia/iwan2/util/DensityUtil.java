/*
 * Converts dp to pixels using the screen density; adding 0.5 before truncating rounds the result,
 * so 10 dp at density 1.5 gives 15.
 */
package com.ixdevia.iwan2.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp 转 px，四舍五入
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
