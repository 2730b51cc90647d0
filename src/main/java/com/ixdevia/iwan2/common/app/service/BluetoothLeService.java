/*
 * Control flows in this order: initialize, connect, then the GATT callback discovers the service,
 * keeps its characteristic and turns on notifications, and only then does the write queue start
 * draining. The public commands all go through send, which splits each frame into chunks.
 * writeNext and written pass the chunks to GATT one at a time. Incoming notification text builds
 * up until a newline, and response() turns each line into a broadcast or a follow-up command. The
 * link state is shared between callers and GATT callbacks and is changed only while holding the
 * service's own monitor.
 */
package com.ixdevia.iwan2.common.app.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service behind MainActivity's BLE broadcasts. It connects with GATT to the band and
 * carries the same AT text frames as the classic link over one serial characteristic: frames are
 * written in 20-byte packets, one GATT write at a time, and replies arrive as notifications that
 * are joined into lines. Each reply becomes the broadcast MainActivity relays; +MODEL and +ALARM
 * go to the handling in BtHandler.btResponse.
 */
public class BluetoothLeService extends Service {
	/**
	 * The band's serial service and its single characteristic. CLIENT_CONFIG_UUID is the standard
	 * Client Characteristic Configuration descriptor, which is written to switch notifications on.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	/**
	 * Each write carries at most 20 bytes, which is the payload that fits a default BLE ATT
	 * packet.
	 */
	private static final int PACKET_SIZE = 20;
	/**
	 * The payload that ends a history reply. When it arrives, response() sends the same read
	 * command again instead of broadcasting.
	 */
	private static final String FINISH_CONFIRM = "FINISH CONFIRM";

	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	private String address;
	/**
	 * Chunks waiting to be written, oldest first. They are cleared on close, so frames queued for
	 * one band never reach the next.
	 */
	private final LinkedList<byte[]> packets = new LinkedList<byte[]>();
	/**
	 * True while a GATT operation is waiting for its completion callback; no new chunk is written
	 * until it is cleared.
	 */
	private boolean writing;
	/**
	 * Notification text that does not yet end in a newline.
	 */
	private final StringBuilder received = new StringBuilder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding tears the connection down, so the last client to leave also drops the band.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Must succeed before connect will do anything; false means the device has no Bluetooth
	 * adapter.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
		return adapter != null;
	}

	public boolean connect(String address) {
		if (adapter == null || address == null) {
			return false;
		}
		// Any earlier connection, its queued chunks and its partly received text are dropped
		// first.
		close();
		this.address = address;
		// autoConnect false asks for a direct connection now; the callback then starts service
		// discovery.
		gatt = adapter.getRemoteDevice(address).connectGatt(this, false, callback);
		return true;
	}

	/**
	 * Only requests the disconnect. Cleanup happens later, when the callback's STATE_DISCONNECTED
	 * branch calls close().
	 */
	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	/**
	 * Resets all link state. It is synchronized because GATT callbacks and callers can run on
	 * different threads.
	 */
	private synchronized void close() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		characteristic = null;
		packets.clear();
		writing = false;
		received.setLength(0);
	}

	/** 绑定新手环：用户确认（按手环按钮）后激活，再广播 JIHUO_SPORT */
	public void enableAuth() {
		send(BtApi.CMD_BIND, null);
	}

	/**
	 * The four history methods differ only in the parameter code they send with CMD_HISTORY.
	 */
	public void readHis_H() {
		send(BtApi.CMD_HISTORY, "10");
	}

	public void writeHeartHis() {
		send(BtApi.CMD_HISTORY, "11");
	}

	public void readHis_A() {
		send(BtApi.CMD_HISTORY, "20");
	}

	public void writeActHis() {
		send(BtApi.CMD_HISTORY, "21");
	}

	public void readBatt() {
		send(BtApi.CMD_POWER, null);
	}

	/** 同步手环时间，然后读电量 */
	public void writeActivity() {
		// Sends the phone clock as yyyyMMddHHmm and then queues the battery query behind it; the
		// queue keeps that order.
		send(BtApi.CMD_TIME, new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
		readBatt();
	}

	public void readTemperature() {
		send(BtApi.CMD_TEMPERATURE, null);
	}

	public void enableHeart() {
		send(BtApi.CMD_HEARTRATE, null);
	}

	/** 睡眠监测时间段，整点 */
	public void setsport_p(int start, int end) {
		DecimalFormat decimalFormat = new DecimalFormat("00");
		// Hours are padded to two digits, so start 22 and end 7 send the parameter "0:2207".
		send(BtApi.CMD_MODEL, "0:" + decimalFormat.format(start) + decimalFormat.format(end));
	}

	/** group:week switch:HHmm */
	public void setAlarm(String time) {
		send(BtApi.CMD_ALARM, time);
	}

	/**
	 * Queues the frame T&lt;cmd&gt;="&lt;param&gt;" (or T&lt;cmd&gt;) with its line end; frames
	 * wait until the band's characteristic is found.
	 */
	private synchronized void send(String cmd, String param) {
		// A blank parameter leaves only the command and the line end. Given "10", the frame ends
		// in ="10" followed by \r\n.
		String frame = BtApi.CMD_AT + cmd + (StringUtil.isBlank(param) ? "" : "=\"" + param + "\"") + "\r\n";
		byte[] bytes = frame.getBytes();
		// Splits the bytes into 20-byte chunks, with a shorter last chunk: a 45-byte frame becomes
		// chunks of 20, 20 and 5 bytes.
		for (int i = 0; i < bytes.length; i += PACKET_SIZE) {
			byte[] packet = new byte[Math.min(PACKET_SIZE, bytes.length - i)];
			System.arraycopy(bytes, i, packet, 0, packet.length);
			packets.add(packet);
		}
		// Writes at once if the link is idle; otherwise the chunks wait for the next
		// write-complete callback.
		writeNext();
	}

	private synchronized void writeNext() {
		// Android GATT allows only one operation in flight. So this returns while one is pending,
		// before the characteristic is known, or when nothing is queued.
		if (writing || characteristic == null || gatt == null || packets.isEmpty()) {
			return;
		}
		writing = true;
		characteristic.setValue(packets.removeFirst());
		gatt.writeCharacteristic(characteristic);
	}

	/**
	 * Every completion callback comes through here. It clears the busy flag and writes the next
	 * chunk, which keeps the queue moving without any timer.
	 */
	private synchronized void written() {
		writing = false;
		writeNext();
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// The discovery result arrives in onServicesDiscovered.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				close();
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE_UUID);
			// If the band's service is missing, the characteristic stays null and no discovery
			// broadcast goes out, so queued frames stay queued.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				return;
			}
			synchronized (BluetoothLeService.this) {
				characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
				// Notifications are switched on locally and, when the descriptor exists, on the
				// band too. Setting writing holds back data chunks while the descriptor write goes
				// out.
				g.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
				if (descriptor != null) {
					writing = true;
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					g.writeDescriptor(descriptor);
				}
			}
			sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			// Clears the busy flag and starts sending frames that were queued before the
			// characteristic was known.
			written();
		}

		// Any completion, whether of the descriptor write or of a chunk, frees the link for the
		// next queued chunk.
		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			written();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			written();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			// Chunks can split or join lines, so text is buffered until a newline. A notification
			// holding +X:"1", then \r\n, then +Y gives the single trimmed line +X:"1" and leaves
			// +Y waiting.
			List<String> lines = new ArrayList<String>();
			synchronized (BluetoothLeService.this) {
				received.append(new String(c.getValue()));
				int end;
				while ((end = received.indexOf("\n")) >= 0) {
					lines.add(received.substring(0, end).trim());
					received.delete(0, end + 1);
				}
			}
			// Lines are handled after the monitor is released, so broadcasts and follow-up
			// commands run without holding the lock.
			for (String line : lines) {
				response(line);
			}
		}
	};

	/**
	 * One reply line: +HDR:"payload". The payload is the text between the first and the last
	 * quote.
	 */
	private void response(String line) {
		// A line without a colon is ignored.
		int colon = line.indexOf(':');
		if (colon < 0) {
			return;
		}
		String header = line.substring(0, colon);
		// Without quotes, everything after the colon is the payload, so +H:12 gives 12; with
		// quotes, +H:"OK" gives OK.
		String payload = line.indexOf('"') < 0 ? line.substring(colon + 1)
				: line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
		if (BtApi.CMD_BIND.equals(header)) {
			// A bind reply of OK triggers the follow-up auth command with parameter 1; any other
			// payload is dropped.
			if ("OK".equals(payload)) {
				send(BtApi.CMD_AUTH, "1");
			}
		} else if (BtApi.CMD_AUTH.equals(header)) {
			// Any auth reply, whatever its payload, broadcasts JIHUO_SPORT carrying this band's
			// address.
			sendBroadcast(new Intent(MainActivity.JIHUO_SPORT).putExtra(EXTRA_DATA, address));
		} else if (BtApi.CMD_POWER.equals(header)) {
			// Battery text such as "85%" loses the sign and is parsed, so the extra is the int 85.
			// Text that is not a number throws NumberFormatException here.
			sendBroadcast(new Intent("com.ixdevia.battery").putExtra(EXTRA_DATA, Integer.parseInt(payload.replace("%", "").trim())));
		} else if (BtApi.CMD_TEMPERATURE.equals(header)) {
			sendBroadcast(new Intent("com.ixdevia.temperatrue").putExtra(EXTRA_DATA, payload));
		} else if (BtApi.CMD_HEARTRATE.equalsIgnoreCase(header)) {
			sendBroadcast(new Intent("com.ixdevia.heartrate").putExtra(EXTRA_DATA, Integer.parseInt(payload.trim())));
		} else if (BtApi.CMD_HEARTRATE_HISTORY.equals(header)) {
			// Each history line is broadcast as it arrives; the finish marker instead sends the
			// same read command again.
			if (FINISH_CONFIRM.equals(payload)) {
				readHis_H();
			} else {
				sendBroadcast(new Intent("com.ixdevia.hearthis").putExtra(EXTRA_DATA, payload));
			}
		} else if (BtApi.CMD_ACT_HISTORY.equals(header)) {
			if (FINISH_CONFIRM.equals(payload)) {
				readHis_A();
			} else {
				sendBroadcast(new Intent("com.ixdevia.action").putExtra(EXTRA_DATA, payload));
			}
		} else if (BtApi.CMD_MODEL.equals(header) || BtApi.CMD_ALARM.equals(header)) {
			// These replies go to the classic-link handler, so both links share one piece of
			// handling. While MyService is not running they are dropped.
			BtHandler btHandler = MyService.getBtHandler();
			if (btHandler != null) {
				btHandler.btResponse(line);
			}
		}
	}
}
