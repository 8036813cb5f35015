/*
 * Reader operations: connect or disconnect a port, start or stop inventory, set power, antennas
 * and speed, write an EPC.
 */
package com.hq.uhf.slibrary.api;

public interface IRFIDScan {
    void setPowerOn(String port,int baudRate);
    void setPowerOn();
    void setPowerOff();
    void startReading();
    void stopReading();
    void setScanPower(int dbm);
    boolean writeEPC(String epc,String accessPwd);
    void setAnts(int[] ants);
    void  setScanSpeed( int speed);
}
