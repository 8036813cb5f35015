/*
 * Reports the result code and raw reply for setting the read mode, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Set ReadMode回调
 */
public interface ISetReadModeCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
