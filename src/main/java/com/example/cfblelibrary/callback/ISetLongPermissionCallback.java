/*
 * Reports the result code and raw reply for setting long permission, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Set Long Permission回调
 */
public interface ISetLongPermissionCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
