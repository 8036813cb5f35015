/*
 * Installs the APK at mDownloadPath after a download. install() first tries a silent install
 * through clientInstall(), when the device looks rooted and silent install is configured. If that
 * is skipped or fails, it launches the system package installer with an ACTION_VIEW intent.
 */
package com.brivitro.version.manager.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.brivitro.version.manager.VersionManagerConfig;
import com.brivitro.version.manager.util.RootChecker;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public abstract class UpdateInstaller extends UpdateDownloader {

    public UpdateInstaller(Context context, VersionManagerConfig config) {
        super(context, config);
    }

    /**
     * Exit code 0 of the su shell means success; any other code, for example 1, is a failure.
     */
    private static boolean returnResult(int value) {
        // 代表成功
        return value == 0;
    }

    @Override
    public void install() {

        // An empty path means nothing has been downloaded yet.
        if (TextUtils.isEmpty(mDownloadPath)) {
            return;
        }

        if (RootChecker.isRooted() && mConfig.isHasNeedSilenceInstall() && clientInstall(mDownloadPath)) {
            return;
        }

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(mDownloadPath));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = mPackageInfo.packageName + ".fileProvider";
                print("准备安装 FileProvider ：" + authority);
                uri = FileProvider.getUriForFile(mContext, authority, new File(mDownloadPath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Grants read and write on the URI to every activity that can handle the install
            // intent, on top of the intent flags.
            List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes commands to a su shell's stdin: chmod the file, set the library path, then run pm
     * install -r to replace the installed app. Returns false if su cannot start or the shell exits
     * non-zero.
     */
    public static boolean clientInstall(String filepath) {
        Process process = null;
        PrintWriter printWriter = null;
        try {
            process = Runtime.getRuntime().exec("su");
            printWriter = new PrintWriter(process.getOutputStream());
            // 路径按单个shell参数传入
            String quotedPath = "'" + filepath.replace("'", "'\\''") + "'";
            printWriter.println("chmod 644 " + quotedPath);
            printWriter.println("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");
            String command = "pm install -r " + quotedPath;
            printWriter.println(command);
            printWriter.flush();
            // Closing stdin ends the shell's input, so it exits after the commands and waitFor()
            // can return; waitFor() blocks the calling thread until then.
            printWriter.close();
            int value = process.waitFor();
            return returnResult(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

}
