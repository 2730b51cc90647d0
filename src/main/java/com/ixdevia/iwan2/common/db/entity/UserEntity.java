/*
 * Maps a user row keyed by the account string itself rather than a generated id. It holds profile
 * data (birthday, city, height, weight, sex), the portrait both inline as hex and as a URL, and
 * two flags that start false.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.ixdevia.iwan2.module.user.constant.Sex;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户
 * The account is the id, so every foreign "user" field elsewhere stores the account string in
 * its user_id column.
 */
@DatabaseTable(tableName = "user")
public class UserEntity extends BaseDaoEnabled<UserEntity, String> {

	/**
	 * Because this is the id, a changed account means a new row, and every foreign user_id that
	 * pointed at the old row keeps the old string.
	 */
	@DatabaseField(id = true)
	private String account;

	/**
	 * yyyyMMdd
	 */
	@DatabaseField
	private String birthday;

	@DatabaseField
	private String city;

	/**
	 * Height and weight are kept as text, not numbers, so SQL cannot compare them numerically.
	 */
	@DatabaseField
	private String height;

	@DatabaseField
	private String weight;

	/**
	 * 头像：PNG 数据的十六进制字符串
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String portrait;

	@DatabaseField
	private String portraitUrl;

	/**
	 * Stored by constant name, which is ORMLite's default for enums, so renaming a Sex constant
	 * breaks existing rows.
	 */
	@DatabaseField
	private Sex sex;

	/**
	 * Both flags are created with column default 0, which reads back as false.
	 */
	@DatabaseField(defaultValue = "0")
	private Boolean isSetInfo;

	@DatabaseField(defaultValue = "0")
	private Boolean synced;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	public Boolean getIsSetInfo() {
		return isSetInfo;
	}

	public void setIsSetInfo(Boolean isSetInfo) {
		this.isSetInfo = isSetInfo;
	}

	public Boolean getSynced() {
		return synced;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

	/**
	 * Column names for hand-built queries.
	 */
	public static final String TABLE = "user";
	public static final String ACCOUNT = "account";
	public static final String SYNCED = "synced";
}
