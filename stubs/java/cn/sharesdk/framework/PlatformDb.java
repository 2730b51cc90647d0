package cn.sharesdk.framework;

import android.content.SharedPreferences;

/**
 * Stand-in for ShareSDK's account store (a sign-in service, not served by any registry): the
 * identity a platform signed in with, kept in the app's preferences file "ShareSDK_" + platform.
 */
public class PlatformDb {
	private final SharedPreferences preferences;

	PlatformDb(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public String get(String key) {
		return preferences.getString(key, null);
	}

	void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	void clear() {
		preferences.edit().clear().commit();
	}

	public String getUserId() {
		return get("userID");
	}

	public String getUserName() {
		return get("nickname");
	}

	/**
	 * "m" or "f"
	 */
	public String getUserGender() {
		return get("gender");
	}

	public String getUserIcon() {
		return get("icon");
	}
}
