// Stand-in for the calendar view module com.example.calendar (not served by Maven Central): only the members the app calls.
package com.example.calendar;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class Calendar implements Serializable {
    private int year, month, day;
    boolean currentMonth;
    private List<MonthScheme> monthSchemes;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** 1-based. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentDay() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return year == now.get(java.util.Calendar.YEAR) && month == now.get(java.util.Calendar.MONTH) + 1
                && day == now.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Whether the day belongs to the month the view shows. */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public List<MonthScheme> getMonthSchemes() {
        return monthSchemes;
    }

    public void setMonthSchemes(List<MonthScheme> monthSchemes) {
        this.monthSchemes = monthSchemes;
    }

    /** "yyyy-MM-dd". */
    public String formatCalendarString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /** One event's bar on a day of the month view. */
    public static class MonthScheme implements Serializable {
        public String startTime, endTime, scheme;
        public int shcemeColor, currentWeekShowDays, currentWeekPosition;
        public boolean currentWeekFirstDay, showPreWeek, showNextWeek, currentWeekToEnd;

        public String getScheme() {
            return scheme;
        }

        public int getShcemeColor() {
            return shcemeColor;
        }

        public boolean isCurrentWeekFirstDay() {
            return currentWeekFirstDay;
        }

        public boolean isShowPreWeek() {
            return showPreWeek;
        }

        public boolean isShowNextWeek() {
            return showNextWeek;
        }

        public boolean getCurrentWeekToEnd() {
            return currentWeekToEnd;
        }

        public int getCurrentWeekShowDays() {
            return currentWeekShowDays;
        }

        public int getCurrentWeekPosition() {
            return currentWeekPosition;
        }
    }
}
