/*
 * Converts between epoch-millisecond instants and the calendar fields a time picker shows, in the
 * zone named by a zoneId string that ZoneId.of parses on each call, so an unknown id throws
 * DateTimeException. Dates travel as PickerDate year, month and day, and times as separate hour
 * and minute ints that toEpochMillis joins back into an instant. The range helpers bound the
 * selectable window from the first displayed instant, and the align helpers snap instants to an
 * interval grid counted from local midnight. The minimum and align helpers divide by
 * intervalMinutes, so it must be positive.
 */
package com.dalrolio.ecg.chatui.widget;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class GameTimePickerCompatO {
    /**
     * Pads month and day to two digits (03-05), whereas ZONE_TIME_FORMATTER prints them unpadded
     * (3-5) and adds a 24-hour HH:mm.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.CHINA);
    private static final DateTimeFormatter ZONE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-M-d HH:mm", Locale.CHINA);

    private GameTimePickerCompatO() {
    }

    static boolean isBefore(long leftMs, long rightMs) {
        return Instant.ofEpochMilli(leftMs).isBefore(Instant.ofEpochMilli(rightMs));
    }

    static boolean isAfter(long leftMs, long rightMs) {
        return Instant.ofEpochMilli(leftMs).isAfter(Instant.ofEpochMilli(rightMs));
    }

    static PickerDate toPickerDate(long timestampMs, String zoneId) {
        LocalDate date = Instant.ofEpochMilli(timestampMs)
                .atZone(ZoneId.of(zoneId))
                .toLocalDate();
        return new PickerDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
    }

    static int getHour(long timestampMs, String zoneId) {
        return Instant.ofEpochMilli(timestampMs)
                .atZone(ZoneId.of(zoneId))
                .getHour();
    }

    static int getMinute(long timestampMs, String zoneId) {
        return Instant.ofEpochMilli(timestampMs)
                .atZone(ZoneId.of(zoneId))
                .getMinute();
    }

    static long toEpochMillis(PickerDate date, int hour, int minute, String zoneId) {
        return LocalDateTime.of(date.year, date.month, date.day, hour, minute)
                .atZone(ZoneId.of(zoneId))
                .toInstant()
                .toEpochMilli();
    }

    static PickerDate plusDays(PickerDate date, long amount) {
        LocalDate result = LocalDate.of(date.year, date.month, date.day).plusDays(amount);
        return new PickerDate(result.getYear(), result.getMonthValue(), result.getDayOfMonth());
    }

    static String formatDate(PickerDate date) {
        return DATE_FORMATTER.format(LocalDate.of(date.year, date.month, date.day));
    }

    static String formatDateTime(long timestampMs, String zoneId) {
        return ZONE_TIME_FORMATTER.format(Instant.ofEpochMilli(timestampMs).atZone(ZoneId.of(zoneId)));
    }

    /**
     * The earliest slot lies at least one interval past the first displayed instant, rounded up to
     * the grid. With interval 5, 10:02:30 becomes 10:07:30, moves 3 minutes to 10:10:30 and drops
     * its seconds to give 10:10:00. An exactly aligned 10:00:00 becomes 10:05:00 and then gains
     * one more interval, giving 10:10:00.
     */
    static long computeMinSelectableInstant(long firstDisplayMs,
                                            int intervalMinutes,
                                            String zoneId) {
        ZonedDateTime firstDisplay = Instant.ofEpochMilli(firstDisplayMs).atZone(ZoneId.of(zoneId));
        long startAt = firstDisplay.plusMinutes(intervalMinutes).toInstant().toEpochMilli();
        ZonedDateTime zonedStart = Instant.ofEpochMilli(startAt).atZone(ZoneId.of(zoneId));
        boolean alignedToInterval = zonedStart.getSecond() == 0
                && zonedStart.getNano() == 0
                && ((zonedStart.getHour() * 60 + zonedStart.getMinute()) % intervalMinutes == 0);
        if (alignedToInterval) {
            return zonedStart.plusMinutes(intervalMinutes).withSecond(0).withNano(0).toInstant().toEpochMilli();
        }
        int minutesFromMidnight = zonedStart.getHour() * 60 + zonedStart.getMinute();
        int remainder = minutesFromMidnight % intervalMinutes;
        // A zero remainder here means the minute is on the grid but the seconds are not: 10:05:30
        // shifts to 10:10:30, gains a full 5 minutes and ends at 10:15:00.
        int minutesToNextSlot = remainder == 0 ? intervalMinutes : (intervalMinutes - remainder);
        return zonedStart.plusMinutes(minutesToNextSlot).withSecond(0).withNano(0).toInstant().toEpochMilli();
    }

    /**
     * Lands on the local day floor(futureScrollExtentMs / one day) after the first displayed day,
     * at 23:(60 minus interval). A three-day extent with interval 5 gives that day plus 3 at
     * 23:55:00, and a 36-hour extent counts as one day.
     */
    static long computeMaxInstant(long firstDisplayMs,
                                  long futureScrollExtentMs,
                                  int intervalMinutes,
                                  String zoneId) {
        int lastHour = 23;
        int lastMinute = computeLastMinuteOfDay(intervalMinutes);
        long daySpan = computeDaySpan(futureScrollExtentMs);
        ZonedDateTime firstDisplay = Instant.ofEpochMilli(firstDisplayMs).atZone(ZoneId.of(zoneId));
        return firstDisplay.toLocalDate()
                .plusDays(daySpan)
                .atTime(lastHour, lastMinute, 0)
                .atZone(ZoneId.of(zoneId))
                .toInstant()
                .toEpochMilli();
    }

    /**
     * Floors the minute of the day to a multiple of the interval and clears the seconds, keeping
     * the date. With interval 5, 10:07:45 gives 10:05:00; with interval 7, minute 607 gives 602,
     * which is 10:02.
     */
    static long alignDownInstant(long instantMs,
                                 int intervalMinutes,
                                 String zoneId) {
        ZonedDateTime zonedDateTime = Instant.ofEpochMilli(instantMs).atZone(ZoneId.of(zoneId));
        int totalMinutes = zonedDateTime.getHour() * 60 + zonedDateTime.getMinute();
        int alignedMinutes = (totalMinutes / intervalMinutes) * intervalMinutes;
        int alignedHour = alignedMinutes / 60;
        int alignedMinute = alignedMinutes % 60;
        return zonedDateTime.withHour(alignedHour)
                .withMinute(alignedMinute)
                .withSecond(0)
                .withNano(0)
                .toInstant()
                .toEpochMilli();
    }

    static long alignUpInstant(long instantMs,
                               int intervalMinutes,
                               String zoneId) {
        long alignedDown = alignDownInstant(instantMs, intervalMinutes, zoneId);
        long normalizedInstant = Instant.ofEpochMilli(instantMs)
                .atZone(ZoneId.of(zoneId))
                .withSecond(0)
                .withNano(0)
                .toInstant()
                .toEpochMilli();
        // Seconds are dropped before comparing, so 10:05:30 with interval 5 returns 10:05:00.
        // Otherwise the result is one interval past the floor, so 23:57 becomes 00:00 of the next
        // day.
        if (alignedDown == normalizedInstant) {
            return alignedDown;
        }
        return Instant.ofEpochMilli(alignedDown)
                .atZone(ZoneId.of(zoneId))
                .plusMinutes(intervalMinutes)
                .toInstant()
                .toEpochMilli();
    }

    private static long computeDaySpan(long futureScrollExtentMs) {
        if (futureScrollExtentMs <= 0L) {
            return 0L;
        }
        return futureScrollExtentMs / 86400000L;
    }

    private static int computeLastMinuteOfDay(int intervalMinutes) {
        // Clamped at zero, so any interval of 60 minutes or more ends the day at 23:00.
        return Math.max(60 - intervalMinutes, 0);
    }
}
