/*
 * Static date helpers. getTime and getDateToString4 convert between epoch milliseconds and the
 * shared pattern, parseTime splits a duration into zero-padded countdown fields, and the
 * getCurrent helpers and getYearData format today or a year from today. Each call builds its own
 * SimpleDateFormat.
 */
package com.smart.mdcardealer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类。Server times are "yyyy-MM-dd HH:mm:ss" in the device's time zone.
 */
public class TimeUtils {

    /**
     * Shared by getTime and getDateToString4, so their outputs can be passed to each other.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒时间戳。Empty or unparsable text gives 0.
     */
    public static long getTime(String time) {
        if (ValidateUtil.isEmpty(time)) {
            return 0;
        }
        try {
            // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.CHINA
            // fixes the digits and separators regardless of the device language.
            Date date = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            // called on every countdown tick, so no stack trace here
            return 0;
        }
    }

    /**
     * 毫秒时间戳转 "yyyy-MM-dd HH:mm:ss"，与 getTime 互逆（精确到秒）。
     */
    public static String getDateToString4(long milliseconds) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).format(new Date(milliseconds));
    }

    /**
     * 倒计时：毫秒转 [时, 分, 秒]，各两位。Hours are not capped at 24, so 90061000 ms (25 h 1 min 1 s)
     * gives ["25", "01", "01"]; a negative value counts as 0.
     */
    public static ArrayList<String> parseTime(long milliseconds) {
        // Integer division drops the milliseconds, so 59999 gives 59 seconds; -5000 gives -5,
        // which max turns into 0.
        long totalSeconds = Math.max(0, milliseconds / 1000);
        long hours = totalSeconds / 3600;
        // For 3725000 ms: totalSeconds 3725, hours 1, minutes 3725 % 3600 = 125, / 60 = 2, seconds
        // 5, so the result is ["01", "02", "05"].
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        ArrayList<String> list = new ArrayList<>();
        list.add(twoDigits(hours));
        list.add(twoDigits(minutes));
        list.add(twoDigits(seconds));
        return list;
    }

    /**
     * 当前日期 "yyyy-MM-dd"。
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 当前年月 "yyyy-MM"。
     */
    public static String getCurrentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
    }

    /**
     * 当前年份 "yyyy"。
     */
    public static String getCurrentYear() {
        return new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date());
    }

    /**
     * 一年后的今天 "yyyy-MM-dd"，日期选择的结束日期。
     */
    public static String getYearData() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add keeps the date valid, so 29 February moves to 28 February of the next year.
        calendar.add(Calendar.YEAR, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    private static String twoDigits(long value) {
        // Only pads below 10; 125 hours stays "125", so the hours field can be longer than two
        // characters.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
