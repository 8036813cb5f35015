/*
 * Read-only reply. status tells whether the call succeeded, message gives the text, and result
 * carries an RfidConfigVO that toString prints as well.
 */
package com.hq.car_uhf_service.bean;

/**
 * 车辆信息上传与心跳的返回，result 带回设备配置
 */
public class CarResult {
    private boolean status;
    private String message;
    private RfidConfigVO result;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public RfidConfigVO getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "CarResult{status=" + status + ", message='" + message + "', result=" + result + '}';
    }
}
