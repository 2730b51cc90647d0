/*
 * Runs DolphinApiImpl against a local NetworkCenterServer that is started once for the whole
 * class, so users registered in one test stay on the server for the others. Each call goes through
 * AppHost.call, which hands the request a callback handler and returns the NcResponseEntity. A
 * failed request surfaces as an AssertionError whose cause is the underlying exception. Most
 * replies carry a JSON body with its own state code, which state() unwraps after checking that the
 * envelope itself succeeded.
 */
package com.ixdevia.iwan2.common.api.net.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepOriginalDataRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.FindpwdRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordsRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoginRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.RegistRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadRecordResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadSleepTimeResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoginResponseEntity;
import com.ixdevia.iwan2.util.GsonUtil;
import com.ixdevia.iwan2.util.MyJsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

import standin.NetworkCenterServer;

@RunWith(RobolectricTestRunner.class)
public class DolphinApiImplTest {
	private static NetworkCenterServer server;
	private final DolphinApiImpl api = new DolphinApiImpl();

	@BeforeClass
	public static void startServer() throws Exception {
		server = NetworkCenterServer.startLocal();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private String state(NcResponseEntity response) {
		assertTrue(response.isSuccess());
		// Two levels of status: the envelope must be "001", and the returned value is the state
		// code inside the JSON body.
		return MyJsonParser.paser(response.getDataBody()).getStateCode();
	}

	@Test
	public void registerLoginAndFindPassword() throws Exception {
		assertEquals("001", state(AppHost.call(h -> api.register(new RegistRequestEntity("carol", "secret", "carol@mail.example"), h))));
		// Registering the same user name again returns "002", even with a different password and
		// email.
		assertEquals("002", state(AppHost.call(h -> api.register(new RegistRequestEntity("carol", "other", "c@mail.example"), h))));

		MyJsonParser.JsonResult login = MyJsonParser.paser(AppHost.call(h -> api.login(new LoginRequestEntity("carol", "secret"), h)).getDataBody());
		assertTrue(login.isSuccess());
		LoginResponseEntity profile = GsonUtil.getGsonInstant().fromJson(login.getData(), LoginResponseEntity.class);
		assertEquals("carol", profile.getUserid());
		// A newly registered user has no profile info yet, so hasInfo is 0.
		assertEquals(Integer.valueOf(0), profile.getHasInfo());

		assertEquals("004", state(AppHost.call(h -> api.login(new LoginRequestEntity("carol", "wrong"), h))));
		// A user name containing a space gets "003", which is kept apart from an unknown user,
		// "002", and a wrong password, "004".
		assertEquals("003", state(AppHost.call(h -> api.login(new LoginRequestEntity("c arol", "secret"), h))));
		assertEquals("002", state(AppHost.call(h -> api.login(new LoginRequestEntity("nobody", "secret"), h))));

		NcResponseEntity found = AppHost.call(h -> api.findpwd(new FindpwdRequestEntity("carol", "carol@mail.example"), h));
		assertTrue(found.isSuccess());
		assertTrue(found.getDataBody(), found.getDataBody().contains("carol@mail.example"));
		NcResponseEntity mismatch = AppHost.call(h -> api.findpwd(new FindpwdRequestEntity("carol", "x@mail.example"), h));
		// A mismatch is reported by the envelope's state code, with a plain message as the body
		// rather than JSON.
		assertEquals("002", mismatch.getStateCode());
		assertEquals("账号与邮箱不匹配", mismatch.getDataBody());
	}

	@Test
	public void sleepWindowIsStoredAndReturned() throws Exception {
		CommitSleepTimeRequestEntity commit = new CommitSleepTimeRequestEntity();
		commit.setUsername("dave");
		commit.setSleep("2230");
		commit.setWakeup("0600");
		// The commit's reply is not checked; the load below shows that it was stored.
		AppHost.call(h -> api.commitSleepTime(commit, h));
		LoadSleepTimeRequestEntity load = new LoadSleepTimeRequestEntity();
		load.setUsername("dave");
		LoadSleepTimeResponseEntity window = GsonUtil.getGsonInstant()
				.fromJson(AppHost.call(h -> api.loadSleepTime(load, h)).getDataBody(), LoadSleepTimeResponseEntity.class);
		// The window comes back as the same four-digit strings that were sent.
		assertEquals("2230", window.getSleep());
		assertEquals("0600", window.getWakeup());
	}

	@Test
	public void aServerThatNeverAnswersFailsTheRequestAndTheNextOneGoesOut() throws Exception {
		LoadSleepTimeRequestEntity load = new LoadSleepTimeRequestEntity();
		load.setUsername("dave");
		String port = System.getProperty("iwan2.server.port");
		// the connection is taken and held open, and nothing is ever written back
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("iwan2.server.port", String.valueOf(silent.getLocalPort()));
			AppHost.call(h -> api.loadSleepTime(load, h));
			fail();
		} catch (AssertionError e) {
			// fail() also throws an AssertionError, but its cause is null, so this check still
			// catches the case where the call wrongly returned.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SocketTimeoutException);
		} finally {
			System.setProperty("iwan2.server.port", port);
		}
		// The next request, on the restored port, must succeed, which shows that the timed-out
		// request did not block later ones.
		assertTrue(AppHost.call(h -> api.loadSleepTime(load, h)).isSuccess());
	}

