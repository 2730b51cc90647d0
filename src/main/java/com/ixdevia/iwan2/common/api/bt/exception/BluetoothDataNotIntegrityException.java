/*
 * Checked exception signalling that data received over Bluetooth arrived incomplete.
 */
package com.ixdevia.iwan2.common.api.bt.exception;

/**
 * 蓝牙收到的数据不完整异常
 *
 */
public class BluetoothDataNotIntegrityException extends Exception {

	private static final long serialVersionUID = -6944862072224641811L;

}
