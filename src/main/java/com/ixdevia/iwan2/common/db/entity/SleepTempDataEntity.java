/*
 * Maps one raw data record captured for a user during sleep to the sleep_temp_data table through
 * ORMLite. Each record holds a type code, the time it was generated, the data as text and a sync
 * flag.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "sleep_temp_data")
public class SleepTempDataEntity extends BaseDaoEnabled<SleepTempDataEntity, Integer> {

	/**
	 * Type codes are stored as strings in typeCode, so queries must compare with these strings,
	 * not with integers.
	 */
	public static final String TYPE_HEARTRATE = "0";// 类型：心率
	public static final String TYPE_ACTION = "1";// 类型：动作
	
	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(foreign = true)
	private UserEntity user;
	
	@DatabaseField
	private String typeCode;

	/**
	 * Kept as formatted text by DATE_STRING.
	 */
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date generateTime;
	
	@DatabaseField
	private String data;
	
	/**
	 * Defaults to false in the table, so newly stored rows count as unsynced unless set.
	 */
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public Boolean getSynced() {
		return synced;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

	public Date getGenerateTime() {
		return generateTime;
	}

	public void setGenerateTime(Date generateTime) {
		this.generateTime = generateTime;
	}	

	/**
	 * Column names for query builders. Each equals its field name, except USER_ID, which carries
	 * ORMLite's foreign-key suffix.
	 */
	public static final String TABLE = "sleep_temp_data";
	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String TYPE_CODE = "typeCode";
	public static final String GENERATE_TIME = "generateTime";
	public static final String DATA = "data";
	public static final String SYNCED = "synced";

}
