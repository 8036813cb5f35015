/*
 * Delegates to android.os.RecoverySystem.installPackage, which schedules the package for recovery
 * and reboots the device; an IOException reaches the caller.
 */
package com.hq.car_uhf_service.service;

import android.content.Context;
import android.os.RecoverySystem;

import java.io.File;
import java.io.IOException;

/**
 * 系统升级：把校验过的 OTA 包交给系统的 RecoverySystem，重启进 recovery 安装
 */
public class RKRecoverySystem {

    public static void installPackage(Context context, File packageFile) throws IOException {
        RecoverySystem.installPackage(context, packageFile);
    }
}
