/*
 * Base for version managers. It keeps the context, the config, the app's own PackageInfo and a
 * Handler on the main looper, and on construction it optionally removes a previously saved
 * installer. The installer location is resolved as save directory plus file name plus ".apk", and
 * the directory is created on demand. Results reach subclasses through the abstract dispatch
 * hooks, and updateDownloadProgress forwards straight to one of them.
 */
package com.brivitro.version.manager.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brivitro.version.manager.VersionManagerConfig;
import com.brivitro.version.manager.VersionManagerInterface;
import com.brivitro.version.manager.model.UpdateInfo;

import java.io.File;

/**
 * 版本管理器基类
 */
public abstract class AbstractVersionManager implements VersionManagerInterface {

    /**
     * mState starts at STATE_RESET; nothing in this class changes it.
     */
    protected static final int STATE_CHECK_UPDATE = 1;
    protected static final int STATE_DOWNLOAD = 2;
    protected static final int STATE_RESET = 0;

    protected static final String TAG = "VersionManager";

    public Context mContext;

    public VersionManagerConfig mConfig;

    public PackageInfo mPackageInfo;

    public int mState = STATE_RESET;

    private Handler mHandler;

    public AbstractVersionManager(Context context, VersionManagerConfig config) {
        mContext = context;
        mConfig = config;
        // Bound to the main looper, so runnables posted from any thread run on the main thread.
        mHandler = new Handler(context.getMainLooper());

        // If the lookup fails, mPackageInfo stays null, and deleteInstallPackage then returns
        // without touching any file.
        try {
            mPackageInfo = mContext.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs inside the constructor after mPackageInfo is set, so any old installer is gone
        // before this instance starts a download.
        if (config.isInstallPackageAutoDelete() == true) {
            deleteInstallPackage();
        }


        print("当前线程 = "+Thread.currentThread().getName());
    }

    /**
     * 删除安装包
     */
    @Override
    public void deleteInstallPackage() {
        print("准备删除安装包");
        // This guard is needed because getApkFileName may fall back to mPackageInfo.packageName.
        if (mPackageInfo == null) return;

        String installUrl = getApkFullPath();
        print("删除安装包地址 = " + installUrl);
        // Errors from the file checks, such as a SecurityException, are printed rather than
        // thrown.
        try {
            File installFile = new File(installUrl);
            if (installFile.exists()) {
                installFile.delete();
                print("删除安装包");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getApkFileName() {
        // A null or empty configured name falls back to the package name, so a package "a.b" gives
        // "a.b.apk".
        String fileName = TextUtils.isEmpty(mConfig.getApkFileName()) ? mPackageInfo.packageName : mConfig.getApkFileName();
        return fileName + ".apk";
    }

    protected String getApkFullPath() {
        // Resolving the path also creates the directory; save path "/x/dl" and name "app" give
        // "/x/dl/app.apk".
        return getApkPath() + "/" + getApkFileName();
    }

    protected String getApkPath() {
        File folder = new File(mConfig.getApkFileSavePath());
        if (folder.exists() == false) {
            folder.mkdirs();
        }
        // getPath drops a trailing separator, so "/x/dl/" comes back as "/x/dl" and the join in
        // getApkFullPath adds exactly one slash.
        return folder.getPath();
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void print(String message, Object... values) {
        // message is a String.format pattern, so a literal percent sign must be written as %%.
        Log.d(TAG, String.format(message, values));
    }

    /**
     * 下载进度调用
     */
    public void updateDownloadProgress(long totalFileSize, long downloadSize, long progress) {
        // Called with progress from the download side; the subclass decides which thread listeners
        // hear it on.
        dispatchDownloadProgress(totalFileSize, downloadSize, progress);
    }

    /**
     * 下载失败的监听器调用
     */
    public abstract void dispatchDownloadFail(Exception e);

    /**
     * 下载完成的监听器调用
     */
    public abstract void dispatchDownloadFinish();

    /**
     * 下载过程中进度的监听器调用
     */
    public abstract void dispatchDownloadProgress(long totalFileSize, long downloadSize, long progress);

    /**
     * 版本未更新的监听器
     */
    public abstract void dispatchVersionNotUpdate();

    /**
     * 版本更新的监听器
     */
    public abstract void dispatchVersionUpdate(UpdateInfo updateInfo);

    /**
     * 获取版本更新信息失败的监听器
     */
    public abstract void dispatchVersionUpdateFail(Exception e);
}
