/*
 * Implements the time-picker date and time math with java.util Calendar, TimeZone and
 * SimpleDateFormat. Each method that takes a zoneId builds a fresh Calendar in that zone, so hours
 * and dates follow that zone's offsets. plusDays and formatDate use a default-zone Calendar and
 * only read and write year, month and day. PickerDate months are 1-based here and are converted to
 * and from Calendar's 0-based MONTH by one. The alignment methods count interval steps from local
 * midnight and take the remainder by intervalMinutes, so a zero interval throws
 * ArithmeticException.
 */
package com.dalrolio.ecg.chatui.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class GameTimePickerCompatLegacy {

    private GameTimePickerCompatLegacy() {
    }

    static String getSystemZoneId() {
        return TimeZone.getDefault().getID();
    }

    static long nowMillis() {
        return System.currentTimeMillis();
    }

    static boolean isAfter(long left, long right) {
        return left > right;
    }

    static boolean isBefore(long left, long right) {
        return left < right;
    }

    /**
     * Adds 1 to Calendar.MONTH so that January is stored as 1.
     */
    static PickerDate toPickerDate(long epochMillis, String zoneId) {
        Calendar calendar = calendarForZone(zoneId);
        calendar.setTimeInMillis(epochMillis);
        return new PickerDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
        );
    }

    static int getHour(long epochMillis, String zoneId) {
        Calendar calendar = calendarForZone(zoneId);
        calendar.setTimeInMillis(epochMillis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    static int getMinute(long epochMillis, String zoneId) {
        Calendar calendar = calendarForZone(zoneId);
        calendar.setTimeInMillis(epochMillis);
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * The Calendar is lenient by default, so out-of-range fields roll over: day 32 of month 1
     * becomes day 1 of month 2.
     */
    static long toEpochMillis(PickerDate date, int hour, int minute, String zoneId) {
        Calendar calendar = calendarForZone(zoneId);
        calendar.set(date.year, date.month - 1, date.day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Works at midnight and lets Calendar carry the months and years: adding 1 day to day 31 of
     * month 12 gives day 1 of month 1 of the next year.
     */
    static PickerDate plusDays(PickerDate date, long days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.year, date.month - 1, date.day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, (int) days);
        return new PickerDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
        );
    }

    static boolean isDateBefore(PickerDate left, PickerDate right) {
        if (left.year != right.year) {
            return left.year < right.year;
        }
        if (left.month != right.month) {
            return left.month < right.month;
        }
        return left.day < right.day;
    }

    static boolean isDateAfter(PickerDate left, PickerDate right) {
        if (left.year != right.year) {
            return left.year > right.year;
        }
        if (left.month != right.month) {
            return left.month > right.month;
        }
        return left.day > right.day;
    }

    /**
     * Pads month and day to two digits, giving a yyyy-MM-dd string in Latin digits.
     */
    static String formatDate(PickerDate date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.year, date.month - 1, date.day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return format.format(calendar.getTime());
    }

    /**
     * Month and day are unpadded while hours and minutes are padded, so 9:05 on day 3 of month 4
     * prints the month as 4 and the day as 3, with the time as 09:05.
     */
    static String formatDateTime(long epochMillis, String zoneId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.CHINA);
        format.setTimeZone(timeZone(zoneId));
        return format.format(new Date(epochMillis));
    }

    /**
     * First adds the interval, then moves to the next boundary strictly after that. With a
     * 15-minute interval, base 10:07:30 becomes 10:22:30; 622 mod 15 is 7, so adding 8 gives
     * 10:30:30, which is zeroed to 10:30:00. Base 10:00:00 becomes 10:15:00, which is already
     * aligned, so the result is 10:30.
     */
    static long computeMinSelectableInstant(long baseMillis, int intervalMinutes, String zoneId) {
        Calendar calendar = calendarForZone(zoneId);
        calendar.setTimeInMillis(baseMillis);
        calendar.add(Calendar.MINUTE, intervalMinutes);

        boolean alreadyAligned = calendar.get(Calendar.SECOND) == 0
                && calendar.get(Calendar.MILLISECOND) == 0
                && ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) % intervalMinutes == 0);
        if (alreadyAligned) {
            calendar.add(Calendar.MINUTE, intervalMinutes);
        } else {
            // The remainder is 0 here when the minute is aligned but seconds are not: 10:15:20
            // moves to 10:30:20, and the seconds are zeroed below.
            int remainder = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) % intervalMinutes;
            if (remainder != 0) {
                calendar.add(Calendar.MINUTE, intervalMinutes - remainder);
            } else {
                calendar.add(Calendar.MINUTE, intervalMinutes);
            }
        }

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static long computeMaxInstant(long baseMillis, long futureDurationMs, int intervalMinutes, String zoneId) {
        // With a 15-minute interval the last slot is 23:45; with 60 or more it is 23:00, because
        // the minute is clamped at 0.
        int lastMinute = computeLastMinuteOfDay(intervalMinutes);
        // Only whole days count: 36 hours gives 1 day, and zero or negative gives 0.
        long days = computeDaySpan(futureDurationMs);
        PickerDate date = plusDays(toPickerDate(baseMillis, zoneId), days);

        Calendar calendar = calendarForZone(zoneId);
        calendar.set(date.year, date.month - 1, date.day, 23, lastMinute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Floors the minutes since midnight: 10:07 with a 15-minute interval is 607 minutes, 607 / 15
     * * 15 = 600, so the result is 10:00:00. The date stays the same.
     */
    static long alignDownInstant(long instantMillis, int intervalMinutes, String zoneId) {
        Calendar calendar = calendarForZone(zoneId);
        calendar.setTimeInMillis(instantMillis);
        int totalMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int alignedMinutes = (totalMinutes / intervalMinutes) * intervalMinutes;
        int hour = alignedMinutes / 60;
        int minute = alignedMinutes % 60;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Compares the floored value with the instant cut to its whole minute, so 10:00:30 returns
     * 10:00 while 10:07 returns 10:15. The interval is added through Calendar, so 23:50 with a
     * 15-minute interval rolls over to 00:00 of the next day.
     */
    static long alignUpInstant(long instantMillis, int intervalMinutes, String zoneId) {
        long alignedDown = alignDownInstant(instantMillis, intervalMinutes, zoneId);
        Calendar calendar = calendarForZone(zoneId);
        calendar.setTimeInMillis(instantMillis);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (alignedDown == calendar.getTimeInMillis()) {
            return alignedDown;
        }
        calendar.setTimeInMillis(alignedDown);
        calendar.add(Calendar.MINUTE, intervalMinutes);
        return calendar.getTimeInMillis();
    }

    /**
     * Uses integer division by the number of milliseconds in a day, so partial days are dropped.
     */
    private static long computeDaySpan(long futureDurationMs) {
        if (futureDurationMs <= 0L) {
            return 0L;
        }
        return futureDurationMs / (24L * 60L * 60L * 1000L);
    }

    private static int computeLastMinuteOfDay(int intervalMinutes) {
        return Math.max(60 - intervalMinutes, 0);
    }

    private static TimeZone timeZone(String zoneId) {
        return TimeZone.getTimeZone(zoneId);
    }

    /**
     * A new Calendar for each call, so no state is shared between calls or threads.
     */
    private static Calendar calendarForZone(String zoneId) {
        return Calendar.getInstance(timeZone(zoneId));
    }
}
