package cn.wch.blelib.host.scan;

/**
 * Replacement for the BLE library's scan filter (no registry serves the library): a name prefix
 * and/or an address; null matches any.
 */
public class ScanRuler {
    public final String namePrefix;
    public final String address;

    public ScanRuler(String namePrefix, String address) {
        this.namePrefix = namePrefix;
        this.address = address;
    }

    public boolean matches(String name, String mac) {
        return (namePrefix == null || (name != null && name.startsWith(namePrefix)))
                && (address == null || address.equalsIgnoreCase(mac));
    }
}
