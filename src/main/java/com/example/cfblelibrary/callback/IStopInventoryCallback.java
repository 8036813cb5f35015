/*
 * Reports the result code and raw reply for stopping inventory, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * 停止扫描回调
 */
public interface IStopInventoryCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
