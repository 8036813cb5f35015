/*
 * Downloads an APK with Android's DownloadManager and turns its state into UpdateDownloader
 * callbacks by polling. download() enqueues the request and starts a runnable that sends message 1
 * every second. For each message, the handler queries the row for mDownloadId and reports
 * progress, failure or completion. mDownloadFinish is shared by the runnable and the handler: once
 * it is set, polling stops and no further callbacks are made. cancel() removes the row, and the
 * next poll reports that as a failure.
 */
package com.brivitro.version.manager.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivitro.version.manager.update.UpdateDownloader;

import java.io.File;

/**
 * 基于DownloadManager的下载实现
 *
 */
public class SystemDownload implements Download{

    private static final String TAG = "SystemDownload";
    private UpdateDownloader mBase;
    private DownloadManager mDownloadManager;
    /**
     * Set by enqueue in download(); cancel() and every poll depend on it.
     */
    private long mDownloadId;//下载id
    private int mDownloadProgress = 0;//下载百分比进度
    private boolean mDownloadFinish;
    /**
     * No Looper is passed, so the handler is bound to the Looper of the thread that constructs
     * this object.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message.what == 1 && !mDownloadFinish) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(mDownloadId);
                Cursor cursor = mDownloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    String description = cursor.getString(cursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
                    long bytes_so_far =  cursor.getInt(cursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long bytes_total =  cursor.getInt(cursor
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // 总大小未知(-1)时不计算进度
                    int progress = bytes_total > 0 ? (int) (((float) bytes_so_far * 1.0 / (float) bytes_total)*100) : mDownloadProgress;
                    // Failure is checked first, so a failed row calls downloadFail even if its
                    // percent also changed.
                    if (status == DownloadManager.STATUS_FAILED) {
                        mDownloadFinish = true;
                        mBase.downloadFail(new Exception("下载失败: " + description));
                    } else if(mDownloadProgress != progress) {
                        mDownloadProgress = progress;
                        Log.d(TAG, "下载进度:" + progress + "  desc = " + description);
                        mBase.updateDownloadProgress(bytes_total, bytes_so_far, progress);
                        // Completion is detected by reaching 100 percent, not by a success status.
                        if(progress == 100){
                            mDownloadFinish = true;
                            mBase.downloadFinish();
                        }
                    }
                } else {
                    // 下载已被取消或移除
                    mDownloadFinish = true;
                    mBase.downloadFail(new Exception("下载已取消"));
                }
                cursor.close();
            }
            return false;
        }
    });

    public SystemDownload(UpdateDownloader base) {
        this.mBase = base;
        this.mDownloadManager = (DownloadManager)mBase.mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void cancel(){
        mDownloadManager.remove(mDownloadId);
    }

    public void download(String url, int versionCode, String apkPath){
        // The runnable is posted rather than run directly, so when download() is called on the
        // handler's thread the first poll comes after enqueue has set mDownloadId.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
                // Rescheduling stops once a poll has set mDownloadFinish. One extra message may
                // still arrive, and the guard in handleMessage ignores it.
                if(!mDownloadFinish){
                    mHandler.postDelayed(this, 1000);
                }
            }
        });

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        //设置下载保存路径
        request.setDestinationUri(Uri.fromFile(new File(apkPath)));
        //通知栏显示状态
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(mBase.mConfig.getDownloadManagerTitle());
        // enqueue returns the id that polling and cancel() both use.
        mDownloadId = mDownloadManager.enqueue(request);
    }
}
