/*
 * Reply with a numeric code and a message, readable only through toString.
 */
package com.hq.car_uhf_service.bean;

/**
 * 设备信息上传（MACHINE_CHECK）的返回
 */
public class BindResultBean {
    private int code;
    private String msg;

    @Override
    public String toString() {
        return "BindResultBean{code=" + code + ", msg='" + msg + "'}";
    }
}
