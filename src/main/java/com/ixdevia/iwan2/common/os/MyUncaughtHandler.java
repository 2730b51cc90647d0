package com.ixdevia.iwan2.common.os;

import com.ixdevia.iwan2.util.LogUtil;

/**
 * Uncaught exceptions handler
 */
public class MyUncaughtHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only the message is logged, and it may be null. The stack trace is dropped.
		LogUtil.e(ex.getMessage());
	}
}
