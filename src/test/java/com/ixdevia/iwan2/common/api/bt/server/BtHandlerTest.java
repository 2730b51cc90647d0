/*
 * Drives the running service's BtHandler with band replies in the order the band would send them.
 * It reads which command frame the handler queued next from the last ACTION_SEND broadcast, and
 * how many raw rows it buffered from the SleepTempDataEntity table. Heart-rate chunks are
 * requested with "10" and confirmed with "11", and motion pages are requested with "20" and
 * confirmed with "21". setUp must start MyService and let it settle before the handler is fetched.
 * tearDown stops it so that each test starts with a fresh handler.
 */
package com.ixdevia.iwan2.common.api.bt.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.common.app.service.MyService;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.SleepTempDataEntity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.BraceletManageActivity;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BtHandlerTest {
	/**
	 * The chunk header template: the start index is filled in as three digits out of a total of
	 * 025, so complete chunks sit at 000, 010 and 020, and the last one owes only 25 - 20 = 5
	 * items.
	 */
	private static final String CHUNK = "000:201312172300,%03d/025,010:";
	/**
	 * Ten 8-character items joined by commas, so substring(9) drops the first item and its comma,
	 * and substring(0, 44) keeps exactly five items (5*8 + 4 commas).
	 */
	private static final String ITEMS = "078+36.3,079+36.4,062+36.3,066+36.2,064+36.3,051+36.4,052+36.3,051+36.3,054+36.2,063+36.1";
	private BtHandler handler;

	@Before
	public void setUp() throws Exception {
		// Set before the service starts, so the service comes up with this static flag off.
		MainActivity.supportBLE = false;
		AppHost.signIn("erik");
		MyService.start(AppHost.app());
		// Lets the service finish starting before its handler is read below.
		AppHost.idle();
		handler = MyService.getBtHandler();
	}

	@After
	public void tearDown() throws Exception {
		MyService.stop(AppHost.app());
		AppHost.idle();
	}

	/** the frame of the last command queued */
	private String lastCommand() {
		List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
		// Walks the broadcasts newest first, so the most recent send wins. It returns null when
		// nothing has been sent yet.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (BtHandler.ACTION_SEND.equals(sent.get(i).getAction())) {
				return ((BtHandler.CmdObj) sent.get(i).getSerializableExtra(BtHandler.KEY_CMD)).send;
			}
		}
		return null;
	}

	private long stored(String typeCode) throws Exception {
		Dao<SleepTempDataEntity, Integer> dao = DatabaseHelper.getDataBaseHelper(AppHost.app()).getSleepTempDataDao();
		// typeCode "0" holds the heart-rate chunks and "1" holds the motion pages in these tests.
		return dao.queryBuilder().where().eq("typeCode", typeCode).countOf();
	}

	@Test
	public void heartRateChunksAreCheckedBufferedAndConfirmedWhenComplete() throws Exception {
		handler.btResponse("+HR_HIS:\"" + String.format(CHUNK, 0) + ITEMS + "\"");
		// After a complete chunk the handler asks for the next one with the same "10" frame.
		assertEquals("T+HIS_DATA=\"10\"", lastCommand());
		// nine items where ten are due: asked again, nothing buffered
		handler.btResponse("+HR_HIS:\"" + String.format(CHUNK, 10) + ITEMS.substring(9) + "\"");
		assertEquals("T+HIS_DATA=\"10\"", lastCommand());
		handler.btResponse("+HR_HIS:\"" + String.format(CHUNK, 10) + ITEMS + "\"");
		handler.btResponse("+HR_HIS:\"" + String.format(CHUNK, 20) + ITEMS.substring(0, 44) + "\"");
		// Three valid chunks have arrived, but nothing is written until the handler decides the
		// whole run is in.
		assertEquals(0, stored("0"));
		// a chunk seen before with every sample buffered: stored and confirmed
		handler.btResponse("+HR_HIS:\"" + String.format(CHUNK, 0) + ITEMS + "\"");
		// One row per accepted chunk: 000, 010 and 020.
		assertEquals(3, stored("0"));
		assertEquals("T+HIS_DATA=\"11\"", lastCommand());
		handler.btResponse("+HR_HIS:\"FINISH CONFIRM\"");
		// The band's finish reply sets off a fresh "10" request for any further data.
		assertEquals("T+HIS_DATA=\"10\"", lastCommand());
		// no data left: on to the motion history
		handler.btResponse("+HR_HIS:\"000:0,000/000,000:\"");
		assertEquals("T+HIS_DATA=\"20\"", lastCommand());
	}

	@Test
	public void motionPagesNeedSevenRecordsUntilTheEndMarker() throws Exception {
		// One motion record: a 12-digit minute followed by five digits, 17 characters in all.
		String record = "20131217230524000";
		String six = record + record + record + record + record + record;
		// The three digits after the comma are a trailer. Six records with trailer 005 count as an
		// incomplete page, so "20" is sent again.
		handler.btResponse("+ACT_HIS:\"" + six + ",005\"");
		assertEquals("T+HIS_DATA=\"20\"", lastCommand());
		handler.btResponse("+ACT_HIS:\"" + six + record + ",005\"");
		// A page of seven records is taken and confirmed with "21".
		assertEquals("T+HIS_DATA=\"21\"", lastCommand());
		// A shorter page is accepted when its trailer is 000, but nothing is stored yet.
		handler.btResponse("+ACT_HIS:\"" + "20131218023004000" + ",000\"");
		assertEquals(0, stored("1"));
		handler.btResponse("+ACT_HIS:\"000\"");
		// The bare "000" ends the run, and the two accepted pages are written as two rows.
		assertEquals(2, stored("1"));
	}

	@Test
	public void aConnectionThatNeverComesFailsAfterTheRetryBudget() throws Exception {
		// The bound band is not marked synced, and the test relies on no converter answering for
		// it.
		AppHost.bindBand("erik", false);
		// the battery poll of the manage screen asks for a band no converter leads to
		Robolectric.buildActivity(BraceletManageActivity.class).setup();
		// Passes only once the failure toast appears, which means the handler gave up after its
		// connection retries.
		AppHost.waitUntil("the failure", () -> "连接蓝牙设备失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
