/*
 * Delivers the battery reading as an int with the raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Get Battery回调
 */
public interface IGetBatteryCallback {
    void OnData(int iResult, int battery, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
