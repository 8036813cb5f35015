/*
 * Reports the reboot request's result code and raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * 设备复位回调
 */
public interface IRebootCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
