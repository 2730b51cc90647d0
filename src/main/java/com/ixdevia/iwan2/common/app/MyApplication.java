/*
 * Application subclass created once per process. Its onCreate makes the shared DatabaseHelper and
 * the DolphinApiImpl network api, and it starts the global image loader with its default
 * configuration. Other code reaches the helper and the api through the getters, which return null
 * until onCreate has run.
 */
package com.ixdevia.iwan2.common.app;

import android.app.Application;

import com.ixdevia.iwan2.common.api.net.NetworkApi;
import com.ixdevia.iwan2.common.api.net.impl.DolphinApiImpl;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the one database helper and the one server api that the whole app shares.
 */
public class MyApplication extends Application {
	private DatabaseHelper dbHelper;
	private NetworkApi api;

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DatabaseHelper(this);
		api = new DolphinApiImpl();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public DatabaseHelper getDbHelper() {
		return dbHelper;
	}

	public NetworkApi getApi() {
		return api;
	}
}
