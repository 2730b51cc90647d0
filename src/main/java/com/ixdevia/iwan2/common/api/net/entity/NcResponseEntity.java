/*
 * Parses a NetworkCenter response text into its protocol code, state code, server time and body,
 * and reports success when the state code is "001". Header values are read by fixed line position
 * rather than by key, and the body is extracted with NcParser.
 */
package com.ixdevia.iwan2.common.api.net.entity;

import com.ixdevia.iwan2.common.api.net.NcParser;

import java.io.Serializable;

/**
 * NetworkCenter响应实体类
 * 
 * 
 */
public class NcResponseEntity implements Serializable {
    private static final long serialVersionUID = 6547699249549336513L;
    /*协议代码*/
    private static final String KEY_PROTOCOL_CODE = "x-extern-data-code: ";
    /*操作返回状态码*/
    private static final String KEY_STATE_CODE = "x-extern-error-code: ";
    /*服务器当前时间*/
    private static final String KEY_DATA_TIME = "x-extern-date-time: ";

    private static final String XML_BODY = "body";

    /**
     * 动作
     */
    private String action;
    /**
     * 协议代码
     */
    private String protocolCode;
    /**
     * 请求状态代码
     */
    private String stateCode;
    /**
     * 服务器当前时间
     */
    private String serverTime;

    private String dataBody;

    public String getProtocolCode() {
        return protocolCode;
    }

    public void setProtocolCode(String protocolCode) {
        this.protocolCode = protocolCode;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getDataBody() {
        return dataBody;
    }

    public void setDataBody(String dataBody) {
        this.dataBody = dataBody;
    }
    
    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
    
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return true=返回成功|false=返回失败
     */
    public boolean isSuccess() {
        // An entity whose state code was never set counts as failed instead of throwing.
        return stateCode != null && stateCode.equals("001");
    }

    /**
     * @param response NetworkCenter返回的数据信息
     * @return {@link NcResponseEntity}对象
     * @throws Exception 异常
     */
    public static NcResponseEntity generateEntity(String response) throws Exception {

        NcResponseEntity entity = new NcResponseEntity();
        // Everything before the first "<body>" is treated as headers; a response without that tag
        // makes indexOf return -1, and substring then throws.
        String headers = response.substring(0, response.indexOf("<body>"));

        // Header lines must be separated by CRLF, and at least seven must come before the body, or
        // the indexing below throws.
        String[] array = headers.split("\r\n");
        // Values are taken by position: index 6 holds the protocol code, index 3 the state code
        // and index 2 the server time. Each has its key length cut from the front, so
        // "x-extern-error-code: 001" yields "001".
        entity.setProtocolCode(array[6].substring(KEY_PROTOCOL_CODE.length()));
        entity.setStateCode(array[3].substring(KEY_STATE_CODE.length()));
        entity.setServerTime(array[2].substring(KEY_DATA_TIME.length()));

        entity.setDataBody(NcParser.parseTag(response, NcResponseEntity.XML_BODY));

        return entity;
    }

}
