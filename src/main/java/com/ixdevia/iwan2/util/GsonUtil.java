/*
 * Lazily creates one shared Gson; getGsonInstant is synchronized, so every caller gets that same
 * instance.
 */
package com.ixdevia.iwan2.util;

import com.google.gson.Gson;

public class GsonUtil {
	private static Gson		gson;

	public static final synchronized Gson getGsonInstant() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
}
