/*
 * Treats the device as rooted when a su binary exists in /system/bin or /system/xbin and its ls -l
 * listing shows it executable by its owner.
 */
package com.brivitro.version.manager.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 校验手机是否Root
 *
 */
public class RootChecker {

    /**
     * 检查是否rooted
     */
    public static boolean isRooted() {
        if (new File("/system/bin/su").exists() && hasSuPermission("/system/bin/su")) {
            return true;
        }
        if (new File("/system/xbin/su").exists() && hasSuPermission("/system/xbin/su")) {
            return true;
        }
        return false;
    }

    private static boolean hasSuPermission(String filePath) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            Log.i("RootUtil", String.valueOf(str));
            if (str != null && str.length() >= 4) {
                // Index 3 is the owner-execute slot in a listing such as "-rwsr-xr-x"; 's' there
                // means executable with setuid.
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            // On an IOException the check falls through and returns false.
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }
}
