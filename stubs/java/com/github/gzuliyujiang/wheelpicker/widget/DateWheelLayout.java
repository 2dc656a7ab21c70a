// Stand-in for AndroidPicker WheelPicker (com.github.gzuliyujiang.wheelpicker, not served by Maven Central): only the members the app calls.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.GregorianCalendar;

/** Year, month and day wheels (only the year-month-day mode). */
public class DateWheelLayout extends WheelRow {
    private DateEntity start, end;

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 3);
        int year = new GregorianCalendar().get(java.util.Calendar.YEAR);
        start = new DateEntity();
        start.setYear(year - 10);
        end = new DateEntity();
        end.setYear(year + 10);
        end.setMonth(12);
        end.setDay(31);
        bound(wheels[0], start.getYear(), end.getYear());
        wheels[0].setValue(year);
        updateBounds();
    }

    public void setRange(DateEntity startValue, DateEntity endValue, DateEntity defaultValue) {
        start = startValue;
        end = endValue;
        bound(wheels[0], start.getYear(), end.getYear());
        wheels[0].setValue(defaultValue.getYear());
        updateBounds();
        wheels[1].setValue(defaultValue.getMonth());
        updateBounds();
        wheels[2].setValue(defaultValue.getDay());
    }

    @Override
    void updateBounds() {
        int y = wheels[0].getValue();
        bound(wheels[1], y == start.getYear() ? start.getMonth() : 1, y == end.getYear() ? end.getMonth() : 12);
        int m = wheels[1].getValue();
        int days = new GregorianCalendar(y, m - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        bound(wheels[2], y == start.getYear() && m == start.getMonth() ? start.getDay() : 1,
                y == end.getYear() && m == end.getMonth() ? Math.min(days, end.getDay()) : days);
    }

    public void setDateLabel(String year, String month, String day) {
        labels[0].setText(year);
        labels[1].setText(month);
        labels[2].setText(day);
    }

    /** Only mode 0 (year, month, day) exists here. */
    public void setDateMode(int dateMode) {
    }

    public int getSelectedYear() {
        return wheels[0].getValue();
    }

    public int getSelectedMonth() {
        return wheels[1].getValue();
    }

    public int getSelectedDay() {
        return wheels[2].getValue();
    }
}
