/*
 * An immutable year, month and day value whose equality compares all three fields.
 */
package com.dalrolio.ecg.chatui.widget;

final class PickerDate {

    final int year;
    final int month;
    final int day;

    PickerDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PickerDate)) {
            return false;
        }
        PickerDate other = (PickerDate) object;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Example: year 12, month 3 and day 4 hash to 120304.
        return year * 10000 + month * 100 + day;
    }
}
