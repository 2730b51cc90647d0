/*
 * Keeps the saved login in the package-named private SharedPreferences file and uses the saved
 * account to find the current user's row in the ORMLite user table. saveLogin writes the account,
 * the password and the auto flag. getLogin reads them back as a LoginEntity, and the query helpers
 * build on getLogin.
 */
package com.ixdevia.iwan2.module.user.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.util.StringUtil;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class LocalLoginServer {
	
	/**
	 * All three keys are written in one commit, which returns only after the write, so a later
	 * getLogin sees the new account.
	 */
	public static void saveLogin(Context context, String account, String password, boolean isAuto) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		preferences.edit().putString(LoginEntity.KEY_ACCOUNT, account).putString(LoginEntity.KEY_PWD, password).putBoolean(LoginEntity.KEY_ISAUTO, isAuto).commit();
	}
	
	public static boolean isAutoLogin(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Defaults to true when nothing has been saved yet.
		return preferences.getBoolean(LoginEntity.KEY_ISAUTO, true);
	}
	
	/**
	 * Returns null unless a non-blank account is stored; the password may still be null.
	 */
	public static LoginEntity getLogin(Context context) {
		LoginEntity entity = null;
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String account = preferences.getString(LoginEntity.KEY_ACCOUNT, null);
		if (!StringUtil.isBlank(account)) {
			entity = new LoginEntity();
			entity.setAccount(account);
			entity.setPwd(preferences.getString(LoginEntity.KEY_PWD, null));
		}
		System.out.println("ppppppppppp getLogin  account"+account);
		return entity;
	}
	
	/**
	 * Returns a builder filtered on the saved account, or null when no account is saved. If an
	 * SQLException occurs, whatever builder was created so far is returned.
	 */
	public static QueryBuilder<UserEntity, String> getCurrentUserQueryCondition(Context context) {
		QueryBuilder<UserEntity, String> builder = null;
		DatabaseHelper dbHelper = DatabaseHelper.getDataBaseHelper(context);
		try {
			builder = dbHelper.getUserDao().queryBuilder();
			LoginEntity loginEntity = getLogin(context);
			String account = loginEntity == null ? null : loginEntity.getAccount();
			if (account != null) {
				builder.where().eq("account", account);
			} else {
				builder = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return builder;
	}
	
	/**
	 * Null when there is no saved login, the query fails or no row matches.
	 */
	public static UserEntity getUserEntity(Context context) {
		UserEntity userEntity = null;
		QueryBuilder<UserEntity, String> builder = getCurrentUserQueryCondition(context);
		if (builder != null) {
			try {
				userEntity = builder.queryForFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userEntity;
	}
	
	/**
	 * The KEY_ constants are the preference key names used by saveLogin and getLogin.
	 */
	public static class LoginEntity {
		public static final String KEY_ISAUTO = "isAuto";
		public static final String KEY_ACCOUNT = "account";
		public static final String KEY_PWD = "pwd";
		private String account;
		private String pwd;
		public String getAccount() {
			return account;
		}
		public void setAccount(String account) {
			this.account = account;
		}
		public String getPwd() {
			return pwd;
		}
		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
		
	}
}
