/*
 * Static helpers for device facts and control: the serial number read through SystemProperties, a
 * reboot by running the reboot command, checks for a running service or an installed package, and
 * a package's version code. getDeviceid, isAppInstalled and getAppVersionCode turn lookup failures
 * into the defaults "", false and 0.
 */
package com.hq.car_uhf_service.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    //  获取设备序列号
    public static String getDeviceid() {
        String deviceId ="";
        try {
            // SystemProperties is a hidden platform class, so get(String) is found by reflection.
            // invoke passes the class as receiver, which a static method ignores, and any failure
            // leaves the empty string.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            deviceId = (String) (get.invoke(c, "ro.serialno"));
        } catch (Exception ignored) {

        }
        return deviceId;
    }

    /*
     * 系统重启接口
     */
    public static void rebootDevice() {
        try {
            // waitFor blocks the calling thread until the command exits; the log then tells exit
            // code 0 apart from any other code.
            Process process = Runtime.getRuntime().exec("reboot");
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                Log.e(TAG, "rebootDevice: 设备重启成功");
            } else {
                Log.e(TAG, "rebootDevice:设备重启失败，退出码: " + exitCode);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    //判断服务
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8.0 this deprecated call returns only the caller's own services, so on
        // newer releases the check covers this app's services alone.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE); //设置最大返回数
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {

            // Compares the fully qualified class name and stops at the first match.
            if (className.equals(serviceList.get(i).service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    //判断一个包名的app是否已经安装
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //版本号
    public static int getAppVersionCode(Context context, String packageName) {
        // Stays 0 when the package is not installed, because getPackageInfo then throws
        // NameNotFoundException.
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
