/*
 * Plain holder that pairs a protocol code with a business body, matching the two arguments of
 * NcFormatUtil.format.
 */
package com.ixdevia.iwan2.common.api.net.entity;

/**
 * NetworkCenter请求实体
 * 
 * 
 */
public class NcRequestEntity {
    /**
     * 请求协议代码
     */
    private String protocolCode;
    /**
     * 请求业务体
     */
    private String dataBody;

    /**
     * This form leaves both fields null until the setters run.
     */
    public NcRequestEntity() {
        super();
    }

    public NcRequestEntity(String protocolCode, String dataBody) {
        super();
        this.protocolCode = protocolCode;
        this.dataBody = dataBody;
    }

    public String getProtocolCode() {
        return protocolCode;
    }

    public void setProtocolCode(String protocolCode) {
        this.protocolCode = protocolCode;
    }

    public String getDataBody() {
        return dataBody;
    }

    public void setDataBody(String dataBody) {
        this.dataBody = dataBody;
    }

}
