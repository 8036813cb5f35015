/*
 * Parses hex text as an int and narrows it to a byte: "ff" gives -1, longer input keeps only the
 * low 8 bits, and input that is not hex throws NumberFormatException.
 */
package com.hq.uhf.slibrary.utils;

public class StringUtils {

    /**
     * 一个字节的十六进制文本转字节，如 "1e" 得 0x1E
     */
    public static byte hexString2Byte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }
}
