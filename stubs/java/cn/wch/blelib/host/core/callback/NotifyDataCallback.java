package cn.wch.blelib.host.core.callback;

/**
 * Replacement for the BLE library's notification events (no registry serves the library).
 */
public interface NotifyDataCallback {
    void OnData(String address, byte[] data);

    void OnError(String address, Throwable throwable);
}
