// Stand-in for AndroidPicker WheelPicker (com.github.gzuliyujiang.wheelpicker, not served by Maven Central): only the members the app calls.
package com.github.gzuliyujiang.wheelpicker.entity;

public class DateEntity {
    private int year, month = 1, day = 1;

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
}
