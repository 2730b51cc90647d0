/*
 * Reads newline-terminated replies from a connected socket and passes each line through a
 * LooperThread's handler to a BtResponseListener, so the listener runs on the looper thread rather
 * than on the reading thread. The constructor starts the looper thread, while run is meant for a
 * separate thread, as BluetoothServer.monitor provides.
 */
package com.ixdevia.iwan2.common.api.bt.server;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.ixdevia.iwan2.common.os.LooperThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 蓝牙数据接收监控类
 */
public class BtReceiveMonitor  implements Runnable,LooperThread.LooperHandler{
	
	private BluetoothSocket socket;
	private BtResponseListener btResponseListener;
	private LooperThread looperThread;
	public BtReceiveMonitor(BluetoothSocket socket) {
		this.socket = socket;
		looperThread	= new LooperThread();
		looperThread.setLooperHandler(this);
		looperThread.start();
	}
	@Override
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		    while (true) {
		    	// readLine blocks until a line arrives and returns null once the remote side
		    	// closes the stream, which ends the loop; an IOException ends it as well.
		    	String tempbf = in.readLine();
		    	if(tempbf==null) break;
		    	Message msg = new Message();
		    	msg.obj = tempbf;
		        looperThread.getHandler().sendMessage(msg);
		    } 
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The link is gone: the listener's thread ends once it has passed on what was read.
			if (looperThread.getHandler() != null) {
				looperThread.getHandler().getLooper().quitSafely();
			}
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void setBtResponseListener(BtResponseListener btResponseListener) {
		this.btResponseListener = btResponseListener;
	}
	
	public static interface BtResponseListener {
		public void btResponse(String response);
	}
	@Override
	public void handleMessage(Message msg) {
		// Lines that arrive while no listener is set are dropped.
		if(btResponseListener != null) btResponseListener.btResponse((String)msg.obj);
	}
}
