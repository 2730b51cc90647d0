/*
 * Checks that LogUtil.i appends to the day's log file under .iwanlog on external storage. Entries
 * written while storage is unmounted are not checked. The second mounted write must keep the first
 * entry rather than replacing the file.
 */
package com.ixdevia.iwan2.util;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

	@Test
	public void theDaysLogKeepsWhatWasWrittenBeforeTheStorageCameBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		LogUtil.i("unmounted");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LogUtil.i("first entry");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		LogUtil.i("unmounted");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LogUtil.i("second entry");

		Calendar cal = Calendar.getInstance();
		// The file name joins year, month and day without zero padding, so month 3 and day 2 add
		// "32"; Calendar months start at 0, hence the plus one.
		File log = new File(Environment.getExternalStorageDirectory(), ".iwanlog/" + cal.get(Calendar.YEAR)
				+ (cal.get(Calendar.MONTH) + 1) + cal.get(Calendar.DAY_OF_MONTH) + ".txt");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The file text is the failure message, so a failed run shows what was actually logged.
		assertTrue(text, text.contains("first entry") && text.contains("second entry"));
	}
}
