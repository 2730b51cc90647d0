package com.ixdevia.iwan2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixdevia.iwan2.common.app.service.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Does for tests and the start command what Android does for the app's services: binding
 * BluetoothLeService reaches a real instance, and started and stopped services are created and
 * destroyed, one instance each.
 */
public class AppHost {
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static BluetoothLeService bindBleService() {
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BluetoothLeService.class),
				service.onBind(new Intent()));
		return service;
	}

	/**
	 * Runs the main looper, then creates the services asked to start and destroys those asked to
	 * stop, until nothing is pending.
	 */
	@SuppressWarnings("unchecked")
	public static void idle() throws Exception {
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent start = shadowOf(app()).getNextStartedService();
			Intent stop = start == null ? shadowOf(app()).getNextStoppedService() : null;
			if (start != null) {
				String name = start.getComponent().getClassName();
				if (!running.containsKey(name)) {
					running.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create());
				}
				running.get(name).startCommand(0, running.size());
			} else if (stop != null) {
				ServiceController<? extends Service> service = running.remove(stop.getComponent().getClassName());
				if (service != null) {
					service.destroy();
				}
			} else {
				return;
			}
		}
	}
}
