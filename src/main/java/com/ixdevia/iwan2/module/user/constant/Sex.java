/*
 * Maps each sex to the code exchanged with the server and to the text shown in the form. convert
 * and convertFromName search the values in order and return null when nothing matches, a null
 * argument included, since equals never matches null.
 */
package com.ixdevia.iwan2.module.user.constant;

/**
 * 性别。code is the server's sexCode, name the text shown and picked in the profile.
 */
public enum Sex {
	MALE("1", "男"),
	FEMALE("2", "女");

	private String code;
	private String name;

	private Sex(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * 由代码得到性别，未知的代码（包括 "null"）得到 null
	 */
	public static Sex convert(String code) {
		for (Sex sex : values()) {
			if (sex.code.equals(code)) {
				return sex;
			}
		}
		return null;
	}

	/**
	 * 由显示文字（"男"/"女"）得到性别，未知的文字得到 null
	 */
	public static Sex convertFromName(String name) {
		for (Sex sex : values()) {
			if (sex.name.equals(name)) {
				return sex;
			}
		}
		return null;
	}
}
