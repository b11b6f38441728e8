/*
 * Formats epoch-millisecond timestamps as a year-month-day date or a 24-hour hour:minute time,
 * using two shared formatters in the default time zone.
 */
package com.drasavik.vidtubeapp.util;

import java.text.SimpleDateFormat;

/**
 * 日期格式化工具类
 */
public class DateFormatter {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static String formatDate(long timestamp) {
        return dateFormat.format(timestamp);
    }

    public static String formatTime(long timestamp) {
        return timeFormat.format(timestamp);
    }
}
