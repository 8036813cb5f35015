package com.example.cfblelibrary.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import cn.wch.blelib.host.core.Connection;

import java.util.List;

/**
 * ble连接回调
 */
public interface IConnectCallback {
    //正在连接
    void OnConnecting(String address);

    //连接成功
    void OnConnectSuccess(String address, Connection conn);

    //连接超时
    void OnConnectTimeout(String address);

    //连接断开
    void OnDisconnect(String address, BluetoothDevice device, int reason);

    //错误
    void OnError(String address, Throwable throwable);

    //发现服务
    void OnDiscoverService(String address,List<BluetoothGattService> services);


}
