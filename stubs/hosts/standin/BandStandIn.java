package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.app.service.BluetoothLeService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the wristband, a device: it lets the app's own Bluetooth code run under
 * Robolectric, through Robolectric's Bluetooth shadows, over one of two links. Over BLE it answers a low-energy scan as
 * "Ixdevia iWan", accepts the GATT connection and offers the serial service and characteristic
 * BluetoothLeService uses; over the classic link it is behind the bonded converter "iWan Link", whose
 * RFCOMM socket it serves once BtHandler has connected it. Both links carry the same AT frames,
 * answered from the nights stored in band-nights.txt: heart-rate history in chunks of 10 samples,
 * motion history in pages of 7 records on the classic link and 10 over BLE. The app is not aware
 * of it.
 */
public class BandStandIn {
	public static final String BLE_NAME = "Ixdevia iWan";
	public static final String BLE_ADDRESS = "C4:BE:84:00:0A:01";
	public static final String LINK_NAME = "iWan Link";
	public static final String LINK_ADDRESS = "48:03:62:00:0B:02";
	private static final int PACKET_SIZE = 20;

	/** every frame received, in order */
	public final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
	public int battery = 85;
	public String temperature = "23.5";
	/** 254 means a failed measurement */
	public int heartRate = 72;
	/** the wearer presses the band's button as soon as a bind asks for it */
	public boolean autoConfirm = true;
	public String sleepWindow;
	public final List<String> alarms = new ArrayList<String>();

	private final List<String[]> heartChunks = new ArrayList<String[]>();
	private final List<String> motionRecords = new ArrayList<String>();
	private int night;
	private int chunk;
	private int motionDelivered;
	private boolean bondPending;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Set<BluetoothAdapter.LeScanCallback> answeredScans = new HashSet<BluetoothAdapter.LeScanCallback>();
	private Link bondLink;
	private boolean overBle;
	private volatile boolean installed = true;

	/** one connected link: how replies reach the app */
	private interface Link {
		void reply(String line);
	}

