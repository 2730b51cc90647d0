/*
 * Manages the bracelet's adapter device. A private-preferences flag records whether the bracelet
 * feature is being used for the first time. startAddDev and pairDev connect to an already bonded
 * adapter, send it one command, request a bind through BtApi and report through AddDevCallback.
 * getBondDev reads the current user's device row from the ORMLite database, which the two server
 * methods push to or overwrite from the server. The static add flags are shared state that pairDev
 * sets to mark a pending, unconfirmed add.
 */
package com.ixdevia.iwan2.module.bracelet.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.api.bt.server.BluetoothServer;
import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.NetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitDevInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadDevInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadDevInfoResponseEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.BtDevEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.logger.fragment.LoggerBtFragment;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.GsonUtil;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.StringUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;

public class BtDevServer {

	public static final String IS_BRACELET_ENABLE = "isBraceletEnable";
	public static boolean isAddDevConfirm = false;
	public static boolean isAddDev = false;

	/**
	 * 读取手环是否首次启用
	 * 
	 * @param context
	 */
	public static boolean isFirstBraceletEnable(Context context) {
		// The preferences file is named after the package. A missing key reads as true, so a fresh
		// install counts as first use.
		SharedPreferences sp = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return sp.getBoolean(IS_BRACELET_ENABLE, true);
	}

	/**
	 * 存储手环是否首次启用
	 * 
	 * @param context
	 * @param enable
	 */
	public static void setFirstBraceletEnable(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sp.edit().putBoolean(IS_BRACELET_ENABLE, enable).commit();
	}

	/**
	 * fails reports a connection or send failure; waitConfirm means the command was sent and a
	 * bind was requested.
	 */
	public interface AddDevCallback {
		public void fails();
		public void waitConfirm();
	}