	@Test
	public void rawBandDataBecomesNightsThatLoadBack() throws Exception {
		CommitSleepOriginalDataRequestEntity raw = new CommitSleepOriginalDataRequestEntity();
		raw.setUserid("erin");
		// Three chunks of 10, 10 and 5 items make up the 25 samples declared by "/025".
		raw.setHeartRates(Arrays.asList(
				"002:201312172103,000/025,010:117+14.4,107+14.2,117+14.1,113+14.0,098+14.0,070+14.0,103+14.0,120+14.0,139+13.9,127+13.9",
				"002:201312172103,010/025,010:100+13.9,122+14.0,127+13.8,088+13.9,109+13.9,096+13.9,093+13.9,117+13.9,153+13.9,100+13.9",
				"002:201312172103,020/025,010:105+13.9,082+13.9,111+13.8,090+13.8,107+13.8"));
		// Four 17-character motion records run together in one page.
		raw.setActs(Arrays.asList("20131224000000000201312240010000502013122400500001020131224005500200"));
		List<LoadRecordResponseEntity> nights = records(AppHost.call(h -> api.commitSleepOriginal(raw, h)));
		assertEquals(2, nights.size());
		LoadRecordResponseEntity heart = nights.get(0);
		// The heart-rate night is dated by the day of the chunks' start time, 201312172103.
		assertEquals(Integer.valueOf(20131217), heart.getDate());
		// There is one heart-rate value and one temperature value per item, 25 of each.
		assertEquals(25, heart.getHeartRate().size());
		assertEquals(25, heart.getTemperature().size());
		assertTrue(heart.getSleepState().size() > 0);
		// The first sleep state starts at 21:13, ten minutes after the 21:03 start time.
		assertEquals("201312172113", heart.getSleepState().get(0).getStartTime());
		assertTrue(heart.getQuantity() >= 0 && heart.getQuantity() <= 10);
		LoadRecordResponseEntity motion = nights.get(1);
		assertEquals(Integer.valueOf(20131224), motion.getDate());
		assertTrue(motion.getSleepState().size() > 0);

		List<LoadRecordResponseEntity> december = records(AppHost.call(h -> api.loadRecords(new LoadRecordsRequestEntity("erin", "201312"), h)));
		assertEquals(2, december.size());
		// A month with no nights returns an empty list, while a null month returns every night the
		// user has.
		assertEquals(0, records(AppHost.call(h -> api.loadRecords(new LoadRecordsRequestEntity("erin", "201401"), h))).size());
		assertEquals(2, records(AppHost.call(h -> api.loadRecords(new LoadRecordsRequestEntity("erin", null), h))).size());
	}

	private List<LoadRecordResponseEntity> records(NcResponseEntity response) {
		assertTrue(response.getDataBody(), response.isSuccess());
		// The anonymous TypeToken subclass keeps the generic list type that Gson needs to build
		// LoadRecordResponseEntity elements.
		return GsonUtil.getGsonInstant().fromJson(response.getDataBody(), new TypeToken<List<LoadRecordResponseEntity>>() {
		}.getType());
	}
}
