package cn.wch.blelib.exception;

/**
 * Replacement for the BLE library's exception (no registry serves the library).
 */
public class BLELibException extends Exception {
    public BLELibException(String message) {
        super(message);
    }
}
