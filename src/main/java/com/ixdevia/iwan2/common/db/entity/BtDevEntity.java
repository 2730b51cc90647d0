/*
 * Maps a bt_dev row through ORMLite: a device bound to a user, with its type code, its MAC and a
 * synced flag that stays false until the server accepts the device.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 绑定设备
 */
@DatabaseTable(tableName = "bt_dev")
public class BtDevEntity extends BaseDaoEnabled<BtDevEntity, Integer> {

	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Only the user's account key is stored, in user_id. A loaded row carries a UserEntity with
	 * just that key set unless it is refreshed.
	 */
	@DatabaseField(foreign = true)
	private UserEntity user;

	/**
	 * 设备类型，"1" 为手环
	 */
	@DatabaseField
	private String typeCode;

	/**
	 * 12 位十六进制，不带冒号
	 */
	@DatabaseField
	private String mac;

	@DatabaseField(defaultValue = "0")
	private Boolean synced;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public Boolean getSynced() {
		return synced;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

	/**
	 * Column names for hand-built queries. They must match the field names and the user_id column
	 * that ORMLite derives from the foreign user field.
	 */
	public static final String TABLE = "bt_dev";
	public static final String USER_ID = "user_id";
	public static final String TYPE_CODE = "typeCode";
	public static final String MAC = "mac";
	public static final String SYNCED = "synced";
}
