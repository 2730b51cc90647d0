package com.ixdevia.iwan2.common.os;

import android.util.Log;

import com.ixdevia.iwan2.util.LogUtil;

/**
 * Uncaught exceptions handler
 */
public class MyUncaughtHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * The handler that was installed before, the platform's, which ends the app. A handler of this
	 * class hands on the one it found, so installing it again does not chain it to itself.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public MyUncaughtHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		defaultHandler = current instanceof MyUncaughtHandler ? ((MyUncaughtHandler) current).defaultHandler : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The stack trace is logged, then the exception goes on to the platform's handler.
		LogUtil.e(Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
