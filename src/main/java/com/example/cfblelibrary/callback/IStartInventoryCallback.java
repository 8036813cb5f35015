/*
 * Passed to StartInventory; delivers found tags as InventoryTag with raw replies, errors, and an
 * int stop reason through OnInventory.
 */
package com.example.cfblelibrary.callback;

import com.example.cfblelibrary.param.InventoryTag;

/**
 * 开始扫描回调
 */
public interface IStartInventoryCallback {
    void OnData(int iResult, InventoryTag inventoryTag, byte[] original);

    //错误
    void OnError(Throwable throwable, String error,String errorStr);

    //盘存次数
    void OnInventory(int stopReason);
}
