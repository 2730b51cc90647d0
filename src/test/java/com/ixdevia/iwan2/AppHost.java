/*
 * Test helpers that run the app inside Robolectric. They put users and bound bands into the
 * database, wait on network calls, swap the server port for a single request, and drive activities
 * and services. idle is the core: it advances the main looper by real elapsed time and handles
 * started and stopped services, keeping one controller per service class in running. waitUntil and
 * answerNext loop over idle, so work posted to the main thread keeps running while they wait.
 */
package com.ixdevia.iwan2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.NetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.app.service.BluetoothLeService;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.BtDevEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.BraceletManagerforBLE;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.NetworkCenterServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Does for tests and the start command what Android does for the app's services: binding
 * BluetoothLeService reaches a real instance, and started and stopped services are created and
 * destroyed, one instance each.
 */
public class AppHost {
	/**
	 * The real time of the last idle pass, so the next pass advances the looper by the time
	 * elapsed; it is 0 until the first call.
	 */
	private static long lastIdle;
	/**
	 * The application that running was filled for; a different one means a new test, and the old
	 * controllers are dropped.
	 */
	private static Application runningFor;
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A logged-in user whose profile is set up.
	 */
	public static UserEntity signIn(String account) throws Exception {
		UserEntity user = new UserEntity();
		user.setAccount(account);
		user.setIsSetInfo(true);
		// createOrUpdate keeps repeated sign-ins with the same account to one row.
		DatabaseHelper.getDataBaseHelper(app()).getUserDao().createOrUpdate(user);
		LocalLoginServer.saveLogin(app(), account, "secret", true);
		UserInfoDataServer.clean();
		return user;
	}

	/**
	 * One request to the NetworkCenter server through the app's api, waited for.
	 */
	public static NcResponseEntity call(Consumer<NetworkHandler> request) throws Exception {
		// The handler answers on a background thread, so the result is handed over through an
		// array and a latch.
		final CountDownLatch done = new CountDownLatch(1);
		final Object[] result = new Object[1];
		request.accept(new MyNetworkHandler() {
			@Override
			public void backgroundSuccess(Object responseData) {
				result[0] = responseData;
				done.countDown();
			}

			@Override
			public void backgroundFailure(Throwable e) {
				result[0] = e;
				done.countDown();
			}
		});
		// Only the background callbacks are used, because the main looper does not run while the
		// latch is awaited.
		if (!done.await(20, TimeUnit.SECONDS)) {
			throw new AssertionError("no reply");
		}
		// A failure is rethrown as an assertion, so the test fails with its cause.
		if (result[0] instanceof Throwable) {
			throw new AssertionError((Throwable) result[0]);
		}
		return (NcResponseEntity) result[0];
	}

	/**
	 * Runs the request with another NetworkCenter server in place of the stand-in, one that answers
	 * the next requests with the given state code and texts, one each, as the vendor's server may;
	 * the requests after them go to the stand-in again.
	 */
	public static void answerNext(Callable<?> request, String stateCode, String... texts) throws Exception {
		String port = System.getProperty("iwan2.server.port");
		// Port 0 picks a free port, the backlog allows one waiting connection per text, and the
		// socket is bound to loopback only.
		try (ServerSocket server = new ServerSocket(0, texts.length, InetAddress.getLoopbackAddress())) {
			Thread answer = new Thread(() -> {
				for (String text : texts) {
					try (Socket socket = server.accept()) {
						StringBuilder read = new StringBuilder();
						InputStream in = socket.getInputStream();
						// The request is read one byte at a time until "</body>" appears, so every
						// request must contain it.
						while (read.indexOf("</body>") < 0) {
							read.append((char) in.read());
						}
						// The reply echoes the request's x-extern-data-code value, taken from just
						// after the 20-character header name up to the end of that line.
						String code = read.substring(read.indexOf("x-extern-data-code: ") + 20, read.indexOf("\n", read.indexOf("x-extern-data-code: ")));
						socket.getOutputStream().write(NetworkCenterServer.format(code.trim(), stateCode, text).getBytes("GBK"));
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			});
			answer.start();
			// The property is switched only after the answering thread has started, and it is
			// restored in finally even when the request throws.
			System.setProperty("iwan2.server.port", String.valueOf(server.getLocalPort()));
			request.call();
			// Idling while waiting lets the app's main-thread work continue, so every answer can
			// be read and handled; the loop ends once all texts have been sent.
			while (answer.isAlive()) {
				idle();
				answer.join(20);
			}
		} finally {
			System.setProperty("iwan2.server.port", port);
		}
	}

	public static BluetoothLeService bindBleService() {
		// The service is created directly and its binder registered with the shadow application,
		// so bindService calls for this component connect to this instance.
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BluetoothLeService.class),
				service.onBind(new Intent()));
		return service;
	}

