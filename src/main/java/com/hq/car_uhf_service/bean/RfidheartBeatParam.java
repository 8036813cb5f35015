/*
 * Setter-only request body that carries the access key, a timestamp, the device sn and a
 * signature; no getters exist.
 */
package com.hq.car_uhf_service.bean;

/**
 * carAccess/heartbeat 的请求体
 */
public class RfidheartBeatParam {
    private String accessKey;
    private long timeStamp;
    private String sn;
    private String sign;

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
