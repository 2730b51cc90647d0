/*
 * Base for the app's activities: on creation it installs a process-wide default uncaught exception
 * handler and asks for a 32-bit RGBA window surface before normal setup.
 */
package com.ixdevia.iwan2.common.app.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixdevia.iwan2.common.os.MyUncaughtHandler;

public class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtHandler()); 
		
		getWindow().setFormat(PixelFormat.RGBA_8888); 
		
		super.onCreate(savedInstanceState);
	}	
}
