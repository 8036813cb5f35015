/*
 * Delivers long permission settings as a LongPermissionParam with the raw reply bytes, or an error
 * with its two texts.
 */
package com.example.cfblelibrary.callback;

import com.example.cfblelibrary.param.LongPermissionParam;

/**
 * Get Long Permission回调
 */
public interface IGetLongPermissionCallback {
    void OnData(int iResult, LongPermissionParam longPermissionParam, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
