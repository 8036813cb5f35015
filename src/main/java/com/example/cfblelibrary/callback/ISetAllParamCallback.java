/*
 * Reports the result code and raw reply for setting all parameters, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * 设置全部参数回调
 */
public interface ISetAllParamCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
