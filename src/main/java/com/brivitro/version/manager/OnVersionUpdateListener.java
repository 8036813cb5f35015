/*
 * Callback contract for a version check, with three possible outcomes, and for a package download,
 * with progress, failure and finish events.
 */
package com.brivitro.version.manager;

import com.brivitro.version.manager.model.UpdateInfo;

/**
 * 版本更新事件，都在主线程回调
 */
public interface OnVersionUpdateListener {

    void onVersionUpdate(UpdateInfo updateInfo);

    void onVersionNotUpdate();

    void onVersionUpdateFail(Exception error);

    /**
     * Takes total first and current second, the reverse of the order in
     * HttpService.DownloadCallback.onDownloadProgress.
     */
    void onDownloadProgress(long total, long current, long speed);

    void onDownloadFail(Exception error);

    void onDownloadFinish();
}
