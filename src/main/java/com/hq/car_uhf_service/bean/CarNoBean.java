/*
 * One row of the car_no table as an object, used both to insert a record and to return query
 * results.
 */
package com.hq.car_uhf_service.bean;

/**
 * 已上传的车牌记录（本地库 car_no 表的一行）
 */
public class CarNoBean {
    /**
     * Assigned by the table's AUTOINCREMENT key. insertData does not write it, so a bean built for
     * insertion keeps 0 here.
     */
    private long id;
    private String carNo;
    /**
     * 进出口标识，与上传的 accessWay 相同
     */
    private String type;
    /**
     * 上传时间，DateUtils.getDateTime 的格式
     */
    private String addDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }
}
