/*
 * Shifts the brightness of an ARGB colour; clamp keeps each channel within 0..255, so a delta of
 * 40 turns a red of 230 into 255, not 270.
 */
package com.ixdevia.iwan2.util;

import android.graphics.Color;

public class ColorUtil {

	/**
	 * Adds delta to red, green and blue, each kept within 0..255; alpha stays. A negative delta
	 * darkens the colour.
	 */
	public static int offset(int color, int delta) {
		return Color.argb(Color.alpha(color), clamp(Color.red(color) + delta),
				clamp(Color.green(color) + delta), clamp(Color.blue(color) + delta));
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}
}
