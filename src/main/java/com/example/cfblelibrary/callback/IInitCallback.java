/*
 * Reports the device initialisation result code and raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * 初始化回调
 */
public interface IInitCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
