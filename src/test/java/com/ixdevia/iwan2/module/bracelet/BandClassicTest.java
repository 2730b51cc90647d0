/*
 * Covers the classic Bluetooth path: with MainActivity.supportBLE off, MyService is started for
 * the band and the tests check the manage screen, the logger screen's text, the low-battery toast,
 * a discovery that finds nothing and the add-device guide. tearDown stops MyService and idles
 * before uninstalling the band and stopping the server, so queued work from the service runs while
 * the band is still there.
 */
package com.ixdevia.iwan2.module.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.service.MyService;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.module.logger.LoggerBtActivity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.server.BtDevServer;
import com.ixdevia.iwan2.module.bracelet.widget.Battery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

import standin.BandStandIn;
import standin.NetworkCenterServer;

@RunWith(RobolectricTestRunner.class)
public class BandClassicTest {
	private NetworkCenterServer server;
	private BandStandIn band;

	@Before
	public void setUp() throws Exception {
		MainActivity.supportBLE = false;
		server = NetworkCenterServer.startLocal();
		band = BandStandIn.install(false);
		AppHost.signIn("dana");
		MyService.start(AppHost.app());
		AppHost.idle();
	}

	@After
	public void tearDown() throws Exception {
		MyService.stop(AppHost.app());
		AppHost.idle();
		band.uninstall();
		server.stop();
	}

	@Test
	public void managesAndSyncsTheBandWithTheLog() throws Exception {
		AppHost.bindBand("dana", true);
		// The logger screen is built first; its text view is read later for the connection and
		// sync lines.
		LoggerBtActivity logger = Robolectric.buildActivity(LoggerBtActivity.class).setup().get();
		TextView log = (TextView) logger.findViewById(R.id.textView);

		BraceletManageActivity manage = Robolectric.buildActivity(BraceletManageActivity.class).setup().get();
		TextView energy = (TextView) manage.findViewById(R.id.textView_energy);
		// The battery label reaching 85 is the signal that the connection is up; the state label
		// and log are checked only after it.
		AppHost.waitUntil("the battery", () -> energy.getText().toString().equals("85"));
		assertEquals("手环已连接", ((TextView) manage.findViewById(R.id.textView_state)).getText().toString());
		assertTrue(log.getText().toString().contains("连接成功"));

		// Here the sync starts on a click, unlike the BLE manage screen, which syncs when it
		// opens.
		manage.findViewById(R.id.imageView_synch).performClick();
		assertEquals("正在同步手环数据", ShadowToast.getTextOfLatestToast());
		TextView synchTime = (TextView) manage.findViewById(R.id.textView_synchTime);
		AppHost.waitUntil("the sync", () -> synchTime.getText().toString().startsWith("上次同步为"));
		AppHost.waitUntil("the nights", () -> DatabaseHelper.getDataBaseHelper(AppHost.app()).getSleepDao().countOf() == 2);
		assertTrue(log.getText().toString().contains("同步手环监测数据完成"));
		// band.frames records what the app sent, and the history request must be among them.
		assertTrue(band.frames.contains("T+HIS_DATA=\"21\""));

		// the warning holds for an almost empty band as for one at a quarter
		for (int level : new int[] { 25, 10 }) {
			// Clearing the toasts first makes each level's check see only the toast that level
			// produced.
			ShadowToast.reset();
			Battery.updatePower(AppHost.app(), level);
			AppHost.idle();
			assertEquals(String.valueOf(level), "手环电量低，请充电", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aSearchThatFindsNoConverterEndsTheWait() throws Exception {
		// With no bonded devices the guide has nothing to connect to and falls back to discovery.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>());
		Activity guide = Robolectric.buildActivity(BraceletGuidActivity.class).setup().get();
		guide.findViewById(R.id.btn_connect).performClick();
		// Keep this dialog now, since any later dialog would replace it as the latest one.
		Dialog waiting = ShadowDialog.getLatestDialog();
		AppHost.waitUntil("the search", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// Discovery finishing without a find must still dismiss the waiting dialog.
		AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		AppHost.waitUntil("the wait ended", () -> !waiting.isShowing());
	}

	@Test
	public void addsADeviceThroughTheGuide() throws Exception {
		AppHost.bindBleService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The flag is set again after the main screen is built, so the guide takes the classic
		// path whatever that setup left in it.
		MainActivity.supportBLE = false;
		AppHost.waitUntil("the main screen's handshake", () -> band.frames.contains("T+MAC"));
		// Row 2 of the main menu, row 2 of the next screen, then its connect button lead to the
		// guide; each AppHost.next() returns the screen the previous click started.
		AppHost.clickRow(main, 2);
		AppHost.clickRow(AppHost.next().get(), 2);
		AppHost.next().get().findViewById(R.id.btn_connect).performClick();
		Activity guide = AppHost.next().get();
		guide.findViewById(R.id.btn_connect).performClick();
		AppHost.waitUntil("the band stored", () -> BtDevServer.getBondDev(AppHost.app(), "1") != null);
		assertEquals("C4BE84000A01", BtDevServer.getBondDev(AppHost.app(), "1").getMac());
		// btn exists only once adding has succeeded, and clicking it finishes the guide.
		AppHost.waitUntil("the success page", () -> guide.findViewById(R.id.btn) != null);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		guide.findViewById(R.id.btn).performClick();
		assertTrue(guide.isFinishing());
	}
}
