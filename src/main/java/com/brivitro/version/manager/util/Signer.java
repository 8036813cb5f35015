/*
 * Builds a signature by appending a salt to the input, hashing the UTF-8 bytes with MD5 and
 * Base64-encoding the 16-byte digest without line wrapping, which gives 24 characters.
 */
package com.brivitro.version.manager.util;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * 签名类
 *
 */
public class Signer {
    public static String sign(String str){
        return signWithSalt(str, "YOUR_SIGN_SALT");
    }

    /**
     * md5签名
     */
    private static byte[] md5(byte[] data) {
        try{
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            return messageDigest.digest();
        }catch (Throwable e){
            sneakyRethrow(e);
            // Never reached, because sneakyRethrow always throws, but it lets the method end
            // without a return value.
            throw new RuntimeException();
        }
    }

    /**
     * base64加密+MD5加密
     */
    public static String signWithSalt(String source, String salt) {
        try {
            return signWithCharset(source, salt, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String signWithCharset(String source, String salt, String charset) {
        try{
            byte[] md5Bytes = md5((source + salt).getBytes(charset));
            String encoded = toBase64(md5Bytes);
            final String lineSeparator = System.getProperty("line.separator");
            if (lineSeparator.equals("\n")) {
                encoded = encoded.replaceAll("\\n", "\r\n");
            }
            return encoded;
        }catch (Throwable e){
            sneakyRethrow(e);
            throw new RuntimeException();
        }
    }

    /**
     * base64编码（不换行）
     */
    private static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Casting to a type parameter lets a checked exception escape without being declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        throw (T) t;
    }
}
