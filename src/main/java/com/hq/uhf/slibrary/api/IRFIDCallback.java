/*
 * Events a reader reports: link status, power-on result, tag text with antenna.
 */
package com.hq.uhf.slibrary.api;

public interface IRFIDCallback {
    void deviceOnLine(boolean isOnLine);
    void onInitPowerResult(boolean isInitSuccess);
    void epcCallback(String epc,int ant);
}
