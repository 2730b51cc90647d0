/*
 * Opens the app database through DatabaseHelper and checks that the listed tables exist by reading
 * sqlite_master. It then creates two users, each with one sleep row, saves a login for one of
 * them, and joins sleep rows to LocalLoginServer's current-user query. Only the logged-in user's
 * row comes back.
 */
package com.ixdevia.iwan2.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.ixdevia.iwan2.common.db.entity.SleepEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void createsEveryTableAndJoinsChildRowsToTheLoggedInUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(app);

		List<String> tables = new ArrayList<String>();
		// sqlite_master lists every table in the file. The check uses containsAll, so extra
		// tables, such as the ones the framework adds, do not fail it.
		Cursor c = helper.getReadableDatabase().rawQuery("select name from sqlite_master where type='table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		// The list is passed as the message so that a failure shows which tables did exist.
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("sleep", "bt_dev", "synch_time", "sleep_time",
				"alarm_clock", "user", "sleep_state", "heart_rate", "action", "temperature", "sleep_temp_data",
				"simplemonthrecordentity", "simpledayrecord")));

		for (String account : new String[] { "alice", "bob" }) {
			UserEntity user = new UserEntity();
			user.setAccount(account);
			helper.getUserDao().create(user);
			SleepEntity sleep = new SleepEntity();
			sleep.setUser(user);
			sleep.setDate(new Date());
			// Each sleep duration is the account name's length: alice gives 5 and bob gives 3,
			// which tells the two rows apart.
			sleep.setSleepDuration(account.length());
			helper.getSleepDao().create(sleep);
		}
		// Bob becomes the current user for the join condition below.
		LocalLoginServer.saveLogin(app, "bob", "pw", true);

		List<SleepEntity> mine = helper.getSleepDao().queryBuilder()
				.join(LocalLoginServer.getCurrentUserQueryCondition(app)).query();
		assertEquals(1, mine.size());
		assertEquals("bob", mine.get(0).getUser().getAccount());
		// Duration 3 confirms that the returned row is bob's, not alice's.
		assertEquals(Integer.valueOf(3), mine.get(0).getSleepDuration());
	}
}
