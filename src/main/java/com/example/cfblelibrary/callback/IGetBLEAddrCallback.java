/*
 * Delivers the BLE address as a string with the raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Get BLE Addr回调
 */
public interface IGetBLEAddrCallback {
    void OnData(int iResult, String BLEAddr, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
