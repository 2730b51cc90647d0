/*
 * Checks that StartActivity picks the next screen from stored state. The guide comes first while
 * first use is unmarked, then login, then the profile screen for a saved login whose user has no
 * profile set, and finally the main screen. Each check builds a fresh StartActivity and reads the
 * intent it started. The steps therefore run in order, each on the rows and flags left by the one
 * before. The second test checks that a crash still reaches the handler that was installed before
 * the screens ran.
 */
package com.ixdevia.iwan2.module.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.guid.GuidActivity;
import com.ixdevia.iwan2.module.guid.server.CheckFirstUse;
import com.ixdevia.iwan2.module.user.LoginActivity;
import com.ixdevia.iwan2.module.user.UserInfoManageActivity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs create, start and resume, then pops the next started intent from the shadow
	 * application; each call consumes one intent, so consecutive calls each report their own
	 * screen's route.
	 */
	private String routedTo() {
		Robolectric.buildActivity(StartActivity.class).setup();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void routesByFirstUseLoginAndProfile() throws Exception {
		UserInfoDataServer.clean();
		assertEquals(GuidActivity.class.getName(), routedTo());
		CheckFirstUse.setUse(app);
		assertEquals(LoginActivity.class.getName(), routedTo());

		UserEntity user = new UserEntity();
		user.setAccount("bea");
		// The row must exist before the login is saved, because the route for a saved login
		// depends on that user's setIsSetInfo flag; it is unset here, so the profile screen is
		// expected.
		DatabaseHelper.getDataBaseHelper(app).getUserDao().create(user);
		LocalLoginServer.saveLogin(app, "bea", "pw", true);
		assertEquals(UserInfoManageActivity.class.getName(), routedTo());

		// The flag is written back to the database and UserInfoDataServer is cleared again before
		// routing, and the route must then be the main screen.
		user.setIsSetInfo(true);
		DatabaseHelper.getDataBaseHelper(app).getUserDao().update(user);
		UserInfoDataServer.clean();
		assertEquals(MainActivity.class.getName(), routedTo());
	}

	@Test
	public void anUncaughtExceptionStillReachesThePlatformHandler() throws Exception {
		// Kept and restored in the finally block so later tests run with the earlier default
		// handler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> platform = new ArrayList<Throwable>();
		// Collects what reaches the bottom of the chain; exactly one entry, the same throwable,
		// means every layer above forwards it once and none drops or repeats it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> platform.add(e));
		try {
			// every screen installs the app's handler, the second on top of the first
			routedTo();
			routedTo();
			IllegalStateException crash = new IllegalStateException();
			Thread worker = new Thread(() -> {
				throw crash;
			});
			worker.start();
			// join returns only after the worker has died, which is after its uncaught-exception
			// handling has run, so the list can be checked at once.
			worker.join();
			assertEquals(1, platform.size());
			assertSame(crash, platform.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
