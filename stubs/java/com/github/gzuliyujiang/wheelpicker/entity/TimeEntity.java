// Stand-in for AndroidPicker WheelPicker (com.github.gzuliyujiang.wheelpicker, not served by Maven Central): only the members the app calls.
package com.github.gzuliyujiang.wheelpicker.entity;

public class TimeEntity {
    private int hour, minute, second;

    public static TimeEntity target(int hour, int minute, int second) {
        TimeEntity entity = new TimeEntity();
        entity.hour = hour;
        entity.minute = minute;
        entity.second = second;
        return entity;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
