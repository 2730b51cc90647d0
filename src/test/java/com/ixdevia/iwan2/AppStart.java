/*
 * Follows the app's start-up chain. From the launch intent it builds each activity, runs
 * AppHost.idle so queued work and services run, and then takes the next started activity, until
 * none is left. The last activity reached is the one printed and captured. print walks its view
 * tree depth first and writes the text of every visible, non-empty TextView. NATIVE graphics mode
 * lets root.draw paint real pixels for the screenshot.
 */
package com.ixdevia.iwan2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.BandStandIn;
import standin.HttpStandIn;
import standin.NetworkCenterServer;

/**
 * The start command (README): runs the app the way Android would, with Robolectric as its host.
 * It starts the stand-ins, launches the launcher activity, follows each activity that is started,
 * prints the screen it lands on and saves a screenshot to target/start.png. Not part of the test
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		NetworkCenterServer.startLocal();
		BandStandIn.install(true);
		HttpStandIn.startLocal();
		// The BLE service is bound before any activity starts, so activities that bind to it on
		// start reach a live instance.
		AppHost.bindBleService();
		Intent intent = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		Activity activity = null;
		while (intent != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			AppHost.idle();
			System.out.println("started: " + activity.getClass().getName());
			intent = shadowOf(AppHost.app()).getNextStartedActivity();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		print(root);
		// The bitmap takes the decor view's laid-out size, which is known after setup and idle.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// Hidden views and views with no visible area on screen are skipped, together with all
		// their children.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
