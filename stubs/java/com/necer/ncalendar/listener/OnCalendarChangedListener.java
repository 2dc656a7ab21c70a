// Stand-in for NCalendar (com.necer.ncalendar, not served by Maven Central): only the members the app calls.
package com.necer.ncalendar.listener;

import org.joda.time.DateTime;

public interface OnCalendarChangedListener {
    void onCalendarChanged(DateTime dateTime);

    /** state: 100 month, 200 week. */
    void onCalendarModeChanged(int state);
}
