/*
 * Routes each time-picker helper to GameTimePickerCompatO on API level 26 (Android O) and above,
 * and to GameTimePickerCompatLegacy below it, so callers use one static API without checking the
 * SDK level. getSystemZoneId, nowMillis, isDateBefore and isDateAfter skip that check and always
 * use the legacy class.
 */
package com.dalrolio.ecg.chatui.widget;

import android.os.Build;

final class GameTimePickerCompat {

    /**
     * Zone id of UTC in the form the zoneId parameters below accept.
     */
    static final String UTC_ZONE_ID = "UTC";

    /**
     * Private so the class is only used through its static methods.
     */
    private GameTimePickerCompat() {
    }

    /**
     * Below O this is the default TimeZone's id.
     */
    static String getSystemZoneId() {
        return GameTimePickerCompatLegacy.getSystemZoneId();
    }

    /**
     * Below O this is System.currentTimeMillis.
     */
    static long nowMillis() {
        return GameTimePickerCompatLegacy.nowMillis();
    }

    /**
     * Below O this is a plain less-than on the two millisecond values.
     */
    static boolean isBefore(long left, long right) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.isBefore(left, right);
        }
        return GameTimePickerCompatLegacy.isBefore(left, right);
    }

    static boolean isAfter(long left, long right) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.isAfter(left, right);
        }
        return GameTimePickerCompatLegacy.isAfter(left, right);
    }

    /**
     * Below O the month in the result is 1-based, and the date is read in the given zone.
     */
    static PickerDate toPickerDate(long epochMillis, String zoneId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.toPickerDate(epochMillis, zoneId);
        }
        return GameTimePickerCompatLegacy.toPickerDate(epochMillis, zoneId);
    }

    static int getHour(long epochMillis, String zoneId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.getHour(epochMillis, zoneId);
        }
        return GameTimePickerCompatLegacy.getHour(epochMillis, zoneId);
    }

    static int getMinute(long epochMillis, String zoneId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.getMinute(epochMillis, zoneId);
        }
        return GameTimePickerCompatLegacy.getMinute(epochMillis, zoneId);
    }

    /**
     * Below O seconds and milliseconds are zeroed, so the result always falls on a whole minute in
     * the given zone.
     */
    static long toEpochMillis(PickerDate date, int hour, int minute, String zoneId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.toEpochMillis(date, hour, minute, zoneId);
        }
        return GameTimePickerCompatLegacy.toEpochMillis(date, hour, minute, zoneId);
    }

    static PickerDate plusDays(PickerDate date, long days) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.plusDays(date, days);
        }
        return GameTimePickerCompatLegacy.plusDays(date, days);
    }

    /**
     * Compares year, then month, then day, so no zone or SDK dependence is involved.
     */
    static boolean isDateBefore(PickerDate left, PickerDate right) {
        return GameTimePickerCompatLegacy.isDateBefore(left, right);
    }

    static boolean isDateAfter(PickerDate left, PickerDate right) {
        return GameTimePickerCompatLegacy.isDateAfter(left, right);
    }

    static String formatDate(PickerDate date) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.formatDate(date);
        }
        return GameTimePickerCompatLegacy.formatDate(date);
    }

    /**
     * Below O this gives year, unpadded month and day, and 24-hour hour and minute in the given
     * zone.
     */
    static String formatDateTime(long epochMillis, String zoneId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.formatDateTime(epochMillis, zoneId);
        }
        return GameTimePickerCompatLegacy.formatDateTime(epochMillis, zoneId);
    }

    /**
     * Below O the result is at least intervalMinutes after baseMillis and lands on the next
     * interval boundary after that, counted from midnight.
     */
    static long computeMinSelectableInstant(long baseMillis, int intervalMinutes, String zoneId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.computeMinSelectableInstant(baseMillis, intervalMinutes, zoneId);
        }
        return GameTimePickerCompatLegacy.computeMinSelectableInstant(baseMillis, intervalMinutes, zoneId);
    }

    /**
     * Below O the result is 23:(60 - intervalMinutes) on the day that is the whole number of days
     * in futureDurationMs after baseMillis.
     */
    static long computeMaxInstant(long baseMillis, long futureDurationMs, int intervalMinutes, String zoneId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.computeMaxInstant(baseMillis, futureDurationMs, intervalMinutes, zoneId);
        }
        return GameTimePickerCompatLegacy.computeMaxInstant(baseMillis, futureDurationMs, intervalMinutes, zoneId);
    }

    /**
     * Below O the time of day is floored to a multiple of intervalMinutes, with seconds dropped.
     */
    static long alignDownInstant(long instantMillis, int intervalMinutes, String zoneId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.alignDownInstant(instantMillis, intervalMinutes, zoneId);
        }
        return GameTimePickerCompatLegacy.alignDownInstant(instantMillis, intervalMinutes, zoneId);
    }

    /**
     * Below O the time rounds up to the next boundary unless its whole minute already sits on one.
     */
    static long alignUpInstant(long instantMillis, int intervalMinutes, String zoneId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GameTimePickerCompatO.alignUpInstant(instantMillis, intervalMinutes, zoneId);
        }
        return GameTimePickerCompatLegacy.alignUpInstant(instantMillis, intervalMinutes, zoneId);
    }
}
