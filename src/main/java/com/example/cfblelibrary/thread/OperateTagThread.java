/*
 * A Thread subclass that only keeps the tag-operation callback given to its constructor in a final
 * field.
 */
package com.example.cfblelibrary.thread;

import com.example.cfblelibrary.callback.IOperateTagCallback;

public class OperateTagThread extends Thread implements Runnable {

    private final IOperateTagCallback _callback;

    public OperateTagThread(IOperateTagCallback callback) {
        _callback = callback;
    }
}
