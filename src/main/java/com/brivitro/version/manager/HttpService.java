/*
 * Runs the version service's HTTP work on a new thread for each call. post sends a JSON body with
 * a signature header and returns the reply text. download streams a URL into a file and reports
 * progress. Both use open for timeouts and checkOk, which turns any status other than 200 into an
 * IOException. Both report outcomes through the callback on that worker thread, including
 * exceptions thrown by the callbacks themselves. One static cancel flag serves all downloads:
 * download clears it and setCancelDownload raises it, so a cancel stops any running download at
 * its next read.
 */
package com.brivitro.version.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 版本接口的网络请求：JSON 提交（带签名）与文件下载，都在子线程执行并在子线程回调
 */
public class HttpService {

    /**
     * Milliseconds, used as both the connect and the read timeout; the read timeout applies to
     * each blocking read, not to the whole transfer.
     */
    private static final int TIMEOUT = 15000;

    /**
     * volatile so that a value set from another thread is seen by the download loop on its next
     * pass.
     */
    private static volatile boolean cancelDownload = false;

    public interface Callback {
        void onSuccess(String body);

        void onFail(Exception e);
    }

    public interface DownloadCallback {
        void onDownloadProgress(long current, long total, long percent);

        void onDownloadFinish();

        void onDownloadFail(Exception e);
    }

    public static void setCancelDownload(boolean cancel) {
        cancelDownload = cancel;
    }

    /**
     * 只接受 http/https 地址
     */
    public static boolean checkDownloadUrl(String url) {
        try {
            String protocol = new URL(url).getProtocol();
            return "http".equals(protocol) || "https".equals(protocol);
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static void checkOk(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Only exactly 200 passes, so 201 or 204 also fail, with a message such as "HTTP 204".
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
        }
    }

    public static void post(final String url, final String signature, final String json, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("signature", signature);
                    // Closing the output stream ends the request body before checkOk asks for the
                    // status.
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    checkOk(conn);
                    try (InputStream in = conn.getInputStream()) {
                        // onSuccess runs inside the try, so an exception it throws is reported
                        // again through onFail.
                        callback.onSuccess(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    callback.onFail(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 下载到 path；取消后停止写入并以失败回调
     */
    public static void download(final String url, final String path, final DownloadCallback callback) {
        // Cleared on the caller's thread before the worker starts, so a cancel raised earlier does
        // not stop this new download.
        cancelDownload = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    checkOk(conn);
                    // -1 when the server sends no length; progress then reports a percent of 0
                    // throughout.
                    long total = conn.getContentLengthLong();
                    long current = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(new File(path))) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            // Checked only after a read returns bytes, so a cancel raised during
                            // the last read or after the stream ends is not seen, and finish is
                            // reported.
                            if (cancelDownload) {
                                throw new IOException("download cancelled");
                            }
                            out.write(buffer, 0, len);
                            current += len;
                            // Multiplying before dividing keeps integer division exact enough:
                            // after 8192 bytes of a 24591-byte file, 8192*100/24591 = 33.
                            callback.onDownloadProgress(current, total, total > 0 ? current * 100 / total : 0);
                        }
                    }
                    // Called after both streams are closed, so the file is complete when finish
                    // arrives; an exception thrown here goes to onDownloadFail.
                    callback.onDownloadFinish();
                } catch (Exception e) {
                    callback.onDownloadFail(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
