/*
 * Robolectric tests of the profile screen, UserInfoManageActivity, run against a local server that
 * setUp starts, where it registers and signs in "hana" and marks the stored user as having no
 * profile yet. The first test fills in a new profile, checks that bad numbers are refused, saves
 * it, and follows it to MainActivity, the database and the server. The second test opens a
 * finished profile from the main screen, where each change saves by itself, then logs out, logs
 * back in and checks that the portrait is fetched from the server. Robolectric only records
 * activities that another activity starts. The tests therefore take the recorded Intent with
 * nextStarted, build that activity themselves and pass results back with receiveResult.
 * AppHost.waitUntil polls for work that finishes asynchronously.
 */
package com.ixdevia.iwan2.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.net.entity.request.LoginRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.RegistRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoginResponseEntity;
import com.ixdevia.iwan2.common.api.net.impl.DolphinApiImpl;
import com.ixdevia.iwan2.common.app.service.MyService;
import com.ixdevia.iwan2.common.city.ChooseCityActivity;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;
import com.ixdevia.iwan2.util.GsonUtil;
import com.ixdevia.iwan2.util.MyJsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.NetworkCenterServer;

/**
 * Native graphics mode gives bitmaps real pixels, which the magenta fill, the PNG encoding and the
 * final getPixel check all depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	/**
	 * A new server is started for each test and stopped in tearDown, so no account or upload
	 * carries over between tests.
	 */
	private NetworkCenterServer server;

	@Before
	public void setUp() throws Exception {
		server = NetworkCenterServer.startLocal();
		// The account must exist on the server before signIn, and the later login in the first
		// test uses the same password "secret".
		AppHost.call(h -> new DolphinApiImpl().register(new RegistRequestEntity("hana", "secret", "hana@mail.example"), h));
		UserEntity user = AppHost.signIn("hana");
		// With isSetInfo false the profile screen opens as a new profile and shows btn_save; the
		// second test sets it back to true and expects the button to be gone.
		user.setIsSetInfo(false);
		DatabaseHelper.getDataBaseHelper(AppHost.app()).getUserDao().update(user);
		UserInfoDataServer.clean();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * This drains Robolectric's queue of started intents and discards any that are for other
	 * activities. It returns the first match, or null once the queue is empty, so a skipped intent
	 * cannot be found by a later call.
	 */
	private Intent nextStarted(Class<?> activity) {
		for (Intent intent; (intent = shadowOf(AppHost.app()).getNextStartedActivity()) != null;) {
			if (intent.getComponent().getClassName().equals(activity.getName())) {
				return intent;
			}
		}
		return null;
	}

	private void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * An EditText is also a TextView, so this reads the edit fields too, as the height check in
	 * the second test does.
	 */
	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** picks a row of the list of a ChooseCityActivity once it holds count rows */
	private void pick(ListView list, int count, int position) throws Exception {
		// Each level of the city list has a different row count (3, then 2, then 3). Waiting for
		// the count makes sure the click lands on the new rows and not on the previous level's
		// rows. If two levels in a row had the same count, the wait would pass at once.
		AppHost.waitUntil("the list", () -> list.getAdapter().getCount() == count);
		list.performItemClick(null, position, position);
	}

	/** a magenta picture chosen from the gallery as the profile's portrait */
	private void choosePortrait(UserInfoManageActivity profile) throws Exception {
		// A single flat colour survives scaling and PNG compression unchanged, so the second test
		// can still recognise the picture after it has been downloaded again.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.MAGENTA);
		File picture = new File(Environment.getExternalStorageDirectory(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The tap opens a dialog, and row 1 of its list starts the gallery request that is
		// answered below.
		profile.findViewById(R.id.textView_modifyPortrait).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		// The result must be delivered for the same intent the activity started for result, or
		// Robolectric cannot match the request.
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AppHost.waitUntil("the portrait", () -> ((ImageView) profile.findViewById(R.id.imageView_portrait)).getDrawable() != null);
	}

	@Test
	public void aNewProfileIsFilledCheckedSavedAndLeadsToTheMainScreen() throws Exception {
		UserInfoManageActivity profile = Robolectric.buildActivity(UserInfoManageActivity.class).setup().get();
		assertEquals("hana", text(profile, R.id.textView_username));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_save).getVisibility());

		profile.findViewById(R.id.textView_sex).performClick();
		AlertDialog sexDialog = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) sexDialog.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		// Row 1 of the sex dialog is shown as "女".
		assertEquals("女", text(profile, R.id.textView_sex));

		profile.findViewById(R.id.textView_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months are zero-based, so 4 is May; the screen shows "1990-05-12", and the
		// database later stores "19900512".
		date.updateDate(1990, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("1990-05-12", text(profile, R.id.textView_birthday));

		profile.findViewById(R.id.textView_city).performClick();
		// Tapping the city field starts ChooseCityActivity, and that same intent is reused below
		// to return its result.
		Intent chooseCity = nextStarted(ChooseCityActivity.class);
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, chooseCity).setup().get();
		ListView list = (ListView) city.findViewById(R.id.listView);
		// The picks wait until the location line reads Beijing, so the location lookup has
		// finished first.
		AppHost.waitUntil("the location", () -> text(city, R.id.textView_location).equals("当前城市：北京"));
		// Three picks, row 2 of 3, row 0 of 2 and row 1 of 3, end on "番禺"; after the third pick
		// the activity finishes by itself.
		pick(list, 3, 2);
		pick(list, 2, 0);
		pick(list, 3, 1);
		AppHost.waitUntil("the city", () -> city.isFinishing());
		// The finished city screen's result code and data are passed to the profile as the answer
		// to the chooseCity request.
		shadowOf(profile).receiveResult(chooseCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		AppHost.waitUntil("the city shown", () -> "番禺".equals(text(profile, R.id.textView_city)));

		choosePortrait(profile);

		// "abc" is not a number, and "5o" ends in the letter o. Each save with one bad field shows
		// that field's error toast and leaves the profile open.
		String[][] cases = { { "abc", "55", "请输入正确的身高值" }, { "165", "5o", "请输入正确的体重值" } };
		for (String[] c : cases) {
			set(profile, R.id.editText_height, c[0]);
			set(profile, R.id.editText_weight, c[1]);
			profile.findViewById(R.id.btn_save).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		set(profile, R.id.editText_height, "165.5");
		set(profile, R.id.editText_weight, "55");
		profile.findViewById(R.id.btn_save).performClick();
		// A valid save finishes the profile and starts MainActivity.
		AppHost.waitUntil("the main screen", () -> profile.isFinishing());
		assertNotNull(nextStarted(MainActivity.class));
		UserEntity saved = DatabaseHelper.getDataBaseHelper(AppHost.app()).getUserDao().queryForId("hana");
		assertEquals("19900512", saved.getBirthday());
		assertEquals("165.5", saved.getHeight());
		assertEquals(Boolean.TRUE, saved.getIsSetInfo());
		assertNotNull(saved.getPortrait());
		// The local row is marked synced only after the upload, so the server is queried only once
		// this flag is true.
		AppHost.waitUntil("the upload", () -> DatabaseHelper.getDataBaseHelper(AppHost.app()).getUserDao().queryForId("hana").getSynced());
		// Logging in again is how the test reads the profile back: the response body is parsed by
		// MyJsonParser, and its data is then mapped to LoginResponseEntity with Gson.
		LoginResponseEntity onServer = GsonUtil.getGsonInstant().fromJson(MyJsonParser.paser(AppHost.call(h -> new DolphinApiImpl()
				.login(new LoginRequestEntity("hana", "secret"), h)).getDataBody()).getData(), LoginResponseEntity.class);
		assertEquals(Integer.valueOf(1), onServer.getHasInfo());
		// The height saved as "165.5" comes back from the server as the integer 166.
		assertEquals(Integer.valueOf(166), onServer.getHeight());
		assertEquals("番禺", onServer.getAddress());
		assertEquals("19900512", onServer.getBirthday());
	}

	@Test
	public void theMenuOpensTheProfileWhichSavesEachChangeAndLogsOutAndTheNextLoginShowsThePortrait() throws Exception {
		UserEntity user = DatabaseHelper.getDataBaseHelper(AppHost.app()).getUserDao().queryForId("hana");
		user.setIsSetInfo(true);
		user.setHeight("170");
		user.setWeight("60");
		user.setBirthday("19880101");
		user.setCity("北京");
		user.setSex(com.ixdevia.iwan2.module.user.constant.Sex.MALE);
		DatabaseHelper.getDataBaseHelper(AppHost.app()).getUserDao().update(user);
		// The stored user is changed after setUp's clean, so clean is called again, matching the
		// order in setUp.
		UserInfoDataServer.clean();
		// The service is bound before MainActivity is built; after logout,
		// MyService.getBtHandler() must be null.
		AppHost.bindBleService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.idle();
		assertEquals("hana", text(main, R.id.textView_username));
		main.findViewById(R.id.textView_username).performClick();
		UserInfoManageActivity profile = Robolectric.buildActivity(UserInfoManageActivity.class, nextStarted(UserInfoManageActivity.class))
				.setup().get();
		assertEquals("170", text(profile, R.id.editText_height));
		// For a profile that is already set up, btn_save is hidden and each edit is saved on its
		// own.
		assertEquals(View.GONE, profile.findViewById(R.id.btn_save).getVisibility());
		choosePortrait(profile);
		set(profile, R.id.editText_weight, "62");
		// Only typing the weight, with no button press, leads to the "保存成功" toast and the stored
		// weight of 62.
		AppHost.waitUntil("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("62", DatabaseHelper.getDataBaseHelper(AppHost.app()).getUserDao().queryForId("hana").getWeight());
		// Waiting for the upload makes sure the new portrait is on the server before logout, which
		// the last check depends on.
		AppHost.waitUntil("the upload", () -> DatabaseHelper.getDataBaseHelper(AppHost.app()).getUserDao().queryForId("hana").getSynced());

		// Logout must finish both activities, clear the stored login and the Bluetooth handler,
		// and start LoginActivity.
		profile.findViewById(R.id.btn_logout).performClick();
		AppHost.idle();
		assertTrue(main.isFinishing());
		assertTrue(profile.isFinishing());
		assertNull(LocalLoginServer.getLogin(AppHost.app()));
		assertNull(MyService.getBtHandler());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
		set(login, R.id.editText_account, "hana");
		set(login, R.id.editText_pwd, "secret");
		login.findViewById(R.id.btn_login).performClick();
		AppHost.waitUntil("the login", () -> login.isFinishing());
		ImageView portrait = (ImageView) Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get()
				.findViewById(R.id.imageView_portrait);
		AppHost.waitUntil("the portrait from its URL", () -> portrait.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
		// The centre pixel is still magenta only if the picture chosen before logout was uploaded
		// and then downloaded from its URL.
		assertEquals(Color.MAGENTA, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}
}
