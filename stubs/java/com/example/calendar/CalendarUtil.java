// Stand-in for the calendar view module com.example.calendar (not served by Maven Central): only the members the app calls.
package com.example.calendar;

import android.content.Context;

public final class CalendarUtil {
    public static int dipToPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** yyyyMMdd as a number, for ordering days. */
    static int key(Calendar c) {
        return c.getYear() * 10000 + c.getMonth() * 100 + c.getDay();
    }
}
