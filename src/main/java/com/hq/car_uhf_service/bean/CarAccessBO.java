/*
 * Serializable record of one vehicle access event: device sn, plate number, scan date string,
 * access-way flag and two version strings. Each field has a plain getter and setter, and toString
 * lists all of them.
 */
package com.hq.car_uhf_service.bean;

import java.io.Serializable;

public class CarAccessBO implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after recompiling,
     * as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1680903306973209456L;

    private String sn;
    /**
     * 车牌号
     */
    private String truckNumber;
    /**
     * 扫描/刷卡 日期
     */
    private String scanDate;
    /**
     * 出入标识
     */
    private Byte accessWay;

    /**
     * 版本号
     */
    private String versionNum;

    private String verName;


    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTruckNumber() {
        return truckNumber;
    }

    public void setTruckNumber(String truckNumber) {
        this.truckNumber = truckNumber;
    }

    public String getScanDate() {
        return scanDate;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    /**
     * accessWay is a boxed Byte and is null until set, so unboxing the return value of an unset
     * record throws NullPointerException.
     */
    public Byte getAccessWay() {
        return accessWay;
    }

    public void setAccessWay(Byte accessWay) {
        this.accessWay = accessWay;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    /**
     * String fields are wrapped in single quotes and accessWay is not. A null string prints as
     * 'null', which cannot be told apart from the literal text null.
     */
    @Override
    public String toString() {
        return "CarAccessBO{" +
                "sn='" + sn + '\'' +
                ", truckNumber='" + truckNumber + '\'' +
                ", scanDate='" + scanDate + '\'' +
                ", accessWay=" + accessWay +
                ", versionNum='" + versionNum + '\'' +
                ", verName='" + verName + '\'' +
                '}';
    }
}
