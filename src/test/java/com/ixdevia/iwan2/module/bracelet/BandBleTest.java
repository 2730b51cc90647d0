/*
 * Drives the BLE band screens under Robolectric against a locally started NetworkCenterServer and
 * a BandStandIn, checking labels, toasts, database rows and the frames the band received. setUp
 * fixes MainActivity's static flags, signs in, binds the BLE service and builds MainActivity
 * before each test; tearDown removes the band and then stops the server. Sync, binding and uploads
 * finish on later turns, so their results are awaited with AppHost.waitUntil rather than asserted
 * right away.
 */
package com.ixdevia.iwan2.module.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.module.clock.ClockActivity;
import com.ixdevia.iwan2.module.clock.SleepTimeActivity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadDevInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.impl.DolphinApiImpl;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.BraceletConnectForBLE;
import com.ixdevia.iwan2.module.bracelet.server.BtDevServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BandStandIn;
import standin.NetworkCenterServer;

@RunWith(RobolectricTestRunner.class)
public class BandBleTest {
	private NetworkCenterServer server;
	private BandStandIn band;

	@Before
	public void setUp() throws Exception {
		// Static fields outlive a single test in the same JVM, so they are set here instead of
		// relying on what an earlier test left.
		MainActivity.mState = 2;
		MainActivity.isPaired = false;
		server = NetworkCenterServer.startLocal();
		// This suite installs the band with true; BandClassicTest passes false.
		band = BandStandIn.install(true);
		AppHost.signIn("cody");
		AppHost.bindBleService();
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.idle();
	}

	@After
	public void tearDown() throws Exception {
		band.uninstall();
		server.stop();
	}

	/**
	 * Drains Robolectric's queue of started activities until one matches, so intents ahead of the
	 * match are consumed and lost and a later call only sees newer starts; that is why each click
	 * below is followed at once by its own check. Returns false once the queue is empty.
	 */
	private boolean started(Class<?> activity) {
		for (Intent intent; (intent = shadowOf(AppHost.app()).getNextStartedActivity()) != null;) {
			if (intent.getComponent().getClassName().equals(activity.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void managesAndSyncsTheBoundBand() throws Exception {
		AppHost.bindBand("cody", false);

		BraceletManagerforBLE manage = Robolectric.buildActivity(BraceletManagerforBLE.class).setup().get();
		TextView synchTime = (TextView) manage.findViewById(R.id.textView_synchTime);
		// The manage screen syncs on opening, with no click; the time label gaining its prefix
		// marks the end of the sync, and the state, battery and toast checks rely on reaching that
		// point.
		AppHost.waitUntil("the sync", () -> synchTime.getText().toString().startsWith("上次同步为"));
		assertEquals("已连接", ((TextView) manage.findViewById(R.id.textView_state)).getText().toString());
		assertEquals("85", ((TextView) manage.findViewById(R.id.textView_energy)).getText().toString());
		assertEquals("同步睡眠数据成功！", ShadowToast.getTextOfLatestToast());
		// The synced data yields two nights, and the raw temporary rows are emptied once they have
		// been turned into nights.
		AppHost.waitUntil("the nights", () -> DatabaseHelper.getDataBaseHelper(AppHost.app()).getSleepDao().countOf() == 2);
		AppHost.waitUntil("the raw rows gone", () -> DatabaseHelper.getDataBaseHelper(AppHost.app()).getSleepTempDataDao().countOf() == 0);

		manage.findViewById(R.id.layout_sleepTimeOption).performClick();
		assertTrue(started(SleepTimeActivity.class));
		manage.findViewById(R.id.layout_ClockOption).performClick();
		assertTrue(started(ClockActivity.class));
		manage.findViewById(R.id.iv_return).performClick();
		assertTrue(manage.isFinishing());
	}

	@Test
	public void offlineTheSyncStillEndsAndTheRawDataWaitsForTheNetwork() throws Exception {
		AppHost.bindBand("cody", true);
		ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline for the rest of the test.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		BraceletManagerforBLE manage = Robolectric.buildActivity(BraceletManagerforBLE.class).setup().get();
		TextView synchTime = (TextView) manage.findViewById(R.id.textView_synchTime);
		AppHost.waitUntil("the sync", () -> synchTime.getText().toString().startsWith("上次同步为"));
		// Offline, the progress dialog still closes, but the raw rows stay in the temp table and
		// no night is written.
		assertFalse(manage.progressDialog.isShowing());
		assertTrue(DatabaseHelper.getDataBaseHelper(AppHost.app()).getSleepTempDataDao().countOf() > 0);
		assertEquals(0, DatabaseHelper.getDataBaseHelper(AppHost.app()).getSleepDao().countOf());
	}

	@Test
	public void aBandIsBoundOnlyOnceTheWearerConfirms() throws Exception {
		// With autoConfirm off, the bind request waits for pressButton, leaving a window where the
		// prompt shows and nothing is stored.
		band.autoConfirm = false;
		BraceletConnectForBLE connect = Robolectric.buildActivity(BraceletConnectForBLE.class).setup().get();
		AppHost.waitUntil("the bind request", () -> band.frames.contains("T+USERBOND"));
		// Idle after the frame arrives so the screen has applied the prompt before it is read.
		AppHost.idle();
		assertEquals("请按手环上的按钮确认绑定", ((TextView) connect.findViewById(R.id.textView_state)).getText().toString());
		// Nothing is stored under getBondDev's key "1" until the wearer confirms.
		assertEquals(null, BtDevServer.getBondDev(AppHost.app(), "1"));
		band.pressButton();
		AppHost.waitUntil("the band stored", () -> BtDevServer.getBondDev(AppHost.app(), "1") != null);
	}

	@Test
	public void connectsBindsAndStoresANewBand() throws Exception {
		Robolectric.buildActivity(BraceletConnectForBLE.class).setup();
		AppHost.waitUntil("the band stored", () -> BtDevServer.getBondDev(AppHost.app(), "1") != null);
		assertEquals("C4BE84000A01", BtDevServer.getBondDev(AppHost.app(), "1").getMac());
		assertTrue(band.frames.contains("T+USERBOND"));
		assertTrue(band.frames.contains("T+AUTH=\"1\""));
		// Binding successfully starts the BLE manage screen.
		assertTrue(started(BraceletManagerforBLE.class));
		// getSynced turns true only after the stored band has been uploaded; loadDevInfo then
		// reads the same MAC back from the server.
		AppHost.waitUntil("the band uploaded", () -> BtDevServer.getBondDev(AppHost.app(), "1").getSynced());
		LoadDevInfoRequestEntity load = new LoadDevInfoRequestEntity();
		load.setUsername("cody");
		assertEquals("{\"mac\":\"C4BE84000A01\"}", AppHost.call(h -> new DolphinApiImpl().loadDevInfo(load, h)).getDataBody());
	}
}
