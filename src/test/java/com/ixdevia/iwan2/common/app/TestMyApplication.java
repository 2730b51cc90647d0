package com.ixdevia.iwan2.common.app;

import java.io.IOException;

import standin.HttpStandIn;

/**
 * The app as the tests run it (robolectric.properties): the HTTP stand-in is running and set as
 * the proxy before the app's HTTP client is first made, so no HTTP request leaves this machine.
 */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		try {
			HttpStandIn.startLocal();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
