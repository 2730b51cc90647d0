/*
 * Exercises the service's network sync end to end against a local NetworkCenterServer that is
 * started fresh for each test. Local rows are prepared through the app's own DAOs and servers, and
 * the sync is triggered by broadcasts or direct calls. The test then waits until both the local
 * tables and the server's answers show the result. Raw heart-rate rows move into sleep rows only
 * after the server accepts them. Rows that are already synced stay local, and the server's alarms
 * replace the local ones. Service start and stop are checked through how many receivers are
 * registered.
 */
package com.ixdevia.iwan2.common.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitDevInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepOriginalDataRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadDevInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoginRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.RegistRequestEntity;
import com.ixdevia.iwan2.common.api.net.impl.DolphinApiImpl;
import com.ixdevia.iwan2.common.api.net.server.SynchNetworkHandler;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.SleepTempDataEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.common.server.SleepDataServer;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.server.BtDevServer;
import com.ixdevia.iwan2.module.clock.server.AlarmClockServer;
import com.ixdevia.iwan2.module.clock.server.SleepTimeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

import standin.BandStandIn;
import standin.NetworkCenterServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
	/**
	 * A complete one-chunk heart-rate night: the total is 010 and there are ten items, with the
	 * start time filled in through %s.
	 */
	private static final String NIGHT = "000:%s,000/010,010:078+36.3,079+36.4,062+36.3,066+36.2,064+36.3,051+36.4,052+36.3,051+36.3,054+36.2,063+36.1";
	private NetworkCenterServer server;
	private UserEntity user;

	@Before
	public void setUp() throws Exception {
		// This static flag is set before any service starts, so every test sees the same value.
		MainActivity.mState = 2;
		server = NetworkCenterServer.startLocal();
		// The account must exist on the server before uploads or logins for "lee" can succeed.
		AppHost.call(h -> new DolphinApiImpl().register(new RegistRequestEntity("lee", "secret", "lee@mail.example"), h));
		user = AppHost.signIn("lee");
	}

	@After
	public void tearDown() throws Exception {
		MyService.stop(AppHost.app());
		// The always-true condition goes through AppHost's wait once, so pending work has a turn
		// before the server stops.
		AppHost.waitUntil("the requests", () -> true);
		// Stops whichever server instance is current; rawRowsStayUntilTheServerHasTakenThem
		// replaces it partway through.
		server.stop();
	}

	private static DatabaseHelper db() {
		return DatabaseHelper.getDataBaseHelper(AppHost.app());
	}

	/** a night of heart-rate samples from the band, kept raw */
	private void raw(String start) throws Exception {
		SleepTempDataEntity row = new SleepTempDataEntity();
		row.setUser(user);
		// typeCode "0" marks a heart-rate chunk, as BtHandler buffers it.
		row.setTypeCode("0");
		row.setGenerateTime(new Date());
		row.setData(String.format(NIGHT, start));
		db().getSleepTempDataDao().create(row);
	}

	private static String serverProfile() throws Exception {
		// Returns the raw login body, which the tests search for the hasInfo flag the server
		// holds.
		return AppHost.call(h -> new DolphinApiImpl().login(new LoginRequestEntity("lee", "secret"), h)).getDataBody();
	}

	@Test
	public void everyUnsyncedKindIsUploadedEachTimeTheNetworkComesBack() throws Exception {
		user.setPortraitUrl("http://care.vendor.example/portrait/lee");
		db().getUserDao().update(user);
		// The band is bound as not yet synced, so its MAC has to be uploaded.
		AppHost.bindBand("lee", false);
		AlarmClockServer.setClock(AppHost.app(), 0, "0111110", "07:00", true);
		SleepTimeServer.setTime4EveryDay(AppHost.app(), "23:00", "07:00", false);
		raw("201312172300");
		MyService.start(AppHost.app());
		AppHost.idle();
		// A connectivity change is what starts the upload here; nothing else calls it.
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Waits until every kind of data is done: the raw night has become a sleep row and been
		// removed, and the user, band, alarm and sleep-time rows are all marked synced.
		AppHost.waitUntil("the upload", () -> db().getSleepDao().countOf() == 1 && db().getSleepTempDataDao().countOf() == 0
				&& db().getUserDao().queryForId("lee").getSynced() && BtDevServer.getBondDev(AppHost.app(), "1").getSynced()
				&& AlarmClockServer.getClockWithGroup(AppHost.app(), 0).getSynced2() && SleepTimeServer.getAllSleepTime(AppHost.app()).get(0).getSynced());
		assertTrue(serverProfile().contains("\"hasInfo\":1"));
		// Uploading the profile leaves the local portrait URL as it was.
		assertEquals("http://care.vendor.example/portrait/lee", db().getUserDao().queryForId("lee").getPortraitUrl());
		LoadDevInfoRequestEntity dev = new LoadDevInfoRequestEntity();
		dev.setUsername("lee");
		assertEquals("{\"mac\":\"C4BE84000A01\"}", AppHost.call(h -> new DolphinApiImpl().loadDevInfo(dev, h)).getDataBody());
		LoadAlarmClockRequestEntity alarms = new LoadAlarmClockRequestEntity();
		alarms.setUsername("lee");
		// The local clock, group 0 with "0111110" at "07:00", is stored on the server as
		// "0:01111101:0700".
		assertEquals("{\"alarm\":\"0:01111101:0700\"}", AppHost.call(h -> new DolphinApiImpl().loadAlarmClock(alarms, h)).getDataBody());
		LoadSleepTimeRequestEntity window = new LoadSleepTimeRequestEntity();
		window.setUsername("lee");
		// The colons are stripped from the local times, so "23:00" becomes "2300".
		assertEquals("{\"sleep\":\"2300\",\"wakeup\":\"0700\"}", AppHost.call(h -> new DolphinApiImpl().loadSleepTime(window, h)).getDataBody());
		assertTrue(shadowOf(AppHost.app()).getBroadcastIntents().stream().anyMatch(i -> MainActivity.ACTION_REFRESH.equals(i.getAction())));

		raw("201312182300");
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A second connectivity broadcast uploads the new night, which shows the receiver is still
		// registered after the first sync.
		AppHost.waitUntil("the second upload", () -> db().getSleepDao().countOf() == 2 && db().getSleepTempDataDao().countOf() == 0);
	}

	@Test
	public void aDownloadWithoutAMonthFetchesTheBandAndTheNights() throws Exception {
		CommitDevInfoRequestEntity dev = new CommitDevInfoRequestEntity();
		dev.setUsername("lee");
		dev.setMac("C4BE84000A01");
		AppHost.call(h -> new DolphinApiImpl().commitDevInfo(dev, h));
		CommitSleepOriginalDataRequestEntity nights = new CommitSleepOriginalDataRequestEntity();
		nights.setUserid("lee");
		nights.setHeartRates(Arrays.asList(String.format(NIGHT, "201312172300"), String.format(NIGHT, "201312182300")));
		nights.setActs(Arrays.<String> asList());
		AppHost.call(h -> new DolphinApiImpl().commitSleepOriginal(nights, h));

		MyService.start(AppHost.app());
		AppHost.idle();
		// A null month selects the recent-records path, as the toast below shows.
		SynchNetworkHandler.download(AppHost.app(), null);
		// Both the server's nights and the band bound on the server come down to local storage.
		AppHost.waitUntil("the download", () -> db().getSleepDao().countOf() == 2 && BtDevServer.getBondDev(AppHost.app(), "1") != null);
		assertEquals("正在加载最近30条睡眠数据", ShadowToast.getTextOfLatestToast());
		// A band that came from the server is marked as already synced, so it is not sent back up.
		assertTrue(BtDevServer.getBondDev(AppHost.app(), "1").getSynced());
		AppHost.waitUntil("the refresh", () -> shadowOf(AppHost.app()).getBroadcastIntents().stream().anyMatch(i -> MainActivity.ACTION_REFRESH.equals(i.getAction())));
	}

	@Test
	public void readingsBufferedWhileTheUploadIsInFlightWaitForTheNext() throws Exception {
		// The first night is buffered before the upload starts, so it is part of the batch being
		// sent.
		raw("201312172300");
		// the server takes the upload only after the band has handed over another night
		synchronized (server) {
			SleepDataServer.commitTempData2Server(AppHost.app());
			// Gives the upload time to read its rows before the second night is inserted.
			Thread.sleep(300);
			raw("201312182300");
		}
		// Only the row that was sent is deleted once the upload succeeds.
		AppHost.waitUntil("the upload", () -> db().getSleepDao().countOf() == 1
				&& db().getSleepTempDataDao().queryForEq("data", String.format(NIGHT, "201312172300")).isEmpty());
		// The night added during the upload survives it and waits for the next sync.
		assertEquals(1, db().getSleepTempDataDao().queryForEq("data", String.format(NIGHT, "201312182300")).size());
	}

	@Test
	public void bluetoothTurningOnStartsTheBandSyncAndOffCancelsIt() throws Exception {
		MainActivity.supportBLE = false;
		BandStandIn band = BandStandIn.install(false);
		try {
			AppHost.bindBand("lee", true);
			MyService.start(AppHost.app());
			AppHost.idle();
			Intent state = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
			// The same Intent is reused, and putExtra overwrites the state each time.
			AppHost.app().sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
			// A fixed pause is used because no frame is expected, so there is nothing to wait for.
			Thread.sleep(500);
			AppHost.idle();
			assertFalse(band.frames.contains("T+HIS_DATA=\"10\""));
			AppHost.app().sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
			AppHost.waitUntil("the band sync", () -> band.frames.contains("T+HIS_DATA=\"10\""));
		} finally {
			MyService.stop(AppHost.app());
			AppHost.idle();
			band.uninstall();
		}
	}

	@Test
	public void bootStartsTheServiceOnceAndClosingTheMainScreenStopsIt() throws Exception {
		AppHost.bindBleService();
		// A boot broadcast starts the service, which registers one receiver for uploads and one
		// for Bluetooth state.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.idle();
		assertEquals(1, AppHost.receivers(SynchNetworkHandler.ACTION_UPLOAD));
		assertEquals(1, AppHost.receivers(BluetoothAdapter.ACTION_STATE_CHANGED));
		// A second boot plus the main screen must not register the receivers a second time.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.idle();
		assertEquals(1, AppHost.receivers(SynchNetworkHandler.ACTION_UPLOAD));
		assertEquals(1, AppHost.receivers(ConnectivityManager.CONNECTIVITY_ACTION));
		// Destroying the main screen stops the service, which unregisters its receivers.
		main.pause().stop().destroy();
		AppHost.idle();
		assertEquals(0, AppHost.receivers(SynchNetworkHandler.ACTION_UPLOAD));
		assertEquals(0, AppHost.receivers(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	@Test
	public void onlyUnsyncedRowsGoUpAndWhatIsNotUploadedComesDown() throws Exception {
		// The profile is marked synced, so it must not be uploaded and the server's hasInfo stays
		// 0.
		user.setSynced(true);
		db().getUserDao().update(user);
		AppHost.bindBand("lee", true);
		// A local alarm already marked synced, which the server's alarms will replace.
		AlarmClockServer.synch(AppHost.app(), "0:01111101:0700", true);
		CommitAlarmClockRequestEntity alarms = new CommitAlarmClockRequestEntity();
		alarms.setUsername("lee");
		// The server holds two alarms, groups 0 and 1, that differ from the local one.
		alarms.setAlarm("0:00000000:0500,1:10000001:0915");
		AppHost.call(h -> new DolphinApiImpl().commitAlarmClock(alarms, h));
		SleepTimeServer.setTime4EveryDay(AppHost.app(), "22:00", "06:00", true);

		MyService.start(AppHost.app());
		AppHost.idle();
		SynchNetworkHandler.upload(AppHost.app(), true);
		// The local alarms are replaced by the server's two, not merged with the local one.
		AppHost.waitUntil("the alarms downloaded", () -> AlarmClockServer.getAllClock(AppHost.app()).size() == 2);
		assertEquals("05:00", AlarmClockServer.getClockWithGroup(AppHost.app(), 0).getTime());
		assertEquals("09:15", AlarmClockServer.getClockWithGroup(AppHost.app(), 1).getTime());
		LoadSleepTimeRequestEntity window = new LoadSleepTimeRequestEntity();
		window.setUsername("lee");
		AppHost.waitUntil("the window uploaded", () -> AppHost.call(h -> new DolphinApiImpl().loadSleepTime(window, h)).getDataBody()
				.equals("{\"sleep\":\"2200\",\"wakeup\":\"0600\"}"));
		// The profile was already synced, so it was not uploaded.
		assertTrue(serverProfile().contains("\"hasInfo\":0"));
		LoadDevInfoRequestEntity dev = new LoadDevInfoRequestEntity();
		dev.setUsername("lee");
		// The band was bound as synced, so no MAC was sent and the server still holds an empty
		// one.
		assertEquals("{\"mac\":\"\"}", AppHost.call(h -> new DolphinApiImpl().loadDevInfo(dev, h)).getDataBody());
	}

	@Test
	public void rawRowsStayUntilTheServerHasTakenThem() throws Exception {
		raw("201312172300");
		// With the server down the upload fails, and the failure is reported by a broadcast
		// carrying a MSG extra.
		server.stop();
		SleepDataServer.commitTempData2Server(AppHost.app());
		AppHost.waitUntil("the failure", () -> shadowOf(AppHost.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "提交失败，请检查网络状态".equals(i.getStringExtra("MSG"))));
		// A failed upload keeps the raw row and creates no sleep row.
		assertEquals(1, db().getSleepTempDataDao().countOf());
		assertEquals(0, db().getSleepDao().countOf());
		// The field is reassigned so that tearDown stops this new instance.
		server = NetworkCenterServer.startLocal();
		SleepDataServer.commitTempData2Server(AppHost.app());
		AppHost.waitUntil("the upload", () -> db().getSleepTempDataDao().countOf() == 0);
		assertEquals(1, db().getSleepDao().countOf());
	}
}
