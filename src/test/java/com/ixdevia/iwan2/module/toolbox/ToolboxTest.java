/*
 * Exercises the toolbox screens: the environment screen's temperature, light and sound readings,
 * and the heart-rate screen. Band-backed cases go through tool, which installs the band, connects
 * it and opens an entry from ToolboxActivity. The light and sound cases build EnvironmentActivity
 * directly and feed it a shadow light sensor or a scripted microphone. setUp resets MainActivity's
 * static fields, signs in and binds the BLE service before any screen is built. tearDown removes
 * the audio source and any installed band so no test leaks into the next.
 */
package com.ixdevia.iwan2.module.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.ixdevia.iwan2.AppHost;
import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.toolbox.fragment.EnvironmentFragment;
import com.ixdevia.iwan2.module.toolbox.fragment.HeartRateFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import standin.BandStandIn;

@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {
	/**
	 * Set by tool and uninstalled in tearDown; it stays null in tests that never open a
	 * band-backed entry.
	 */
	private BandStandIn band;
	/**
	 * Read on the thread that fills audio buffers while the test thread changes it, hence
	 * volatile.
	 */
	private volatile short amplitude;

	@Before
	public void setUp() throws Exception {
		MainActivity.mState = 2;
		MainActivity.isPaired = false;
		AppHost.signIn("ivy");
		AppHost.bindBleService();
		// Fills each read with a square wave alternating +amplitude and -amplitude. Every sample
		// squared is amplitude squared, so the mean square equals it exactly; the read always
		// reports the full requested size.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++) {
					audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
				}
				return sizeInShorts;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		ShadowAudioRecord.clearSource();
		if (band != null) {
			band.uninstall();
		}
	}

	/** Opens a toolbox entry with the band connected: 0 environment, 1 heart rate. */
	private <T extends Activity> ActivityController<T> tool(int position) throws Exception {
		band = BandStandIn.install(true);
		AppHost.connectBleBand("ivy");
		AppHost.clickRow(Robolectric.buildActivity(ToolboxActivity.class).setup().get(), position);
		return AppHost.next();
	}

	/**
	 * Registers a light sensor with the shadow SensorManager; without it the environment screen
	 * has no light sensor, the case that withoutALightSensorTheLightTabStillWorks covers.
	 */
	private static Sensor lightSensor() {
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf((SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE)).addSensor(light);
		return light;
	}

	/**
	 * Delivers one reading, whose single value is the lux level, to every registered listener.
	 */
	private static void light(Sensor sensor, float lux) {
		shadowOf((SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { lux }).setTimestamp(1).build());
	}

	@Test
	public void theTemperatureIsAskedOfTheBandAndShown() throws Exception {
		ActivityController<EnvironmentActivity> controller = tool(0);
		Activity environment = controller.get();
		// The band is asked with a T+TEMPERATURE frame, and once its reply is shown the progress
		// bar is hidden.
		AppHost.waitUntil("the temperature", () -> AppHost.text(environment, R.id.textView1).equals("当前温度：23.5℃"));
		assertTrue(band.frames.contains("T+TEMPERATURE"));
		assertEquals(View.INVISIBLE, environment.findViewById(R.id.progressBar).getVisibility());
		// the thermometer spans -20 to 40 degrees: 23.5 fills 43.5 / 60 of it
		ScaleAnimation fill = (ScaleAnimation) environment.findViewById(R.id.imageView_thermometerFill).getAnimation();
		// Child and parent sizes are set alike and the transform is read at the animation's full
		// duration, which gives the final fill: 1 + 10 × 43.5 / 60 = 8.25 on the y scale, within
		// 0.01.
		fill.initialize(10, 100, 10, 100);
		fill.setStartTime(0);
		Transformation end = new Transformation();
		fill.getTransformation(fill.getDuration(), end);
		float[] matrix = new float[9];
		end.getMatrix().getValues(matrix);
		assertEquals(1 + 10 * 43.5 / 60, matrix[Matrix.MSCALE_Y], 0.01);

		// a reading that is no number leaves the last one, and coming back keeps one receiver
		AppHost.app().sendBroadcast(new Intent(EnvironmentFragment.TEMP_VALUE).putExtra("temp", "--"));
		// Two pause-and-resume rounds follow the broadcast. Exactly one registered receiver
		// afterwards shows that each pause undoes the registration its resume made.
		controller.pause().resume().pause().resume();
		AppHost.idle();
		assertEquals("当前温度：23.5℃", AppHost.text(environment, R.id.textView1));
		assertEquals(1, AppHost.receivers(EnvironmentFragment.TEMP_VALUE));
	}

	@Test
	public void theLightSensorDrivesTheDialAndTheAdvice() throws Exception {
		Sensor sensor = lightSensor();
		Activity environment = Robolectric.buildActivity(EnvironmentActivity.class).setup().get();
		environment.findViewById(R.id.radioBtn_light).performClick();
		assertEquals("光线提示", AppHost.text(environment, R.id.textView1));
		// Each row is lux, advice and the pointer's tag to one decimal. Each band includes its
		// upper value: 500 gets the 400-500 advice, 300 the 200-300 advice and 200 the 0-200
		// advice. 1200 and 50 give the extremes, 130.0 and -130.0.
		String[][] cases = { { "1200", "500lux  光线太强，建议躲避", "130.0" }, { "500", "400-500lux  光线太亮，不适合工作", "-14.4" },
				{ "350", "300-400lux   光线微亮，不适合睡眠与休息", "-57.8" }, { "300", "200-300lux   光线微弱，不适合阅读学习", "-72.2" },
				{ "200", "0-200lux   光线合适，适合睡眠静坐", "-101.1" }, { "50", "0-200lux   光线合适，适合睡眠静坐", "-130.0" } };
		for (String[] c : cases) {
			light(sensor, Float.parseFloat(c[0]));
			assertEquals(c[0], AppHost.text(environment, R.id.textView_lightValue));
			assertEquals(c[0], c[1], AppHost.text(environment, R.id.textView2));
			assertEquals(c[0], c[2], String.format("%.1f", environment.findViewById(R.id.imageView_lightPointer).getTag()));
		}
	}

	@Test
	public void withoutALightSensorTheLightTabStillWorks() throws Exception {
		// No sensor is registered here, so choosing the light tab and pausing and resuming must
		// still work and keep the title.
		ActivityController<EnvironmentActivity> environment = Robolectric.buildActivity(EnvironmentActivity.class).setup();
		environment.get().findViewById(R.id.radioBtn_light).performClick();
		environment.pause().resume();
		assertEquals("光线提示", AppHost.text(environment.get(), R.id.textView1));
	}

	@Test
	public void theMicrophoneDrivesTheSoundDialAgainAfterComingBack() throws Exception {
		// A square wave of amplitude 1000 reads as 20 × log10(1000) = 60.
		amplitude = 1000;
		ActivityController<EnvironmentActivity> environment = Robolectric.buildActivity(EnvironmentActivity.class).setup();
		Activity screen = environment.get();
		screen.findViewById(R.id.radioBtn_sound).performClick();
		AppHost.waitUntil("a reading", () -> AppHost.text(screen, R.id.textView_soundValue).equals("60"));
		assertEquals("当前环境较静", AppHost.text(screen, R.id.textView1));
		// The amplitude is raised to 5000 only after pause and stop: 20 × log10(5000) = 73.98,
		// shown as 74, so the new value must come from readings taken after restart and resume.
		environment.pause().stop();
		amplitude = 5000;
		environment.restart().resume();
		AppHost.waitUntil("a reading after coming back", () -> AppHost.text(screen, R.id.textView_soundValue).equals("74"));
		assertEquals("当前环境很吵", AppHost.text(screen, R.id.textView1));
		environment.pause();
	}

	@Test
	public void theSoundLevelIsTheDecibelsOfTheSamplesMeanSquare() throws Exception {
		ActivityController<EnvironmentActivity> environment = Robolectric.buildActivity(EnvironmentActivity.class).setup();
		Activity screen = environment.get();
		screen.findViewById(R.id.radioBtn_sound).performClick();
		// The level is 10 × log10 of the mean square, which for this square wave is 20 ×
		// log10(amplitude). Amplitude 10 gives 20, 100 gives 40, and 32767, the largest short,
		// gives 90.3. The detail text must start with the same value.
		String[][] cases = { { "10", "20", "当前环境很安静" }, { "100", "40", "当前环境安静" }, { "32767", "90.3", "当前环境很吵" } };
		for (String[] c : cases) {
			amplitude = Short.parseShort(c[0]);
			AppHost.waitUntil(c[0], () -> AppHost.text(screen, R.id.textView_soundValue).equals(c[1]));
			assertEquals(c[2], AppHost.text(screen, R.id.textView1));
			assertTrue(AppHost.text(screen, R.id.textView2).startsWith(c[1] + " "));
		}
		environment.pause();
	}

	@Test
	public void theHeartRateIsMeasuredByTheBand() throws Exception {
		Activity heart = tool(1).get();
		heart.findViewById(R.id.btn_start).performClick();
		// The result view appears only once a result is shown, so it is null-checked before its
		// text is read.
		AppHost.waitUntil("the rate", () -> heart.findViewById(R.id.textView_heartRate2) != null
				&& AppHost.text(heart, R.id.textView_heartRate2).equals("当前心率：72次/分钟"));
		assertTrue(band.frames.contains("T+HEARTRATE"));
		// The rate is zero-padded to three digits, so 72 shows as 072, and 72 falls in the normal
		// band.
		assertEquals("072", AppHost.text(heart, R.id.textView_heartRate1));
		assertEquals("您的情况为：正常", AppHost.text(heart, R.id.textView_heartRateState));
		assertEquals("建议：保持良好的睡眠与休息，少生气浮躁", AppHost.text(heart, R.id.textView_suggest));
	}

	@Test
	public void aFailedMeasurementReturnsToTheReadyScreen() throws Exception {
		Activity heart = tool(1).get();
		// Set before the click so the band answers this measurement with 254. The screen must
		// toast the failure and return to the start button, without the result view.
		band.heartRate = 254;
		heart.findViewById(R.id.btn_start).performClick();
		AppHost.waitUntil("the failure", () -> "检测失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.idle();
		assertTrue(heart.findViewById(R.id.btn_start) != null);
		assertEquals(null, heart.findViewById(R.id.textView_heartRate2));
	}

	@Test
	public void heartRateStatesAreHighAbove80AndLowBelow50() throws Exception {
		// Built without a band; the TEST_RATE broadcast feeds rates straight in. 80 and 50 are
		// both normal, so high starts at 81 and low at 49.
		Activity heart = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
		heart.findViewById(R.id.btn_start).performClick();
		AppHost.idle();
		String[][] cases = { { "81", "偏高" }, { "80", "正常" }, { "50", "正常" }, { "49", "偏低" } };
		for (String[] c : cases) {
			AppHost.app().sendBroadcast(new Intent(HeartRateFragment.TEST_RATE).putExtra("rate", Integer.parseInt(c[0])));
			AppHost.idle();
			assertEquals(c[0], "您的情况为：" + c[1], AppHost.text(heart, R.id.textView_heartRateState));
		}
	}
}
