/*
 * Carries the profile fields between the form and the server as plain properties with no checks.
 * Birthday, height and weight are kept as strings. The two flags are Boolean objects, so they can
 * also be null; UserInfoManageActivity counts a null isSetInfo as not set. The portrait travels as
 * hex text of the PNG data, separate from portraitUrl.
 */
package com.ixdevia.iwan2.module.user.entity;

import com.ixdevia.iwan2.module.user.constant.Sex;

/**
 * 用户资料，界面与服务器之间传递用
 */
public class UserInfoEntity {
	/*生日*/
	private String birthday;
	/*城市*/
	private String city;
	/*身高*/
	private String height;
	/*体重*/
	private String weight;
	/*头像：PNG 数据的十六进制字符串*/
	private String portrait;
	/*头像url*/
	private String portraitUrl;
	/*性别*/
	private Sex sex;
	/*是否已设置个人信息*/
	private Boolean isSetInfo;
	/*是否已同步到服务器*/
	private Boolean synched;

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

	/**
	 * This returns the boxed value; unboxing it directly throws when it is null.
	 */
	public Boolean getIsSetInfo() {
		return isSetInfo;
	}

	public void setIsSetInfo(Boolean isSetInfo) {
		this.isSetInfo = isSetInfo;
	}

	public Boolean getSynched() {
		return synched;
	}

	public void setSynched(Boolean synched) {
		this.synched = synched;
	}
}
