/*
 * Downloads the APK described by mUpdateInfo and then hands it to install() and the listeners.
 * download() starts only from STATE_RESET and builds the target path. If a valid APK for the
 * expected versionCode is already on disk, it finishes at once. Otherwise it posts either a
 * SystemDownload or a CustomDownload to getHandler(). That Download reports back through
 * downloadFinish() or downloadFail(). Both return mState to STATE_RESET, so another check or
 * download can start. A finish also calls install() when auto-install is configured.
 */
package com.brivitro.version.manager.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brivitro.version.manager.VersionManagerConfig;
import com.brivitro.version.manager.download.CustomDownload;
import com.brivitro.version.manager.download.Download;
import com.brivitro.version.manager.download.SystemDownload;
import com.brivitro.version.manager.model.UpdateInfo;

import java.io.File;

public abstract class UpdateDownloader extends VersionChecker {

    /**
     * Assigned only inside the posted runnables, so it stays null until the handler runs one;
     * cancelDownload() before that point does nothing.
     */
    private Download mDownload;

    private String mNewAPPVersionName;

    public UpdateDownloader(Context context, VersionManagerConfig config) {
        super(context, config);
    }

    /**
     * 检查是否可用系统下载工具
     *
     * @return true  可用
     * false 不可用
     */
    private boolean canUseDownloadManager() {
        try {
            // Looks up the enabled setting of the system downloads provider package. Any of the
            // three disabled states means DownloadManager cannot be used. An exception, such as
            // for a package that is not installed, also gives false.
            int state = mContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void checkNeedInstall() {
        if (mConfig.isHasNeedAutoInstall()) {
            install();
        }
    }


    @Override
    public void cancelDownload() {
        if (mDownload == null) {
            return;
        }

        mDownload.cancel();
        // Resetting lets download() or checkVersion() be called again after a cancel.
        mState = STATE_RESET;
    }

    @Override
    public void download() {

        // A call made during a version check or a running download is ignored.
        if (mState != STATE_RESET) {
            return;
        }

        // 下载
        mState = STATE_DOWNLOAD;

        if (mUpdateInfo != null && !TextUtils.isEmpty(mUpdateInfo.getDownloadUri())) {

            download(mUpdateInfo.getDownloadUri(), mUpdateInfo.getVersionCode(), mUpdateInfo.getVersionName());

        } else {
            mState = STATE_RESET;
        }
    }

    /**
     * Called by the Download on error; the state is reset before listeners are told, so they can
     * retry at once.
     */
    public void downloadFail(Exception e) {
        mState = STATE_RESET;
        dispatchDownloadFail(e);
    }

    public void downloadFinish() {
        mState = STATE_RESET;
        checkNeedInstall();
        dispatchDownloadFinish();
    }

    @Override
    public String getDownloadPath() {
        return mDownloadPath;
    }

    public String getNewAppVersionName() {
        return mNewAPPVersionName;
    }


    private void download(final String downloadUrl, final int versionCode, final String mNewAPPVersionName) {
        print("开始下载");
        // Kept in the shared mDownloadPath field, which install() and getDownloadPath() read
        // later.
        mDownloadPath = getApkPath() + "/" + getApkFileName();
        this.mNewAPPVersionName = mNewAPPVersionName;

        print("下载路径:" + mDownloadPath);

        File file = new File(mDownloadPath);
        if (file.exists()) {
            PackageInfo archive = mContext.getPackageManager().getPackageArchiveInfo(mDownloadPath, 0);
            // A file is kept only if the package manager parses it as an APK with the expected
            // versionCode. For example, a leftover with 41 when 42 is expected is deleted, and so
            // is a truncated file that fails to parse.
            if (archive == null || archive.versionCode != versionCode) {
                // 旧版本或未下载完整的安装包，重新下载
                file.delete();
            }
        }
        // A valid APK is already present, so progress is reported as complete, with the file
        // length as both done and total, and no network work happens.
        if (file.exists()) {
            mState = STATE_RESET;
            long fileLength = file.length();
            updateDownloadProgress(fileLength, fileLength, 100L);
            checkNeedInstall();
            dispatchDownloadFinish();
            return;
        }

        // The system downloader is used only when its component is enabled and the config asks for
        // it. In both cases mDownload is created and started asynchronously on the handler's
        // thread.
        if (canUseDownloadManager() && mConfig.isUseSystemDownload()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mDownload = new SystemDownload(UpdateDownloader.this);
                    mDownload.download(downloadUrl, versionCode, mDownloadPath);
                }
            });
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mDownload = new CustomDownload(UpdateDownloader.this);
                    mDownload.download(downloadUrl, versionCode, mDownloadPath);
                }
            });
        }
    }

}
