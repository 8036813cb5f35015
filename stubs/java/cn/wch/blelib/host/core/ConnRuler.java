package cn.wch.blelib.host.core;

/**
 * Replacement for the BLE library's connection rule (no registry serves the library): the address
 * to connect to and how long to try.
 */
public class ConnRuler {
    public final String address;
    public final long connectTimeout;

    public ConnRuler(String address, long connectTimeout) {
        this.address = address;
        this.connectTimeout = connectTimeout;
    }
}
