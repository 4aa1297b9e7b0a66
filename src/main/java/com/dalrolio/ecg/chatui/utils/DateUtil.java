/*
 * Formats epoch timestamps as date and time strings in the device's default locale and time zone,
 * and converts between second and millisecond timestamps. getTimeInS and getTimeInMS tell the
 * units apart by magnitude around 10^10. The year checks go through getTimeInMS, so they accept
 * either unit. Each formatter is created inside its call, so no SimpleDateFormat instance is
 * shared between threads.
 */
package com.dalrolio.ecg.chatui.utils;

import com.dalrolio.ecg.chat.core.TimeManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static Date getUtcDate(long timeStamp) {
        return new Date(timeStamp);
    }

    public static String getTime(long timeStamp) {
       // 2015-08-18 12:00
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return df.format(getUtcDate(timeStamp));
    }

    public static String geTimeYMD(long timeStamp) {
       // 2015-08-18
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(getUtcDate(timeStamp));
    }

    public static String getTimeHM(long timeStamp) {
        //12:00
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return df.format(getUtcDate(timeStamp));
    }

    public static String getTimeHMS(long timeStamp) {
        //12:00:00
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return df.format(getUtcDate(timeStamp));
    }

    public static String getTimeYMDHM(long timeStamp) {
        //2017-09-12 13:02
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return df.format(getDate(timeStamp));
    }

    public static String getTimeYMDHMS(long timeStamp) {
        //2017-09-12 13:02:00
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return df.format(getDate(timeStamp));
    }

    /**
     * Timestamps TimeManager counts as today show only HH:mm, others get the full date and time;
     * the value is passed straight to Date, so it must be in milliseconds.
     */
    public static String getTimeToShow(long timeStamp) {
        if (TimeManager.getInstance().isToday(timeStamp)) {
            return getTimeHM(timeStamp);
        } else {
            return getTime(timeStamp);
        }
    }

    private static Date getDate(long timeStamp) {
        return new Date(timeStamp);
    }

    /**
     * True for any earlier calendar year, not only the previous one; the input may be in seconds
     * or milliseconds.
     */
    public static boolean isLastYear(int timeStamp) {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(getDate(getTimeInMS(timeStamp)));
        int year = nowCalendar.get(Calendar.YEAR);
        Date nowDate = new Date(System.currentTimeMillis());
        nowCalendar.setTime(nowDate);
        int nowYear = nowCalendar.get(Calendar.YEAR);
        return year < nowYear;
    }

    /**
     * Milliseconds are reduced to seconds here, then scaled back to milliseconds in the int
     * overload; an input of 0 gives 1970, so it returns true.
     */
    public static boolean isInValidTime(long timeStamp){
        return isInValidTime(DateUtil.getTimeInS(timeStamp));
    }

    public static boolean isInValidTime(int timeStamp){
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(getDate(getTimeInMS(timeStamp)));
        //2010年之前的属于不合法时间
        return nowCalendar.get(Calendar.YEAR) < 2010;
    }

    public static int getTimeInS(long timeStamp) {
        // Values above 9999999999 are treated as milliseconds: 1500000000000 becomes 1500000000,
        // while 1500000000 is returned as it is.
        if (timeStamp > 9999999999L) {
            return Double.valueOf(Math.floor(timeStamp / 1000)).intValue();
        }else {
            return Long.valueOf(timeStamp).intValue();
        }
    }

    private static int getHourTime(int time) {
        // Uses a strict comparison, so exactly 3600 seconds yields 0 hours here.
        if (time > 3600) {
            return time / 3600;
        } else {
            return 0;
        }
    }
    
    private static int getMinTime(int time) {
        if (time > 60) {
            return time / 60;
        } else {
            return 0;
        }
    }

    private static String getInHourTime(int time) {
        if (time > 60) {
            String str = getMinTime(time) + ":";
            str = str + time % 60;
            return str;
        } else {
            String str = "" + "0:";
            str = str + time % 60;
            return str;
        }
    }
    
    /**
     * Builds an unpadded h:m:s string: 3725 gives 1 hour, then getInHourTime(125) gives "2:5", so
     * "1:2:5". Exactly 3600 takes the else branch and gives "60:0".
     */
    private static String getInDayTime(int time) {
        String str = "";
        if (time > 3600) {
            str = str + getHourTime(time);
            str = str + ":";
            str = str + getInHourTime(time % 3600);
            return str;
        } else {
            return getInHourTime(time);
        }
    }

    /**
     * 获取当前时区时间偏移秒数
     * @return 时区偏移秒数
     */
    public int getTimeOffset() {
        // Sums the zone and daylight-saving offsets in milliseconds and converts to seconds; UTC+8
        // with no DST gives 28800. Unlike most helpers here, this is an instance method.
        Calendar currentTime = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = currentTime.get(Calendar.ZONE_OFFSET);
        int dstOffset = currentTime.get(Calendar.DST_OFFSET);
        return (dstOffset + zoneOffset) / 1000;
    }

    /**
     * 获取当前时间的小时数0-23
     * @return 小时
     */
    public int getCurrentHour() {
        // Stays 0 if reading the calendar throws.
        int currentHour = 0;
        try {
            Calendar currentTime = Calendar.getInstance();
            currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentHour;
    }

    public static long getTimeInMS(long time){
        // Values below 10^10 are taken as seconds: 1500000000 becomes 1500000000000, while larger
        // values are returned unchanged as milliseconds.
        if(time < 10000000000l){
            return time * 1000;
        }
        return time;
    }
}
