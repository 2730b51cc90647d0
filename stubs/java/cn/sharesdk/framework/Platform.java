package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a ShareSDK platform (a sign-in and sharing service, not served by any registry).
 * No account is reached: signing in gives the platform's local stand-in identity (user id, name,
 * gender, no icon), and following succeeds for a signed-in account. Results reach the listener on
 * the main thread.
 */
public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_FOLLOWING_USER = 6;

	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		db = new PlatformDb(context.getSharedPreferences("ShareSDK_" + getName(), Context.MODE_PRIVATE));
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void authorize() {
		signIn();
		complete(ACTION_AUTHORIZING);
	}

	/**
	 * account null means the signed-in user, who is signed in first.
	 */
	public void showUser(String account) {
		signIn();
		complete(ACTION_USER_INFOR);
	}

	public void followFriend(String account) {
		if (isValid()) {
			complete(ACTION_FOLLOWING_USER);
		} else {
			final PlatformActionListener l = listener;
			post(new Runnable() {
				@Override
				public void run() {
					if (l != null) {
						l.onError(Platform.this, ACTION_FOLLOWING_USER, new IllegalStateException("未授权"));
					}
				}
			});
		}
	}

	public void removeAccount() {
		db.clear();
	}

	private void signIn() {
		db.put("userID", getName().toLowerCase() + "_10001");
		db.put("nickname", getName() + "用户");
		db.put("gender", "m");
	}

	private void complete(final int action) {
		final PlatformActionListener l = listener;
		post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onComplete(Platform.this, action, new java.util.HashMap<String, Object>());
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * What is shared to one platform.
	 */
	public static class ShareParams {
	}
}
