/*
 * Reports the result code and raw reply for setting the BLE name, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Set BLEName回调
 */
public interface ISetBLENameCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
