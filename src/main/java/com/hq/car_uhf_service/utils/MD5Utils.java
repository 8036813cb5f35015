/*
 * MD5 helpers. Text is digested as UTF-8 and rendered either as lowercase hex or as URL-safe
 * Base64. Request signing appends a fixed secret after the data, and file checks stream the file
 * in 8 KB chunks.
 */
package com.hq.car_uhf_service.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名与文件校验用的 MD5
 */
public class MD5Utils {

    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String DEVICE_SECRET = "YOUR_DEVICE_SECRET";

    /**
     * Returns a fresh MessageDigest each time, so no digest state is shared between calls or
     * threads.
     */
    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5, so this path is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xFF turns the signed byte into 0..255, and %02x pads to two digits: (byte)0xAB
            // prints "ab", and 0x0A prints "0a".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 32 位小写十六进制 MD5
     */
    public static String md5(String str) {
        return hex(digest().digest(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * MD5 后按 URL 安全的 Base64 编码（不换行）
     */
    public static String md5Base64Url(String str) {
        // The 16-byte digest becomes 24 characters that end in "==", since padding is kept; '-'
        // and '_' replace '+' and '/'.
        return Base64.encodeToString(digest().digest(str.getBytes(StandardCharsets.UTF_8)), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * 平台接口的数据摘要：数据加应用密钥
     */
    public static String getBaseDigest(String data) {
        // The secret is appended after the data, so the same data signed with a different secret
        // gives a different digest.
        return md5Base64Url(data + APP_SECRET);
    }

    /**
     * 设备接口（MACHINE_CHECK）的数据摘要：数据加设备密钥
     */
    public static String getDeviceBaseDigest(String data) {
        return md5Base64Url(data + DEVICE_SECRET);
    }

    /**
     * 文件的 32 位小写十六进制 MD5，读取失败返回 null
     */
    public static String fileMD5(File file) {
        MessageDigest md = digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
        } catch (IOException e) {
            // A read error mid-file discards the partial digest, so callers get null and must
            // check for it.
            return null;
        }
        return hex(md.digest());
    }
}
