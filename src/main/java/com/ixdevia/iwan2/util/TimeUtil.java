/*
 * Turns a count of minutes into hours-and-minutes text.
 */
package com.ixdevia.iwan2.util;

import java.text.DecimalFormat;

public class TimeUtil {

	/**
	 * 时间字符串的格式转化，由分钟数到时分。传入值为分钟总数
	 * 
	 * @param mStr
	 *            分钟总数
	 */

	public static String formatTimeString(String mStr) {
		DecimalFormat decimalFormat = new DecimalFormat("00");
		// For example, "130" gives 2 hours and 10 minutes, shown as 02h10'; non-numeric input
		// throws NumberFormatException.
		int h = Integer.valueOf(mStr) / 60;
		int m = Integer.valueOf(mStr) % 60;

		return decimalFormat.format(h) + "h" + decimalFormat.format(m) + "'";
	}

}
