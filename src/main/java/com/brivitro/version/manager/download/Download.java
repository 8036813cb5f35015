package com.brivitro.version.manager.download;

/**
 * 下载
 *
 */
public interface Download {

    public void cancel();

    /**
     * apkPath is the final file location; versionCode may be used to name intermediate files.
     */
    public void download(String url, int versionCode, String apkPath);
}
