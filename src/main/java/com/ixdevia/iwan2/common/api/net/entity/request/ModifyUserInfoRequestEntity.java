/*
 * Builds the profile-update body from a UserInfoEntity through convert, reshaping the local fields
 * into the server's form. The city becomes address, the birthday loses its dashes, height and
 * weight become rounded integers, and the sex becomes its numeric code. Any missing or unusable
 * value is left null rather than rejected.
 */
package com.ixdevia.iwan2.common.api.net.entity.request;

import com.ixdevia.iwan2.module.user.entity.UserInfoEntity;
import com.ixdevia.iwan2.util.StringUtil;

/**
 * 修改用户资料请求（30008）。Its fields mirror LoginResponseEntity, which returns them at the next
 * login.
 */
public class ModifyUserInfoRequestEntity {
    /*用户ID*/
    private String userid;
    /*头像：PNG 数据的十六进制字符串*/
    private String portrait;
    /*用户位置*/
    private String address;
    /*用户生日 yyyyMMdd*/
    private String birthday;
    /*用户身高*/
    private Integer height;
    /*用户体重*/
    private Integer weight;
    /*用户性别代码*/
    private Integer sexCode;

    /**
     * UserInfoEntity到ModifyUserInfoRequestEntity对象的转换
     *
     * @param account 账号
     * @param entity  用户资料
     */
    public static ModifyUserInfoRequestEntity convert(String account, UserInfoEntity entity) {
        ModifyUserInfoRequestEntity request = new ModifyUserInfoRequestEntity();
        request.userid = account;
        request.portrait = entity.getPortrait();
        request.address = entity.getCity();
        // A dashed birthday such as yyyy-MM-dd becomes yyyyMMdd; a null birthday stays null.
        request.birthday = entity.getBirthday() == null ? null : entity.getBirthday().replace("-", "");
        request.height = toInteger(entity.getHeight());
        request.weight = toInteger(entity.getWeight());
        // A null sex leaves sexCode null; otherwise the sex's code is stored as an Integer.
        request.sexCode = entity.getSex() == null ? null : Integer.valueOf(entity.getSex().getCode());
        return request;
    }

    /**
     * A decimal height or weight is rounded to whole units, as the server keeps integers.
     */
    private static Integer toInteger(String value) {
        // Text that fails StringUtil.isRational gives null. Otherwise the trimmed text is parsed
        // and rounded half up, so "172.5" becomes 173 and "64.4" becomes 64; the long from
        // Math.round is then narrowed to int.
        return StringUtil.isRational(value) ? (int) Math.round(Double.parseDouble(value.trim())) : null;
    }
}
