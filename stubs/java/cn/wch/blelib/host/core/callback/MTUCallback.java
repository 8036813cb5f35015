package cn.wch.blelib.host.core.callback;

import android.bluetooth.BluetoothGatt;

/**
 * Replacement for the BLE library's MTU event (no registry serves the library).
 */
public interface MTUCallback {
    void onMTUChanged(BluetoothGatt gatt, int mtu, int status);
}
