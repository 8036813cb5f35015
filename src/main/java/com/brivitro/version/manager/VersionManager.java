/*
 * Process-wide holder that builds the core on init and forwards listener registration and the
 * scan-started check to it.
 */
package com.brivitro.version.manager;

import android.content.Context;

/**
 * 版本管理入口：init 创建唯一的 VersionManagerCore，其余调用都转给它
 */
public class VersionManager {

    private static final VersionManager instance = new VersionManager();

    private VersionManagerCore mCore;

    public static VersionManager getInstance() {
        return instance;
    }

    public void init(Context context, VersionManagerConfig config) {
        // Each call replaces the previous core. Any other method called before the first init
        // throws NullPointerException, because mCore is still null.
        mCore = new VersionManagerCore(context, config);
    }

    public void addOnVersionUpdateListener(OnVersionUpdateListener listener) {
        mCore.addOnVersionUpdateListener(listener);
    }

    public void removeOnVersionUpdateListener(OnVersionUpdateListener listener) {
        mCore.removeOnVersionUpdateListener(listener);
    }

    public void checkVersionFromZtoScan() {
        mCore.checkVersionFromZtoScan();
    }
}
