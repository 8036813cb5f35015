/*
 * Formats dates with the China locale. Each call builds its own SimpleDateFormat, so calls from
 * several threads share no formatter state. HH is the 24-hour clock, which keeps string order
 * equal to time order.
 */
package com.hq.car_uhf_service.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * yyyy-MM-dd HH:mm:ss，按字符串比较即按时间先后
     */
    public static String getDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /**
     * yyyy-MM-dd，日志文件名用
     */
    public static String getDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
