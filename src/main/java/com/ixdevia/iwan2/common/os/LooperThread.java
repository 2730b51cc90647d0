/*
 * Thread that runs its own Looper and passes each message sent to its handler on to an optional
 * LooperHandler.
 */
package com.ixdevia.iwan2.common.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 只能有一个handler
 */
public class LooperThread extends Thread {
	private Handler handler;
	private LooperHandler looperHandler;

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				if (looperHandler != null) {
					looperHandler.handleMessage(msg);
				}

				return false;
			}
		});
		Looper.loop();
		super.run();
	}

	/**
	 * Null until run() has created the handler on the new thread, so callers must wait after
	 * start().
	 */
	public Handler getHandler() {
		return handler;
	}

	public void setLooperHandler(LooperHandler looperHandler) {
		this.looperHandler = looperHandler;
	}

	public interface LooperHandler {
		public void handleMessage(Message msg);
	}
}
