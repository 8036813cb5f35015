/*
 * Delivers the BLE mode as an int with the raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Get BLE Mode回调
 */
public interface IGetBLEModeCallback {
    void OnData(int iResult, int BLEMode, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
