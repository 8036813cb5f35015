/*
 * Keeps one version code in the "VersionManager" preferences file, with a static in-memory copy
 * that saves repeated reads.
 */
package com.brivitro.version.manager.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于存储VersionCode
 *
 */
public class VersionStore {

    private static int cachedVersionCode;

    public static void saveVersionCode(Context context, int versionCode){
        cachedVersionCode = versionCode;
        SharedPreferences sp = context.getSharedPreferences("VersionManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("versionCode", versionCode);
        edit.apply();
    }

    public static int loadVersionCode(Context context){
        // Zero also means "not loaded", so a stored 0 or a missing key rereads preferences on
        // every call.
        if(cachedVersionCode == 0) {
            SharedPreferences sp = context.getSharedPreferences("VersionManager", Context.MODE_PRIVATE);
            cachedVersionCode = sp.getInt("versionCode", 0);
        }
        return cachedVersionCode;
    }
}
