/*
 * Covers the side menu's update, About and Help rows on MainActivity. The version the server
 * offers is chosen through the standin.apkVersion system property, set per test and cleared in
 * tearDown so it cannot leak into the next test. The update dialog appears only for a version
 * above the app's own, either by itself shortly after the main screen opens or when row 5 is
 * clicked, and installing is observed as an ACTION_VIEW intent pointing at the package file.
 */
package com.ixdevia.iwan2.module.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.constant.Path;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.syncdialog.UpdateDialog;
import com.ixdevia.iwan2.module.user.fragment.RegisterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateAboutHelpTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		MainActivity.mState = 2;
		// isNew false keeps the main screen from first opening the sleep window screen.
		RegisterFragment.isNew = false;
		AppHost.signIn("jun");
		AppHost.bindBleService();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.apkVersion");
	}

	/** 更新软件 in the side menu, answered with the update dialog. */
	private UpdateDialog offered() throws Exception {
		// Row 5 is the update entry; its answer arrives asynchronously, hence the wait for the
		// dialog.
		AppHost.clickRow(main, 5);
		AppHost.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		return (UpdateDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Pops started activities until an ACTION_VIEW intent, the install request, or until none is
	 * left; other intents on the way are discarded, and null means nothing was installed.
	 */
	private static Intent installed() {
		Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
		return intent == null || Intent.ACTION_VIEW.equals(intent.getAction()) ? intent : installed();
	}

	@Test
	public void aNewerVersionIsOfferedAndMarkedSoonAfterTheMainScreenOpens() throws Exception {
		System.setProperty("standin.apkVersion", "2");
		// No click here: the check runs by itself after the main screen opens, and afterwards row
		// 5 shows the new marker while row 4 does not.
		AppHost.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		ListView menu = (ListView) main.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, menu.getAdapter().getView(5, null, menu).findViewById(R.id.textView_hasNew).getVisibility());
		assertEquals(View.INVISIBLE, menu.getAdapter().getView(4, null, menu).findViewById(R.id.textView_hasNew).getVisibility());
	}

	@Test
	public void onlyAHigherVersionThanTheAppsIsOfferedOnDemand() throws Exception {
		// Versions 0 and 1 both get the up-to-date toast and no dialog, so the app's own version
		// is at least 1 and below 2, which is offered next.
		for (String version : new String[] { "0", "1" }) {
			System.setProperty("standin.apkVersion", version);
			ShadowToast.reset();
			AppHost.clickRow(main, 5);
			AppHost.waitUntil("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		}
		System.setProperty("standin.apkVersion", "2");
		UpdateDialog dialog = offered();
		dialog.findViewById(R.id.btn_no).performClick();
		assertFalse(dialog.isShowing());
		// Choosing no closes the dialog and installs nothing.
		assertEquals(null, installed());
	}

	@Test
	public void yesDownloadsTheNewVersionThenInstallsIt() throws Exception {
		System.setProperty("standin.apkVersion", "2");
		offered().findViewById(R.id.btn_yes).performClick();
		// The downloaded file is named after the offered version and lives in the app's apk
		// directory.
		File apk = new File(Path.getApkDir(AppHost.app()), "SleepAndHealth_2.apk");
		Intent[] install = new Intent[1];
		AppHost.waitUntil("the download", () -> (install[0] = installed()) != null);
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		// The downloaded bytes must equal this file's.
		assertArrayEquals(Files.readAllBytes(new File("stubs/hosts/standin/SleepAndHealth.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void yesInstallsAnAlreadyDownloadedPackageOfThatVersion() throws Exception {
		File apk = new File(Path.getApkDir(AppHost.app()), "SleepAndHealth_2.apk");
		apk.getParentFile().mkdirs();
		// A one-byte file of the same name already exists; yes installs it directly, and its
		// unchanged length shows nothing was downloaded over it.
		Files.write(apk.toPath(), new byte[] { 1 });
		System.setProperty("standin.apkVersion", "2");
		offered().findViewById(R.id.btn_yes).performClick();
		Intent install = installed();
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(1, apk.length());
	}

	@Test
	public void aboutShowsItsScreen() throws Exception {
		AppHost.clickRow(main, 6);
		// Row 6 opens About.
		assertEquals("关于", AppHost.text(AppHost.next().get(), R.id.textView_title));
	}

	@Test
	public void helpShowsChargingAndTheFivePageIntroductionWithItsDots() throws Exception {
		// Row 3 opens Help, whose row 0 opens the charging page and row 1 the introduction.
		AppHost.clickRow(main, 3);
		Activity help = AppHost.next().get();
		assertEquals("帮助", AppHost.text(help, R.id.textView_title));
		AppHost.clickRow(help, 0);
		assertTrue(AppHost.text(AppHost.next().get(), R.id.textView_1).startsWith("1 手环USB口与电脑或充电线连接"));
		AppHost.clickRow(help, 1);
		Activity introduction = AppHost.next().get();
		ViewPager pager = (ViewPager) introduction.findViewById(R.id.viewPager);
		assertEquals(5, pager.getAdapter().getCount());
		// Paging to 3 checks the matching dot and clicking dot 1 pages back, so pager and dots
		// stay linked both ways.
		pager.setCurrentItem(3);
		assertTrue(((RadioButton) introduction.findViewById(R.id.radioBtn_3)).isChecked());
		introduction.findViewById(R.id.radioBtn_1).performClick();
		assertEquals(1, pager.getCurrentItem());
	}
}
