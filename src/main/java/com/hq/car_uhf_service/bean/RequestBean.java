package com.hq.car_uhf_service.bean;

/**
 * 平台接口的通用返回：code 为 200 时 data 有效，否则 msg 说明原因
 */
public class RequestBean<T> {
    private int code;
    private String msg;
    /**
     * No setters; the fields are filled by parsing the reply.
     */
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
