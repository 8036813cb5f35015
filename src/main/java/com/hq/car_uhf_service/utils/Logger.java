/*
 * Thin wrapper over XLog error-level logging, with or without a tag.
 */
package com.hq.car_uhf_service.utils;

import com.elvishew.xlog.XLog;

/**
 * 日志：经 XLog 输出到 logcat 与日志文件
 */
public class Logger {

    public static void e(String msg) {
        XLog.e(msg);
    }

    public static void e(String tag, String msg) {
        XLog.tag(tag).e(msg);
    }
}
