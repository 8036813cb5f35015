/*
 * Reports the result code and raw reply for setting antenna power, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * 设置功率回调
 */
public interface ISetPowerCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
