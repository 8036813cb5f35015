/*
 * Shared by the tag read, write, lock and kill calls; delivers an OperateTag with the raw reply,
 * or an error.
 */
package com.example.cfblelibrary.callback;

import com.example.cfblelibrary.param.OperateTag;

/**
 * Operate Tag回调
 */
public interface IOperateTagCallback {
    void OnData(int iResult, OperateTag operateTag, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
