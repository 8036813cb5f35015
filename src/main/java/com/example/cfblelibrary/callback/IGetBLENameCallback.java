/*
 * Delivers the BLE name as a string with the raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Get BLE Name回调
 */
public interface IGetBLENameCallback {
    void OnData(int iResult, String BLEName, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
