/*
 * Runs every call to one BaseReader under a single lock, and adds background polling during
 * inventory. Each public method takes the lock, passes its arguments to the reader method of the
 * same name and returns that method's int code unchanged. When the reader returns 0,
 * StartInventory starts a thread that takes the same lock every 100 ms and calls GetInventoryTag
 * with the caller's callback. The shared mWorking flag keeps that thread alive. Every command
 * except Connect, DisConnect and StartInventory clears the flag under the lock, so issuing any
 * other command ends polling.
 */
package com.example.cfblelibrary.com;

import com.example.cfblelibrary.callback.IGetAllParamCallback;
import com.example.cfblelibrary.callback.IGetInfoCallback;
import com.example.cfblelibrary.callback.IGetRFIDCallback;
import com.example.cfblelibrary.callback.IInitCallback;
import com.example.cfblelibrary.callback.IOperateTagCallback;
import com.example.cfblelibrary.callback.IRebootCallback;
import com.example.cfblelibrary.callback.ISelectTagCallback;
import com.example.cfblelibrary.callback.ISetAllParamCallback;
import com.example.cfblelibrary.callback.ISetPowerCallback;
import com.example.cfblelibrary.callback.ISetRFIDCallback;
import com.example.cfblelibrary.callback.IStartInventoryCallback;
import com.example.cfblelibrary.callback.IStopInventoryCallback;
import com.example.cfblelibrary.param.DeviceParam;
import com.example.cfblelibrary.param.TagParam;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CFUHFLib {
    private BaseReader reader = null;
    /**
     * Volatile because the polling thread reads it without holding the lock, while the public
     * methods write it under the lock.
     */
    private volatile boolean mWorking = false;
    /**
     * The polling thread keeps looping only while it is still this value, so starting a
     * replacement makes an older thread exit.
     */
    private volatile Thread mThread = null;
    /**
     * Shared by all public methods and the polling thread, so no two reader calls ever overlap;
     * while a long command holds the lock, the next poll waits.
     */
    private Lock lock = new ReentrantLock();

    public CFUHFLib() {
        reader = new BaseReader();
    }

    // 连接设备
    public int Connect(String ComPort, int BaudRate) {
        // Connect and DisConnect leave mWorking unchanged, so a running polling thread keeps
        // calling GetInventoryTag across them.
        lock.lock();
        try {
            return reader.Connect(ComPort, BaudRate);
        } finally {
            lock.unlock();
        }
    }

    // 断开连接
    public int DisConnect() {
        lock.lock();
        try {
            return reader.DisConnect();
        } finally {
            lock.unlock();
        }
    }

    // 初始化
    public int Init(final IInitCallback callback) {
        lock.lock();
        try {
            // Clearing mWorking here ends any inventory polling. The thread cannot poll until this
            // method releases the lock, so this reader call never overlaps a poll.
            mWorking = false;
            return reader.Init(callback);
        } finally {
            lock.unlock();
        }
    }

    // 获取信息
    public int GetInfo(final IGetInfoCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.GetInfo(callback);
        } finally {
            lock.unlock();
        }
    }

    // 重启
    public int Reboot(final IRebootCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.Reboot(callback);
        } finally {
            lock.unlock();
        }
    }

    // 设置功率
    public int SetPower(byte power, final ISetPowerCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            // The power byte is passed on as given and no range is checked here; since a Java byte
            // is signed, values above 127 arrive negative.
            return reader.SetPower(power, callback);
        } finally {
            lock.unlock();
        }
    }

    public int GetRFID(final IGetRFIDCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.GetRFID(callback);
        } finally {
            lock.unlock();
        }
    }

    public int SetRFID(byte rfid, final ISetRFIDCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.SetRFID(rfid, callback);
        } finally {
            lock.unlock();
        }
    }

    // 开始盘点
    public int StartInventory(final byte InvType, final int InvParam, final IStartInventoryCallback callback) {
        lock.lock();
        try {
            // A nonzero code is returned without touching mWorking or mThread, so a failed start
            // leaves a poll that is already running as it was.
            int code = reader.StartInventory(InvType, InvParam, callback);
            // A new polling thread starts if the reader accepted the command and no thread is
            // polling; a second start while polling reuses the existing thread and its original
            // callback. A thread that is still winding down after a stop sees it is no longer
            // mThread and exits.
            if (code == 0 && (mThread == null || !mWorking)) {
                mWorking = true;

                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (mWorking && mThread == Thread.currentThread()) {
                            // The outer catch swallows an interrupted sleep and anything thrown by
                            // OnError, so interrupting this thread does not end the loop; only
                            // mWorking or a change of mThread does.
                            try {
                                // At 100 ms per cycle this gives at most about ten polls a second,
                                // fewer when other commands hold the lock. A flag cleared during
                                // the sleep still lets one more poll run before the next check.
                                Thread.sleep(100);

                                lock.lock();
                                try {
                                    reader.GetInventoryTag(callback);
                                } catch (Exception e) {
                                    // An exception from one poll goes to the callback with null
                                    // for the other two arguments, and polling goes on.
                                    callback.OnError(e, null, null);
                                } finally {
                                    lock.unlock();
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Cleared under the lock, and only by the thread that is still mThread, so
                        // it never drops a newer thread started by StartInventory.
                        lock.lock();
                        if (mThread == Thread.currentThread()) {
                            mThread = null;
                        }
                        lock.unlock();
                    }
                });
                // Started while StartInventory still holds the lock, so the thread's first poll
                // cannot begin before this method returns.
                mThread.start();
            }
            return code;
        } finally {
            lock.unlock();
        }
    }

    // 停止盘点
    public int StopInventory(final IStopInventoryCallback callback) {
        lock.lock();
        try {
            // The flag is cleared before the reader call, so polling ends even when the stop
            // command returns a nonzero code.
            mWorking = false;
            return reader.StopInventory(callback);
        } finally {
            lock.unlock();
        }
    }

    // 获取全部配置
    public int GetAllParam(final IGetAllParamCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.GetAllParam(callback);
        } finally {
            lock.unlock();
        }
    }

    // 设置全部配置
    public int SetAllParam(DeviceParam param, final ISetAllParamCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.SetAllParam(param, callback);
        } finally {
            lock.unlock();
        }
    }

    // 选择标签
    public int SelectTag(String EPCCode, final ISelectTagCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.SelectTag(EPCCode, callback);
        } finally {
            lock.unlock();
        }
    }

    // 读标签
    public int ReadTag(TagParam param, final IOperateTagCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.ReadTag(param, callback);
        } finally {
            lock.unlock();
        }
    }

    // 写标签
    public int WriteTag(TagParam param, final IOperateTagCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.WriteTag(param, callback);
        } finally {
            lock.unlock();
        }
    }

    // 锁标签
    public int LockTag(TagParam param, final IOperateTagCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.LockTag(param, callback);
        } finally {
            lock.unlock();
        }
    }

    // 销毁标签
    public int KillTag(TagParam param, final IOperateTagCallback callback) {
        lock.lock();
        try {
            mWorking = false;
            return reader.KillTag(param, callback);
        } finally {
            lock.unlock();
        }
    }
}
