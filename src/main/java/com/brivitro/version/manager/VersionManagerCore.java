/*
 * Extends the installer with a list of OnVersionUpdateListener objects. Each dispatch hook becomes
 * a Runnable posted to the handler from getHandler, which AbstractVersionManager binds to the main
 * looper. Callbacks therefore run there in posting order, whichever thread reports the event. The
 * listener list is read when the Runnable runs, not when the event is dispatched, so a listener
 * added in between still receives it.
 */
package com.brivitro.version.manager;

import android.content.Context;

import com.brivitro.version.manager.model.UpdateInfo;
import com.brivitro.version.manager.update.UpdateInstaller;

import java.util.ArrayList;
import java.util.List;

public class VersionManagerCore extends UpdateInstaller {

    /**
     * Duplicates are allowed: a listener added twice receives each event twice until it has been
     * removed twice.
     */
    private List<OnVersionUpdateListener> mListeners = new ArrayList<>();

    public VersionManagerCore(Context context, VersionManagerConfig config) {
        super(context, config);
    }

    /**
     * 注册监听器
     */
    public void addOnVersionUpdateListener(OnVersionUpdateListener listener) {
        mListeners.add(listener);
    }

    /**
     * 下载失败的监听器调用
     */
    @Override
    public void dispatchDownloadFail(final Exception e) {
        // The parameter is final so the anonymous Runnable can capture it for the later run on the
        // handler's thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (OnVersionUpdateListener listener : mListeners) {
                    listener.onDownloadFail(e);
                }
            }
        });
    }

    /**
     * 下载完成的监听器调用
     */
    @Override
    public void dispatchDownloadFinish() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (OnVersionUpdateListener listener : mListeners) {
                    listener.onDownloadFinish();
                }
            }
        });
    }

    /**
     * 下载过程中进度的监听器调用
     */
    @Override
    public void dispatchDownloadProgress(final long totalFileSize, final long downloadSize, final long progress) {
        // The three values pass through unchanged; updateDownloadProgress in the base class
        // forwards them here.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (OnVersionUpdateListener listener : mListeners) {
                    listener.onDownloadProgress(totalFileSize, downloadSize, progress);
                }
            }
        });
    }

    /**
     * 版本未更新的监听器
     */
    @Override
    public void dispatchVersionNotUpdate() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (OnVersionUpdateListener listener : mListeners) {
                    listener.onVersionNotUpdate();
                }
            }
        });
    }

    /**
     * 版本更新的监听器
     */
    @Override
    public void dispatchVersionUpdate(final UpdateInfo updateInfo) {
        // Logs the calling thread's name before posting, which shows where the update result was
        // produced as opposed to where listeners run.
        print("当前线程 = "+Thread.currentThread().getName());
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (OnVersionUpdateListener listener : mListeners) {
                    listener.onVersionUpdate(updateInfo);
                }
            }
        });
    }

    /**
     * 获取版本更新信息失败的监听器
     */
    @Override
    public void dispatchVersionUpdateFail(final Exception e) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (OnVersionUpdateListener listener : mListeners) {
                    listener.onVersionUpdateFail(e);
                }
            }
        });
    }

    /**
     * 移除监听器
     */
    public void removeOnVersionUpdateListener(OnVersionUpdateListener listener) {
        // Removes only the first equal entry and does nothing when the listener is absent.
        mListeners.remove(listener);
    }
}
