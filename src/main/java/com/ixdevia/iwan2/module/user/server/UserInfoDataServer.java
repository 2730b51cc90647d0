/*
 * Moves the current user's profile between the server, the local user table and a static in-memory
 * cache. Server calls go through the application's API object with a caller-supplied
 * NetworkHandler. Local writes key the row by the saved login account and then clear the cache.
 * getUserInfoEntity rebuilds the cache lazily from the table. saveLocalUserInfo2Server uploads a
 * row whose synced flag is false and, once the server reports success, writes it back marked as
 * synced.
 */
package com.ixdevia.iwan2.module.user.server;

import android.content.Context;

import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.NetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoginRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.ModifyUserInfoRequestEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.user.entity.UserInfoEntity;
import com.ixdevia.iwan2.util.GsonUtil;
import com.ixdevia.iwan2.util.MyJsonParser;
import com.ixdevia.iwan2.util.StringUtil;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class UserInfoDataServer {
	/**
	缓存当前用户的数据
	 */
	private static UserInfoEntity userInfoEntity;
	
	/**
	 * 通过登录接口获取服务器上的用户资料
	 * @param context
	 * @param account
	 * @param password
	 * @param networkHandler
	 */
	public static void loadFromServer(Context context, String account, String password, NetworkHandler networkHandler) {
		// The application context must be a MyApplication, otherwise the cast throws.
		LoginRequestEntity entity = new LoginRequestEntity(account, password);
		((MyApplication) context.getApplicationContext()).getApi().login(entity, networkHandler);
	}
	
	/**
	 * 更新用户资料到服务器
	 * @param context
	 * @param userInfoEntity
	 */
	public static void saveUserInfo2Server(Context context, UserInfoEntity userInfoEntity, NetworkHandler networkHandler) {
		MyApplication app = (MyApplication) context.getApplicationContext();
		LocalLoginServer.LoginEntity loginEntity = LocalLoginServer.getLogin(context);
		// Passes a null account when no login is saved.
		app.getApi().modifyUserInfo(ModifyUserInfoRequestEntity.convert(loginEntity == null ? null : loginEntity.getAccount(), userInfoEntity), networkHandler);
	}
	
	/**
	 * 将用户资料数据更新到本地sqlite
	 * @param context
	 * @param userInfoEntity
	 * @throws SQLException
	 */
	public static void saveUserInfo2Local(Context context, UserInfoEntity userInfoEntity) throws SQLException {
		// A null entity writes nothing but still clears the cache below.
		if (userInfoEntity != null) {
			DatabaseHelper dbHelper = DatabaseHelper.getDataBaseHelper(context);
			UserEntity user = new UserEntity();
			LocalLoginServer.LoginEntity loginEntity = LocalLoginServer.getLogin(context);
			// The row is keyed by the saved account, which getUserInfoEntity later uses as the id,
			// so createOrUpdate replaces that user's row.
			user.setAccount(loginEntity == null ? null : loginEntity.getAccount());
			user.setBirthday(userInfoEntity.getBirthday());
			user.setCity(userInfoEntity.getCity());
			user.setHeight(userInfoEntity.getHeight());
			user.setPortraitUrl(userInfoEntity.getPortraitUrl());
			user.setPortrait(userInfoEntity.getPortrait());
			user.setSex(userInfoEntity.getSex());
			user.setWeight(userInfoEntity.getWeight());
			user.setIsSetInfo(userInfoEntity.getIsSetInfo());
			// A false value here marks the row for upload by saveLocalUserInfo2Server.
			user.setSynced(userInfoEntity.getSynched());
			dbHelper.getUserDao().createOrUpdate(user);
		}
		//新数据来了,重新到db去读，代替内存缓存
		clean();
	}
	/**
	 * 将用户资料数据更新到本地sqlite
	 * @param context
	 * @param userInfoStr
	 * @throws SQLException
	 */
	public static void saveUserInfo2Local(Context context, String userInfoStr) throws SQLException {
		// A blank string leaves both the table and the cache untouched, unlike the entity
		// overload, which always clears the cache.
		if (StringUtil.isBlank(userInfoStr)) {
			//do nothing
		} else {
			// Malformed JSON makes Gson throw an unchecked exception that propagates to the
			// caller.
			UserInfoEntity userInfoEntity = GsonUtil.getGsonInstant().fromJson(userInfoStr, UserInfoEntity.class);
			saveUserInfo2Local(context, userInfoEntity);
		}
	}
	/**
	 * 获取当前用户的基础资料
	 * @param context
	 * @return
	 */
	public static UserInfoEntity getUserInfoEntity(Context context) {
		// A non-null cache is returned as is, so table changes made without clean are not seen.
		if (userInfoEntity == null) {
			LocalLoginServer.LoginEntity loginEntity = LocalLoginServer.getLogin(context);
			String account = loginEntity == null ? null : loginEntity.getAccount();
			if (!StringUtil.isBlank(account)) {
				DatabaseHelper dbHelper = DatabaseHelper.getDataBaseHelper(context);
				UserEntity user = null;
				try {
					user = dbHelper.getUserDao().queryForId(account);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (user != null) {
					userInfoEntity = new UserInfoEntity();
					userInfoEntity.setSex(user.getSex());
					String birthday = user.getBirthday();
					if (!StringUtil.isBlank(birthday)) {
						// Turns a stored yyyyMMdd value into yyyy-MM-dd, e.g. 19900105 becomes
						// 1990-01-05; the stored value must be at least six characters or
						// substring throws.
						birthday = new StringBuilder(birthday.substring(0, 4)).append("-").append(birthday.substring(4, 6)).append("-").append(birthday.substring(6)).toString();
					}
					userInfoEntity.setBirthday(birthday);
					userInfoEntity.setHeight(user.getHeight());
					userInfoEntity.setWeight(user.getWeight());
					userInfoEntity.setCity(user.getCity());
					userInfoEntity.setPortrait(user.getPortrait());
					userInfoEntity.setPortraitUrl(user.getPortraitUrl());
					userInfoEntity.setSynched(user.getSynced());
					userInfoEntity.setIsSetInfo(user.getIsSetInfo());
				}
			}
		}
		// Null when there is no login, the query fails or no row exists; null is not cached, so
		// the next call tries the table again.
		return userInfoEntity;
	}
	
	/**
	 * 清除内存缓存
	 */
	public static void clean() {
		userInfoEntity = null;
	}
	
	/**
	 * 同步本地数据到服务器
	 * @param context
	 * @throws SQLException
	 */
	public static synchronized void saveLocalUserInfo2Server(final Context context)throws SQLException {
		//获取当前用户
		QueryBuilder<UserEntity, String> builder = LocalLoginServer.getCurrentUserQueryCondition(context);
		// A non-null builder implies a saved account, so the getLogin call below does not return
		// null.
		if (builder != null) {
			// Finds the current account's row only while its synced flag is false; if it is
			// already synced, nothing is sent.
			final UserEntity user = builder.where().eq("account", LocalLoginServer.getLogin(context).getAccount()).and().eq("synced", false).queryForFirst();
			System.out.println("55555555555  user="+user);
			if (user != null) {
				//需要更新数据
				final UserInfoEntity userInfoEntity = new UserInfoEntity();
				userInfoEntity.setBirthday(user.getBirthday());
				userInfoEntity.setCity(user.getCity());
				userInfoEntity.setHeight(user.getHeight());
				// Always marks the info as set on upload, whatever the stored flag says. The
				// birthday is sent in its stored form, not the dashed form that getUserInfoEntity
				// produces.
				userInfoEntity.setIsSetInfo(true);
				userInfoEntity.setSex(user.getSex());
				userInfoEntity .setPortrait(user.getPortrait());
				userInfoEntity.setPortraitUrl(user.getPortraitUrl());
				userInfoEntity.setWeight(user.getWeight());
				saveUserInfo2Server(context, userInfoEntity, new MyNetworkHandler() {
					@Override
					public void backgroundSuccess(Object responseData) {
						NcResponseEntity result = (NcResponseEntity) responseData;
						// Both the response envelope and the parsed data body must report success
						// before the local row is updated.
						if (result.isSuccess()) {
							MyJsonParser.JsonResult dataResult = MyJsonParser.paser(result.getDataBody());
							if (dataResult != null && dataResult.isSuccess()) {
								try {
									// Setting synched before the save stops the next sync from
									// selecting this row again, and the save also clears the
									// cache.
									userInfoEntity.setSynched(true);
									saveUserInfo2Local(context, userInfoEntity);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}
		}
		
	}
	
}
