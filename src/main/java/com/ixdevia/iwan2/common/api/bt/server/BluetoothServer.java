/*
 * Finds bonded Bluetooth adapters, opens an RFCOMM socket to one and writes text commands over it.
 * initSocket ties the steps together: it collects the bonded devices that handleDevice accepts,
 * cancels discovery, tries connectDev on each until one connects, and hands that socket to
 * monitor, which starts a BtReceiveMonitor thread to read replies. The send methods append CR LF
 * and write to the socket's output stream. The caller keeps the returned socket and passes it back
 * in on later calls; all members are static and the private constructor blocks instances.
 */
package com.ixdevia.iwan2.common.api.bt.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;

import com.ixdevia.iwan2.module.logger.fragment.LoggerBtFragment;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * 本地蓝牙处理服务类
 *
 */
public class BluetoothServer {
	/** 默认设备名称 */
	public static final String DEVICE_NAME = "Ixdevia iWan";
	/** 转接器名称 */
	public static final String CONVERTOR_NAME = "iWan Link";
	/** 默认转换器MAC地址 */
	public static final String CONVERTOR_MAC = "48:03:62";
	/**
	 * Broadcast action string; nothing in this class sends or listens for it.
	 */
	public static final String ACTION_BLUETOOTH = "com.ixdevia.sleep.bluetooth.bracelet"; //蓝牙广播 
	/**
	 * Service UUID passed to both socket factories in connectDev; the remote side must offer a
	 * service record with this UUID for connect to succeed.
	 */
	private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	private BluetoothServer(){}
	/**
	 * 获取已绑定的转接器
	 * @param btAdapter 蓝牙设备
	 * @return BluetoothDevice 已绑定的BT转接器,设备没找到则返回null
	 */
	public static BluetoothDevice getBondedDev(BluetoothAdapter btAdapter) {
		BluetoothDevice dev = null;
		Set<BluetoothDevice> pairedDeviceSet = btAdapter.getBondedDevices();
		// Returns the first bonded device whose name equals CONVERTOR_NAME, ignoring case; a
		// device with a null name never matches because equalsIgnoreCase(null) is false.
		for (Iterator<BluetoothDevice> iterator = pairedDeviceSet.iterator(); iterator.hasNext();) {
			dev = iterator.next();
			if(CONVERTOR_NAME.equalsIgnoreCase(dev.getName())) {
				LogUtil.i("目标设备=" + dev.getName() + ";mac=" + dev.getAddress());
				return dev;
			}
		}
		return null;
	}
	/**
	 * 获取已绑定的转接器
	 * @param btAdapter 蓝牙设备
	 * @param mac design的mac地址 
	 * @return BluetoothDevice 已绑定的BT转接器,设备没找到则返回null
	 */
	public static BluetoothDevice getBondedDev(BluetoothAdapter btAdapter, String mac) {
		BluetoothDevice dev = null;
		Set<BluetoothDevice> pairedDeviceSet = btAdapter.getBondedDevices();
		for (Iterator<BluetoothDevice> iterator = pairedDeviceSet.iterator(); iterator.hasNext();) {
			dev = iterator.next();
			LogUtil.v("已绑定BT设备name=" + dev.getName() + ";MAC=" + dev.getAddress());
			// Colons are stripped from the address before the case-insensitive compare, so mac
			// must hold the twelve hex digits without colons, in either case; a mac written with
			// colons never matches.
			if(dev.getAddress().replace(":", "").equalsIgnoreCase(mac)) {
				return dev;
			}
		}
		return null;
	}


