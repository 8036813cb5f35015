/*
 * Delivers device info as app, date and time strings with the raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Get Info回调
 */
public interface IGetInfoCallback {
    void OnData(int iResult, String app, String date, String time, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
