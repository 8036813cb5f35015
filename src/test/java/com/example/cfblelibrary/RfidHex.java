/*
 * Turns bytes into uppercase hex with two digits per byte; masking with 0xFF turns (byte) 0x88
 * into "88", not a sign-extended value.
 */
package com.example.cfblelibrary;

final class RfidHex {
    static String of(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