    /**
     * 获取已绑定的转接器
     * @param btAdapter 蓝牙设备
     * @return Set<BluetoothDevice> 已经绑定的BT转接器集合
     */
	public static Set<BluetoothDevice> getBondedDevs(BluetoothAdapter btAdapter) {
		Set<BluetoothDevice> pairedDeviceSet = btAdapter.getBondedDevices();
		// A fresh set filled through handleDevice, so it holds only accepted devices and is empty
		// when none qualify; the anonymous handler adds to it, which is why it is final.
		final Set<BluetoothDevice> devs = new HashSet<BluetoothDevice>();
		for (BluetoothDevice btDevice : pairedDeviceSet) {
            handleDevice(btDevice, new ValidDeviceHandler() {
                @Override
                public void validation(BluetoothDevice btDevice) {
                    devs.add(btDevice);
                }
            });
		}
		return devs;
	}
	/**
	 * 连接转接器服务
	 * @param context 
	 * @param btDevice 蓝牙转接器
	 * @return 蓝牙通信socket
	 */
	public static BluetoothSocket connectDev(Context context,BluetoothDevice btDevice) {
		BluetoothSocket socket = null;
		try {
			// Build.VERSION.SDK is the API level as a string; from level 10 on, the insecure
			// variant is used, which does not require an authenticated link, and older levels fall
			// back to the secure socket.
			int sdk = Integer.parseInt(Build.VERSION.SDK);			
			if(sdk>=Build.VERSION_CODES.GINGERBREAD_MR1) {
				socket = btDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
			} else {
				socket = btDevice.createRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
			}
			// connect blocks the calling thread until the link is up or fails, so this method
			// should not run on the UI thread.
			socket.connect();
		} catch (IOException e) {
			// On IOException the unconnected socket is closed and null is returned, so callers
			// treat null as a failed connection.
			LoggerBtFragment.showLog(context, "连接断开...");
			e.printStackTrace();
			LogUtil.w(e.getMessage());
			try {
				if(socket!=null) {
					socket.close();
				}
				socket = null;
			} catch(IOException e2){
				LogUtil.w(e2.getMessage());
				socket = null;
			}
		}catch(IllegalArgumentException e) {
			// An IllegalArgumentException is only logged, and the socket is returned as it stands
			// at that point.
			LogUtil.w(e.getLocalizedMessage());
		}
		return socket;
	}
	/**
	 * 监控蓝牙连接情况
	 * @param socket
	 * @param btResponseListener
	 */
	public static void monitor(BluetoothSocket socket,BtReceiveMonitor.BtResponseListener btResponseListener) {
		//监控手环给手机发回的数据
		BtReceiveMonitor btReceiveMonitor = new BtReceiveMonitor(socket);
		// The listener is set before the thread starts, so the first line read already has a
		// receiver.
		btReceiveMonitor.setBtResponseListener(btResponseListener);	
		Thread monitor = new Thread(btReceiveMonitor);
		monitor.start();
	}
	/**
	 * 初始化BluetoothSocket
	 * @param context
	 * @param btAdapter
	 * @param design
	 * @param socket
	 * @param btResponseListener
	 * @return BluetoothSocket
	 */
	public static BluetoothSocket initSocket(Context context,BluetoothAdapter btAdapter,String design,BluetoothSocket socket,BtReceiveMonitor.BtResponseListener btResponseListener) {
		// Connects only when no socket is passed in; a non-null socket is returned unchanged.
		if(socket==null) {//第一次连接转接器
			Set<BluetoothDevice> devs = getBondedDevs(btAdapter);
			for (BluetoothDevice dev : devs) {
				if(dev==null) {
					LoggerBtFragment.showLog(context, "没有匹配转接器...");
					return null;
				} 
				LogUtil.i("转接器mac=" + dev.getAddress());
				LoggerBtFragment.showLog(context, "正在连接转接器...");
				// Discovery is cancelled before each attempt because an ongoing scan slows down or
				// disrupts connection setup.
				btAdapter.cancelDiscovery();
				socket = BluetoothServer.connectDev(context,dev);
				// The first device that connects gets a monitor thread and ends the loop; if every
				// attempt fails, or no device qualifies, null is returned.
				if(socket!=null) {
					//建立监听机制
					BluetoothServer.monitor(socket,btResponseListener);
					break;
				}
			}
		} 
		return socket;
	}
	
	
	
	/**
	 * 取消绑定
	 * @param clz
	 * @param btDevice
	 * @return
	 */
	public static boolean unpair(Class<? extends BluetoothDevice> clz,BluetoothDevice btDevice) throws Exception {		
		 // removeBond is not part of the public BluetoothDevice API, so it is looked up by
		 // reflection on clz; a missing method or a failed invoke surfaces as the thrown
		 // Exception.
		 Method removeBondMethod = clz.getMethod("removeBond");  
		 Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);        
		 return returnValue.booleanValue();
    }
	/**
	 * 发送指令
	 * @param socket
	 * @param str
	 * @throws IOException
	 */
	public static void send(BluetoothSocket socket,String str) throws IOException{
		LogUtil.i("send= " + str);
		if(socket==null) {
			throw new IOException("socket is null");
		}
		OutputStream outputStream = socket.getOutputStream(); //得到输出流
		// Each command ends with CR LF, so "ABC" goes out as the five bytes A, B, C, CR, LF;
		// getBytes uses the platform default charset.
		String tempSendCmd = str +"\r\n";
		byte[] sendMsg = tempSendCmd.getBytes();
		outputStream.write(sendMsg);
	}
	
	/**
	 * 手环发送指令用
	 * @param socket
	 * @param cmd
	 * @param value
	 * @throws IOException
	 */
	public static final void send(BluetoothSocket socket,String cmd,String value) throws IOException {
		// The frame starts with "T"; for cmd "X" and value "1" it becomes TX="1". When
		// StringUtil.isBlank(value) holds, cmd is dropped and only "T" is sent.
		StringBuffer bfCmd = new StringBuffer("T");
		if(!StringUtil.isBlank(value)) {
			bfCmd.append(cmd).append("=").append("\"").append(value).append("\"");
		}
		send(socket, bfCmd.toString());
	}



    /**
     * 处理合法的蓝牙接口
     * @param dev 蓝牙接口
     * @param validDeviceHandler 处理合法蓝牙接口的接口
     */
    public static final void handleDevice(BluetoothDevice dev, ValidDeviceHandler validDeviceHandler) {
        // A device is accepted if its name is CONVERTOR_NAME, or if its address starts with
        // CONVERTOR_MAC and its name is not DEVICE_NAME. The handler runs at most once per
        // device.
        if (CONVERTOR_NAME.equalsIgnoreCase(dev.getName())) {
            //匹配名称
            validDeviceHandler.validation(dev);
        } else
        if (dev.getAddress().startsWith(CONVERTOR_MAC) && !DEVICE_NAME.equalsIgnoreCase(dev.getName())) {
            //匹配MAC地址
            validDeviceHandler.validation(dev);
        }
    }

    /**
     * 处理合法的蓝牙设备
     */
    public interface ValidDeviceHandler {
        /**
         * Called once for each device that handleDevice accepts; getBondedDevs uses it to collect
         * them.
         */
        void validation(BluetoothDevice dev);
    }

	
}
