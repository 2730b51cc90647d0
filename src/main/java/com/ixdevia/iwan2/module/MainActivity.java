/*
 * Runs the app's sliding-menu main screen and relays messages between the rest of the app and a
 * bound BLE service for the wristband. onCreate starts the background service and swaps in the
 * record and menu fragments. It also loads the alarm and sleep-time lists off the UI thread and
 * schedules a version check and a data sync two seconds later. Band commands arrive as broadcasts
 * that mGattUpdateReceiver turns into service calls, and the service's results come back as
 * broadcasts that it re-sends under the app's own action names. Connection progress is kept in
 * static mState and isPaired plus mac and isScanning, which the receiver, the scan callback and
 * the timeout runnable all share on the main thread.
 */
package com.ixdevia.iwan2.module;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.bt.entity.ActionSleepBtEntity;
import com.ixdevia.iwan2.common.api.bt.entity.SleepBtEntity;
import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.common.api.bt.server.SynchBluetoothHandler;
import com.ixdevia.iwan2.common.api.http.HttpApi;
import com.ixdevia.iwan2.common.api.net.server.SynchNetworkHandler;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.app.activity.BaseSlidingActivity;
import com.ixdevia.iwan2.common.app.service.BluetoothLeService;
import com.ixdevia.iwan2.common.app.service.MyService;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.BtDevEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.common.update.ApkInfo;
import com.ixdevia.iwan2.module.bracelet.BraceletGuidActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.BraceletConnectForBLE;
import com.ixdevia.iwan2.module.clock.SleepTimeActivity;
import com.ixdevia.iwan2.module.clock.server.AlarmClockServer;
import com.ixdevia.iwan2.module.clock.server.SleepTimeServer;
import com.ixdevia.iwan2.module.menu.fragment.MenuFragment;
import com.ixdevia.iwan2.module.record.fragment.RecordFragment;
import com.ixdevia.iwan2.module.syncdialog.UpdateDialog;
import com.ixdevia.iwan2.module.user.fragment.RegisterFragment;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.AppUtil;
import com.ixdevia.iwan2.util.NetworkUtil;
import com.ixdevia.iwan2.util.ToastUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.sql.SQLException;

import org.apache.http.Header;

public class MainActivity extends BaseSlidingActivity {

	/**
	 * Built from RecordFragment's class name plus a suffix; the general receiver answers it by
	 * calling updateNew, but only while the shown content fragment is a RecordFragment.
	 */
	public static String ACTION_REFRESH =RecordFragment.class.getName()+"_refresh";
	/**
	 * These actions are commands that mGattUpdateReceiver handles, and it is registered only when
	 * initialBLE runs, so on devices without BLE support nothing here reacts to them.
	 */
	public static final String START_SCAN="ixdevia.sport.scan";
	public static final String WRITE_HEART="ixdevia.sport.writeheart";
	public static final String READ_HEART="ixdevia.sport.readheart";
	public static final String READ_BATT="ixdevia.sport.readbatt";
	public static final String DIS_CONNECT="ixdevia.sport.disconnect";
	public static final String JIHUO_SPORT="ixdevia.sport.jihuo";
	public static final String WRITE_ACTIVITY="ixdevia.sport.writeactivity";
	public static final String ACTION_GATT_CONNECT="ixdevia.sport.connect";
	/**
	 * Not added to either intent filter in this class, so this receiver never handles it.
	 */
	public static final String BATTERY_VALUE="ixdevia.sport.battery";
	public static final String SHOW_TOAST="ixdevia.sport.showtoast";
	public static final String TEST_TEMP="ixdevia.test.temp";
	public static final String TEST_HEART="ixdevia.test.heart";
	public static final String SET_SLEEP_TIME="ixdevia.test.setsleep";
	public static final String SET_ALARM="ixdevia.sleep.setalarm";
	public static final String WRITE_ACT="ixdevia.sport.writeaction";
	public static final String READ_ACT="ixdevia.sport.readaction";

    /**
     * Handled by the general receiver, which is registered whether or not BLE is supported; it
     * calls finish, which also turns off Bluetooth.
     */
    public static final String ACTION_FINISH="ACTOIN_FINISH";
	
