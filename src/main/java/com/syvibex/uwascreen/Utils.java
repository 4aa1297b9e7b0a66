/*
 * Static helpers that format the current moment as text in four patterns: compact date-time,
 * compact with milliseconds, readable date-time and time only. Each call builds a new
 * SimpleDateFormat, which uses the default locale and time zone.
 */
package com.syvibex.uwascreen;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    private static final String TAG = "Utils";

    public static String getNowDateTime() {
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdfNow.format(new Date());
    }

    public static String getNowDateTimeFull() {
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdfNow.format(new Date());
    }
    public static String getNowDateTimeFormat() {
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdfNow.format(new Date());
    }

    public static String getNowTime() {
        SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm:ss");
        return sdfNow.format(new Date());
    }



}
