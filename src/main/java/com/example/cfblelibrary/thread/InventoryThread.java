/*
 * A Thread subclass that only keeps the start-inventory callback passed to its constructor in a
 * final field.
 */
package com.example.cfblelibrary.thread;

import com.example.cfblelibrary.callback.IStartInventoryCallback;

/**
 * 盘点后台线程
 */
public class InventoryThread extends Thread implements Runnable {

    private final IStartInventoryCallback _callback;

    public InventoryThread(IStartInventoryCallback callback) {
        _callback = callback;
    }


}
