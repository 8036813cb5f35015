package cn.wch.blelib.host.core.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import cn.wch.blelib.host.core.Connection;

import java.util.List;

/**
 * Replacement for the BLE library's connection events (no registry serves the library).
 */
public interface ConnectCallback {
    void OnError(String address, Throwable throwable);

    void OnConnecting(String address);

    void OnConnectSuccess(String address, Connection connection);

    void OnDiscoverService(String address, List<BluetoothGattService> services);

    void OnConnectTimeout(String address);

    void OnDisconnect(String address, BluetoothDevice device, int status);
}
