/*
 * Extracts the text between the first opening tag and the first closing tag of a given name, from
 * either a string or raw bytes.
 */
package com.ixdevia.iwan2.common.api.net;

/**
 * NetworkCenter响应数据解析类
 */
public class NcParser {

    public static synchronized String parseTag(String entity, String tag) throws Exception {
        String strPrefix = "<" + tag + ">";
        String strSuffix = "</" + tag + ">";

        int startPos = entity.indexOf(strPrefix) + strPrefix.length();
        int endPos = entity.indexOf(strSuffix);

        // A missing closing tag makes endPos -1, and substring then throws.
        return entity.substring(startPos, endPos);
    }

    public static synchronized String parseTag(byte[] entity, String tag) throws Exception {
        String strPrefix = "<" + tag + ">";
        String strSuffix = "</" + tag + ">";

        // The bytes are decoded with the platform default charset.
        String strEntity = new String(entity);

        int startPos = strEntity.indexOf(strPrefix) + strPrefix.length();
        int endPos = strEntity.indexOf(strSuffix);

        return strEntity.substring(startPos, endPos);
    }

}
