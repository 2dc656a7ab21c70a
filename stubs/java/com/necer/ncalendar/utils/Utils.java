// Stand-in for NCalendar (com.necer.ncalendar, not served by Maven Central): only the members the app calls.
package com.necer.ncalendar.utils;

import android.content.Context;

import org.joda.time.DateTime;

/** Weeks start on Monday. */
public final class Utils {
    public static float dp2px(Context context, int dpVal) {
        return dpVal * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isToday(DateTime dateTime) {
        return isSameDay(dateTime, DateTime.now());
    }

    public static boolean isSameDay(DateTime a, DateTime b) {
        return a.toLocalDate().equals(b.toLocalDate());
    }

    public static boolean isSameWeek(DateTime a, DateTime b) {
        return a.getWeekyear() == b.getWeekyear() && a.getWeekOfWeekyear() == b.getWeekOfWeekyear();
    }

    public static boolean isSameMonth(DateTime a, DateTime b) {
        return a.getYear() == b.getYear() && a.getMonthOfYear() == b.getMonthOfYear();
    }
}
