/*
 * Opens MainActivity for a signed-in user whose profile is marked as set. It toggles the side menu
 * with the home button and then checks the double-back exit. A first back press only shows a
 * toast, and a second press finishes the activity.
 */
package com.ixdevia.iwan2.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void sideMenuOpensAndClosesAndBackTwiceLeaves() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserEntity user = new UserEntity();
		user.setAccount("amy");
		// The user is marked as having set their info before the main screen opens.
		user.setIsSetInfo(true);
		DatabaseHelper.getDataBaseHelper(app).getUserDao().create(user);
		LocalLoginServer.saveLogin(app, "amy", "pw", true);
		AppHost.bindBleService();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main-looper tasks queued during setup, so the menu state below is read after
		// they have finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		main.findViewById(com.ixdevia.iwan2.R.id.btn_homeAsUpIndicator).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// The same button closes the menu again.
		main.findViewById(com.ixdevia.iwan2.R.id.btn_homeAsUpIndicator).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());

		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the "press back again to exit" toast and leaves the
		// screen open.
		assertEquals("再按一次返回键将退出享睡", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A second back press right after the first finishes the activity.
		assertTrue(main.isFinishing());
	}
}
