package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by any registry): a menu view lying behind the
 * content; toggle slides the content aside to show the menu, and back again.
 */
public class SlidingMenu extends FrameLayout {
	private final FrameLayout behind;
	private final FrameLayout above;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		above.removeAllViews();
		above.addView(content);
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu);
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	/**
	 * Leaves a quarter of the content in view beside the menu.
	 */
	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		// The content jumps here, with no animation: for a 1080 px wide menu it moves 1080 * 3 / 4
		// = 810 px. The library slides it smoothly, by the offset set on the menu.
		above.setTranslationX(getWidth() * 3 / 4f);
	}

	public void showContent() {
		behind.setVisibility(View.INVISIBLE);
		above.setTranslationX(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
