/*
 * Looks up an installed package's version name or code through PackageManager, and formats a byte
 * count as megabytes. The version lookups catch every exception and return null or -1 instead of
 * throwing.
 */
package com.hq.car_uhf_service.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PackageUtils {


    /**
     * APP启动时选获取当前程序的VersionName的API
     *
     * @param sContext 上下文
     * @param pkgName  在AndroidManifest.xml中设置的package name
     * @return 获取当前VersionName
     */
    public static String getPackageVersionName(Context sContext, String pkgName) {
        // Stays null when the package is not found or the lookup throws.
        String retStr = null;
        try {
            PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(pkgName, 0);
            retStr = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     *  APP启动时选获取当前程序的VersionCode的API
     * @param sContext
     * @param pkgName
     * @return
     */
    public static int getPackageVersionCode(Context sContext, String pkgName)
    {
        // -1 is returned when the lookup fails, so callers can tell it apart from a real version
        // code.
        int versionCode = -1;
        try
        {
            PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(pkgName,0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getFormatSize(long fileLength) {
        // The value is divided by 1024 twice, and the "0.00" pattern keeps two decimals. For
        // example, 5,242,880 bytes gives "5.00MB" and 1,572,864 gives "1.50MB".
        NumberFormat numberFormat = new DecimalFormat("0.00");
        float size = (float) fileLength;
        return numberFormat.format(size / 1024 / 1024) + "MB";
    }
}
