/*
 * Reports the tag selection result code and raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

/**
 * 选择标签回调
 */
public interface ISelectTagCallback {
    void OnData(int iResult, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
