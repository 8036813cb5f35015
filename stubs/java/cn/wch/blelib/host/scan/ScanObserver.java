package cn.wch.blelib.host.scan;

import android.bluetooth.BluetoothDevice;

/**
 * Replacement for the BLE library's scan events (no registry serves the library).
 */
public interface ScanObserver {
    void OnScanDevice(BluetoothDevice device, int rssi, byte[] broadcastRecord);
}
