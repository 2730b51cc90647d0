/*
 * Side-menu base activity. It installs the app's crash handler, inflates sliding_activity and
 * keeps the title text, progress bar and action slot so subclasses can drive them through the
 * three setters. Those setters work only after onCreate has looked the views up.
 */
package com.ixdevia.iwan2.common.app.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.os.MyUncaughtHandler;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of screens with a side menu: the title bar of template_activity with a menu button
 * (btn_homeAsUpIndicator) and a slot for one action item, above the content container
 * layout_content.
 */
public class BaseSlidingActivity extends SlidingFragmentActivity {
	private TextView textView_title;
	private View progressBar;
	private ViewGroup layout_actionItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installed first, ahead of super.onCreate, so it covers the rest of the setup. Every
		// screen built on this class installs the process-wide default again.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtHandler());
		// Asks for a 32-bit RGBA window surface before any content is attached.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_activity);

		textView_title = (TextView) findViewById(R.id.textView_title);
		progressBar = findViewById(R.id.progressBar);
		layout_actionItem = (ViewGroup) findViewById(R.id.layout_actionItem);
	}

	public void setCustomTitle(String title) {
		textView_title.setText(title);
	}

	/**
	 * Puts view into the title bar's action slot in place of the previous item.
	 */
	public void setCustomActionItem(View view) {
		layout_actionItem.removeAllViews();
		layout_actionItem.addView(view);
	}

	public void showProgressBar(boolean b) {
		// INVISIBLE rather than GONE keeps the bar's space, so the title bar does not shift as the
		// bar is toggled.
		progressBar.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}
}
