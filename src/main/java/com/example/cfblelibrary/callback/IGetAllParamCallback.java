/*
 * Delivers all device parameters as a DeviceParam with the raw reply bytes, or an error.
 */
package com.example.cfblelibrary.callback;

import com.example.cfblelibrary.param.DeviceParam;

/**
 * Get All Param回调
 */
public interface IGetAllParamCallback {
    void OnData(int iResult, DeviceParam deviceParam, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
