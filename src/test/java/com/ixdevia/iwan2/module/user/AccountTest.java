/*
 * Runs the account screens against a local server started for each test. It covers the first-use
 * guide, login and its state codes, third-party login, registration, password recovery and which
 * preferences a login keeps. setUp clears stored user info and the static LoginFragment.Third_Load
 * and RegisterFragment.isNew flags, then registers one account through the API, so login cases
 * have a known user. Each started intent is built into a running activity with next, and register
 * results are handed to the login screen by hand through receiveResult. Toast text is the main
 * signal, so most steps wait on ShadowToast.
 */
package com.ixdevia.iwan2.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.net.entity.request.RegistRequestEntity;
import com.ixdevia.iwan2.common.api.net.impl.DolphinApiImpl;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.guid.GuidActivity;
import com.ixdevia.iwan2.module.start.StartActivity;
import com.ixdevia.iwan2.module.user.fragment.LoginFragment;
import com.ixdevia.iwan2.module.user.fragment.RegisterFragment;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.NetworkCenterServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Started fresh in setUp and stopped in tearDown; one test stops it early to force a network
	 * failure.
	 */
	private NetworkCenterServer server;

	@Before
	public void setUp() throws Exception {
		server = NetworkCenterServer.startLocal();
		UserInfoDataServer.clean();
		LoginFragment.Third_Load = false;
		RegisterFragment.isNew = false;
		AppHost.call(h -> new DolphinApiImpl().register(new RegistRequestEntity("fay", "secret", "fay@mail.example"), h));
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** the next activity started, running */
	private Activity next() throws Exception {
		// Pops the oldest unconsumed started intent and builds the activity it names with that
		// same intent, so its extras arrive. It then runs the activity to resumed and lets pending
		// work settle.
		Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		AppHost.idle();
		return activity;
	}

	private LoginActivity loginScreen() throws Exception {
		// The account extra is put explicitly, so the key is present with a null value.
		Intent intent = new Intent(AppHost.app(), LoginActivity.class).putExtra(LoginActivity.KEY_ACCOUNT, (String) null);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private void logIn(LoginActivity login, String account, String pwd) throws Exception {
		((EditText) login.findViewById(R.id.editText_account)).setText(account);
		((EditText) login.findViewById(R.id.editText_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void theGuideShowsOnceAndNotAgainAfterALogin() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		// On a fresh install StartActivity routes to the guide, whose pager has three pages; its
		// start button finishes it and opens login.
		GuidActivity guide = (GuidActivity) next();
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
		guide.findViewById(R.id.btn_start).performClick();
		assertTrue(guide.isFinishing());
		LoginActivity login = (LoginActivity) next();
		logIn(login, "fay", "secret");
		AppHost.waitUntil("the login", () -> LocalLoginServer.getLogin(AppHost.app()) != null);
		// Saving null credentials without remember removes the stored login, so the next start
		// must route to login again.
		LocalLoginServer.saveLogin(AppHost.app(), null, null, false);
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent routed = shadowOf(AppHost.app()).getNextStartedActivity();
		// Earlier screens left started intents in the queue, so they are drained until the login
		// one. None may be the guide, because first use stays marked across the login.
		while (!routed.getComponent().getClassName().equals(LoginActivity.class.getName())) {
			assertFalse(routed.getComponent().getClassName().equals(GuidActivity.class.getName()));
			routed = shadowOf(AppHost.app()).getNextStartedActivity();
		}
	}

	@Test
	public void loginSavesTheProfileAndAnswersEachStateCode() throws Exception {
		LoginActivity login = loginScreen();
		// A wrong password keeps the account and empties the password field, and an unknown
		// account gets its own message. An account with a space fails the format check and empties
		// the account field. Each wait is labelled with its state code.
		logIn(login, "fay", "wrong");
		AppHost.waitUntil("004", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("fay", AppHost.text(login, R.id.editText_account));
		assertEquals("", AppHost.text(login, R.id.editText_pwd));
		logIn(login, "nobody", "secret");
		AppHost.waitUntil("unknown", () -> "账户或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, "f y", "secret");
		AppHost.waitUntil("003", () -> "账号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", AppHost.text(login, R.id.editText_account));

		logIn(login, "fay", "secret");
		// A good login finishes the screen and stores the login and a profile marked not set up,
		// so the profile screen is started next.
		AppHost.waitUntil("the profile screen", () -> login.isFinishing());
		assertEquals("fay", LocalLoginServer.getLogin(AppHost.app()).getAccount());
		assertEquals(Boolean.FALSE, UserInfoDataServer.getUserInfoEntity(AppHost.app()).getIsSetInfo());
		assertTrue(next() instanceof UserInfoManageActivity);

		// With the server stopped, the same login fails with the network-exception message.
		server.stop();
		LoginActivity offline = loginScreen();
		logIn(offline, "fay", "secret");
		AppHost.waitUntil("the failure", () -> AppHost.app().getString(R.string.network_exception).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thirdPartyLoginRegistersAnUnknownPlatformUser() throws Exception {
		LoginActivity login = loginScreen();
		// The Sina button logs in a platform user the server does not yet know. It is expected to
		// be registered as sinaweibo_10001, with the platform's display name and sex written to
		// the package-named preferences and RegisterFragment.isNew set.
		login.findViewById(R.id.iv_sina).performClick();
		AppHost.waitUntil("the registration", () -> login.isFinishing());
		assertTrue(next() instanceof UserInfoManageActivity);
		SharedPreferences prefs = AppHost.app().getSharedPreferences(AppHost.app().getPackageName(), Context.MODE_PRIVATE);
		assertEquals("sinaweibo_10001", LocalLoginServer.getLogin(AppHost.app()).getAccount());
		assertEquals("SinaWeibo用户", prefs.getString("showname", null));
		assertEquals("男", prefs.getString("sex", null));
		assertTrue(RegisterFragment.isNew);

		// This time the platform login finds the account and only logs in; a direct API login for
		// that account with password 123 gets state 001.
		LoginActivity again = loginScreen();
		again.findViewById(R.id.iv_sina).performClick();
		AppHost.waitUntil("the login", () -> again.isFinishing());
		assertEquals("001", com.ixdevia.iwan2.util.MyJsonParser.paser(AppHost.call(h -> new DolphinApiImpl()
				.login(new com.ixdevia.iwan2.common.api.net.entity.request.LoginRequestEntity("sinaweibo_10001", "123"), h))
				.getDataBody()).getStateCode());
	}

	@Test
	public void afterAThirdPartyLogoutANewAccountShowsNoPlatformValues() throws Exception {
		LoginActivity login = loginScreen();
		// A QQ login shows the platform's display name on the profile screen, then logout returns
		// to login.
		login.findViewById(R.id.iv_qq).performClick();
		AppHost.waitUntil("the registration", () -> login.isFinishing());
		UserInfoManageActivity profile = (UserInfoManageActivity) next();
		assertEquals("QZone用户", AppHost.text(profile, R.id.textView_username));
		profile.findViewById(R.id.btn_logout).performClick();
		LoginActivity again = (LoginActivity) next();
		again.findViewById(R.id.btn_register).performClick();
		Intent request = shadowOf(AppHost.app()).getNextStartedActivity();
		// Built from the intent the login screen started, so its result can be handed back to that
		// login screen along with the same request.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		((EditText) register.findViewById(R.id.editText_account)).setText("ivy");
		((EditText) register.findViewById(R.id.editText_pwd1)).setText("pw");
		((EditText) register.findViewById(R.id.editText_pwd2)).setText("pw");
		((EditText) register.findViewById(R.id.editText_email)).setText("ivy@mail.example");
		register.findViewById(R.id.btn_register).performClick();
		AppHost.waitUntil("the registration", () -> register.isFinishing());
		shadowOf(again).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		AppHost.waitUntil("the login", () -> again.isFinishing());
		UserInfoManageActivity setUp = (UserInfoManageActivity) next();
		assertEquals("ivy", AppHost.text(setUp, R.id.textView_username));
		// The new account's profile shows its own name and an empty sex, so nothing from the
		// logged-out platform user carries over.
		assertEquals("", AppHost.text(setUp, R.id.textView_sex));
	}

	@Test
	public void registerChecksItsFieldsThenLogsTheNewAccountIn() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_register).performClick();
		Intent request = shadowOf(AppHost.app()).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		// Rows are account, password, repeat, email and the expected toast, and each rejected row
		// must leave the screen open. Only the account seeded in setUp trips the duplicate check.
		// The last row, with a dotted multi-part email, is valid and has no toast to wait for.
		String[][] cases = { { "", "pw", "pw", "gil@mail.example", "用户名不允许为空" }, { "gil", "", "", "gil@mail.example", "密码不允许为空" },
				{ "gil", "pw", "px", "gil@mail.example", "两次输入密码不相同" }, { "gil", "pw", "pw", "gil-mail", "邮箱格式不正确" },
				{ "fay", "pw", "pw", "gil@mail.example", "该账号已被注册" }, { "gil", "pw", "pw", "gil.lee@post.mail.example", null } };
		for (String[] c : cases) {
			((EditText) register.findViewById(R.id.editText_account)).setText(c[0]);
			((EditText) register.findViewById(R.id.editText_pwd1)).setText(c[1]);
			((EditText) register.findViewById(R.id.editText_pwd2)).setText(c[2]);
			((EditText) register.findViewById(R.id.editText_email)).setText(c[3]);
			// Cleared before each click so the wait sees this click's toast and not one left from
			// the row before.
			ShadowToast.reset();
			register.findViewById(R.id.btn_register).performClick();
			if (c[4] != null) {
				AppHost.waitUntil(c[4], () -> c[4].equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(register.isFinishing());
			}
		}
		AppHost.waitUntil("the registration", () -> register.isFinishing());
		// The register screen returns RESULT_CODE_LOGIN, and passing that result to the login
		// screen logs the new account in.
		assertEquals(RegisterActivity.RESULT_CODE_LOGIN, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		AppHost.waitUntil("the login", () -> LocalLoginServer.getLogin(AppHost.app()) != null);
		assertEquals("gil", LocalLoginServer.getLogin(AppHost.app()).getAccount());
	}

	@Test
	public void aRegistrationAnswerThatIsNoJsonIsShownAsItIs() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(AppHost.app()).getNextStartedActivity()).setup().get();
		((EditText) register.findViewById(R.id.editText_account)).setText("kim");
		((EditText) register.findViewById(R.id.editText_pwd1)).setText("pw");
		((EditText) register.findViewById(R.id.editText_pwd2)).setText("pw");
		((EditText) register.findViewById(R.id.editText_email)).setText("kim@mail.example");
		// The server's next answer to the register click is text that is not JSON; the register
		// screen shows it as the toast and stays open.
		AppHost.answerNext(() -> register.findViewById(R.id.btn_register).performClick(), "001", "服务器维护中");
		AppHost.waitUntil("the answer", () -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());

		// a platform user the server does not know is registered after the login
		ShadowToast.reset();
		// Here the login answer says the account does not exist, which triggers a registration.
		// That registration gets the non-JSON text, so the text is shown and the login screen
		// stays open.
		AppHost.answerNext(() -> login.findViewById(R.id.iv_sina).performClick(), "001", "{\"stateCode\":\"002\",\"msg\":\"账号不存在\"}",
				"服务器维护中");
		AppHost.waitUntil("the registration's answer", () -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void findPasswordShowsTheServersAnswer() throws Exception {
		Activity findpwd = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
		((EditText) findpwd.findViewById(R.id.editText_account)).setText("fay");
		((EditText) findpwd.findViewById(R.id.editText_email)).setText("fay@mail.example");
		// A matching account and email get a toast naming the email the password went to; a
		// mismatched email is refused.
		findpwd.findViewById(R.id.btn_sure).performClick();
		AppHost.waitUntil("the answer", () -> "密码已发送到邮箱 fay@mail.example".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) findpwd.findViewById(R.id.editText_email)).setText("other@mail.example");
		findpwd.findViewById(R.id.btn_sure).performClick();
		AppHost.waitUntil("the refusal", () -> "账号与邮箱不匹配".equals(ShadowToast.getTextOfLatestToast()));
		// A second account with a dotted, multi-level email is registered so recovery is also
		// checked for such an address.
		AppHost.call(h -> new DolphinApiImpl().register(new RegistRequestEntity("hal", "secret", "hal.lee@post.mail.example"), h));
		((EditText) findpwd.findViewById(R.id.editText_account)).setText("hal");
		((EditText) findpwd.findViewById(R.id.editText_email)).setText("hal.lee@post.mail.example");
		findpwd.findViewById(R.id.btn_sure).performClick();
		AppHost.waitUntil("the answer", () -> "密码已发送到邮箱 hal.lee@post.mail.example".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginKeepsThePreferencesItDoesNotOwn() throws Exception {
		SharedPreferences prefs = AppHost.app().getSharedPreferences(AppHost.app().getPackageName(), Context.MODE_PRIVATE);
		// Written before the login. The getBoolean defaults of true below prove that both flags
		// are still present as false, while showname is removed and third_load is false after the
		// login.
		prefs.edit().putBoolean("isFirstUse", false).putBoolean("isBraceletEnable", false).putString("showname", "old").commit();
		logIn(loginScreen(), "fay", "secret");
		AppHost.waitUntil("the login", () -> LocalLoginServer.getLogin(AppHost.app()) != null);
		assertFalse(prefs.getBoolean("isFirstUse", true));
		assertFalse(prefs.getBoolean("isBraceletEnable", true));
		assertNull(prefs.getString("showname", null));
		assertFalse(prefs.getBoolean("third_load", true));
	}
}
