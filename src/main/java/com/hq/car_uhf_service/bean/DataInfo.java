/*
 * Mutable holder for three string fields with getters and setters; ResOtaUpdateInfoBena carries
 * one as its data field. All three are null until set.
 */
package com.hq.car_uhf_service.bean;

public class DataInfo {
    private String machine_geenk;
    private String machine_type;
    private String ota_version;

    public String getMachine_geenk() {
        return machine_geenk;
    }

    public void setMachine_geenk(String machine_geenk) {
        this.machine_geenk = machine_geenk;
    }

    public String getMachine_type() {
        return machine_type;
    }

    public void setMachine_type(String machine_type) {
        this.machine_type = machine_type;
    }

    public String getOta_version() {
        return ota_version;
    }

    public void setOta_version(String ota_version) {
        this.ota_version = ota_version;
    }
}
