/*
 * Tests alarms and the nightly sleep window across the screens that edit them, the broadcasts that
 * carry them to the band and the server they are uploaded to and loaded from. Alarms travel as
 * group:week-and-switch:time strings, e.g. 0:01000001:0705 is group 0, week 0100000, switch 1,
 * 07:05, while the sleep window reaches the band in whole hours. Each alarm row keeps getSynced1
 * for the band and getSynced2 for the server, and these flags decide what gets sent again. Only
 * tests that go through openFromManage install a band.
 */
package com.ixdevia.iwan2.module.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.impl.DolphinApiImpl;
import com.ixdevia.iwan2.common.db.entity.AlarmClockEntity;
import com.ixdevia.iwan2.common.db.entity.SleepTimeEntity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.clock.server.AlarmClockServer;
import com.ixdevia.iwan2.module.clock.server.SleepTimeServer;
import com.ixdevia.iwan2.module.user.fragment.RegisterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.BandStandIn;
import standin.NetworkCenterServer;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
	private NetworkCenterServer server;
	private BandStandIn band;

	@Before
	public void setUp() throws Exception {
		// Static flags carry over between tests in the JVM, so each is set here; isNew false stops
		// MainActivity from opening the sleep window screen first.
		MainActivity.mState = 2;
		MainActivity.isPaired = false;
		MainActivity.supportBLE = true;
		RegisterFragment.isNew = false;
		server = NetworkCenterServer.startLocal();
		AppHost.signIn("hana");
		AppHost.bindBleService();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.waitUntil("the uploads", () -> true);
		// band stays null in tests that never call openFromManage.
		if (band != null) {
			band.uninstall();
		}
		server.stop();
	}

	/** Opens one of the BLE manage screen's options with the band connected. */
	private <T extends Activity> ActivityController<T> openFromManage(int option) throws Exception {
		// The band is installed here rather than in setUp, so only tests that need a connected
		// band get one; tearDown uninstalls it.
		band = BandStandIn.install(true);
		AppHost.connectBleBand("hana").findViewById(option).performClick();
		return AppHost.next();
	}

	/**
	 * Sets a time the way a user does: clicking field opens a TimePickerDialog, updateTime sets
	 * hour and minute, and the positive button hands them to the screen's listener.
	 */
	private static void pick(Activity screen, int field, int hour, int minute) {
		screen.findViewById(field).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void alarmsAreSavedSentConfirmedAndUploadedOnlyAfterAChange() throws Exception {
		ActivityController<ClockActivity> clock = openFromManage(R.id.layout_ClockOption);
		pick(clock.get(), R.id.textView_clock1, 7, 5);
		assertEquals("07:05", AppHost.text(clock.get(), R.id.textView_clock1));
		clock.get().findViewById(R.id.checkbox_mon1).performClick();
		clock.get().findViewById(R.id.checkbox_clockSw1).performClick();
		// The alarms reach the band only after the screen is closed, so the wait below comes after
		// destroy.
		clock.pause().stop().destroy();

		AppHost.waitUntil("both alarms on the band", () -> band.alarms.size() == 2);
		// Monday's box and switch 1 turn group 0 into 0:01000001:0705; untouched group 1 is still
		// sent as 0:00000000:0730 with group 1, so the band holds both.
		assertEquals("0:01000001:0705", band.alarms.get(0));
		assertEquals("1:00000000:0730", band.alarms.get(1));
		// The first toast is the band's confirmation, which getSynced1 then records for group 0.
		AppHost.waitUntil("the confirmation", () -> ShadowToast.showedToast("与蓝牙设备闹钟同步成功"));
		assertTrue(ShadowToast.showedToast("同步设备闹钟成功"));
		assertTrue(AlarmClockServer.getClockWithGroup(AppHost.app(), 0).getSynced1());
		LoadAlarmClockRequestEntity load = new LoadAlarmClockRequestEntity();
		load.setUsername("hana");
		// The upload joins both groups in group order, separated by a comma.
		AppHost.waitUntil("the upload", () -> AppHost.call(h -> new DolphinApiImpl().loadAlarmClock(load, h)).getDataBody()
				.contains("0:01000001:0705,1:00000000:0730"));

		// Reopening the screen reads back the saved time and both checked boxes.
		ActivityController<ClockActivity> again = Robolectric.buildActivity(ClockActivity.class).setup();
		assertEquals("07:05", AppHost.text(again.get(), R.id.textView_clock1));
		assertTrue(((CheckBox) again.get().findViewById(R.id.checkbox_mon1)).isChecked());
		assertTrue(((CheckBox) again.get().findViewById(R.id.checkbox_clockSw1)).isChecked());
		again.pause().stop().destroy();
		// Closing without a change must send nothing; the pause and idle give any background send
		// time to happen, so an unchanged count of two means none was made.
		Thread.sleep(500);
		AppHost.idle();
		assertEquals(2, band.alarms.size());
		assertTrue(AlarmClockServer.getClockWithGroup(AppHost.app(), 0).getSynced1());
	}

	@Test
	public void theSleepWindowIsSavedSentInWholeHoursAndUploaded() throws Exception {
		ActivityController<SleepTimeActivity> window = openFromManage(R.id.layout_sleepTimeOption);
		assertEquals("22:00", AppHost.text(window.get(), R.id.textView_startTime));
		assertEquals("06:00", AppHost.text(window.get(), R.id.textView_endTime));
		// Only the end moves, to 06:30; the band receives 0:2207 because the end is rounded up to
		// the next whole hour, while the server keeps 0630.
		pick(window.get(), R.id.layout_endTime, 6, 30);

		AppHost.waitUntil("the window on the band", () -> "0:2207".equals(band.sleepWindow));
		AppHost.waitUntil("the confirmation", () -> ShadowToast.showedToast("与蓝牙设备睡眠监测时间同步成功"));
		// The stored row keeps the minutes and is marked synced after the band confirms.
		SleepTimeEntity stored = SleepTimeServer.getAllSleepTime(AppHost.app()).get(0);
		assertEquals("06:30", stored.getEndTime());
		assertTrue(stored.getSynced());
		LoadSleepTimeRequestEntity load = new LoadSleepTimeRequestEntity();
		load.setUsername("hana");
		AppHost.waitUntil("the upload", () -> AppHost.call(h -> new DolphinApiImpl().loadSleepTime(load, h)).getDataBody()
				.equals("{\"sleep\":\"2200\",\"wakeup\":\"0630\"}"));
		window.pause().stop().destroy();
		// Closing the screen leaves a single window row, not one per edit.
		assertEquals(1, SleepTimeServer.getAllSleepTime(AppHost.app()).size());
	}

	@Test
	public void aNewAccountIsAskedForItsWindowFirst() throws Exception {
		RegisterFragment.isNew = true;
		Robolectric.buildActivity(MainActivity.class).setup();
		// A new account's first started activity is the sleep window screen.
		assertEquals(SleepTimeActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmsAndWindowComeFromTheServerWhenNothingIsLocal() throws Exception {
		CommitAlarmClockRequestEntity alarms = new CommitAlarmClockRequestEntity();
		alarms.setUsername("hana");
		// Group 1's 10000000 becomes week 1000000 with switch false, as checked below.
		alarms.setAlarm("0:00111111:0630,1:10000000:0915");
		AppHost.call(h -> new DolphinApiImpl().commitAlarmClock(alarms, h));
		CommitSleepTimeRequestEntity window = new CommitSleepTimeRequestEntity();
		window.setUsername("hana");
		window.setSleep("2330");
		// The wakeup goes up as 600 without a leading zero and is stored as 06:00.
		window.setWakeup("600");
		AppHost.call(h -> new DolphinApiImpl().commitSleepTime(window, h));

		Robolectric.buildActivity(MainActivity.class).setup();
		// isFirst turns false once the server's window has been stored locally.
		AppHost.waitUntil("the window", () -> !SleepTimeServer.isFirst(AppHost.app()));
		AppHost.waitUntil("the alarms", () -> AlarmClockServer.getAllClock(AppHost.app()).size() == 2);
		SleepTimeEntity stored = SleepTimeServer.getAllSleepTime(AppHost.app()).get(0);
		assertEquals("23:30-06:00", stored.getStartTime() + "-" + stored.getEndTime());
		AlarmClockEntity second = AlarmClockServer.getClockWithGroup(AppHost.app(), 1);
		assertEquals("1000000 false 09:15", second.getWeek() + " " + second.getSw() + " " + second.getTime());
		// Rows taken from the server count as synced to both band and server, so neither is sent
		// again.
		assertTrue(second.getSynced1() && second.getSynced2());
	}

	@Test
	public void alarmStringsAreReadAndWrittenGroupWeekSwitchTime() throws Exception {
		// Two entries share group 1 and the stored row comes from the last one, 1:10000011:2200,
		// so only two rows exist; the eighth digit is the switch, 1 giving true, and the first
		// seven are the week.
		AlarmClockServer.synch(AppHost.app(), "0:01111101:0730,1:10000010:2460,1:10000011:2200", false);
		List<AlarmClockEntity> clocks = AlarmClockServer.getAllClock(AppHost.app());
		assertEquals(2, clocks.size());
		assertEquals("0111110 true 07:30", clocks.get(0).getWeek() + " " + clocks.get(0).getSw() + " " + clocks.get(0).getTime());
		assertEquals("1000001 true 22:00", clocks.get(1).getWeek() + " " + clocks.get(1).getSw() + " " + clocks.get(1).getTime());

		// saveAlarmClock2Server returns true while rows await upload and false once every row has
		// getSynced2, as the last assertion shows.
		assertTrue(AlarmClockServer.saveAlarmClock2Server(AppHost.app()));
		LoadAlarmClockRequestEntity load = new LoadAlarmClockRequestEntity();
		load.setUsername("hana");
		AppHost.waitUntil("the upload", () -> AlarmClockServer.getClockWithGroup(AppHost.app(), 1).getSynced2());
		assertEquals("{\"alarm\":\"0:01111101:0730,1:10000011:2200\"}",
				AppHost.call(h -> new DolphinApiImpl().loadAlarmClock(load, h)).getDataBody());
		assertFalse(AlarmClockServer.saveAlarmClock2Server(AppHost.app()));
	}

	@Test
	public void syncedRowsTakeNewDataAndPendingEditsAreKeptAndSent() throws Exception {
		// Rows written with true count as band-synced: the second write replaces 06:00 with 09:00,
		// and the synch2Bt after it broadcasts nothing.
		AlarmClockServer.synch(AppHost.app(), "0:11111111:0600", true);
		AlarmClockServer.synch(AppHost.app(), "0:00000000:0900", true);
		assertEquals("09:00", AlarmClockServer.getClockWithGroup(AppHost.app(), 0).getTime());
		AlarmClockServer.synch2Bt(AppHost.app());
		// setClock leaves group 1 as a pending edit with switch false, so the later synch with
		// true does not overwrite it and synch2Bt sends 1:00000110:1000, the week followed by 0
		// for the switch.
		AlarmClockServer.setClock(AppHost.app(), 1, "0000011", "10:00", false);
		AlarmClockServer.synch(AppHost.app(), "1:11111111:0500", true);
		AlarmClockServer.synch2Bt(AppHost.app());
		// getBroadcastIntents holds every broadcast since the test began, so a size of 1 also
		// proves the first synch2Bt sent none.
		List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("1:00000110:1000", sent.get(0).getStringExtra("alarmtime"));
	}

	@Test
	public void aRefusedUploadLeavesTheAlarmsForTheNext() throws Exception {
		AlarmClockServer.synch(AppHost.app(), "0:01111101:0730", false);
		// answerNext makes the server refuse the upload with code 002 and a busy message.
		AppHost.answerNext(() -> AlarmClockServer.saveAlarmClock2Server(AppHost.app()), "002", "服务器忙");
		LoadAlarmClockRequestEntity load = new LoadAlarmClockRequestEntity();
		load.setUsername("hana");
		// queued after the refused upload, so its answer has been handled
		AppHost.call(h -> new DolphinApiImpl().loadAlarmClock(load, h));
		// After the refusal group 0 is still not synced to the server, so the next save has
		// something to send and returns true.
		assertFalse(AlarmClockServer.getClockWithGroup(AppHost.app(), 0).getSynced2());
		assertTrue(AlarmClockServer.saveAlarmClock2Server(AppHost.app()));
		AppHost.waitUntil("the upload", () -> AlarmClockServer.getClockWithGroup(AppHost.app(), 0).getSynced2());
	}

	@Test
	public void theWindowGoesToTheBandInWholeHoursWithTheEndRoundedUp() throws Exception {
		MainActivity.mState = 1;
		// Each case is start, end, expected start hour and end hour: 22:30-06:30 gives 22 and 7
		// since the start drops its minutes and the end rounds up; 21:00-23:15 rounds up to 24,
		// sent as 0; 23:00-07:00 needs no rounding and gives 23 and 7.
		String[][] cases = { { "22:30", "06:30", "22", "7" }, { "21:00", "23:15", "21", "0" }, { "23:00", "07:00", "23", "7" } };
		for (String[] c : cases) {
			SleepTimeServer.setTime4EveryDay(AppHost.app(), c[0], c[1], false);
			SleepTimeServer.synch(AppHost.app());
			List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
			// Earlier cases' broadcasts stay in the list, so only the last one belongs to the
			// current case.
			Intent last = sent.get(sent.size() - 1);
			assertEquals(c[0] + "-" + c[1], c[2] + ":" + c[3], last.getIntExtra("start", -1) + ":" + last.getIntExtra("end", -1));
		}
		// Each setTime4EveryDay replaces the single row instead of adding one.
		assertEquals(1, SleepTimeServer.getAllSleepTime(AppHost.app()).size());
	}
}
