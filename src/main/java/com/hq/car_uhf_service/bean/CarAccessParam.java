/*
 * Setter-only request body that carries the access key, the list of access records, a timestamp
 * and a signature; no getters exist.
 */
package com.hq.car_uhf_service.bean;

import java.util.List;

/**
 * carAccess/rfid 的请求体
 */
public class CarAccessParam {
    private String accessKey;
    private List<CarAccessBO> carAccessList;
    private long timeStamp;
    private String sign;

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setCarAccessList(List<CarAccessBO> carAccessList) {
        this.carAccessList = carAccessList;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
