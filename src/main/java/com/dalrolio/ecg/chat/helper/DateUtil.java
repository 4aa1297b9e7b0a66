/*
 * Formats epoch-millisecond timestamps for display and normalizes values that may be in seconds or
 * milliseconds. getTimeInMS and getTimeInS tell the two units apart by magnitude. isLastYear and
 * isInValidTime rely on that normalization before comparing calendar years. The private duration
 * helpers turn a count of seconds into colon-separated text.
 */
package com.dalrolio.ecg.chat.helper;

import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * No shift is applied; every formatter here uses the device's default time zone and locale.
     */
    private static Date getUtcDate(long millisTime) {
        return new Date(millisTime);
    }

    public static String getTime(long millisTime) {
        // A new SimpleDateFormat per call, since one instance is not safe to share across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(getUtcDate(millisTime));
    }

    public static String geTimeYMD(long millisTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(getUtcDate(millisTime));
    }

    public static String getTimeHM(long millisTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(getUtcDate(millisTime));
    }

    public static String getTimeHMS(long millisTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(getUtcDate(millisTime));
    }

    public static String getTimeYMDHM(long millisTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(getDate(millisTime));
    }

    public static String getTimeYMDHMS(long millisTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(getDate(millisTime));
    }


    /**
     * The switch chooses 24-hour HH or 12-hour hh, the latter with no AM/PM marker; e.g. 15:05:09
     * on 7 March gives 3/7 15:05:09 or 3/7 03:05:09.
     */
    public static String getUTCTime(long utc) {
        String pattern;
        if (SwitchManager.get().isAndroidDateFormatOptEnable()) {
            pattern = "M/d HH:mm:ss";
        } else {
            pattern = "M/d hh:mm:ss";
        }

        SimpleDateFormat MonthDayFormat = new SimpleDateFormat(pattern, Locale
                .getDefault());

        Date d = getDate(utc);
        return MonthDayFormat.format(d);
    }

    /**
     * Today's timestamps show only HH:mm; others add the date, as yyyy-MM-dd HH:mm.
     */
    public static String getTimeToShow(long millisTime) {
        String ret;
        boolean  isToday = TimeManager.getInstance().isToday(millisTime);
        if (isToday) {
            ret = DateUtil.getTimeHM(millisTime);
        } else {
            ret = DateUtil.getTime(millisTime);
        }
        return ret;
    }

    public static String getUTCTimeToShow(long millisTime) {
        return getUTCTime(millisTime);
    }

    private static Date getDate(long utc) {
        return new Date(utc);
    }

    /**
     * Accepts seconds or milliseconds; true for any year before the current one, not just the
     * previous year.
     */
    public static boolean isLastYear(int title_time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate(getTimeInMS(title_time)));
        int year = calendar.get(Calendar.YEAR);
        long currentTime = System.currentTimeMillis();

        calendar.setTime(new Date(currentTime));
        int currentYear = calendar.get(Calendar.YEAR);
        if (year < currentYear) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInValidTime(long utcms) {
        return isInValidTime(getTimeInS(utcms));
    }

    /**
     * Flags timestamps that fall before 2010 in the default time zone. The long overload narrows
     * to seconds first, and this one widens back to milliseconds.
     */
    public static boolean isInValidTime(int utc) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate(getTimeInMS(utc)));
        int year = calendar.get(Calendar.YEAR);

        return year < 2010;
    }

    /**
     * 将毫秒数据转换为秒数
     */
    public static int getTimeInS(long mills) {
        // Above 9999999999 the value is taken as milliseconds and divided by 1000 (long division,
        // so already floored); e.g. 1700000000000 becomes 1700000000. Smaller values are taken as
        // seconds and cast to int, which keeps only the low 32 bits.
        if (mills > 9999999999L) {
            Double millsToS = Math.floor(mills / 1000);
            return millsToS.intValue();
        }
        return Long.valueOf(mills).intValue();
    }

    /**
     * 获取小时时间
     * @param durationTime
     *            总共的时间秒数
     */
    @SuppressWarnings("all")
    private static int getHourTime(int durationTime) {
        int hourTime = 0;
        if (durationTime > 3600) {
            hourTime = durationTime / 3600;
        }
        return hourTime;
    }

    @SuppressWarnings("all")
    private static int getMinTime(int durationTime) {
        int minTime = 0;
        if (durationTime > 3600) {
            // For more than an hour this returns total minutes, not minutes past the hour; e.g.
            // 3700 gives 61. getInDayTime avoids that by passing only the remainder.
            minTime = durationTime / 60;
        } else if (durationTime > 60) {
            minTime = durationTime / 60;
        }
        return minTime;
    }

    @SuppressWarnings("all")
    private static String getInHourTime(int durationTime) {
        String  inHourTime = "";
        // Builds m:s with no zero padding: 125 gives 2:5, 45 gives 0:45.
        if (durationTime > 60) {
            int minTime = getMinTime(durationTime);
            inHourTime = inHourTime + minTime + ":";
            inHourTime = inHourTime + durationTime % 60;
            return inHourTime;
        } else {
            inHourTime = inHourTime + 0 +":";
            inHourTime = inHourTime + durationTime % 60;
        }
        return inHourTime;
    }


    @SuppressWarnings("all")
    private static String getInDayTime(int durationTime) {
        String inDayTime = "";
        // Over an hour gives h:m:s from the hour count plus the remainder; e.g. 3725 gives 1:2:5.
        // Exactly 3600 goes to getInHourTime and reads 60:0.
        if (durationTime > 3600) {
            int hourTime = getHourTime(durationTime);
            inDayTime = inDayTime + hourTime;
            inDayTime = inDayTime +":"+getInHourTime(durationTime % 3600);
        } else {
            return getInHourTime(durationTime);
        }
        return inDayTime;
    }

    // 计算时区偏移，单位秒
    public int getTimeOffset() {
        // Instance method; sums the raw zone offset and daylight offset in milliseconds, so UTC+8
        // with no DST yields 28800.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        return (calendar.get(Calendar.ZONE_OFFSET) + calendar
                .get(Calendar.DST_OFFSET)) / 1000;
    }

    /**
     * Hour of day 0 to 23 in the default zone; 0 if the lookup throws.
     */
    public int getCurrentHour() {
        try {
            Calendar c = Calendar.getInstance();
            return c.get(Calendar.HOUR_OF_DAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getTimeInMS(long mills) {
        // Values below 10^10 are taken as seconds, matching getTimeInS's cut-off, so 1700000000
        // becomes 1700000000000.
        if (mills < 10000000000L) {
            return mills*1000;
        }
        return mills;
    }
}
