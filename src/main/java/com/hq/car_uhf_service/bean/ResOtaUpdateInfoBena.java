/*
 * Pairs an api string with a DataInfo payload; getData returns null until setData is called.
 */
package com.hq.car_uhf_service.bean;

public class ResOtaUpdateInfoBena {

    private String api;
    private DataInfo data;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public DataInfo getData() {
        return data;
    }

    public void setData(DataInfo data) {
        this.data = data;
    }
}