	/**
	 * Set in onCreate from the SDK level; it decides whether initialBLE runs and whether onDestroy
	 * tears down the BLE scan, receiver and binding.
	 */
	public static boolean supportBLE=false;
	/**
	 * True once a stored MAC is found for the current user; when services are discovered it picks
	 * between the confirm/enableAuth path and the change broadcast.
	 */
	public static boolean isPaired=false;
	// 1 = connected, 2 = disconnected, 3 = connecting
	public static int mState=2;
    /**
     * Assigned by mServiceConnection when binding completes and cleared when the service
     * disconnects; every command branch of mGattUpdateReceiver calls through it.
     */
    public BluetoothLeService mBluetoothLeService;
    private BluetoothDevice mDevice=null;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from startLeScan until the scan is stopped; it blocks a second scan from starting and
     * suppresses the disconnected broadcast while a scan is running.
     */
    private boolean isScanning=false;
    /**
     * Colon-separated address of the user's stored band; when null, the scan callback accepts the
     * first device with the expected advertised name.
     */
    private String mac;
    private Handler handler;
    
    private BroadcastReceiver receiver;
    /**
     * Tracks the current content fragment, so the refresh broadcast reaches a RecordFragment only
     * while one is shown.
     */
    private Fragment fragment_content;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Started before super.onCreate and stopped again in onDestroy, so it lasts as long as
		// this activity.
		MyService.start(this);
		// The BLE scan API used by initialBLE (BluetoothManager, LeScanCallback) needs API 18,
		// JELLY_BEAN_MR2.
		boolean sdkGreaterThanJellyBeanMR2=Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2;
		if(sdkGreaterThanJellyBeanMR2){
			supportBLE=true;
		}else{
			supportBLE=false;
		}
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_homeAsUpIndicator).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.toggle();
			}
		});
		
		// Replaced by the BluetoothManager's adapter in initialBLE when BLE is supported.
		mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		
		fragment_content=new RecordFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.layout_content, fragment_content).commit();
		
		// The menu fragment goes into the layout set as the sliding menu's behind view, while the
		// record fragment fills the content area.
		setBehindContentView(R.layout.main_menu_view);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.layout_menu, new MenuFragment()).commit();
		
		if(receiver==null){
			receiver=new BaseBroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) {
					super.onReceive(context, intent);
					String action=intent.getAction();
					if(ACTION_FINISH.equals(action)){
						finish();
					}else if(ACTION_REFRESH.equals(action)){
						if(fragment_content instanceof RecordFragment){
							((RecordFragment) fragment_content).updateNew();
						}
					}
				}
				
			};
		}
			// Always registered, which is why onDestroy unregisters it outside the supportBLE
			// check.
			IntentFilter filter = new IntentFilter(ACTION_FINISH);
			filter.addAction(ACTION_REFRESH);
			registerReceiver(receiver, filter);
			

		handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				autoCheckNewVersion();
			}
		}, 2000);
		
		// Fills the static alarm and sleep-time lists from the database in the background; if a
		// SQLException occurs, those fields keep whatever they held before.
		new VoidAsyncTask(){

			@Override
			protected Void doInBackground(Void... params) {
				try {
					AlarmClockServer.clockList=AlarmClockServer.getAllClock(MainActivity.this);
					SleepTimeServer.sleepTimeList=SleepTimeServer.getAllSleepTime(MainActivity.this);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return super.doInBackground(params);
			}
		
		}.execute();
		
		// enable() only starts turning the adapter on, so the adapter may still be switching on
		// when the delayed sync below reads isEnabled.
		if(!mBluetoothAdapter.isEnabled()){
			mBluetoothAdapter.enable();
		}
		
		if(supportBLE){
			initialBLE();
		}
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Two seconds after creation, Bluetooth sync runs with the adapter's current
				// state, and the network upload runs only when a connection is present.
				SynchBluetoothHandler.synch(MainActivity.this,BluetoothAdapter.getDefaultAdapter().isEnabled());
				if(NetworkUtil.isConnected(MainActivity.this))
					SynchNetworkHandler.upload(MainActivity.this, true);
			}
		}, 2000);
	}
	
	/**
	 * Binds the BLE service, registers the receiver for both commands and service results, and
	 * builds the scan callback; it runs only when supportBLE is true.
	 */
	private void initialBLE(){
		final BluetoothManager bluetoothManager =
				(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE creates the service if needed; mBluetoothLeService stays null until
        // onServiceConnected runs.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SHOW_TOAST);
        intentFilter.addAction(ACTION_GATT_CONNECT);
        intentFilter.addAction(READ_HEART);
        intentFilter.addAction(WRITE_HEART);
        intentFilter.addAction(READ_BATT);
        intentFilter.addAction(WRITE_ACTIVITY);
        intentFilter.addAction(START_SCAN);
        intentFilter.addAction(TEST_TEMP);
        intentFilter.addAction(TEST_HEART);
        intentFilter.addAction(SET_SLEEP_TIME);
        intentFilter.addAction(SET_ALARM);
        intentFilter.addAction(READ_ACT);
        intentFilter.addAction(WRITE_ACT);
        intentFilter.addAction(DIS_CONNECT);
        
        // The raw action strings that follow are the ones the service broadcasts with GATT state
        // changes and with readings from the band.
        intentFilter.addAction("com.ixdevia.action");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.ixdevia.hearthis");
        intentFilter.addAction("com.ixdevia.battery");
        intentFilter.addAction("com.ixdevia.temperatrue");
        intentFilter.addAction("com.ixdevia.heartrate");
        // Not exported, as BtHandler's receiver: only this app's broadcasts reach the band.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, intentFilter, BtHandler.RECEIVER_PERMISSION, null);
        }
		
		mLeScanCallback=new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,byte[] scanRecord) {
				runOnUiThread(new Runnable() {                            
					@Override
					public void run() {
						System.out.println("scan:"+device.getAddress());
						// With a known address, only that device is accepted: the scan stops, a
						// connect starts and the state becomes 3 (connecting).
						if(mac!=null&&device.getAddress().equals(mac)){
							mBluetoothAdapter.stopLeScan(mLeScanCallback);                 
							mBluetoothLeService.connect(mac);
							isScanning=false;
							mState=3;    
						}

						// With no stored address, the first device advertising the expected name
						// is taken; it is looked up again by address through the default adapter
						// before connecting.
						if(mac==null){
							if("Ixdevia iWan".equals(device.getName())){
								System.out.println("has discover..");         
									mBluetoothAdapter.stopLeScan(mLeScanCallback);

									isScanning=false;                 
									mDevice=BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());  
									mBluetoothLeService.connect(mDevice.getAddress());      
									mState=3;  
								}
						}
					}
				});
			}
		};
        System.out.println("register broadcast");
	}
	
	 /**
	  * If the bound service fails to initialize, the activity finishes, and finish() also turns
	  * off Bluetooth.
	  */
	 private final ServiceConnection mServiceConnection = new ServiceConnection() {

	        @Override
	        public void onServiceConnected(ComponentName componentName, IBinder service) {
	            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
	            if (!mBluetoothLeService.initialize()) {
	                finish();
	            }
	        }

	        @Override
	        public void onServiceDisconnected(ComponentName componentName) {
	            mBluetoothLeService = null;
	        }
	    };
	    
	    /**
	     * Never started as a thread; it is only posted to handler as a Runnable, so it runs on the
	     * main thread 35 s after a scan starts and stops the scan only if it is still running.
	     */
	    Thread scanTimeoutThread=new Thread(new Runnable(){

			@Override
			public void run() {
				if(isScanning){
					mBluetoothAdapter.stopLeScan(mLeScanCallback);            
					isScanning=false;
					mState=2;     
					// Tells listeners that the scan ended without a connection, and the state goes
					// back to 2.
					sendBroadcast(new Intent("ixdevia.sport.cancelscan"));      
				}
			}
	    });
	    private BluetoothAdapter.LeScanCallback mLeScanCallback;

	    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();       
	            System.out.println("action = "+action);
	            
	            if(ACTION_GATT_CONNECT.equals(action)){                             
						// Looks up the current user's stored band; if the row exists but has no
						// MAC, mac is left as it was and no scan starts.
						BtDevEntity btEntity=getBtMac();
						if(btEntity!=null){
							if(btEntity.getMac()!=null){
								isPaired=true;	
								String readInfo=btEntity.getMac();
								System.out.println("readInfo:"+readInfo);
								// Turns the stored 12-character hex address into colon form, e.g.
								// "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; a shorter stored
								// value throws StringIndexOutOfBoundsException.
								mac=readInfo.substring(0, 2)+":"+readInfo.substring(2,4)+":"+readInfo.substring(4,6)+":"+
										readInfo.substring(6,8)+":"+readInfo.substring(8,10)+":"+readInfo.substring(10,12);
								
								// Restarts any running scan and cancels the pending timeout before
								// posting a new one, so only one 35 s timeout is ever pending for
								// this path.
								if(isScanning){
									mBluetoothAdapter.stopLeScan(mLeScanCallback);                     
								}
								isScanning=false;
								
								mBluetoothAdapter.startLeScan(mLeScanCallback);                     
								isScanning=true;
								handler.removeCallbacks(scanTimeoutThread);
								handler.postDelayed(scanTimeoutThread, 35000);          
							}
						}
						else{
							// With no stored band, mac is cleared and no scan is started here.
							mac=null;
						}
					
				}
	            
	            else if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)){
	            	System.out.println("has connected..");                                    
	            	// Marks the band as connected and tells the UI through the connectstate
	            	// broadcast.
	            	mState=1;
	            	Intent intentBroadcast=new Intent();
	            	intentBroadcast.setAction("ixdevia.sport.connectstate");                
	            	MainActivity.this.sendBroadcast(intentBroadcast);
	            }else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)){
	            	mState=2;
	            	System.out.println("mState:"+mState);
	            	// While a scan is running, the disconnected broadcast is not sent.
	            	if(!isScanning){
	            		Intent intentBroadcast=new Intent();
	            		intentBroadcast.setAction("ixdevia.sport.disconnected");
	            		MainActivity.this.sendBroadcast(intentBroadcast);
	            	}
	            }else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)){
	            	System.out.println("discovery.");
	            	// An unpaired band gets the confirm broadcast and an auth request; an already
	            	// paired one only triggers the change broadcast.
	            	if(!isPaired){
	            		sendBroadcast(new Intent("ixdevia.sleep.confirm"));
                		mBluetoothLeService.enableAuth();        
                	}
	            	else{
	            		MainActivity.this.sendBroadcast(new Intent("com.ixdevia.change"));
	            	}
	            	

	            }
	            else if("com.ixdevia.heartrate".equals(action)){
                	// The heart rate arrives as an int extra, defaulting to 0 if missing, and is
                	// passed on under the "rate" key.
                	int rate=intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA",0);    
                	System.out.println("test:"+rate);                         
                	Intent intent2=new Intent("ixdevia.test.rate");   
                	intent2.putExtra("rate", rate);                        
                	MainActivity.this.sendBroadcast(intent2);
                }else if("com.ixdevia.temperatrue".equals(action)){
                	// The temperature is passed on as the service's string, unchanged.
                	String temp=intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");    
                	System.out.println("temp:"+temp);                         
                	Intent intent2=new Intent("ixdevia.temp.value");   
                	intent2.putExtra("temp", temp);                        
                	MainActivity.this.sendBroadcast(intent2);
                }
	            else if("com.ixdevia.hearthis".equals(action)){                
						String heart=intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
						System.out.println("receive read back:"+heart);
						Intent intent2=new Intent();                                                              
						intent2.setAction("ixdevia.sport.downheart");
						intent2.putExtra("heart", heart);
						MainActivity.this.sendBroadcast(intent2);
					
				}else if("com.ixdevia.action".equals(action)){
						String act=intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
						Intent intent2=new Intent();
						intent2.setAction("ixdevia.sport.downact");
						intent2.putExtra("action", act);
						MainActivity.this.sendBroadcast(intent2);
				}else if("com.ixdevia.battery".equals(action)){                 // 电池读取完成
						// The battery level defaults to 0 when the extra is missing.
						int value=intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA",0);
						System.out.println("battery:"+value);
						Intent intent2=new Intent();
						intent2.setAction("ixdevia.sport.batteryvalue");
						intent2.putExtra("batt", value);
						MainActivity.this.sendBroadcast(intent2);
				}else if(READ_HEART.equals(action)){                                                      //读取心跳历史信息
					mBluetoothLeService.readHis_H();
				}else if(WRITE_HEART.equals(action)){                                                    // 写心跳历史
					System.out.println("write heart");
					
					mBluetoothLeService.writeHeartHis();
				}else if(READ_BATT.equals(action)){                                                    // 读电池
					mBluetoothLeService.readBatt();
				}else if(START_SCAN.equals(action)){
		            	// Drops any connection that is live or in progress and clears pairing,
		            	// then scans for any band by name because mac is cleared; if a scan is
		            	// already running, nothing else changes.
		            	if(mState==1||mState==3){                //如果手环已连接或正在连接
		            		mBluetoothLeService.disconnect();
		            	}
	            	mState=2;      
	            	isPaired=false;
	            	if(!isScanning){
						mac=null;
						mBluetoothAdapter.startLeScan(mLeScanCallback);                      //开始扫描
						isScanning=true;
						handler.postDelayed(scanTimeoutThread, 35000);              //35s后停止扫描
					}
				                        
				}else if(WRITE_ACTIVITY.equals(action)){
					mBluetoothLeService.writeActivity();                         
				}else if(TEST_TEMP.equals(action)){
					System.out.println("test temp");
					mBluetoothLeService.readTemperature();
				}else if(TEST_HEART.equals(action)){
					mBluetoothLeService.enableHeart();
				}else if(SET_SLEEP_TIME.equals(action)){                                       // 设置睡眠时间
					// If the caller leaves out the extras, the defaults 22 and 8 are sent to the
					// band.
					int start=intent.getIntExtra("start", 22);
					int end=intent.getIntExtra("end", 8);
					mBluetoothLeService.setsport_p(start, end);
				}else if(SET_ALARM.equals(action)){
					String time=intent.getStringExtra("alarmtime");
					System.out.println("time:"+time);
					mBluetoothLeService.setAlarm(time);
				}else if(WRITE_ACT.equals(action)){
					mBluetoothLeService.writeActHis();
				}else if(READ_ACT.equals(action)){
					mBluetoothLeService.readHis_A();
				}else if(action.equals(SHOW_TOAST)){
					// Flag 1 shows the sleep-time sync toast and flag 2 the alarm sync toast; any
					// other value shows nothing.
					int flag=intent.getIntExtra("flag", 0);
					if(flag==1){
						Toast.makeText(context, "同步睡眠时间成功", Toast.LENGTH_SHORT).show();
					}else if(flag==2){
						Toast.makeText(context, "同步设备闹钟成功", Toast.LENGTH_SHORT).show();
					}
				}
				else if(DIS_CONNECT.equals(action)){                                        //断开连接
					// Disconnects only when state is 1 (connected); a connect that is still in
					// progress (state 3) is not cancelled, but the state is forced to 2 either
					// way.
					if(mState==1){                        //已连接
		            		mBluetoothLeService.disconnect();
		            	}
					mState=2;         //断开状态
					isPaired=false;
				}
	            
	        }
	    };

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy..");
		if(supportBLE){
			// Teardown runs in order: cancel the timeout, stop any scan, stop receiving commands,
			// drop the connection, then unbind the service.
			handler.removeCallbacks(scanTimeoutThread);
			if(isScanning){
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			unregisterReceiver(mGattUpdateReceiver);
        	if(mState==1){
        		System.out.println("disconnect..");
        		mBluetoothLeService.disconnect();
        		mState=2;
        	}
        	unbindService(mServiceConnection);
		}
		// Unregistered unconditionally, matching the unconditional registration in onCreate.
		unregisterReceiver(receiver);
		
		MyService.stop(this);

		super.onDestroy();
	}

    private AlertDialog dialog;
    /**
     * These flags make each guide launch at most once per activity instance.
     */
    private boolean sleepTimeGuidePending=true;
    private boolean braceletGuidePending=true;

	@Override
	protected void onResume() {
		// On the first resume after registration, the sleep-time guide opens if it has not been
		// set up yet; on a later resume the bracelet guide opens and RegisterFragment.isNew is
		// cleared, so later instances skip both.
		if(sleepTimeGuidePending && SleepTimeServer.isFirst(this)&&RegisterFragment.isNew){	
			sleepTimeGuidePending=false;
			SleepTimeActivity.gotoActivity(MainActivity.this);
		}else if(braceletGuidePending && RegisterFragment.isNew){
			RegisterFragment.isNew=false;
			braceletGuidePending=false;
			if(supportBLE){
				// BLE devices get the BLE connect screen; others get the older guide.
				startActivity(new Intent(this,BraceletConnectForBLE.class));
			}else{
				BraceletGuidActivity.gotoActivity(this);
			}
		}
		super.onResume();
	}

	
	/**
	 * Joins the band table with the current-user query and returns the first match; returns null
	 * when no user is logged in, when no row matches, or when the query throws.
	 */
	private BtDevEntity getBtMac() {
		DatabaseHelper databaseHelper = ((MyApplication) this.getApplication())
		.getDbHelper();
		QueryBuilder<UserEntity, String> userQb = LocalLoginServer
				.getCurrentUserQueryCondition(this);
		if (userQb == null) {
			return null;
		}
		BtDevEntity btDevEntity=null;
		try {
			Dao<BtDevEntity,Integer> btDevDao=databaseHelper.getBtDevDao();
			
			btDevEntity=btDevDao.queryForFirst(btDevDao.queryBuilder().join(userQb).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return btDevEntity;
	}
	/**
	 * 跳转界面
	 * @param fragment
	 */
	public void switchContent(Fragment fragment) {
		// Stored so the refresh broadcast can check whether a RecordFragment is the one on screen.
		fragment_content = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_content, fragment).commit();
		// Closes the sliding menu so the new content is visible.
		getSlidingMenu().showContent();
	}
	/**
	 * 检查更新
	 */
	private void autoCheckNewVersion() {
		HttpApi.getApkInfo(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					// NoTypePermission.NONE clears all permissions first; the calls after it allow
					// only nulls, primitives, ApkInfo, String, collection and map types, and
					// classes under the app's own package.
					XStream xStream = new XStream();
					xStream.addPermission(NoTypePermission.NONE);
					xStream.addPermission(NullPermission.NULL);
					xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
					xStream.allowTypes(new Class[] { ApkInfo.class, String.class });
					xStream.allowTypeHierarchy(java.util.Collection.class);
					xStream.allowTypeHierarchy(java.util.Map.class);
					xStream.allowTypesByWildcard(new String[] { "com.ixdevia.iwan2.**" });
					xStream.processAnnotations(ApkInfo.class);
					ApkInfo apkInfo = (ApkInfo) xStream.fromXML(responseBody);
					// Example: with installed version code 5 and a server version of 6, the menu
					// is told there is an update and the update dialog opens; with an equal or
					// lower server version nothing happens.
					if (AppUtil.getVerCode(MainActivity.this) < apkInfo.getVersion()) {
						Intent intent = new Intent(MenuFragment.ACTION_HAS_NEW);
						intent.putExtra("item", "更新软件");
						sendBroadcast(intent);
						if(dialog==null){
							new UpdateDialog(MainActivity.this, apkInfo).show();
						}	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, responseBody);
			}
		});
	}
	
	/**
	 * Set by the first back press and cleared by a runnable two seconds later, so the app exits
	 * only when back is pressed twice within that time.
	 */
	private boolean flagExit=false;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
            if (flagExit==true) {
                finish();
            	
            } else {
            	flagExit=true;
                ToastUtil.shortShow(this, "再按一次返回键将退出"+getString(R.string.app_name));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	flagExit=false;                
                    }
                }, 2000);         
            }
            // The back key is always consumed here, so the base class never handles it.
            flag = true;
        } else {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
	
	}
	
	@Override
	public void finish() {
		// Every exit path comes through here, including ACTION_FINISH and failed service init, so
		// each one turns off the adapter and clears the static sleep caches.
		BluetoothAdapter.getDefaultAdapter().disable();
		SleepBtEntity.sleepBtEntities.clear();
		ActionSleepBtEntity.sleepBtEntities.clear();
		super.finish();
	}
	
	/**
	 * Starts this activity from any context with a plain explicit intent.
	 */
	public static void gotoActivity(Context packageContext) {
		Intent intent=new Intent(packageContext,MainActivity.class);
		packageContext.startActivity(intent);
	}
}