	/**
	 * The band stand-in stored as the user's bound band, as binding leaves it.
	 */
	public static void bindBand(String account, boolean synced) throws Exception {
		BtDevEntity bound = new BtDevEntity();
		bound.setUser(DatabaseHelper.getDataBaseHelper(app()).getUserDao().queryForId(account));
		bound.setTypeCode("1");
		bound.setMac("C4BE84000A01");
		bound.setSynced(synced);
		DatabaseHelper.getDataBaseHelper(app()).getBtDevDao().create(bound);
	}

	/**
	 * The signed-in user's bound BLE band, connected by the main screen once the band manage screen
	 * asks for it, as a user does it; the band stand-in must be installed and the service bound.
	 */
	public static BraceletManagerforBLE connectBleBand(String account) throws Exception {
		bindBand(account, true);
		Robolectric.buildActivity(MainActivity.class).setup();
		BraceletManagerforBLE manage = Robolectric.buildActivity(BraceletManagerforBLE.class).setup().get();
		waitUntil("the band connected", () -> MainActivity.mState == 1);
		// Drains every activity start queued during setup, so a later next() sees only starts made
		// after this point.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		return manage;
	}

	/**
	 * The screen the app started last, created and shown.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// The recorded intent is passed on, so the screen gets its extras; a start must have been
		// queued, or the intent is null.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	/** how many receivers are registered for the action */
	public static long receivers(String action) {
		return shadowOf(app()).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction(action)).count();
	}

	/** the text a screen shows in a view */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** a tap on a row of the screen's menu list (R.id.listView) */
	public static void clickRow(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// performItemClick needs a row view, so one is built from the adapter for that position,
		// as the list would show it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Keeps the app running (main looper, services, background threads) until the condition
	 * holds; fails after 90 s.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is checked after the condition, so a condition met on the last pass still
		// succeeds.
		long end = System.currentTimeMillis() + 90000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper, its clock kept in step with real time, then creates the services
	 * asked to start and destroys those asked to stop, until nothing is pending. Each test has its
	 * own application and so its own services.
	 */
	@SuppressWarnings("unchecked")
	public static void idle() throws Exception {
		if (runningFor != app()) {
			running.clear();
			runningFor = app();
		}
		while (true) {
			long now = System.currentTimeMillis();
			// The first call advances the looper by 0 and later calls by the real time since the
			// previous one, capped at 1000 ms, so timed messages fire about when they would on a
			// device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastIdle == 0 ? 0 : Math.min(1000, now - lastIdle)));
			lastIdle = now;
			Intent start = shadowOf(app()).getNextStartedService();
			// Starts are handled first; a stop is read only when no start is pending, so an unread
			// stop stays queued for a later pass.
			Intent stop = start == null ? shadowOf(app()).getNextStoppedService() : null;
			if (start != null) {
				String name = start.getComponent().getClassName();
				// A second start of the same class reuses its controller and only delivers another
				// start command.
				if (!running.containsKey(name)) {
					running.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create());
				}
				// The start id passed is the number of running services, not a counter kept per
				// service.
				running.get(name).startCommand(0, running.size());
			} else if (stop != null) {
				ServiceController<? extends Service> service = running.remove(stop.getComponent().getClassName());
				if (service != null) {
					service.destroy();
				}
			} else {
				// Returns only when a pass finds neither a start nor a stop, after the looper has
				// run once more.
				return;
			}
		}
	}
}