	/**
	 * Puts the band beside an enabled adapter: over BLE it can be scanned and connected, else the
	 * converter it talks through is bonded.
	 */
	public static BandStandIn install(boolean overBle) throws IOException {
		final BandStandIn band = new BandStandIn();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		band.overBle = overBle;
		if (overBle) {
			BluetoothDevice ble = adapter.getRemoteDevice(BLE_ADDRESS);
			shadowOf(ble).setName(BLE_NAME);
			shadowOf(ble).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
				@Override
				public void onNewGattConnection(BluetoothGatt gatt) {
					band.acceptGatt(gatt);
				}
			});
		} else {
			BluetoothDevice link = adapter.getRemoteDevice(LINK_ADDRESS);
			shadowOf(link).setName(LINK_NAME);
			shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(link)));
		}
		Thread watcher = new Thread("band stand-in") {
			@Override
			public void run() {
				band.watch();
			}
		};
		watcher.setDaemon(true);
		watcher.start();
		return band;
	}

	public BandStandIn() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File("stubs/hosts/standin/band-nights.txt")), "utf-8"));
		List<String[]> nights = new ArrayList<String[]>();
		String start = null;
		String interval = null;
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if ("night".equals(words[0])) {
				start = words[1];
				interval = words[2];
			} else if ("hr".equals(words[0])) {
				nights.add(new String[] { start, interval, line.substring(3).trim() });
			} else if ("act".equals(words[0])) {
				motionRecords.addAll(Arrays.asList(words).subList(1, words.length));
			}
		}
		in.close();
		for (int n = 0; n < nights.size(); n++) {
			String[] items = nights.get(n)[2].split(" ");
			List<String> chunks = new ArrayList<String>();
			for (int i = 0; i < items.length; i += 10) {
				List<String> part = Arrays.asList(items).subList(i, Math.min(items.length, i + 10));
				chunks.add(String.format("%03d:%s,%03d/%03d,%03d:", nights.size() - n - 1, nights.get(n)[0], i, items.length,
						Integer.parseInt(nights.get(n)[1])) + join(part, ","));
			}
			heartChunks.add(chunks.toArray(new String[chunks.size()]));
		}
	}

	private static String join(List<String> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(sb.length() == 0 ? "" : separator).append(part);
		}
		return sb.toString();
	}

	/**
	 * The wearer presses the band's button: a pending bind is confirmed.
	 */
	public synchronized void pressButton() {
		if (bondPending) {
			bondPending = false;
			reply(bondLink, "+USERBOND:\"OK\"");
		}
	}

	public void uninstall() {
		installed = false;
	}

	/**
	 * Answers scans as they start, and serves the RFCOMM socket BtHandler connects.
	 */
	private void watch() {
		BluetoothSocket served = null;
		while (installed) {
			try {
				for (final BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
					if (overBle && answeredScans.add(callback)) {
						main.post(new Runnable() {
							@Override
							public void run() {
								callback.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BLE_ADDRESS), -50, new byte[0]);
							}
						});
					}
				}
				answeredScans.retainAll(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
				BluetoothSocket socket = BtHandler.connecttion.socket;
				if (!overBle && socket != null && socket != served) {
					served = socket;
					serve((ShadowBluetoothSocket) Shadow.extract(socket));
				}
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				// the app changed its Bluetooth state meanwhile; look again
			}
		}
	}

	/**
	 * Reads the socket's frames line by line and writes the replies back, from one thread, as the
	 * socket's pipes need.
	 */
	private void serve(final ShadowBluetoothSocket socket) {
		final OutputStream out = socket.getInputStreamFeeder();
		final List<String> replies = new ArrayList<String>();
		final Link link = new Link() {
			@Override
			public void reply(String line) {
				synchronized (replies) {
					replies.add(line);
					replies.notify();
				}
			}
		};
		new Thread("band stand-in RFCOMM") {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getOutputStreamSink()));
					for (String frame; (frame = in.readLine()) != null;) {
						answer(link, frame.trim(), 7);
						synchronized (replies) {
							for (String reply : replies) {
								out.write((reply + "\r\n").getBytes());
							}
							replies.clear();
						}
						out.flush();
					}
				} catch (IOException closed) {
					// the app closed the link
				}
			}
		}.start();
	}

	/**
	 * A new GATT client: offer the serial service, pass the app's callback on and read its writes.
	 */
	private void acceptGatt(final BluetoothGatt gatt) {
		final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(characteristic);
		shadow.addDiscoverableService(service);
		final BluetoothGattCallback app = shadow.getGattCallback();
		final StringBuilder received = new StringBuilder();
		final Link link = new Link() {
			@Override
			public void reply(final String line) {
				main.post(new Runnable() {
					@Override
					public void run() {
						byte[] bytes = (line + "\r\n").getBytes();
						for (int i = 0; i < bytes.length; i += PACKET_SIZE) {
							byte[] packet = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PACKET_SIZE));
							characteristic.setValue(packet);
							app.onCharacteristicChanged(gatt, characteristic, packet);
						}
					}
				});
			}
		};
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				received.append(new String(c.getValue()));
				app.onCharacteristicWrite(g, c, status);
				for (int end; (end = received.indexOf("\n")) >= 0; received.delete(0, end + 1)) {
					answer(link, received.substring(0, end).trim(), 10);
				}
			}
		});
		main.post(new Runnable() {
			@Override
			public void run() {
				shadow.notifyConnection(BLE_ADDRESS);
			}
		});
	}

	private void reply(Link link, String line) {
		if (link != null) {
			link.reply(line);
		}
	}

	/**
	 * One AT frame: T&lt;cmd&gt; or T&lt;cmd&gt;="&lt;param&gt;". Motion pages hold pageSize
	 * records.
	 */
	synchronized void answer(Link link, String frame, int pageSize) {
		frames.add(frame);
		int eq = frame.indexOf('=');
		String cmd = eq < 0 ? frame.substring(1) : frame.substring(1, eq);
		String param = eq < 0 ? "" : frame.substring(eq + 1).replace("\"", "");
		if (cmd.isEmpty()) {
			reply(link, "OK");
		} else if ("+MAC".equals(cmd)) {
			reply(link, "+MAC:\"" + BLE_ADDRESS.replace(":", "") + "\"");
		} else if ("+NAME".equals(cmd)) {
			reply(link, "+NAME:\"OK\"");
		} else if ("+USERBOND".equals(cmd)) {
			bondPending = true;
			bondLink = link;
			if (autoConfirm) {
				bondPending = false;
				reply(link, "+USERBOND:\"OK\"");
			}
		} else if ("+AUTH".equals(cmd)) {
			reply(link, "+AUTH:\"OK\"");
		} else if ("+POWER".equals(cmd)) {
			reply(link, "+POWER:\"" + battery + "%\"");
		} else if ("+TEMPERATURE".equals(cmd)) {
			reply(link, "+TEMPERATURE:\"" + temperature + "\"");
		} else if ("+HEARTRATE".equals(cmd)) {
			reply(link, "+HeartRate:\"" + heartRate + "\"");
		} else if ("+DATETIME".equals(cmd)) {
			reply(link, "+TIME:\"OK\"");
		} else if ("+MODEL".equals(cmd)) {
			sleepWindow = param;
			reply(link, "+MODEL:\"OK\"");
		} else if ("+ALARM".equals(cmd)) {
			alarms.add(param);
			reply(link, "+ALARM:\"OK\"");
		} else if ("+HIS_DATA".equals(cmd)) {
			history(link, param, pageSize);
		} else {
			reply(link, "ERROR");
		}
	}

	/**
	 * "10" the next heart-rate chunk of the oldest night (round robin), "11" that night is
	 * delivered; "20" the next motion page ("NNN" counts the records after it), "21" that page is
	 * delivered, and "000" once all are.
	 */
	private void history(Link link, String param, int pageSize) {
		if ("10".equals(param)) {
			if (night < heartChunks.size()) {
				String[] chunks = heartChunks.get(night);
				reply(link, "+HR_HIS:\"" + chunks[chunk++ % chunks.length] + "\"");
			} else {
				reply(link, "+HR_HIS:\"000:0,000/000,000:\"");
			}
		} else if ("11".equals(param)) {
			night++;
			chunk = 0;
			reply(link, "+HR_HIS:\"FINISH CONFIRM\"");
		} else if ("20".equals(param)) {
			if (motionDelivered < motionRecords.size()) {
				int end = Math.min(motionRecords.size(), motionDelivered + pageSize);
				reply(link, "+ACT_HIS:\"" + join(motionRecords.subList(motionDelivered, end), "")
						+ String.format(",%03d\"", motionRecords.size() - end));
			} else {
				reply(link, "+ACT_HIS:\"000\"");
			}
		} else if ("21".equals(param)) {
			motionDelivered = Math.min(motionRecords.size(), motionDelivered + pageSize);
			reply(link, "+ACT_HIS:\"FINISH CONFIRM\"");
		}
	}
}
