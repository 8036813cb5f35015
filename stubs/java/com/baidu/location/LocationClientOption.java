package com.baidu.location;

/**
 * Replacement for Baidu's location SDK (no registry serves it): the options LocationClient reads
 * (scan span and whether an address is wanted); the others are kept only as the caller sets them.
 */
public class LocationClientOption {

    public enum LocationMode {Hight_Accuracy, Battery_Saving, Device_Sensors}

    public enum FirstLocType {SPEED_IN_FIRST_LOC, ACCURACY_IN_FIRST_LOC}

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    int scanSpan;
    boolean openGnss;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGnss(boolean openGnss) {
        this.openGnss = openGnss;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setFirstLocType(FirstLocType type) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public void setNeedNewVersionRgc(boolean need) {
    }
}
