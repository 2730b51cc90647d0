/*
 * Tests the home screen's record of the newest night, sharing, Weibo accounts, cloud sync of a
 * chosen month, the empty state and the month-grouped record list. Nights are stored through
 * Nights.store before a screen is built; home() builds MainActivity and idles so its first load
 * has started, and values that arrive later are still awaited with AppHost.waitUntil. Only
 * cloudSyncLoadsTheChosenMonth starts a NetworkCenterServer and MyService, and it stops both
 * itself.
 */
package com.ixdevia.iwan2.module.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepOriginalDataRequestEntity;
import com.ixdevia.iwan2.common.api.net.impl.DolphinApiImpl;
import com.ixdevia.iwan2.common.app.service.MyService;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.record.fragment.RecordFragment;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import standin.NetworkCenterServer;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	@Before
	public void setUp() throws Exception {
		AppHost.signIn("ivan");
		AppHost.bindBleService();
	}

	private MainActivity home() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.idle();
		return main;
	}

	@Test
	public void homeShowsTheNewestNightAndItsChart() throws Exception {
		Nights.store("20131217", 420, 6.2, 3);
		Nights.store("20131218", 450, 8.2, 2);
		MainActivity main = home();
		// With two nights stored the later one, 20131218, is shown.
		AppHost.waitUntil("the newest night", () -> AppHost.text(main, R.id.textView_date).equals("2013年12月18日"));
		assertEquals("好", AppHost.text(main, R.id.textView_state));
		// 450 minutes show as 7.5 hours; the deep, shallow and dream durations follow from the
		// fixed states Nights writes.
		assertEquals("7.5", AppHost.text(main, R.id.textView_duration));
		assertEquals("93", AppHost.text(main, R.id.textView_durationPercent));
		assertEquals("8.2", AppHost.text(main, R.id.textView_score));
		assertEquals("01h40'", AppHost.text(main, R.id.textView_deepSleepDuration));
		assertEquals("04h00'", AppHost.text(main, R.id.textView_shallowSleepDuration));
		assertEquals("00h50'", AppHost.text(main, R.id.textView_dreamDuration));
		assertEquals("2次", AppHost.text(main, R.id.textView_wakeupCount));
		// The first child of the chart layout is the drawn chart; switching the legend replaces
		// that view rather than redrawing it, which assertNotSame confirms.
		ViewGroup chart = (ViewGroup) main.findViewById(R.id.layout_chart);
		View temperature = chart.getChildAt(0);
		assertTrue(temperature instanceof GraphicalView);

		main.findViewById(R.id.radioBtn_legendHeartRate).performClick();
		AppHost.waitUntil("the heart-rate chart", () -> chart.getChildAt(0) != temperature);
		assertNotSame(temperature, chart.getChildAt(0));

		Nights.store("20131219", 300, 2.0, 5);
		// A night stored after the screen opened appears only after RecordFragment.refresh.
		RecordFragment.refresh(AppHost.app());
		AppHost.waitUntil("the refresh", () -> AppHost.text(main, R.id.textView_date).equals("2013年12月19日"));
		assertEquals("差", AppHost.text(main, R.id.textView_state));
	}

	@Test
	public void aNightLoadsWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale before = Locale.getDefault();
		// The default locale is JVM-wide, so it is restored in finally even when an assertion
		// fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			Nights.store("20131218", 450, 8.25, 2);
			MainActivity main = home();
			AppHost.waitUntil("the night", () -> AppHost.text(main, R.id.textView_date).equals("2013年12月18日"));
			// 8.25 still parses from the dot in the JSON and is shown to one decimal with the
			// locale's comma.
			assertEquals("8,2", AppHost.text(main, R.id.textView_score));
			assertEquals("2次", AppHost.text(main, R.id.textView_wakeupCount));
			assertEquals("好", AppHost.text(main, R.id.textView_state));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void shareSavesAScreenshotForThePanelAndItsOtherEntry() throws Exception {
		Nights.store("20131218", 450, 8.2, 2);
		// The storage is marked mounted with free blocks registered before the screenshot is
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 900, 900);
		MainActivity main = home();
		main.findViewById(R.id.btn_bracelet).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("其他", panel.getListView().getAdapter().getItem(1));
		// Item 0 shares the screenshot through a chooser wrapping ACTION_SEND with a non-empty
		// file in EXTRA_STREAM; item 1 shares text instead and closes the panel.
		shadowOf(panel.getListView()).performItemClick(0);
		Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File screenshot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(screenshot.length() > 0);

		main.findViewById(R.id.btn_bracelet).performClick();
		panel = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(panel.getListView()).performItemClick(1);
		send = shadowOf(AppHost.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("user的睡眠记录"));
		assertFalse(panel.isShowing());
	}

	@Test
	public void weiboAccountsBindUnbindAndFollow() throws Exception {
		MainActivity main = home();
		CheckedTextView sina = (CheckedTextView) main.findViewById(R.id.ctvName_sina);
		// Waiting for the not-authorized label makes the first follow run unauthorized, where it
		// must fail.
		AppHost.waitUntil("the labels", () -> sina.getText().toString().equals(AppHost.app().getString(R.string.not_yet_authorized)));
		main.findViewById(R.id.btnFlSw).performClick();
		AppHost.waitUntil("no follow yet", () -> "SinaWeibo关注失败 ".equals(ShadowToast.getTextOfLatestToast()));
		sina.performClick();
		AppHost.waitUntil("the binding", () -> "SinaWeibo授权成功 ".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sina.isChecked());
		assertEquals("SinaWeibo用户", sina.getText().toString());
		main.findViewById(R.id.btnFlSw).performClick();
		AppHost.waitUntil("the follow", () -> "SinaWeibo关注成功 ".equals(ShadowToast.getTextOfLatestToast()));
		// Clicking a checked account unbinds it and restores the not-authorized label.
		sina.performClick();
		assertFalse(sina.isChecked());
		assertEquals(AppHost.app().getString(R.string.not_yet_authorized), sina.getText().toString());
	}

	@Test
	public void cloudSyncLoadsTheChosenMonth() throws Exception {
		NetworkCenterServer server = NetworkCenterServer.startLocal();
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// The month is derived from today so the synced month is always the previous one, e.g.
		// February when run in March; the raw rows are dated day 10 of that month, which is the
		// date the screen must show.
		String month = new SimpleDateFormat("yyyyMM").format(lastMonth.getTime());
		CommitSleepOriginalDataRequestEntity raw = new CommitSleepOriginalDataRequestEntity();
		raw.setUserid("ivan");
		raw.setHeartRates(Arrays.asList("000:" + month + "102300,000/012,010:078+36.3,079+36.4,062+36.3,066+36.2,064+36.3,051+36.4,052+36.3,051+36.3,054+36.2,063+36.1",
				"000:" + month + "102300,010/012,010:080+36.1,077+36.1"));
		raw.setActs(new ArrayList<String>());
		AppHost.call(h -> new DolphinApiImpl().commitSleepOriginal(raw, h));
		// MyService runs for the sync and is stopped, then idled, at the end together with the
		// server.
		MyService.start(AppHost.app());
		MainActivity main = home();
		AppHost.clickRow(main, 4);
		AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
		// button1 picks the month; the title names it with Calendar's zero-based month plus 1.
		sync.findViewById(R.id.button1).performClick();
		assertEquals("同步账户" + (lastMonth.get(Calendar.MONTH) + 1) + "月数据", ((TextView) sync.findViewById(R.id.tv_title)).getText().toString());
		sync.findViewById(R.id.btn_yes).performClick();
		assertEquals("正在同步云端数据", ShadowToast.getTextOfLatestToast());
		String shown = lastMonth.get(Calendar.YEAR) + "年" + (lastMonth.get(Calendar.MONTH) + 1) + "月10日";
		AppHost.waitUntil("the night", () -> AppHost.text(main, R.id.textView_date).equals(shown));
		MyService.stop(AppHost.app());
		AppHost.idle();
		server.stop();
	}

	@Test
	public void homeWithoutNightsShowsItsEmptyState() throws Exception {
		MainActivity main = home();
		// With no nights the deep duration shows --, the duration 0, the state nothing and the
		// progress bar stays hidden.
		AppHost.waitUntil("the empty record", () -> AppHost.text(main, R.id.textView_deepSleepDuration).equals("--"));
		assertEquals("0", AppHost.text(main, R.id.textView_duration));
		assertEquals("", AppHost.text(main, R.id.textView_state));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void recordListGroupsNightsByMonthAndOpensADay() throws Exception {
		Activity empty = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		// The list is first built with no nights to check the empty image, then rebuilt after
		// three are stored.
		AppHost.waitUntil("no data", () -> empty.findViewById(R.id.imageView_nodata).getVisibility() == View.VISIBLE);

		Nights.store("20131130", 420, 6.2, 3);
		Nights.store("20131203", 450, 8.2, 2);
		Nights.store("20131218", 300, 2.0, 5);
		Activity list = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		ExpandableListView months = (ExpandableListView) list.findViewById(R.id.listView);
		// Nights in November and December 2013 give two groups, December first.
		AppHost.waitUntil("the months", () -> months.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals(View.GONE, list.findViewById(R.id.imageView_nodata).getVisibility());
		TextView december = (TextView) months.getExpandableListAdapter().getGroupView(0, true, null, months).findViewById(R.id.textView_yyyyMM);
		assertEquals("2013年12月", december.getText().toString());
		// Child 1 of December is the 3rd, after the 18th, so days run newest first; 2013-12-03 is
		// a Tuesday.
		View day = months.getExpandableListAdapter().getChildView(0, 1, true, null, months);
		assertEquals("03日", ((TextView) day.findViewById(R.id.textView_dd)).getText().toString());
		assertEquals("（周二）", ((TextView) day.findViewById(R.id.textView_week)).getText().toString());
		assertEquals(2, months.getExpandableListAdapter().getChildrenCount(0));

		// performItemClick needs the flat position of group 0, child 1; the started RecordActivity
		// carries that night's date under KEY_DATE and is then built from the same intent.
		months.performItemClick(day, months.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("20131203", opened.getStringExtra(RecordActivity.KEY_DATE));
		Activity record = Robolectric.buildActivity(RecordActivity.class, opened).setup().get();
		AppHost.waitUntil("that night", () -> AppHost.text(record, R.id.textView_duration).equals("7.5"));
		assertEquals("2013年12月3日", AppHost.text(record, R.id.textView_date));
	}
}
