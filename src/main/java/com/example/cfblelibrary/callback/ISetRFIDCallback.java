/*
 * Reports the result code and raw reply for setting RFID, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * 设置RFID回调
 */
public interface ISetRFIDCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
