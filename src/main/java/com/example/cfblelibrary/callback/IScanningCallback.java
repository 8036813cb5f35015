/*
 * Delivers a scanned tag as an InventoryTag with the raw reply, or an error.
 */
package com.example.cfblelibrary.callback;

import com.example.cfblelibrary.param.InventoryTag;

/**
 * 扫描回调
 */
public interface IScanningCallback {
    void OnData(int iResult, InventoryTag inventoryTag, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);
}
