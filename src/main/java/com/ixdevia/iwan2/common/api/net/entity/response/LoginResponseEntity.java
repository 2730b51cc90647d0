/*
 * Carries the profile fields of a login reply and turns them into a UserInfoEntity marked as
 * synchronized. Text fields copy straight across, the numeric height and weight become strings,
 * the sex code goes through Sex.convert, and the hasInfo flag becomes a boolean.
 */
package com.ixdevia.iwan2.common.api.net.entity.response;

import com.ixdevia.iwan2.module.user.constant.Sex;
import com.ixdevia.iwan2.module.user.entity.UserInfoEntity;

public class LoginResponseEntity {
    /*用户ID*/
    private String userid;
    /*头像url*/
    private String portraitUrl;
    /*用户位置*/
    private String address;
    /*用户生日*/
    private String birthday;
    /*用户身高*/
    private Integer height;
    /*用户体重*/
    private Integer weight;
    /*用户性别代码*/
    private Integer sexCode;
    /*用户是否设置个人信息*/
    private Integer hasInfo;

    /**
     * All fields stay null until the setters fill them.
     */
    public LoginResponseEntity() {
        super();
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getSexCode() {
        return sexCode;
    }

    public void setSexCode(Integer sexCode) {
        this.sexCode = sexCode;
    }

    public Integer getHasInfo() {
        return hasInfo;
    }

    public void setHasInfo(Integer hasInfo) {
        this.hasInfo = hasInfo;
    }

    /**
     * LoginResponseEntity到UserInfoEntity对象的转换
     *
     * @param entity LoginResponseEntity对象
     * @return UserInfoEntity对象
     */
    public static UserInfoEntity convert(LoginResponseEntity entity) {
        // Each call builds a new entity and only reads the source.
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setBirthday(entity.getBirthday());
        // The address field becomes the user's city.
        userInfoEntity.setCity(entity.getAddress());
        // A null height or weight stays null instead of turning into the text "null", while 170
        // becomes "170".
        userInfoEntity.setHeight(entity.getHeight() == null ? null : String.valueOf(entity.getHeight()));
        userInfoEntity.setWeight(entity.getWeight() == null ? null : String.valueOf(entity.getWeight()));
        // The sex code has no null check, so a missing code reaches Sex.convert as the text
        // "null".
        userInfoEntity.setSex(Sex.convert(String.valueOf(entity.getSexCode())));
        userInfoEntity.setPortraitUrl(entity.getPortraitUrl());
        // Any nonzero hasInfo counts as set; hasInfo must not be null, because unboxing it for the
        // comparison throws NullPointerException.
        userInfoEntity.setIsSetInfo(entity.getHasInfo() != 0);
        userInfoEntity.setSynched(true);
        return userInfoEntity;
    }

}
