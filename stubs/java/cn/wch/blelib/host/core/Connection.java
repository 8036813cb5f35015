package cn.wch.blelib.host.core;

/**
 * Replacement for the BLE library's connection handle (no registry serves the library).
 */
public class Connection {
    private final String address;

    public Connection(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
