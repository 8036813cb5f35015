/*
 * Holder for RFID service offline settings: device sn, client system time as a long, cumulative
 * multi-tag read count and an interval. Each field has a getter and setter, and toString prints
 * all four. The numeric fields default to 0 when never set.
 */
package com.hq.car_uhf_service.bean;

/**
 * RFID 服务离线表数据
 */

public class RfidConfigVO {

    private String sn;

    /**
     * client 当前系统时间
     */
    private long systemTime;

    /**
     * 多标签累计读取数
     */
    private int bearNum;

    /**
     * No unit is fixed by this class; it stores whatever int is given.
     */
    private int intervalTime;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getSystemTime() {
        return systemTime;
    }

    /**
     * A long holds values beyond int range, such as millisecond timestamps, without overflow.
     */
    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public int getBearNum() {
        return bearNum;
    }

    /**
     * bearNum is an int with no guard, so negative values are stored as given and a count above
     * Integer.MAX_VALUE cannot be represented.
     */
    public void setBearNum(int bearNum) {
        this.bearNum = bearNum;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Override
    public String toString() {
        return "RfidConfigVO{" +
                "sn='" + sn + '\'' +
                ", systemTime=" + systemTime +
                ", bearNum=" + bearNum +
                ", intervalTime=" + intervalTime +
                '}';
    }
}
