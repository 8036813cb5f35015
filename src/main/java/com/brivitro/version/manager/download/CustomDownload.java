/*
 * Downloads an APK through HttpService into a temporary file, then renames it to the requested
 * path when the transfer finishes. Progress, finish and failure are reported back to the owning
 * UpdateDownloader. download() stores both paths in fields before the transfer starts, and the
 * completion callback reads them back from there.
 */
package com.brivitro.version.manager.download;

import android.text.TextUtils;
import android.util.Log;

import com.brivitro.version.manager.HttpService;
import com.brivitro.version.manager.update.UpdateDownloader;

import java.io.File;

/**
 * 自定义下载
 *
 */
public class CustomDownload implements Download{
    private static final String TAG = "";
    private UpdateDownloader mBase;
    private String mDownloadTempPath;//下载缓存路径
    private String mDownloadPath;

    public CustomDownload(UpdateDownloader base) {
        this.mBase = base;
    }

    public void cancel(){
        HttpService.setCancelDownload(true);
    }

    /**
     * 下载
     * @param apkPath 下载路径
     */
    public void download(String url, int versionCode, String apkPath){
        mDownloadTempPath = getApkTempPath(versionCode);
        mDownloadPath = apkPath;
        Log.d(TAG, "下载缓存目录:" + mDownloadTempPath);
        Log.d(TAG, "下载目录:" + this.mDownloadPath);
        HttpService.DownloadCallback callback = new HttpService.DownloadCallback() {
            @Override
            public void onDownloadProgress(long current, long total, long percent) {
                // HttpService reports (current, total), but UpdateDownloader takes (total,
                // current), so the first two arguments are swapped here.
                mBase.updateDownloadProgress(total, current, percent);
            }

            @Override
            public void onDownloadFinish() {
                // The rename runs before downloadFinish, so the listener finds the file at apkPath
                // and not under the .temp name.
                renameTempFile();
                mBase.downloadFinish();
            }

            @Override
            public void onDownloadFail(Exception e) {
                mBase.downloadFail(e);
            }
        };
        HttpService.download(url, mDownloadTempPath, callback);
    }

    private String getApkTempName(int versionCode) {
        String fileName;
        if(TextUtils.isEmpty(mBase.mConfig.getApkFileName())){
            fileName = String.valueOf(versionCode);
        }else{
            fileName = mBase.mConfig.getApkFileName();
        }
        // Example: with no configured name and versionCode 12 this gives "12.temp"; with a
        // configured "app.apk" it gives "app.apk.temp".
        return fileName + ".temp";
    }

    private String getApkTempPath(int versionCode) {
        String fileName = getApkTempName(versionCode);
        String dirPath = mBase.mConfig.getApkFileSavePath();
        File dir = new File(dirPath);
        // Creates the save directory, and any missing parents, on first use.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + "/" + fileName;
    }

    private void renameTempFile(){
        File temp = new File(mDownloadTempPath);
        File destFile = new File(mDownloadPath);
        // If the temp file is missing, nothing is moved to apkPath.
        if(temp.exists()){
            temp.renameTo(destFile);
        }
    }
}
