/*
 * Reports the result code and raw reply for setting the BLE mode, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Set BLEMode回调
 */
public interface ISetBLEModeCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