	/**
	 * 连接转接器，并对转接器设置信息
	 * 
	 **/
	public static void startAddDev(Context context,AddDevCallback addDevCallback) {
		LogUtil.v("步骤a");
		BluetoothAdapter blueToothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		BluetoothDevice dev = BluetoothServer.getBondedDev(blueToothAdapter);

		// With no bonded adapter, discovery is only started and the method returns without calling
		// the callback; found devices arrive later as system broadcasts.
		if (dev == null) {
			LogUtil.v("步骤a1");
			LoggerBtFragment.showLog(context,"开始扫描附近的转接器");
			blueToothAdapter.startDiscovery();
		} else {
			LogUtil.v("步骤a2");
			LogUtil.v("转接器name="+dev.getName()+";mac="+dev.getAddress());
			try {
				// A database error from pairDev is only printed, and the callback is not told
				// about it.
				pairDev(context,dev,addDevCallback);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 匹配转接器
	 * 
	 * @throws SQLException
	 */
	public static void pairDev(Context context,BluetoothDevice dev,AddDevCallback addDevCallback) throws SQLException {
		LogUtil.v("步骤b");

		BluetoothSocket socket = BluetoothServer.connectDev(context,
				dev);
		// A null socket means the connection failed. Only this branch tolerates a null callback.
		if (socket == null) {
			// 连接转接器失败
			if(addDevCallback!=null){
				addDevCallback.fails();
			}
		} else {
			try {

				LoggerBtFragment.showLog(context,"匹配转接器...");

				// The command is sent and the socket is closed straight away, so no reply is read
				// on this connection.
				BluetoothServer.send(socket, "T");
				if (socket != null) {
					socket.close();
				}

				LoggerBtFragment.showLog(context,"匹配转接器成功");

			} catch (IOException e) {

				LoggerBtFragment.showLog(context,"匹配转接器失败");
				e.printStackTrace();
				LogUtil.e(e.getMessage());
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Returns early, so the add flags stay untouched and no bind is requested after a
				// failed send.
				addDevCallback.fails();
				return;
			}

			// Marks an add as in progress but not yet confirmed. Every successful pairing resets
			// the confirmation flag here.
			isAddDev = true;
			isAddDevConfirm = false;
			
			// 配对成功，进行绑定
			BtApi.bind(context);

			LoggerBtFragment.showLog(context,"等待绑定确认");
			addDevCallback.waitConfirm();

		}

	}

	/**
	 * Returns the first row whose user_id equals the logged-in account and whose typeCode equals
	 * devType. Returns null when no user is logged in, no row matches, or the query throws.
	 */
	public static BtDevEntity getBondDev(Context context, String devType) {
		BtDevEntity btDev = null;

		if (btDev == null) {
			// 从数据库中查询当前用户绑定的设备
			DatabaseHelper helper = DatabaseHelper.getDataBaseHelper(context);
			UserEntity user = LocalLoginServer.getUserEntity(context);
			if (user == null) {
				btDev = null;
			} else {
				try {
					Dao<BtDevEntity, Integer> btDevDao = helper.getBtDevDao();
					QueryBuilder<BtDevEntity, Integer> btDevQB = btDevDao
							.queryBuilder();
					btDevQB.where().eq("user_id", user.getAccount()).and()
							.eq("typeCode", devType);
					btDev = btDevQB.queryForFirst();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return btDev;
	}

	/**
	 * 上传未同步的转接器信息到服务器
	 * 
	 * @param context
	 * @param handler
	 */
	public static void saveDevInfo2Server(Context context, NetworkHandler handler) {

		UserEntity user = LocalLoginServer.getUserEntity(context);
		if (user != null) {
			BtDevEntity btDev = BtDevServer.getBondDev(context,
					"1");
			// Uploads only when a type "1" device exists and is not yet marked synced; otherwise
			// the handler is never called. The synced flag is not changed here.
			if (btDev != null && !btDev.getSynced()) {
				CommitDevInfoRequestEntity request = new CommitDevInfoRequestEntity();
				request.setUsername(user.getAccount());
				request.setMac(btDev.getMac());
				((MyApplication) context.getApplicationContext()).getApi()
						.commitDevInfo(request, handler);
			}
		}
	}

	/**
	 * 从服务器加载最新的转接器信息
	 * 
	 * @param context
	 */
	public static void loadDevInfoFromServer(final Context context) {
		final UserEntity user = LocalLoginServer.getUserEntity(context);

		if (user != null) {

			LoadDevInfoRequestEntity request = new LoadDevInfoRequestEntity();
			request.setUsername(user.getAccount());
			((MyApplication) context.getApplicationContext()).getApi()
					.loadDevInfo(request, new MyNetworkHandler() {

						@Override
						public void backgroundSuccess(Object obj) {
							NcResponseEntity response = (NcResponseEntity) obj;
							// A failed response leaves the database unchanged, but the base
							// handler is still called below.
							if (response.isSuccess()) {

								LoadDevInfoResponseEntity devInfo = GsonUtil
										.getGsonInstant().fromJson(
												response.getDataBody(),
												LoadDevInfoResponseEntity.class);
								DatabaseHelper helper = DatabaseHelper
										.getDataBaseHelper(context);
								try {
									Dao<BtDevEntity, Integer> btDevDao = helper
											.getBtDevDao();
									BtDevEntity localDevEntity = getBondDev(
											context, "1");
									// A blank server MAC means the account has no device, so the
									// local row is deleted. A non-blank MAC updates the existing
									// row, or creates a new type "1" row for this user. Either way
									// the row is marked synced, so saveDevInfo2Server skips it.
									if (StringUtil.isBlank(devInfo.getMac())) {
										if (localDevEntity != null) {
											LogUtil.v("删除的dev mac"
													+ localDevEntity.getMac()
													+ ";account="
													+ localDevEntity.getUser()
															.getAccount()
													+ ";id="
													+ localDevEntity.getId());
											btDevDao.delete(localDevEntity);
										}
									} else {
										if (localDevEntity == null) {
											localDevEntity = new BtDevEntity();
											localDevEntity.setUser(user);
											localDevEntity
													.setTypeCode("1");
										}
										localDevEntity.setMac(devInfo.getMac());
										localDevEntity.setSynced(true);
										btDevDao.createOrUpdate(localDevEntity);
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
							// Runs after the database work on every path, including a caught
							// SQLException.
							super.backgroundSuccess(obj);
						}
					});
		}
	}

}
