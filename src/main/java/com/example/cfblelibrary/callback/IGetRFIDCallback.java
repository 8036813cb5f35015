/*
 * Delivers the RFID setting as an int with the raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * Get RFID回调
 */
public interface IGetRFIDCallback {
    void OnData(int iResult, int RFID, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
