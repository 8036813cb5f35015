/*
 * Delivers the read mode as an int with the raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Get ReadMode回调
 */
public interface IGetReadModeCallback {
    void OnData(int iResult, int ReadMode, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
